/*
 * Draws a circular cycle chart: a full cyan ring, green and red arcs that both start at the top, a
 * translucent filled disc and a thin outer ring, then a white pointer and an inner white disc
 * turned by the progress value. setValueMenstrual and setValueProgress only store the values that
 * onDraw reads and then request a redraw, so they may be called from any thread. The width of the
 * coloured rings comes from the screen width and is fixed once in init.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MenstruationView extends View {

	private float strokeWidth = 10f;// 宽
	/**
	 * Period length and whole cycle length. onDraw divides by menstrualCycle, so it must stay
	 * nonzero. The defaults 5 and 28 apply until setValueMenstrual is called.
	 */
	private float menstrualDay = 5;
	private float menstrualCycle = 28;

	private Paint menstrualPaint;
	private Paint dangerPaint;
	private Paint securityPaint;
	private Paint roundPaint1;
	private Paint roundPaint2;
	private Paint pointPaint;

	private float maxProgress = 100;
	private float progress = 0;

	public void setValueMenstrual(float menstrualDay, float menstrualCycle) {
		this.menstrualDay = menstrualDay;
		this.menstrualCycle = menstrualCycle;
		postInvalidate();
	}

	public void setValueProgress(float maxProgress, float progress) {
		this.maxProgress = maxProgress;
		this.progress = progress;
		postInvalidate();
	}

	public MenstruationView(Context context) {
		super(context);
		init();
	}

	public MenstruationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenstruationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MenstruationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Every constructor calls this before any drawing. It sets strokeWidth to a tenth of the
	 * screen width by integer division, so 1080 px gives 108 and 1079 gives 107. The three
	 * coloured ring paints use that width, while the thin outer ring stays at 20 px.
	 */
	private void init() {
		// 线宽 = 屏宽/10
		strokeWidth = getResources().getDisplayMetrics().widthPixels / 10;
		menstrualPaint = new Paint();
		menstrualPaint.setAntiAlias(true);
		menstrualPaint.setDither(true);
		menstrualPaint.setStrokeWidth(strokeWidth);
		menstrualPaint.setStyle(Style.STROKE);
		menstrualPaint.setColor(0xFFFF524E);
		dangerPaint = new Paint();
		dangerPaint.setAntiAlias(true);
		dangerPaint.setDither(true);
		dangerPaint.setStrokeWidth(strokeWidth);
		dangerPaint.setStyle(Style.STROKE);
		dangerPaint.setColor(0xFF23ECE9);
		securityPaint = new Paint();
		securityPaint.setAntiAlias(true);
		securityPaint.setDither(true);
		securityPaint.setStrokeWidth(strokeWidth);
		securityPaint.setStyle(Style.STROKE);
		securityPaint.setColor(0xFFBEFF21);
		roundPaint1 = new Paint();
		roundPaint1.setAntiAlias(true);
		roundPaint1.setDither(true);
		roundPaint1.setStyle(Style.FILL);
		roundPaint1.setColor(0x10000000);
		roundPaint2 = new Paint();
		roundPaint2.setAntiAlias(true);
		roundPaint2.setDither(true);
		roundPaint2.setStyle(Style.STROKE);
		roundPaint2.setStrokeWidth(20f);
		roundPaint2.setColor(0x22FFFFFF);
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setDither(true);
		pointPaint.setStyle(Style.FILL);
		pointPaint.setColor(Color.WHITE);
	}

	// 提示就是说我在这个函数的时候不能够new东西
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is inset by a full stroke on each side, but the stroke is centred on its
		// edge. With strokeWidth 108, each ring band therefore spans 54 to 162 px in from the view
		// edge, and a non-square view gives ellipses.
		RectF oval = new RectF(0 + strokeWidth, 0 + strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		// 底层圆圈
		canvas.drawArc(oval, 0, 360, false, dangerPaint);
		// 绘制安全区
		canvas.drawArc(oval, -90, (menstrualDay - menstrualDay - 3f) * 360 / menstrualCycle, false, securityPaint);
		// Drawn after the full cyan ring and before the red period arc, which starts at the same
		// top point and hides the first part of it. With 5 and 28 this arc sweeps 9*360/28 ≈
		// 115.7° and the red one 5*360/28 ≈ 64.3°, leaving about 51° of green.
		canvas.drawArc(oval, -90, (menstrualDay + 4) * 360 / menstrualCycle, false, securityPaint);

		// 绘制经期数据圆环
		canvas.drawArc(oval, -90, menstrualDay * 360 / menstrualCycle, false, menstrualPaint);
		// 内圈圆1
		RectF oval2 = new RectF(0 + strokeWidth, 0 + strokeWidth, this.getWidth() - strokeWidth,
				this.getHeight() - strokeWidth);
		// 内圈大圆
		canvas.drawArc(oval2, 0, 360, false, roundPaint1);

		// 外圈圆
		RectF oval3 = new RectF(0 + strokeWidth / 4, 0 + strokeWidth / 4, this.getWidth() - strokeWidth / 4,
				this.getHeight() - strokeWidth / 4);
		// 外圈细圆环
		canvas.drawArc(oval3, 0, 360, false, roundPaint2);

		// 绘制旋转的百分点
		{
			// The save/restore pair limits the rotation to the pointer and the inner disc; the
			// rings are already drawn unrotated.
			canvas.save();
			// 计算转的角度
			canvas.rotate((progress) * 360 / maxProgress, this.getWidth() / 2, this.getHeight() / 2);

			float offsetTop = strokeWidth / 2;
			float line2 = strokeWidth;
			Path path = new Path();
			// Before rotation the tip sits at the top centre, one stroke width down, and the base
			// is one stroke lower and two strokes wide. For example, the tip is at y 108 and the
			// base at y 216, spanning ±108 around the centre line.
			path.moveTo(this.getWidth() / 2, offsetTop * 2);
			path.lineTo(this.getWidth() / 2, offsetTop * 2);
			path.lineTo(this.getWidth() / 2 - line2, offsetTop * 2 + line2);
			path.lineTo(this.getWidth() / 2 + line2, offsetTop * 2 + line2);
			path.close();
			canvas.drawPath(path, pointPaint);
			// The radius is half the height minus 1.5 stroke widths plus 1, so height 1080 with
			// stroke 108 gives 540 - 161 = 379. The disc is centred, so the rotation leaves it
			// unchanged.
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (this.getHeight() / 2 - (offsetTop + line2 - 1)), pointPaint);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

}

/*
 * Draws a white filled disc with a coloured arc that runs clockwise from the top through
 * progress/mMaxProgress of a full circle. setProgress animates toward a target through an
 * ObjectAnimator that calls setValue on each frame. The other setters change the paint or the
 * limit and request a redraw.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldano.qianzibaixiu.R;

/**
 * 自定义的圆形进度控件
 */
public class RoundProgressBar extends View {

    private Paint mainPaint;
    private Paint ovalPaint;
    private float progress = 0;
    private float mMaxProgress = 100.0f;
    private int strokeWidth = 1;
    private RectF oval;
    private int offset = 0;
    private ObjectAnimator animator;

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 设置进度颜色
    public void setProgressColor(int color) {
        if (mainPaint != null) {
            mainPaint.setColor(color);
            postInvalidate();
        }
    }
// 设置进度条宽度
    public void setProgressWidth(int width) {
        // Only the paint and the field change; the inset used by onDraw keeps the value set in
        // init.
        if (mainPaint != null) {
            this.strokeWidth = width;
            mainPaint.setStrokeWidth(width);
            postInvalidate();
        }
    }

    // ----------set/get-----------------------------------------
    public float getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * The limit divides progress in onDraw, so it must be nonzero.
     */
    public void setMaxProgress(float mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    // 属性动画 "value" 的 setter
    public void setValue(float value) {
        this.progress = value;
        postInvalidate();
    }

    //-----------build----------------------------------------
    private void init() {
        // Stroke width and oval inset both start at a hundredth of the screen width by integer
        // division, so 1080 px gives 10.
        this.offset = this.strokeWidth = getResources().getDisplayMetrics().widthPixels / 100;
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setDither(true);
        mainPaint.setStyle(Style.STROKE);
        mainPaint.setStrokeWidth(strokeWidth);
        mainPaint.setColor(getResources().getColor(R.color.red));
        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setDither(true);
        ovalPaint.setStyle(Style.FILL);
        ovalPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(float progress) {
        // The animator finds its setter by the property name "value", so setValue must keep that
        // name and stay public. Frames run from the current progress to the new target over 1000 ms.
        animator = ObjectAnimator.ofFloat(this, "value", this.progress, progress);
        animator.setDuration(1000);
        animator.start();
        // This is assigned after start(), so getProgress reports the target at once. Later frames
        // overwrite it through setValue with interpolated values, and the last frame sets the
        // target again.
        this.progress = progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 主要注意下相关属性肚子里的算法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Both sides use getWidth, so the circle's size ignores the height: width 300 with offset
        // 10 gives a 280 px diameter.
        oval = new RectF(0 + offset, 0 + offset,
                getWidth() - offset, getWidth() - offset);
        canvas.drawOval(oval, ovalPaint);
        // The sweep grows clockwise from 12 o'clock, so progress 25 of 100 gives 90°, reaching 3
        // o'clock. The arc is drawn after the disc so it stays on top.
        canvas.drawArc(oval, -90, progress * 360 / mMaxProgress, false, mainPaint);
        super.onDraw(canvas);
    }

}

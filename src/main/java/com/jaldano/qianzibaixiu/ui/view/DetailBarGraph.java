/*
 * Draws a daily bar chart of integer values, one bar per array element, with a pink base strip
 * carrying hour labels and a touch-driven marker line and tooltip. Callers supply data with
 * setValue, which also rescales the chart to its largest value, and may change the labels or
 * register an OnDrawTextListener for tooltip text. onTouchEvent records the finger's X in
 * lineXCoord and toggles isLineShown; onDraw then paints strip, labels, bars, marker line and
 * tooltip, in that order. Bar layout is recomputed on every draw from the view width and the array
 * length.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldano.qianzibaixiu.R;

import java.util.Locale;

public class DetailBarGraph extends View {
	//最大柱体宽度
	private final float MAX_CELL_WIDTH = 45.0f;
	//每个柱体之间的距离
	private final float MIN_CELL_SPACE = 6.0f;
	
	// 画笔
	private Paint mainPaint;
	private Paint bottomPaint;
	private Paint labelPaint;
	private Paint linePaint;
	private OnDrawTextListener drawTextListener;

	// 主色调
	private int mainColor;
	// 最大步数
	private int maxStep;
	// 起始时间
	private String startLabel;
	// 结束时间
	private String endLabel;
	// 用来画表格的PATH
	private Path path;
	// 坐标对象
	private int[] cells;
	
	/**
	 * X of the latest touch event in view pixels, shared by drawLine, drawDetail and
	 * drawAlertText.
	 */
	private float lineXCoord;
	
	/**
	 * True from ACTION_DOWN or ACTION_MOVE until any other action arrives; gates the marker line
	 * and tooltip.
	 */
	private boolean isLineShown = false;
	
	/**
	 * Height of the bottom strip as a fraction of one band (view height / 5.5); drawBottomLabel
	 * uses it too, to place the hour labels inside the strip.
	 */
	private float bottomBarOffset = .6f;

	public int getMaxStep() {
		return maxStep;
	}

	public void setMaxStep(int maxStep) {
		this.maxStep = maxStep;
	}

	public void setStartLabel(String startLabel) {
		this.startLabel = startLabel;
	}

	public void setEndLabel(String endLabel) {
		this.endLabel = endLabel;
	}

	/**
	 * Keeps the caller's array and sets maxStep to its largest element, so the tallest bar fills
	 * the plot height; an empty array makes maxStep Integer.MIN_VALUE.
	 */
	public void setValue(int[] cells) {
		this.cells = cells;
		maxStep = getMax(cells);
		postInvalidate();
	}
	
	/**
	 * Linear scan seeded with Integer.MIN_VALUE, so every value, negatives included, can become
	 * the maximum.
	 */
	public int getMax(int[] arr) {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > max) {
				max = arr[i];
			}
		}

		return max;
	}

	public DetailBarGraph(Context context) {
		super(context);
		init(context);
	}

	public DetailBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		float density = context.getResources().getDisplayMetrics().density;
		mainColor = getResources().getColor(R.color.red);
		// Scale used until setValue replaces it with the data maximum.
		maxStep = 3000;
		startLabel = "00:00";
		endLabel = "23:59";
		path = new Path();

		mainPaint = new Paint();
		mainPaint.setAntiAlias(true);
		mainPaint.setDither(true);
		mainPaint.setColor(mainColor);
		bottomPaint = new Paint();
		bottomPaint.setAntiAlias(true);
		bottomPaint.setDither(true);
		labelPaint = new Paint(mainPaint);
		labelPaint.setColor(Color.WHITE);
		// Text size is 12 dp expressed in pixels.
		labelPaint.setTextSize(12 * density);
		linePaint = new Paint(mainPaint);
		linePaint.setColor(Color.argb(100, 0, 0, 0));
		// Semi-transparent black, 2 dp wide; it strokes the marker line and also fills the tooltip
		// box.
		linePaint.setStrokeWidth(2f * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Later calls paint over earlier ones, so the marker line and tooltip stay above the bars.
		drawBottomBar(canvas);
		drawBottomLabel(canvas);
		drawCells(canvas);
		drawLine(canvas);
		drawDetail(canvas);
	}

	private void drawDetail(Canvas canvas) {
		if (isLineShown && cells != null) {
			float density =  getResources().getDisplayMetrics().density;
			// Repeats drawCells' layout rule so the touch hit test matches the bars on screen.
			float cellsWidth = cells.length * MAX_CELL_WIDTH * density;
			float cellSpace;
			float cellWidth;
			// 当屏幕宽度太小，无法容纳所有柱体的时候，把柱体均分屏幕，且柱体间间距按规定的距离
			if (cellsWidth > getWidth()) {
				cellSpace = MIN_CELL_SPACE;
				float totalSpace = (cells.length + 1) * MIN_CELL_SPACE;
				cellWidth = (getWidth() - totalSpace) / cells.length;
			}
			else {
				cellWidth = MAX_CELL_WIDTH * density;
				float totalWidth = cellWidth * cells.length;
				cellSpace = (getWidth() - totalWidth) / (cells.length + 1);
			}
			// Each bar owns one slot of gap plus bar, with the gap on its left. Example: width
			// 1080 px, density 3, 24 bars gives 3240 > 1080, so the gap is 6 px and the bar width
			// is (1080 - 150) / 24 = 38.75. A slot is then 44.75 px, and x = 100 falls in slot 2,
			// whose bar spans 95.5 to 134.25.
			float unitWidth = cellWidth + cellSpace;
			int index = (int)(lineXCoord / unitWidth);
			float start = index * unitWidth + cellSpace;
			float end = unitWidth * (index + 1);
			// A touch on the gap left of a bar, or past the right edge of the last slot, shows no
			// tooltip.
			if (lineXCoord > start && lineXCoord < end) {
				// 画出此处对应的信息提示
				if (drawTextListener != null) {
					drawAlertText(canvas, index);
				}
			}
		}
	}
	
	public interface OnDrawTextListener {
		public String onDrawFloatText(int[] cells, int position);
	}
	
	/**
	 * 设置图表的一个回调，在手指触点落下时，可以显示触点对应的文字
	 */
	public void setOnDrawTextListener(OnDrawTextListener l) {
		drawTextListener = l;
	}

	private void drawAlertText(Canvas canvas, int position) {
		// A touch in the trailing gap can yield an index equal to cells.length, so indexes outside
		// the array are skipped.
		if (position < cells.length) {
			float density =  getResources().getDisplayMetrics().density;
			float screenWidth = getResources().getDisplayMetrics().widthPixels;
			String text = drawTextListener.onDrawFloatText(cells, position);
			int alertTextWidth = getStringWidth(labelPaint, text);
			int textRowHeight = getPaintRowHeight(labelPaint);
			float space = 5f * density;
			// The tooltip box ends at the top of the plot area (height / 5.5) and is one text row
			// plus 5 dp tall.
			float bottom = (float) (getHeight() / 5.5);
			float top = bottom - textRowHeight - space;
			float offset = alertTextWidth / 2f;
			float textStart = lineXCoord - offset - space;
			float textEnd = lineXCoord + offset + space;
			// Width is kept: textEnd becomes the box width and the box is moved to start at 0. The
			// right-edge check below then moves it left against the display width, measured in
			// screen pixels rather than view pixels.
			if (textStart < 0) {
				textEnd = screenWidth - (screenWidth - (textEnd - textStart));
				textStart = 0;
			}
			if (textEnd > screenWidth) {
				textStart = screenWidth - (textEnd - textStart);
				textEnd = screenWidth;
			}
			RectF rect = new RectF(textStart, top, textEnd, bottom);
			canvas.drawRoundRect(rect, 2, 2, linePaint);
			// Text starts 5 dp inside the box, with its baseline a third of a row above the box
			// bottom.
			canvas.drawText(text, textStart + space, bottom - textRowHeight / 3, labelPaint);
		}
	}
	
	/**
	 * 画出触点落下的位置点
	 */
	private void drawLine(Canvas canvas) {
		if (isLineShown) {
			// The line runs from the top of the plot area to the top of the bottom strip, i.e.
			// from height / 5.5 to five times that.
			float y1 = (float) (getHeight() / 5.5);
			float y2 = y1 * 5;
			canvas.drawLine(lineXCoord, y1, lineXCoord, y2, linePaint);

		}
	}

	private void drawCells(Canvas canvas) {
		if (cells != null) {
			float density =  getResources().getDisplayMetrics().density;
			float cellsWidth = cells.length * MAX_CELL_WIDTH * density;
			float cellSpace;
			float cellWidth;
			// 当屏幕宽度太小，无法容纳所有柱体的时候，把柱体均分屏幕，且柱体间间距按规定的距离
			if (cellsWidth > getWidth()) {
				cellSpace = MIN_CELL_SPACE;
				float totalSpace = (cells.length + 1) * MIN_CELL_SPACE;
				cellWidth = (getWidth() - totalSpace) / cells.length;
			}
			else {
				cellWidth = MAX_CELL_WIDTH * density;
				float totalWidth = cellWidth * cells.length;
				cellSpace = (getWidth() - totalWidth) / (cells.length + 1);
			}
					
			// For a 550 px view the band is 100, so bars rise from a baseline at 501 into a plot
			// 401 px high.
			float top = (float) (getHeight() / 5.5);
			float bottom = top * 5 + 1;
			float totalHeight = bottom - top;
			float height;
			
			for (int i = 0; i < cells.length; i++) {
				float left = cellSpace + (cellSpace + cellWidth) * i;
				float right = left + cellWidth;
				// Height is the value's share of maxStep; values above maxStep are clipped to the
				// full plot height.
				height = (float) cells[i] / maxStep * totalHeight ;
				if (height > totalHeight) {
					height = totalHeight;
				}
				canvas.drawRect(left, bottom - height, right, bottom, mainPaint);
			}
		}
	}

	private void drawBottomLabel(Canvas canvas) {
		// Text sits in the strip: baseline = strip top + a third of (strip height - row height) +
		// row height.
		float bandHeight = getHeight() / 5.55f;
		float bottom = bandHeight * 5;
		float rowHeight = getPaintRowHeight(labelPaint);
		float offsetHeight = (bandHeight * bottomBarOffset - rowHeight) / 3;
		float y = bottom + offsetHeight + rowHeight;
		int width;
		width = getStringWidth(labelPaint, "00:00");
		// 最多显示的字符个数
		int maxStrNum = getWidth() / 5;

		int start;
		start = 0;
		int i = 0;
		// Draws 00:00, 06:00, 12:00, 18:00 and 24:00, each centred in its own fifth of the view
		// width (getWidth() / 5 pixels).
		for (i = 0; i <= 24; i += 6) {
			canvas.drawText(
					String.format(Locale.ENGLISH, "%02d:00", i), maxStrNum
							* start + maxStrNum / 2 - width / 2, y, labelPaint);
			start++;
		}
	}

	/**
	 * 画最底部的长条
	 */
	private void drawBottomBar(Canvas canvas) {
		float bandHeight = (float) (getHeight() / 5.5);
		float top = bandHeight * 5;
		float bottom = top + bandHeight * bottomBarOffset;

		// Start and end colours are identical, so the strip is filled with one solid colour.
		LinearGradient mLinearGradient = new LinearGradient(0, top, 0, bottom, 0xFFE73F7A,0xFFE73F7A,Shader.TileMode.CLAMP);
		bottomPaint.setShader(mLinearGradient);
		
		RectF f = new RectF(0, top, getWidth(), bottom);
		canvas.drawRoundRect(f, 0f, 0f, bottomPaint);
	}
	
	/**
	 * 获取当前字号下的文字长度
	 */
	public static int getStringWidth(Paint p, String text) {
		// The +1 pays back the fraction lost when measureText's float result is truncated to int.
		return (int) p.measureText(text) + 1;
	}
	
	/**
	 * 获取当前字号下的文字行高
	 */
	public static int getPaintRowHeight(Paint p) {
		Paint.FontMetrics fontMetrics = p.getFontMetrics();
		// Row height is from the font's top line to its descent, rounded up, plus 2 px of padding.
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// X is stored for every action, so ACTION_UP also moves the stored position before hiding
		// the line.
		lineXCoord = event.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			isLineShown = true;
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			isLineShown = true;
		}
		else if (action == MotionEvent.ACTION_UP) {
			isLineShown = false;
		}
		else {
			isLineShown = false;
		}
		postInvalidate();
		// Returning true claims the whole gesture, so MOVE and UP events keep arriving after DOWN.
		return true;
	}
}

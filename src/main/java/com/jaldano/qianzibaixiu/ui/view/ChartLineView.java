/*
 * Draws a line chart on the same rounded gradient as ChartBarView. Points are placed in equal
 * columns, joined by one white stroked path and marked with dots, with y labelled above each point
 * and x below a baseline. setPointList copies the points and requests a redraw, and onDraw
 * rebuilds the path and dot positions on each pass from the current view size.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ChartLineView extends View {


    public ChartLineView(Context context) {
        super(context);
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint linePaint;
    private Paint mainPaint;
    private Paint textPaint;
    private Paint paint;
    /**
     * Value used to scale y against the full view height.
     */
    private int max = 200;
    private int lableHeight = 100;
    private List<Point> pointList = new ArrayList<>();

    private void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setDither(true);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.WHITE);
        // Text size steps the same way as the bar chart: 30, 20, 15 or 10 depending on the display
        // width.
        int phoneWidth = getResources().getDisplayMetrics().widthPixels;
        if (phoneWidth > 1400){
            textPaint.setTextSize(30);
        }else if (phoneWidth >= 720){
            textPaint.setTextSize(20);
        }else if (phoneWidth >= 480){
                textPaint.setTextSize(15);
        }else{
            textPaint.setTextSize(10);
        }
        paint = new Paint();
    }

    /**
     * Copies the points into the view's own list and schedules a redraw; postInvalidate works from
     * any thread.
     */
    public void setPointList(List<Point> pointXYList) {
        pointList.clear();
        pointList.addAll(pointXYList);
        postInvalidate();
    }
    private RectF background;
    private Path path = new Path();
    /**
     * Screen positions of the points from the current pass, kept so the dots can be drawn after
     * the path.
     */
    private List<Point> mCirclePoints = new ArrayList<Point>();//用于保存所有的坐标位置，之后会用到
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointList == null || pointList.size() == 0) return;
        LinearGradient mShader = new LinearGradient(0, 0, 0, getHeight(), 0xFFFE914C, 0xFFE31B0A, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        background = new RectF(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(background, 10, 10, paint);
        int screenWidth = getWidth();
        int ItemWidth = screenWidth / pointList.size();
        int screenHeight =  getHeight();
        lableHeight = screenHeight / 5;
        // Both are cleared on each pass; without this, the line and dots from earlier draws would
        // pile up.
        mCirclePoints.clear();
        path.reset();
        for (int i=0;i<pointList.size();i++){
            Point point = pointList.get(i);
            int cx = i*ItemWidth+ItemWidth/2;
            // Unlike the bar chart, y scales against the whole height. For example, height 500 and
            // max 200 put a y of 100 at 500 - 250 - 100 = 150, while a y of 0 sits on the baseline
            // at 400.
            int cy = screenHeight-point.y * screenHeight / max - lableHeight;
            mCirclePoints.add(new Point(cx,cy));
            //绘制线
            if (i == 0){
                // The first point starts the path, and each later point extends it with a straight
                // segment.
                path.moveTo(cx, cy);
            }else{
                path.lineTo(cx, cy);
            }
            //绘制进度条文字
            String yString = String.valueOf(point.y);
            int widthY = getStringWidth(textPaint, yString);
            String xString = String.valueOf(point.x);
            int widthX = getStringWidth(textPaint, xString);
            // The y label sits 10 pixels above its point, and the x label 30 pixels below the
            // baseline.
            canvas.drawText(yString, cx - widthY / 2, cy-10,textPaint);
            /** 绘制文字 */
            canvas.drawText(xString, cx - widthX / 2,  screenHeight - lableHeight + 30, textPaint);
        }
        /** 绘制底部线 */
        int wi = getWidth();
        // The baseline is inset by a thirtieth of the width at each end, e.g. from 30 to 870 when
        // the view is 900 wide.
        canvas.drawLine(0+wi / 30, screenHeight - lableHeight, wi - wi / 30, screenHeight - lableHeight, textPaint);

        // The line is drawn after all labels, and the 5-pixel dots after the line so they sit on
        // top of it.
        canvas.drawPath(path, linePaint);
        for (int i=0;i<mCirclePoints.size();i++){
            Point point = mCirclePoints.get(i);
            canvas.drawCircle(point.x,point.y,5,mainPaint);
        }
    }

    /**
     * Adds 1 for the fraction dropped by the int cast, so centred text is not offset by a pixel.
     */
    public int getStringWidth(Paint paint,String str) {
        return (int) paint.measureText(str) + 1;
    }
}

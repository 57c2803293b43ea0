/*
 * Draws a bar chart on a rounded orange-to-red gradient. Each point gets an equal-width column
 * holding a white bar that rises from a baseline by its y value, with the y value above the bar
 * and the x value below the baseline. setPointList copies the points and requests a redraw, and
 * onDraw lays everything out from the current view size, so the chart rescales on every draw.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ChartBarView extends View {


    public ChartBarView(Context context) {
        super(context);
        init();
    }

    public ChartBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChartBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint linePaint;
    private Paint mainPaint;
    private Paint textPaint;
    private Paint paint;
    /**
     * The value that reaches the top edge; bars are scaled against it.
     */
    private int max = 200;
    private int lableHeight = 100;
    private List<Point> pointList = new ArrayList<>();

    private void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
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
        // Text size steps with the display width in pixels: above 1400 gives 30, 720 to 1400 gives
        // 20, 480 to 719 gives 15, and below 480 gives 10.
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
     * Copies the given points into the view's own list; postInvalidate lets this be called from
     * any thread.
     */
    public void setPointList(List<Point> pointXYList) {
        pointList.clear();
        pointList.addAll(pointXYList);
        postInvalidate();
    }
    private RectF background;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For an empty list nothing is drawn, not even the background.
        if (pointList == null || pointList.size() == 0) return;
        LinearGradient mShader = new LinearGradient(0, 0, 0, getHeight(), 0xFFFE914C, 0xFFE31B0A, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        background = new RectF(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(background, 10, 10, paint);
        int screenWidth = getWidth();
        // Integer division, e.g. 900 pixels over 7 points gives 128 per column and leaves 4 pixels
        // at the right.
        int ItemWidth = screenWidth / pointList.size();
        int screenHeight =  getHeight();
        lableHeight = screenHeight / 5;
        // The bottom fifth of the height is kept for x labels, e.g. a height of 500 puts the
        // baseline at 400.
        int bottomY = screenHeight - lableHeight;
        for (int i=0;i<pointList.size();i++){
            Point point = pointList.get(i);
            int cx = i*ItemWidth+ItemWidth/2;
            // With height 500 and max 200, a y of 100 gives 500 - 200 - 100 = 200, halfway up to
            // the top; a y of 0 sits on the baseline.
            int cy = screenHeight-point.y * bottomY / max - lableHeight;
            //绘制进度条文字
            String yString = String.valueOf(point.y);
            int widthY = getStringWidth(textPaint, yString);
            String xString = String.valueOf(point.x);
            int widthX = getStringWidth(textPaint, xString);
            canvas.drawText(yString, cx - widthY / 2, cy-10,textPaint);
            //绘制进度条
            int halfBarWidth = getWidth() / 50;
            RectF rectF = new RectF(cx-halfBarWidth,cy,cx+halfBarWidth,bottomY);
            canvas.drawRect(rectF,linePaint);
            /** 绘制文字 */
            canvas.drawText(xString, cx - widthX / 2,  bottomY + 30, textPaint);
        }
        /** 绘制底部线 */
        int wi = getWidth();
        // The baseline is inset by a hundredth of the width at each end, e.g. from 9 to 891 when
        // the view is 900 wide.
        canvas.drawLine(0+wi / 100, bottomY, wi - wi / 100, bottomY, textPaint);
    }

    /**
     * Adds 1 to make up for the fraction dropped when the measured width is cast to int.
     */
    public int getStringWidth(Paint paint,String str) {
        return (int) paint.measureText(str) + 1;
    }
}

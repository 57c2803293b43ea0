/*
 * Plots a list of byte samples as a white line graph over a baseline at the bottom edge.
 * setPointList copies the samples, updates the running maximum and requests a redraw. onDraw gives
 * each sample an equal slice of the width and scales its height against that maximum. Text size is
 * picked once, from the screen width in pixels.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvovio.ble.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class HeartRateView extends View {

  private Paint linePaint;
  private Paint mainPaint;
  private Paint textPaint;
  private Paint paint;
  private RectF background;
  /**
   * Largest unsigned sample seen so far; setPointList only raises it, so it carries over between
   * calls and sets the vertical scale.
   */
  private int max = 0;
  
  private List<Byte> pointList = new ArrayList<Byte>();
  private List<Point> mCirclePoints = new ArrayList<Point>();
  private Path path = new Path();
  
  
  
  
  public HeartRateView(Context context) {
    super(context);
    init();
  }

  public HeartRateView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
  }
  
  public HeartRateView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	init();
  }
  
  public HeartRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    init();
  }

  
  
  private void init() {
    //画线的笔
    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setDither(true);
    linePaint.setStrokeWidth(2);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(Color.WHITE);
    //画主柱体的笔
    mainPaint = new Paint();
    mainPaint.setAntiAlias(true);
    mainPaint.setDither(true);
    mainPaint.setStyle(Paint.Style.FILL);
    mainPaint.setColor(Color.WHITE);
    //画文字的笔
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setDither(true);
    textPaint.setColor(Color.WHITE);
    int phoneWidth = getResources().getDisplayMetrics().widthPixels;
	// Text size tiers by screen width: over 1400 px → 30, 720–1400 → 20, 480–719 → 15, otherwise
	// 10.
	if (phoneWidth > 1400) {
		textPaint.setTextSize(30);
	}
	else if (phoneWidth >= 720) {
		textPaint.setTextSize(20);
	}
	else if (phoneWidth >= 480) {
		textPaint.setTextSize(15);
	}
	else {
		textPaint.setTextSize(10);
	}
    
    paint = new Paint();
  }

  /**
   * Copies the samples into the view's own list, so later changes to the caller's list are not
   * shown.
   */
  public void setPointList(List<Byte> pointXYList) {
    pointList.clear();
    pointList.addAll(pointXYList);
    for (int i = 0; i < pointList.size(); i++) {
    	 // Masking with 0xff reads each byte as unsigned, e.g. byte -56 becomes 200.
    	 int y=pointList.get(i) & 0xff;
    	 if(max<y){
    		 max=y;
    	 }
    	 
    }
    
    DebugLog.e("SIZE=" + pointList.size());
    postInvalidate();
  }


  @Override protected void onDraw(Canvas canvas) {
	  if(pointList==null){
		  return;
	  }
      if(pointList.size()==0){
    	  return;
	  }
    
    int width = getWidth();
    int height = getHeight();
    // Integer slice width: 1000 px wide and 10 points gives 100, so points land at x = 50, 150, …
    // 950.
    int xWidth=width/pointList.size();
    mCirclePoints.clear();
    path.reset();
   for (int i = 0; i < pointList.size(); i++) {
	  int y=pointList.get(i) & 0xff;
	  DebugLog.e("y="+y);
	  // Height example: view 300 px, max 120, sample 60 → cy = 300 - 60*300/120 = 150; the maximum
	  // sample reaches the top edge.
	  int cx=i*xWidth+xWidth/2;
	  // max is 0 only when every sample is 0; those points then lie on the base line.
	  int cy=max==0?height:height-y*height/max;
	  mCirclePoints.add(new Point(cx, cy));
	  if(i==0){
		  path.moveTo(cx,cy);
		  
	  }
	  else{
		  path.lineTo(cx, cy);
	  }
	   
	}
   // Baseline at the bottom edge, inset by a thirtieth of the width on each side.
   canvas.drawLine(0+width/30,height,width-width/30,height,textPaint);
    canvas.drawPath(path, linePaint);
    super.onDraw(canvas);
  }

  public int getStringWidth(Paint p, String text) {
	    return (int) p.measureText(text) + 1;
	  }

  

}

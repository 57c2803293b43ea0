/*
 * Draws a waveform as one polyline on a transparent SurfaceView stacked above other windows.
 * Callers write raw samples into the public x and y arrays, call startDraw to enable drawing, and
 * call update to repaint. The surface callbacks also repaint whenever the surface is created or
 * resized. Once the view is laid out, a posted task sizes both arrays to the view width and sets
 * the vertical offset used when drawing.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaldano.qianzibaixiu.R;

public class EcgGraphicView extends SurfaceView implements SurfaceHolder.Callback {
  public float x0=240.0f;
  public float y0=192.0f;
  private int height;
  private int width;
  private float offset;
  private int SCREEN_WIDTH = 480;
  private int SCREEN_HEIGHT;
  private SurfaceHolder mHolder;
  public int index = 0;
  private Paint mPaint;
  /**
   * Point count used for array size and path length; 3000 until layout, then 1.8 × the view width.
   */
  private int POINT_LEN = 3000;
  
  public float[] x = new float[POINT_LEN];
  public float[] y = new float[POINT_LEN];
  public float scale = 1;
  public float distanceY = 0;
  /**
   * Gate for update: false until startDraw and again after stopDraw.
   */
  private boolean isCanDraw;
  

  private void init() {
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    //让画布在最上面一层
    setZOrderOnTop(true);
    // Transparent pixel format combined with on-top Z order, so only the trace covers the views
    // underneath.
    holder.setFormat(PixelFormat.TRANSPARENT);
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  	super.onSizeChanged(w, h, oldw, oldh);
  	
  }

@Override 
  public void surfaceCreated(SurfaceHolder holder) { 
    mHolder = holder;
    update();
  } 

 
  public void surfaceChanged(SurfaceHolder holder, int format, int width, 
      int height) { 
    mHolder = holder;
  	update();
  } 

  public void surfaceDestroyed(SurfaceHolder holder) { 
  } 

  
  public EcgGraphicView(Context context,AttributeSet attrs) { 
	  super(context,attrs);
	  //注册画布  
	  init();
	  SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	  SCREEN_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
	  float density = context.getResources().getDisplayMetrics().density;
	  
	  
	  mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿
	  mPaint.setStyle(Paint.Style.STROKE);//设为空心
	  mPaint.setStrokeWidth(1.0f * density);
	  mPaint.setTextSize(2);//设置字体大小
      
      mPaint.setColor(getResources().getColor(R.color.red)); 
	  
	  // Runs after layout, so getWidth and getHeight return real sizes; any points written before
	  // this are lost because the arrays are replaced.
	  post(new Runnable() {
		
		@Override
		public void run() {
			height = getHeight();
			width = getWidth();
			// int / int division, so the offset is truncated to whole pixels.
			offset = height / 6;
			// A 1080 px wide view gets 1944 points per array.
			POINT_LEN = (int) (width * 1.8);
			x = new float[POINT_LEN];
			y = new float[POINT_LEN];
			
		}
	});
  }
  
  //清空画布
  public void clear(){
	  // New zero-filled arrays; nothing is redrawn until update is next called.
	  x = new float[POINT_LEN];
	  y = new float[POINT_LEN];
  }
  
  public boolean isCanDraw() {
	return isCanDraw;
}



public void update(){
	if(isCanDraw){
		try{
			// Exceptions from locking, drawing or posting are caught and printed, so a failed
			// frame is skipped.
			synchronized(mHolder)    
		    {     
		        Canvas canvas = mHolder.lockCanvas();     
		        if(canvas!=null){       
		            //首先把画布清0，在新画折点    
		            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		            // Wiping the whole canvas to transparent first means each frame shows only the
		            // current path.
		            canvas.drawPath(drawPath(), mPaint);     
		            mHolder.unlockCanvasAndPost(canvas);  
		        }
		    }
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}	
}//更新画布



public void startDraw(){
	isCanDraw = true;
	// Draws right away so the current arrays appear without waiting for a surface callback.
	update();
}



public void stopDraw(){
	// Drawing just stops, and the last posted frame stays on the surface.
	isCanDraw = false;
	
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
		SCREEN_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
	}
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}

/**
   * 根据数组得到线段路径
   */
  private Path drawPath(){//得到路径
	  Path path = new Path();
	  	// Every one of the POINT_LEN points is joined in array order, so unused slots at (0, 0)
	  	// still pull the line back to x = 0.
	  	path.moveTo(x[0],y[0]/2+height/5.0f+offset);
	    for(int i=1;i<POINT_LEN;i++){      
	        // Raw y is halved and moved down by one fifth plus one sixth of the view height, as
	        // the first point is.
	        float y1 = y[i]/2+height/5.0f+offset;
	        path.lineTo(x[i], y1);
	    }
	    return path;
  }
}

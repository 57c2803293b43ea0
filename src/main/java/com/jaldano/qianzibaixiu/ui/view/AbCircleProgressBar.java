package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldano.qianzibaixiu.R;

/**
 * Dial: a grey ring with an arc from 12 o'clock, clockwise, for progress out of max. The arc's
 * colour tells the heart-rate range of the value given to set_color_copies. The listener hears
 * every progress set and, once progress reaches max, that the dial is complete.
 */
public class AbCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int progressColor = 0xFF4CAF50;
    private AbOnProgressListener abOnProgressListener;

    public AbCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (abOnProgressListener != null) {
            abOnProgressListener.onProgress(progress);
            if (progress >= max) {
                abOnProgressListener.onComplete();
            }
        }
    }

    public void reset() {
        progress = 0;
        invalidate();
    }

    /**
     * Colours the arc for a heart rate: blue below 60 bpm (slow), green up to 100, red above.
     */
    public void set_color_copies(int heartRate) {
        progressColor = heartRate < 60 ? 0xFF2196F3 : heartRate <= 100 ? 0xFF4CAF50 : 0xFFE53935;
        invalidate();
    }

    public void setAbOnProgressListener(AbOnProgressListener abOnProgressListener) {
        this.abOnProgressListener = abOnProgressListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
                (getHeight() + size) / 2);
        paint.setColor(getResources().getColor(R.color.grey));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }

    public interface AbOnProgressListener {
        void onProgress(int progress);

        void onComplete();
    }
}

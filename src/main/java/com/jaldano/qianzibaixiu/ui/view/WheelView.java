package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jaldano.qianzibaixiu.R;

/**
 * Upright wheel: the gallery with two lines framing the middle item. setScrollCycle lets it turn
 * on past the last item to the first; isScrolling tells whether it is being dragged or settling.
 */
public class WheelView extends TosGallery {
    private final Paint mLinePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(getResources().getColor(R.color.grey));
    }

    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = (getHeight() - mItemHeight) / 2;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}

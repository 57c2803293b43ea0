package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of adapter views stacked top to bottom (the app uses it upright only, as WheelView) with
 * the selected item in the middle. Dragging moves the strip and changes the selection as items
 * pass the middle; on release it flings, then snaps so that an item sits in the middle, and tells
 * the listener that item while still counting as scrolling. With scroll cycle on, the strip wraps
 * from the last item to the first. Only the views that fit are built; views that leave are handed
 * back to the adapter as convertView.
 */
public class TosGallery extends TosAdapterView<Adapter> {
    /** Wraps from the last item to the first; set through WheelView.setScrollCycle. */
    protected boolean mScrollCycle;
    /** True from the start of a drag until the strip has settled on an item. */
    protected boolean mScrolling;
    /** Height of one item, taken from the selected item's view at each layout. */
    protected int mItemHeight;
    private Adapter mAdapter;
    private int mSelected;
    /** How far the strip is moved on past the selected item's centre, at most half an item. */
    private int mOffset;
    private float mUnselectedAlpha = 1f;
    private final List<View> mRecycled = new ArrayList<>();
    private final Scroller mScroller;
    private int mScrollerLast;
    private VelocityTracker mVelocityTracker;
    private float mDownY, mLastY;
    private boolean mDragging;
    private final int mTouchSlop, mMinFling, mMaxFling;

    /**
     * A data change keeps the selection where it is, moved onto the last item when the list got
     * shorter than that.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(Math.min(mSelected, getCount() - 1));
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        setSelection(Math.min(mSelected, getCount() - 1));
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelected;
    }

    /**
     * Centres the item at position without telling the listener. A position outside the list is
     * wrapped round when the strip cycles, otherwise moved onto the nearest end.
     */
    public void setSelection(int position) {
        int count = getCount();
        if (count == 0) {
            mSelected = 0;
        } else if (mScrollCycle) {
            mSelected = (position % count + count) % count;
        } else {
            mSelected = Math.max(0, Math.min(position, count - 1));
        }
        mOffset = 0;
        requestLayout();
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        mUnselectedAlpha = unselectedAlpha;
        requestLayout();
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /**
     * Lays out the selected item around the middle, moved up by the offset, and as many items
     * above and below as can show; unselected items get the unselected alpha.
     */
    private void layoutItems() {
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = getCount();
        if (count == 0) {
            return;
        }
        View selected = addItem(mSelected);
        mItemHeight = Math.max(1, selected.getMeasuredHeight());
        int top = (getHeight() - mItemHeight) / 2 - mOffset;
        int side = top / mItemHeight + 2;
        for (int k = -side; k <= side; k++) {
            int position = mSelected + k;
            if (mScrollCycle) {
                position = (position % count + count) % count;
            } else if (position < 0 || position >= count) {
                continue;
            }
            View child = k == 0 ? selected : addItem(position);
            int childTop = top + k * mItemHeight;
            child.layout(getPaddingLeft(), childTop, getPaddingLeft() + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            child.setAlpha(k == 0 ? 1f : mUnselectedAlpha);
        }
        invalidate();
    }

    private View addItem(int position) {
        View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, -1, lp, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY), lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height,
                MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return child;
    }

    /**
     * Moves the strip by distance pixels towards later items (negative: earlier ones), selecting
     * each item whose centre comes within half an item of the middle; without cycling it stops
     * with the first or last item in the middle.
     */
    private void moveBy(int distance) {
        int count = getCount();
        mOffset += distance;
        while (mOffset > mItemHeight / 2 && (mScrollCycle || mSelected < count - 1)) {
            mOffset -= mItemHeight;
            mSelected = (mSelected + 1) % count;
        }
        while (mOffset < -mItemHeight / 2 && (mScrollCycle || mSelected > 0)) {
            mOffset += mItemHeight;
            mSelected = (mSelected - 1 + count) % count;
        }
        if (!mScrollCycle && mSelected == 0) {
            mOffset = Math.max(mOffset, 0);
        }
        if (!mScrollCycle && mSelected == count - 1) {
            mOffset = Math.min(mOffset, 0);
        }
        layoutItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mSettle);
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = mScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int distance = (int) (mLastY - y);
                    mLastY -= distance;
                    moveBy(distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that stopped a settling strip without dragging lets it settle again.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) -mVelocityTracker.getYVelocity();
                if (mDragging || mScrolling) {
                    settle(mDragging && Math.abs(velocity) > mMinFling ? velocity : 0);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Flings the strip at velocity pixels per second (0: none), ending on an item's centre and
     * within the list unless it cycles.
     */
    private void settle(int velocity) {
        mScrolling = true;
        mScrollerLast = 0;
        if (velocity == 0) {
            mScroller.startScroll(0, 0, 0, -mOffset);
        } else {
            int min = mScrollCycle ? Integer.MIN_VALUE / 2 : -mSelected * mItemHeight - mOffset;
            int max = mScrollCycle ? Integer.MAX_VALUE / 2
                    : (getCount() - 1 - mSelected) * mItemHeight - mOffset;
            mScroller.fling(0, 0, 0, velocity, 0, 0, min, max);
            int end = Math.round((float) (mScroller.getFinalY() + mOffset) / mItemHeight);
            mScroller.setFinalY(end * mItemHeight - mOffset);
        }
        post(mSettle);
    }

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                moveBy(mScroller.getCurrY() - mScrollerLast);
                mScrollerLast = mScroller.getCurrY();
                postDelayed(this, 16);
            } else {
                mOffset = 0;
                layoutItems();
                fireSelected(getChildAt(0));
                mScrolling = false;
            }
        }
    };

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

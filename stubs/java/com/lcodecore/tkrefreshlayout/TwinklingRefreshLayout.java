/*
 * Stand-in for TwinklingRefreshLayout of the pull-to-refresh library com.lcodecore.tkrefreshlayout,
 * which is not served from Maven Central. Plain replacement with only what the app calls.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling view (its first child). Pulling it down while it is at its top, or up while
 * at its bottom, by more than 50 dp shows the header or bottom view and calls onRefresh or
 * onLoadMore; finishRefreshing and finishLoadmore hide them again.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int trigger;
    private View headerView;
    private View bottomView;
    private RefreshListenerAdapter listener;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        addEdgeView(headerView, Gravity.TOP);
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
        addEdgeView(bottomView, Gravity.BOTTOM);
    }

    private void addEdgeView(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gravity | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        headerView.setVisibility(GONE);
    }

    public void finishLoadmore() {
        bottomView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && !content.canScrollVertically(1);
        }
        return false;
    }

    /**
     * The content follows the finger at half its distance while pulled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float pull = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pull);
                break;
            case MotionEvent.ACTION_UP:
                content.setTranslationY(0);
                if (pull > trigger) {
                    headerView.setVisibility(VISIBLE);
                    listener.onRefresh(this);
                } else if (pull < -trigger) {
                    bottomView.setVisibility(VISIBLE);
                    listener.onLoadMore(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                break;
        }
        return true;
    }
}

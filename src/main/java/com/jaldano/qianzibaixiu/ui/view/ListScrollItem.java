/*
 * Makes a horizontally scrolling list row that swipes left to reveal a right-hand part. The single
 * child must be a LinearLayout holding two ViewGroups: onMeasure stretches the first to the screen
 * width and sizes the second to mLeftPadding. The same mLeftPadding is the scroll distance of the
 * open state. onTouchEvent tracks the swipe direction during moves and snaps the row fully open or
 * closed on release.
 */
package com.jaldano.qianzibaixiu.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenvovio.ble.utils.UIUtil;

@SuppressLint("NewApi")
public class ListScrollItem extends HorizontalScrollView {
	private ViewGroup layoutRight;
	private ViewGroup layoutLeft;
	private LinearLayout view;

	private int mScreenWidth;
	private int mLeftPadding;

	private boolean isOpening;
	private float lastX;

	private boolean willSrollNormal;

	public ListScrollItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;

		// One sixth of the screen width, in pixels, is the right part's width and scroll distance.
		mLeftPadding = mScreenWidth / 6;
		// No overscroll glow, no scrollbar and no focus, so the row behaves as a plain list item.
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setScrollBarSize(0);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}
	
	public ListScrollItem(Context context) {
		super(context);
		init();
	}

	public ListScrollItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewGroup getLayoutRight() {
		return layoutRight;
	}

	public ViewGroup getLayoutLeft() {
		return layoutLeft;
	}

	public int getLeftPadding() {
		return mLeftPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.mLeftPadding = leftPadding;
	}

	@Override
	public void setFocusable(boolean focusable) {
		// Whatever is passed, focus is always disabled.
		super.setFocusable(false);
	}

	private float getDIP(int px) {
		return UIUtil.px2dip(getContext(), px);
	}

	public boolean isOpen() {
		// Any leftward scroll, even a partial one during a drag, counts as open.
		return getScrollX() > 0;
	}

	public void setItemNormal() {
		smoothScrollTo(0, 0);
	}

	public void setItemScroll() {
		// Opening means scrolling by exactly the right part's width, showing all of it.
		smoothScrollTo(mLeftPadding, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		 * 获得当前控件的容器，就是LinearLayout，当前容器有两个孩子
		 */
		view = (LinearLayout) getChildAt(0);
		// Needs a LinearLayout as child 0 with two ViewGroup children, or the casts and getChildAt
		// calls here fail.
		layoutLeft = (ViewGroup) view.getChildAt(0);
		// Setting the widths before super.onMeasure lets this measure pass already use them; the
		// left part fills the screen and pushes the right part off it.
		layoutLeft.getLayoutParams().width = mScreenWidth;

		layoutRight = (ViewGroup) view.getChildAt(1);
		layoutRight.getLayoutParams().width = mLeftPadding;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the last move direction decides the snap: opening scrolls to mLeftPadding, anything
		// else scrolls back to 0.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (willSrollNormal) {
				if (isOpening) {
					setItemScroll();
				} else {
					setItemNormal();
				}
			} else {
				if (isOpening) {
					setItemScroll();
				} else {
					setItemNormal();
				}
			}
			// Consumes the release so the base class does not fling from the last velocity.
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int currentX = getScrollX();
			if (currentX > 5 && currentX < mLeftPadding / 2) {
				willSrollNormal = false;
			} else if (currentX < mLeftPadding - 5 && currentX > mLeftPadding / 2) {
				willSrollNormal = true;
			}
			// Direction comes from scrollX rising or falling between moves; an unchanged position
			// keeps the previous direction.
			if (currentX > lastX) {
				if (lastX != currentX) {
					isOpening = true;
				}
			} else {
				if (lastX != currentX) {
					isOpening = false;
				}
			}
			lastX = currentX;
		}
		return super.onTouchEvent(ev);
	}

}

package com.jaldano.qianzibaixiu.ui.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view just has been started to scroll.
 * <p>The onScrollingFinished() method is called when wheel view stands still.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when wheel view started to scroll
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelPickView wheel);
	
	/**
	 * Callback method to be invoked when wheel view has stopped to scroll
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelPickView wheel);
}

/*
 * Converts between dp and px using the display density.
 */
package com.zenvovio.ble.utils;

import android.content.Context;

public class UIUtil {

	/** dp to px, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values: 10 dp at density 1.55 gives 16.0, so
		// 16.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px to dp, rounded. */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

package com.zenvovio.ble.utils;

import android.util.Log;

/**
 * 日志工具类: every message goes to logcat under one tag.
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	/** Marks the end of the log of a finished component. */
	public static void printDone() {
		Log.i(TAG, "done");
	}
}

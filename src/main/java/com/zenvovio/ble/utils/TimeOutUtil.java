package com.zenvovio.ble.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs a listener on the handler once a time has passed. The timeouts carry their own token, so
 * removeTimeOut leaves the handler's other messages and callbacks alone.
 */
public class TimeOutUtil {

	private static final Object TOKEN = new Object();

	public interface OnTimeOutListener {
		void onTimeOut();
	}

	public static void setTimeOut(Handler handler, long timeOut, final OnTimeOutListener listener) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onTimeOut();
			}
		}, TOKEN, SystemClock.uptimeMillis() + timeOut);
	}

	public static void removeTimeOut(Handler handler) {
		handler.removeCallbacksAndMessages(TOKEN);
	}
}

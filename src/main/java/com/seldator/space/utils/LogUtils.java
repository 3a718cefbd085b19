/*
 * Wraps android.util.Log so every message goes out under the single tag "LogUtils", with the
 * caller's tag in the text; d("Net", "ok") logs "Net-->ok". The LOGGER constant gates every call.
 */
package com.seldator.space.utils;

import android.util.Log;

public class LogUtils {
	private static final boolean LOGGER = true;
    private static final String TAG = "LogUtils";

	public static void v(String tag, String msg) {
		if (LOGGER)
			Log.v(TAG, tag + "-->" + msg);
	}

	public static void d(String tag, String msg) {
		if (LOGGER)
			Log.d(TAG, tag + "-->" + msg);
	}

	public static void i(String tag, String msg) {
		if (LOGGER)
			Log.i(TAG, tag + "-->" + msg);
	}

	public static void w(String tag, String msg) {
		if (LOGGER)
			Log.w(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg) {
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg, tr);
	}
}

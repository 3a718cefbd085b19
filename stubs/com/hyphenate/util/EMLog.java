// Stand-in for the Hyphenate chat SDK (com.hyphenate.util): only the members this app calls.
package com.hyphenate.util;

import android.util.Log;

/**
 * SDK log: writes to logcat only while EMClient's debug mode is on.
 */
public class EMLog {
	public static boolean debugMode = false;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}

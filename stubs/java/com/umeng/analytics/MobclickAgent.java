/*
 * Stand-in for the Umeng analytics SDK, which cannot be had here. It holds only the members the app calls and
 * sends nothing anywhere: errors are written to the log, the rest is a no-op.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void onError(Context context) {
	}

	public static void onError(Context context, String error) {
		if (debug) {
			Log.e("MobclickAgent", error);
		}
	}

	public static void updateOnlineConfig(Context context) {
	}
}

package com.calbedor.tools.android;

import android.util.Log;

/**
 * Wraps android.util.Log; nothing is logged unless LOG is set.
 */
public class MyLog {
	public static boolean LOG = false;
	private static final String TAG = "MyLog";

	public static void d(String tag, String msg) {
		if (LOG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG) {
			Log.e(tag, msg);
		}
	}
}

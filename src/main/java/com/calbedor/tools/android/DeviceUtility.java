/*
 * Builds a browser-style user-agent from the Android release, device model and build id.
 */
package com.calbedor.tools.android;

import android.os.Build;

public class DeviceUtility {

	/**
	 * 请求头中的user-agent，由系统版本和机型组成
	 */
	public String getCurrentUserAgent() {
		return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + " Build/" + Build.ID + ")";
	}
}

/*
 * Reads app and device facts: resource ids by name, the app's own PackageInfo, and a device id,
 * either raw or as an MD5 hex string.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonHelper {

	/**
	 * 按名称取资源id，找不到时为0
	 */
	public static int getResourceId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设备号的MD5，作为请求中的mid
	 */
	public static String getMid(Context context) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(getMidNotSecret(context).getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte is masked to 0..255 and written as two lowercase hex digits, so
				// the 16-byte digest becomes 32 characters; for example, byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// When hashing cannot run, the raw id is returned instead.
		return getMidNotSecret(context);
	}

	/**
	 * 设备号(IMEI)，取不到时用ANDROID_ID
	 */
	public static String getMidNotSecret(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// An empty id from the telephony service is treated like a missing one. The result is
		// never null; at worst it is an empty string.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}

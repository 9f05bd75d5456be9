/*
 * Stores one string per call under a key in a named preference file and reads it back, with a
 * default for a missing key.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes strings in the app's named private preference files.
 */
public class SharePreferenceHelper {

	public static void setSharepreferenceString(Context context,
			String prefName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored when the setter returns.
		editor.commit();
	}

	public static String getSharepreferenceString(Context context,
			String prefName, String key, String def) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
				.getString(key, def);
	}
}

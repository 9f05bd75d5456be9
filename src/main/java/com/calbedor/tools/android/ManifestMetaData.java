/*
 * Looks up a service's manifest entry together with its meta-data bundle and returns one string
 * from it. The result is null when the service is not declared or has no meta-data.
 */
package com.calbedor.tools.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;

public class ManifestMetaData {

	/**
	 * 读取manifest中service的meta-data，没有时返回null
	 */
	public static String readServiceMetaData(Context context, String key,
			Class<?> serviceClass) {
		try {
			ServiceInfo info = context.getPackageManager().getServiceInfo(
					new ComponentName(context, serviceClass),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString(key);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}

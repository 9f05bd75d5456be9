/*
 * Checks connectivity through HttpUtility.isNetwork and, when there is none, shows a dialog whose
 * positive button opens the system wireless settings.
 */
package com.calbedor.jtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.calbedor.tools.HttpUtility;

/**
 * 公用检查
 */
public class CommonKeeper {

	/**
	 * 检查网络，没有可用网络时提示用户，可转到网络设置
	 * @param activity 提示所在的界面
	 * @param msgId 提示内容的字符串资源 id，-1 为默认提示
	 */
	public static void checkNet(final Activity activity, int msgId) {
		if (HttpUtility.isNetwork(activity)) {
			return;
		}
		// msgId -1 selects the built-in message; any other value must be a string resource id, or
		// getString throws Resources.NotFoundException.
		String msg = msgId == -1 ? "当前没有可用的网络，请检查网络设置！" : activity.getString(msgId);
		// Builds and shows a dialog on the given activity, so it must be called on the UI thread.
		new AlertDialog.Builder(activity).setTitle("网络提示").setMessage(msg)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}

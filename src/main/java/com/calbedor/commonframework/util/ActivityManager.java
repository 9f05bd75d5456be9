/*
 * Keeps one process-wide record of live activities and started service intents so that exit() can
 * close them together. Activities join in addActivity and leave in removeActivity, and add records
 * service intents. exit() snapshots and clears both lists under the lock. It then stops the
 * services through the application context taken from the last registered activity, and finishes
 * every activity not already finishing.
 */
package com.calbedor.commonframework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局管理：记录打开的界面与启动的服务，退出时全部关闭
 */
public class ActivityManager {
	private static ActivityManager instance = null;

	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<Intent> services = new ArrayList<Intent>();
	private Context mContext = null;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 记录启动的服务，退出时停止（同一服务只记一次）
	 */
	public synchronized void add(Intent serviceIntent) {
		for (Intent intent : services) {
			// filterEquals compares action, data, type, class and categories but not extras, so
			// intents differing only in extras count as one service.
			if (intent.filterEquals(serviceIntent)) {
				return;
			}
		}
		services.add(serviceIntent);
	}

	/**
	 * 界面创建时登记
	 */
	public synchronized void addActivity(Activity activity) {
		mContext = activity.getApplicationContext();
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 界面销毁时注销
	 */
	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 应用的 Context，有界面启动过后不为 null
	 */
	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * 退出应用：停止记录的服务，关闭所有界面
	 */
	public void exit() {
		List<Intent> stopServices;
		List<Activity> finishActivities;
		// Copying and clearing under the lock lets the stop and finish calls below run outside it,
		// on a list that later add or remove calls cannot change.
		synchronized (this) {
			stopServices = new ArrayList<Intent>(services);
			finishActivities = new ArrayList<Activity>(activities);
			services.clear();
			activities.clear();
		}
		// mContext is set only by addActivity, so with no activity ever registered the recorded
		// intents are dropped without being stopped.
		if (mContext != null) {
			for (Intent intent : stopServices) {
				mContext.stopService(intent);
			}
		}
		for (Activity activity : finishActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}

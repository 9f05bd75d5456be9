/*
 * Background service that polls a push endpoint in a loop on its own thread, started in onCreate
 * and told to stop in onDestroy. Each turn posts the device id, package name and version with gzip
 * and user-agent headers, then parses the reply as JSON. A message with a non-empty title is
 * stored in the push table, passed to the threadFunc hook, and shown as a notification through
 * OliveNotification. Between turns the thread sleeps for PushSettings.times. getIntent, getIcon
 * and threadFunc are protected hooks that shape how each message is handled.
 */
package com.calbedor.component.push;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.calbedor.component.dao.ComponentDataBase;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.DeviceUtility;
import com.calbedor.tools.android.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	public static String TAG = PushService.class.getName();
	public OliveNotification mNotification = null;
	public Context mContext = null;
	public Thread getPushThread = null;
	/**
	 * The loop keeps running while this is true; volatile lets the worker thread see the false
	 * that onDestroy writes on the main thread.
	 */
	public volatile boolean threadOut = true;

	public ComponentDataBase pushDb = null;//数据缓存

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mNotification = new OliveNotification(mContext);
		pushDb = new ComponentDataBase(mContext);

		getPushThread = new Thread(getPushRunnable);
		getPushThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the loop ends at its next turn; the platform has no Thread.stop
		threadOut = false;
		// SystemClock.sleep ignores interrupts, so a thread in its pause waits out the rest of
		// PushSettings.times before it sees the flag.
		getPushThread.interrupt();
		pushDb.close();
		stopSelf();
	}
	
	/**
	 * 推送处理
	 */
	public Runnable getPushRunnable = new Runnable() {
		public void run() {
			while (threadOut) {
				try {
					// Null means no reply, an empty reply, or a failed request or parse; the turn
					// then just sleeps.
					JSONObject push_json = getPushData();
					if (push_json != null) {
						if (push_json.has("title")) {
							if (push_json.getString("title") != null
									&& push_json.getString("title").length() > 0) {
								ContentValues values = new ContentValues();
								values.put("title", push_json.getString("title"));
								// getString throws if content is missing, so such a message is
								// neither stored nor shown; the catch below swallows the error and
								// the loop goes on.
								values.put("content",
										push_json.getString("content"));
								values.put("extra", push_json.toString());
								values.put("recordtime",
										System.currentTimeMillis());
								values.put("read", 0);

								long rowId = pushDb.insert("push", values);
								
								//数据推送处理程序
								threadFunc(push_json);
								
								// The hook above runs whatever the insert returned, but the
								// notification appears only for a positive row id. Its id is the
								// millisecond clock cut to its low 32 bits, so each message gets a
								// fresh notification and, through the request code, its own
								// PendingIntent rather than replacing the last one.
								if (rowId > 0) {
									mNotification.showNotification(
											(int) System.currentTimeMillis(),
											getIcon(),
											getIntent(push_json, System.currentTimeMillis()),
											push_json.getString("title"),
											push_json.getString("title"),
											push_json.getString("content"));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sleep runs after every turn, failed ones included, so errors do not turn the
				// loop into a busy retry.
				SystemClock.sleep(PushSettings.times);
			}
		}
	};

	/**
	 * 推送数据处理程序进程
	 * @param push_json
	 */
	protected void threadFunc(JSONObject push_json) {}

	protected Intent getIntent(JSONObject push_json, long time) {
		return new Intent(this, RemoteViews.class);
	}

	protected int getIcon() {
		return android.R.drawable.star_on;
	}

	private Map<String, String> getHeadValues() {
		Map<String, String> head_map = new HashMap<String, String>();
		head_map.put("Accept-Encoding", "gzip");
		DeviceUtility du = new DeviceUtility();
		head_map.put("user-agent", du.getCurrentUserAgent());
		return head_map;
	}

	// 初始化公用传递的参数
	private void initCommonHead(List<NameValuePair> data) { // 添加公共的消息头
		// A null list is left untouched; otherwise mid, pack and verid are appended to the POST
		// form in that order.
		if (data != null) {
			data.add(new BasicNameValuePair("mid", CommonHelper.getMid(mContext)));
			PackageInfo packinfo = CommonHelper.getPackageInfo(mContext);
			data.add(new BasicNameValuePair("pack", packinfo.packageName));
			data.add(new BasicNameValuePair("verid", packinfo.versionName));
		}
	}

	/**
	 * 获取推送数据
	 */
	public JSONObject getPushData() {
		JSONObject json = null;
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		initCommonHead(data);
		try {
			// The body is posted as form pairs in UTF-8 with the headers from getHeadValues.
			String info = HttpUtility.httpPostString(PushSettings.PUSH_URL,
					getHeadValues(), data, "utf-8");
			if (info != null && info.length() != 0) {
				MyLog.d(TAG, "getPushData:" + info);
				json = new JSONObject(info);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}

}

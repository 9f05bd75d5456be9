/*
 * Runs the check on its own thread. run posts the package name and version name, parses the JSON
 * reply, and then either opens a confirm dialog on the UI thread or reports through notifyUser.
 * Accepting the dialog starts a further thread that downloads the package and launches the
 * installer. updateNotify is read inside run, so setUpdateNotify belongs before start.
 */
package com.calbedor.tools.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks hostUrl + updatePage for the newest version (POST pack, verid; answer
 * {"versioncode","versionname","url"}). When it is newer than the installed one, asks the user,
 * downloads the package into downloadDir and hands it to the installer. With setUpdateNotify(true)
 * it also says when the app is up to date or the check failed; otherwise it stays silent then.
 */
public class CheckUpdateThread extends Thread {
	private static final String TAG = "CheckUpdateThread";
	private Activity mActivity;
	private String checkUrl;
	private String downloadDir;
	private boolean updateNotify = false;

	public CheckUpdateThread(Activity activity, String hostUrl,
			String updatePage, String downloadDir) {
		mActivity = activity;
		checkUrl = hostUrl + updatePage;
		this.downloadDir = downloadDir;
	}

	public void setUpdateNotify(boolean updateNotify) {
		this.updateNotify = updateNotify;
	}

	@Override
	public void run() {
		PackageInfo packinfo = CommonHelper.getPackageInfo(mActivity);
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("pack", packinfo.packageName));
		data.add(new BasicNameValuePair("verid", packinfo.versionName));
		Map<String, String> heads = new HashMap<String, String>();
		// Gzip is requested here; HttpUtility unpacks a gzip reply before it is decoded as utf-8.
		heads.put("Accept-Encoding", "gzip");
		heads.put("user-agent", new DeviceUtility().getCurrentUserAgent());
		try {
			String info = HttpUtility.httpPostString(checkUrl, heads, data, "utf-8");
			MyLog.d(TAG, "check update:" + info);
			JSONObject json = new JSONObject(info);
			// versioncode arrives as a JSON string and is compared numerically with the installed
			// code. For example, "12" against an installed 11 asks for an update, while "11" or
			// "10" does not. A non-numeric value goes to the NumberFormatException branch.
			int versionCode = Integer.parseInt(json.getString("versioncode"));
			if (versionCode > packinfo.versionCode) {
				askUpdate(json.getString("versionname"), json.getString("url"));
			} else {
				notifyUser("已是最新版本");
			}
			// Returning here keeps a finished check from also reaching the failure message; only
			// the three caught exceptions fall through to it.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		notifyUser("检查更新失败");
	}

	private void notifyUser(final String text) {
		if (updateNotify) {
			showToast(text);
		}
	}

	private void showToast(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void askUpdate(final String versionName, final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog needs a live window, so nothing is shown if the activity is already
				// closing when this runs.
				if (mActivity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(mActivity)
						.setTitle("版本更新")
						.setMessage("发现新版本" + versionName + "，是否下载更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showToast("正在下载新版本…");
								// The click arrives on the UI thread, so the download moves to a
								// new thread to keep network I/O off it.
								new Thread() {
									public void run() {
										download(url);
									}
								}.start();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	private void download(String url) {
		// The file name is the URL's last path segment, so ".../app/radio.apk" is saved as
		// downloadDir/radio.apk. A URL without '/' gives index -1 + 1 = 0, which uses the whole
		// string.
		File file = new File(downloadDir, url.substring(url.lastIndexOf('/') + 1));
		try {
			FileUtility.writeFile(HttpUtility.httpGetInputStream(url),
					file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			showToast("下载失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}

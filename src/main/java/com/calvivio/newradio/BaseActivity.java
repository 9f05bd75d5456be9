/*
 * Base of the app's screens: each one keeps hasNetwork current through a connectivity broadcast
 * receiver, stays registered with ActivityManager between onCreate and onDestroy, and sets the
 * download paths itself when the app was opened without its start screen. It also gives subclasses
 * helpers for the head row, sharing, dialogs, toasts and swapping fragments. dow queues each
 * listed item whose Rename is not yet in WeatherContentProvider's download table. It inserts a job
 * row into NewRadioProvider's download table, sends that row id to the download service, then
 * stores a copy of the item with the same jobid in WeatherContentProvider's table.
 */
package com.calvivio.newradio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.newradioservice.NewRadioProvider;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.ManifestMetaData;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.ClearCacheService;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;
import com.calvivio.newradio.utils.SkinHelper;

import java.io.File;
import java.io.IOException;

/**
 * Base of the app's screens. Subclasses build their views in onResume while isNewIntent is set,
 * then clear it; a new intent sets it again.
 */
public class BaseActivity extends FragmentActivity {
	protected Context mContext;
	/**
	 * Starts true, so the first onResume of a subclass builds its views.
	 */
	protected boolean isNewIntent = true;
	// 网络是否可用
	protected boolean hasNetwork;
	// 等待对话框
	protected ProgressDialog progress;
	// 头部 (layout head)
	protected TextView c_title, e_title, column_title;
	protected View close, columnlist, line;
	protected ImageView back;
	// 底部播放条 (layout bottom)
	protected ImageView type, stop, next;
	protected TextView name;

	/**
	 * Runs for each connectivity change while the screen exists, so hasNetwork holds the state at
	 * the latest change, not at creation.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hasNetwork = HttpUtility.isNetwork(context);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Opened without the start (notification, push): paths and skin are not set yet.
		if (Contant.Download == null) {
			NewRadioAppRunOnceInit.initPath(this, Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		hasNetwork = HttpUtility.isNetwork(this);
		// Paired with the unregisterReceiver in onDestroy; without that call the activity would
		// leak the receiver.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return the new one when a subclass rebuilds
		// its views.
		setIntent(intent);
		isNewIntent = true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netReceiver);
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Binds the title row of the included head layout; back closes the screen.
	 */
	public void initHead(int mode) {
		// Needs the head layout's ids in the current content view, so call it after
		// setContentView; otherwise findViewById returns null and these calls throw.
		findViewById(R.id.head_top).setBackgroundResource(SkinHelper.head_top);
		c_title = (TextView) findViewById(R.id.c_title);
		e_title = (TextView) findViewById(R.id.e_title);
		column_title = (TextView) findViewById(R.id.columnlist_title);
		close = findViewById(R.id.close);
		columnlist = findViewById(R.id.columnlist);
		line = findViewById(R.id.line);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(SkinHelper.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 分享: sends the share text to an app the user picks.
	 */
	public void share() {
		Intent mintent = new Intent(Intent.ACTION_SEND);
		mintent.setType("text/plain");
		mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// 添加分享内容标题
		mintent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// 添加分享内容
		mintent.putExtra(Intent.EXTRA_TEXT, Contant.ShareUrl);
		startActivity(mintent);
	}

	public void showDialog() {
		progress = new ProgressDialog(this, R.style.dialog);
		progress.setMessage("正在加载...");
		progress.show();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows f in the container simple_fragment; back returns to the previous one.
	 */
	public void changeFragment(Fragment f) {
		// Adding the swap to the back stack makes Back show the previous fragment instead of
		// closing the screen.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.simple_fragment, f).addToBackStack(null).commit();
	}

	/**
	 * Returns true on every path, including a null cursor, where nothing is queued.
	 */
	public Boolean dow(Cursor cursor) {
		String path = Contant.Download;

		// 判断目录，没有目录创建
		File file = new File(path);
		File file1;
		// mkdir makes only the last directory, so the parent of the download path must already
		// exist.
		if (!file.exists()) {
			File dir = new File(path);
			dir.mkdir();
		}

		Intent intent;
		if (cursor == null)
			return true;
		if (cursor.moveToFirst()) {

			// Each row is first looked up by its Rename in WeatherContentProvider's download
			// table; it is queued only when that lookup finds no row.
			while (!cursor.isAfterLast()) {
				Cursor cursors = getContentResolver().query(
						WeatherContentProvider.DOWNLOAD_CONTENT_URI,
						null,
						"Rename= ? ",
						new String[] { String
								.valueOf(cursor
										.getString(cursor
												.getColumnIndex("Rename"))) },
						null);
				// 下载列表中尚无此项时才加入下载
				if (cursors == null || !cursors.moveToFirst()) {
					// The same path + Rename stem, without its <音乐>/<新闻> tag, is used for the
					// ".mp3" target and the ".tmp" file below, so both sit in the download directory.
					String name = String.valueOf(cursor.getString(cursor.getColumnIndex("Rename")))
							.replace("<音乐>", "").replace("<新闻>", "");
					// For example, a download path of "/sd/Download/" and a Rename of "<音乐>Song"
					// give "/sd/Download/Song.mp3"; the path is joined without a separator, so it
					// must end in one.
					file1 = new File(path + name + ".mp3");
					if (file1.exists()) {
						showToast(String.valueOf(cursor.getString(cursor
								.getColumnIndex("Rename")))
								+ "已下载！");

					} else if (isInsideDir(file, file1)) {
						// Reached only when the .mp3 target resolves inside the download
						// directory, so a name such as "../x" queues nothing.
						ContentValues values = new ContentValues();
						// 文件名称
						values
								.put(
										"filename",
										name);
						values.put("extfilename",
								".mp3");
						// 请求文件内容类型
						values.put(
								"contenttype",
								"");
						// 文件大小
						values
								.put(
										"filesize",
										0);
						values
								.put(
										"downloadsize",
										0);
						// 请求url
						values
								.put(
										"downloadurl",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Musavepath"))));
						// 文件存放绝对路径
						values
								.put(
										"savefullpath",
										path
												+ name
												+ ".mp3");
						// 临时文件的绝对路径
						values
								.put(
										"tempsavefullpath",
										path
												+ name
												+ ".tmp");
						// 是否下载完
						values.put("complete",
								0);
						// 记录时间
						values.put(
								"recordtime",
								System.currentTimeMillis());
						// 插入
						Uri insertUri = getContentResolver()
								.insert(
										NewRadioProvider.DOWNLOAD_CONTENT_URI,
										values);
						// 得到新插入的数据库的id
						String jobId = (String) insertUri.getPathSegments()
								.get(1);

						// The job id is path segment 1 of the returned Uri, for example
						// "download/7" gives 7. The action comes from the service's own meta-data,
						// and actionid 1 asks DownloadService to queue that row. It is sent only
						// after the insert, because the service reads the row by this id.
						intent = new Intent(ManifestMetaData
								.readServiceMetaData(BaseActivity.this,
										"downloadservice_receivemsg",
										NewRadioDownloadService.class));

						// 下载的任务请求入队
						intent.putExtra("actionid", 1);
						// 任务入队的id
						intent
								.putExtra("jobid",
										CommonUtility.StrToInt(jobId));
						// 发送该广播
						sendBroadcast(intent);

						// The same ContentValues is reused for the copy row, so it must be cleared
						// first, or the job columns would go into WeatherContentProvider's table
						// too.
						values.clear();

						values
								.put(
										"Columnid",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Columnid"))));
						values
								.put(
										"Rename",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Rename"))));
						values
								.put(
										"Musavepath",
										String
												.valueOf(
														cursor
																.getString(cursor
																		.getColumnIndex("Musavepath")))
												.toString());
						values
								.put(
										"author",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("author"))));
						values
								.put(
										"Imgurl",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Imgurl"))));
						values
								.put(
										"Duration",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Duration"))));
						values
								.put(
										"playduration",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("playduration"))));

						values.put("complete",
								0);
						values.put("process", 0);
						// Links this copy to the job row, whose id DownloadService puts in the
						// jobid extra of its progress broadcasts.
						values.put("jobid",
								CommonUtility.StrToInt(jobId));

						getContentResolver()
								.insert(
										WeatherContentProvider.DOWNLOAD_CONTENT_URI,
										values);

						// Passes the item's Rename to ClearCacheService, together with cmd 4, type
						// 2 and actionid 1.
						Intent postIntent = new Intent(mContext,
								ClearCacheService.class);
						postIntent.putExtra("cmd", 4);
						postIntent
								.putExtra(
										"name",
										String
												.valueOf(cursor
														.getString(cursor
																.getColumnIndex("Rename"))));
						postIntent.putExtra("type", 2);
						postIntent.putExtra("actionid", 1);
						startService(postIntent);
					}
				}
				// Runs for skipped rows as well, so the loop always reaches isAfterLast.
				cursor.moveToNext();
			}
		}
		return true;
	}

	/**
	 * Compares canonical paths, so "." and ".." parts are resolved first; any IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				// Without the trailing separator, "/sd/Download2/a.mp3" would pass for a directory
				// of "/sd/Download".
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}

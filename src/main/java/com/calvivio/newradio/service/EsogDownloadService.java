/*
 * Downloads audio files in the background, one at a time. Other components send a
 * permission-guarded broadcast to add a download to mQueue, to stop one, or to clear them all.
 * DownloadThread takes each entry from the queue and starts it as a DownloadTask on its own
 * thread, waiting while mDownloadTask is set. The task reports back through the TaskListener
 * callbacks, which record the outcome in EsogDataBaseHelper, clear mDownloadTask so the next entry
 * can start, and broadcast ACTION_ACTIVITY_UPDATEPGROGRESS. mDownloadTask is shared by the
 * receiver, the manager thread and the callbacks.
 */
package com.calvivio.newradio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.dao.EsogDataBaseHelper;
import com.calvivio.newradio.entity.DownloadItem;
import com.calvivio.newradio.entity.DownloadTask;
import com.calvivio.newradio.entity.TaskListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class EsogDownloadService extends Service implements TaskListener {

	public static final String TAG = "EsogDownloadService";
	public static final String ACTIVITY_SENDTO_SERVICE = "com.calvivio.newradio.addtoqueue";
	public static final String ACTION_ACTIVITY_UPDATEPGROGRESS = "com.calvivio.newradio.action_activity_updateprogress";
	public static final int ACTION_ADD_DOWNLOADTASK = 1;
	public static final int ACTION_STOP_DOWNLOADTASK = 2;
	public static final int ACTION_CLEAR_DOWNLOADTASKS = 3;
	public static final int ACTION_ADDLIST_DOWNLOADTASK = 4;
	public static final int ACTION_ADDLIST_DOWNLOADLRC = 5;

	/**
	 * The running download, or null when none runs. It is volatile because the manager thread sets
	 * and polls it while the receiver and the callbacks clear it.
	 */
	private volatile DownloadTask mDownloadTask = null;
	private DownloadThread mDownloadManagerThread = null;
	private EsogDataBaseHelper mEsogDataBaseHelper = null;
	private List<Map<String, Object>> mDataList = null;
	private BlockingQueue<Map<String, Object>> mQueue = null;
	private DownloadQueueBroadCastReceiver mDownloadQueueBroadCastReceiver = null;

	public EsogDownloadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.d("download", "onCreate");
		MyLog.LOG = Contant.debug;
		com.calbedor.commonframework.contant.Contant.PackageName = this.getClass().getPackage().getName();
		// Holds at most 255 waiting entries. It is built before the receiver is registered, so no
		// broadcast finds it null.
		mQueue = new ArrayBlockingQueue<Map<String, Object>>(255);
		mDownloadQueueBroadCastReceiver = new DownloadQueueBroadCastReceiver();
		IntentFilter filter = new IntentFilter(ACTIVITY_SENDTO_SERVICE);
		// Only senders holding the app's own signature permission (the manifest's) reach the queue.
		registerReceiver(mDownloadQueueBroadCastReceiver, filter, getPackageName() + ".permission.DOWNLOAD", null);
		// Creating this after registering is still in time: the receiver runs on the main thread,
		// which stays busy in onCreate until it returns.
		mEsogDataBaseHelper = new EsogDataBaseHelper(this);
		mDownloadManagerThread = new DownloadThread();
		mDownloadManagerThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.d("download", "onDestroy");
		// The receiver is removed first, so no new command arrives while the thread and the
		// running task are being stopped.
		if(mDownloadQueueBroadCastReceiver!=null) unregisterReceiver(mDownloadQueueBroadCastReceiver);
		if(mDownloadManagerThread!=null) mDownloadManagerThread.toStop();
		if(mDownloadTask!=null) mDownloadTask.stop();
		mDownloadTask = null;
		if(mEsogDataBaseHelper!=null) mEsogDataBaseHelper.close();
		if(mQueue!=null) mQueue.clear();
		if(mDataList!=null) mDataList.clear();
	}

	class DownloadQueueBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			MyLog.d("download", "DownloadQueueBroadCastReceiver");
			// The download thread's callbacks may clear the field meanwhile: this call keeps its own.
			DownloadTask task = mDownloadTask;
			if(intent.getAction().equals(ACTIVITY_SENDTO_SERVICE))
			{
				int songid = intent.getIntExtra("songid", -1);
				int actionid = intent.getIntExtra("actionid", -1);
				// Add: the entry is queued before the row's status is set to 1. put blocks this
				// thread while 255 entries are already waiting.
				if(actionid==ACTION_ADD_DOWNLOADTASK)
				{
					MyLog.d("download", "ACTION_ADD_DOWNLOADTASK");
					Map<String, Object> data = new HashMap<String, Object>();
					try
					{
						data.put("songid", songid);
						data.put("url", intent.getStringExtra("url"));
						data.put("unit_name", intent.getStringExtra("unit_name"));
						mQueue.put(data);
						mEsogDataBaseHelper.updateDownloadItemStatus(songid,1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else if(actionid==ACTION_STOP_DOWNLOADTASK && task!=null)
				{
					// This branch runs only while some task is running. It removes the first
					// waiting entry with that songid and, if the running task has the same songid,
					// stops that task too.
					MyLog.d("download", "ACTION_STOP_DOWNLOADTASK");
					int currentSongid = task.getDownloadItem().getSongId();
					Iterator<Map<String, Object>> iterator = mQueue.iterator();
					Map<String, Object> data = null;
					while(iterator.hasNext())
					{
						data = iterator.next();
						int tmpsongid = CommonUtility.StrToInt(data.get("songid").toString(), 0);
						if(tmpsongid==songid)
						{
							// The loop ends right after the removal, so the iterator is never
							// advanced past the change.
							mQueue.remove(data);
							MyLog.d(TAG, "remove songname="+data.get("unit_name"));
							break;
						}
					}
					if(currentSongid==songid)
					{
						task.stop();
						mDownloadTask = null;
					}
				}
				else if(actionid==ACTION_CLEAR_DOWNLOADTASKS)
				{
					MyLog.d("download", "ACTION_CLEAR_DOWNLOADTASKS");
					// Clear drops every waiting entry and stops the running one, but leaves those
					// entries' database rows as they are.
					mQueue.clear();
					if(task!=null)
					{
						task.stop();
						mDownloadTask = null;
					}
				}
			}
		}

	}

	class DownloadThread extends Thread {
		private volatile boolean mIsRunning = false;

		@Override
		public void run() {
			super.run();
			MyLog.d("download", "DownloadThread");
			mIsRunning = true;
			// At most one DownloadTask runs at a time: while one is set, the loop only sleeps a
			// second and checks again.
			while (mIsRunning) {
				Map<String, Object> data = null;
				try {
					if (mDownloadTask != null) {
						SystemClock.sleep(1000);
						continue;
					}
					// take() blocks until an entry arrives or until toStop interrupts it.
					data = mQueue.take();// 取出下载任务队列头下载任务
					if (data == null) {
						SystemClock.sleep(5000);
						MyLog.d(TAG, "no queue!");
						continue;
					}
					int songid = CommonUtility.StrToInt(data.get("songid").toString());
					// A songid of -1 needs a non-empty url and gets .mp3 added to its name; any
					// other entry uses unit_name as the whole file name.
					if (songid == -1) {
						String url = data.get("url").toString();
						if (url == "" || url == null || url.length() <= 0) {
							continue;
						}
						// downloadPath returns null for a name that resolves outside the download
						// folder, and the IOException then lands in the catch below.
						String savePath = downloadPath(Contant.PathDownload, data.get("unit_name").toString() + ".mp3");
						if (savePath == null) {
							throw new IOException("outside " + Contant.PathDownload);
						}
						FileUtility.makeDirs(Contant.PathDownload);
						DownloadItem item = new DownloadItem(data.get("url").toString(), savePath, 0, songid, data.get("unit_name").toString());
						MyLog.d("DownLoad", ""+item);
						mDownloadTask = new DownloadTask(item, EsogDownloadService.this);
						new Thread(mDownloadTask).start();
					} else {
						String savePath = downloadPath(Contant.PathDownload, data.get("unit_name").toString());
						if (savePath == null) {
							throw new IOException("outside " + Contant.PathDownload);
						}
						FileUtility.makeDirs(Contant.PathDownload);
						DownloadItem item = new DownloadItem(data.get("url").toString(), savePath, 0, songid, data.get("unit_name").toString());
						mDownloadTask = new DownloadTask(item, EsogDownloadService.this);
						MyLog.d("download", "new Thread(mDownloadTask).start();");
						new Thread(mDownloadTask).start();
					}
				} catch (Exception e) {
					// An entry that could not start (no url or name, a path that does not resolve)
					// fails as a failed download does: its row goes and the screens are told.
					MyLog.d(TAG, e.toString());
					// data is still null when take() was interrupted at shutdown, so nothing is
					// deleted and the loop ends on mIsRunning.
					if (data != null) {
						mEsogDataBaseHelper.deleteDownloadItem(CommonUtility.StrToInt(String.valueOf(data.get("songid"))));
						sendBroadcast(new Intent(ACTION_ACTIVITY_UPDATEPGROGRESS));
					}
				}
			}
		}

		public void toStop() {
			MyLog.d("download", "toStop");
			mIsRunning = false;
			// wakes the thread from take() on an empty queue, so it ends with the service
			interrupt();
		}
	}

	/**
	 * Joins base and name without adding a separator, and returns the joined path only if its
	 * canonical form lies inside the canonical base. With base /sdcard/dl/ and name ../x.mp3 the
	 * target is /sdcard/x.mp3, which is outside, so the result is null. With base /sdcard/dl and
	 * name a.mp3 the path is /sdcard/dla.mp3, which also fails, so base must end with a separator.
	 */
	private static String downloadPath(String base, String name) throws IOException {
		String path = base + name;
		String root = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /sdcard/dl2 from counting as inside
		// /sdcard/dl.
		if (!root.endsWith(File.separator)) {
			root = root + File.separator;
		}
		return target.startsWith(root) ? path : null;
	}

	@Override
	public void taskCancelled(DownloadTask task, DownloadItem item) {
		task.stop();
		MyLog.d("download", "taskCancelled");
		// A cancelled download loses its database row, as a failed one does; taskCompleted instead
		// marks the row finished with status 2.
		mEsogDataBaseHelper.deleteDownloadItem(task.getDownloadItem().getSongId());
		mDownloadTask = null;
		Intent intent = new Intent(ACTION_ACTIVITY_UPDATEPGROGRESS);
		sendBroadcast(intent);
	}

	@Override
	public void taskCompleted(DownloadTask task, DownloadItem item) {
		MyLog.d(TAG, "taskCompleted");
		task.stop();
		MyLog.d("download", "taskCompleted");
		mDownloadTask = null;
		mEsogDataBaseHelper.updateDownloadItemStatus(item.getSongId(), 2);
		Intent intent = new Intent(ACTION_ACTIVITY_UPDATEPGROGRESS);
		sendBroadcast(intent);
	}

	@Override
	public void taskFailed(DownloadTask task, Throwable exception) {
		MyLog.d("download", "taskFailed");
		mEsogDataBaseHelper.deleteDownloadItem(task.getDownloadItem().getSongId());
		mDownloadTask = null;
		Intent intent = new Intent(ACTION_ACTIVITY_UPDATEPGROGRESS);
		sendBroadcast(intent);
	}

	@Override
	public void taskProgress(DownloadTask task, DownloadItem item) {
		MyLog.d("download", "taskProgress");
		Intent intent = new Intent(ACTION_ACTIVITY_UPDATEPGROGRESS);
		// Only progress broadcasts carry songid and progress; the other broadcasts on this action
		// carry no extras.
		intent.putExtra("songid", item.getSongId());
		intent.putExtra("progress", item.getProgress());
		sendBroadcast(intent);
	}

	@Override
	public void taskRemoved(DownloadTask task, DownloadItem item) {
		MyLog.d("download", "taskRemoved");
	}

	@Override
	public void taskStarted(DownloadTask task) {
		MyLog.d("download", "taskStarted");
	}
}

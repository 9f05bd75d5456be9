package com.calbedor.component.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.calbedor.component.R;
import com.calbedor.component.push.OliveNotification;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.android.ManifestMetaData;
import com.calbedor.tools.android.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the jobs of ComponentContentProvider's download table. The two broadcast actions come from
 * the service's own manifest meta-data: on "downloadservice_receivemsg" it takes commands
 * (extra actionid 1 queues the job of extra jobid, 2 stops it), on "downloadservice_sendmsg"
 * (ServiceSendMsg) it reports a job's progress with the int extra jobid. At most
 * DownloadSettings.ThreadCount jobs run at once.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private static final int ACTION_ADD_JOB = 1;
	private static final int ACTION_STOP_JOB = 2;

	private String ServiceReceiveMsg;
	protected String ServiceSendMsg;
	protected OliveNotification notification;

	private Handler mHandler;
	private BroadcastReceiver mReceiver;
	private final List<DownloadTask> mWaiting = new ArrayList<DownloadTask>();
	private final List<DownloadTask> mRunning = new ArrayList<DownloadTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceReceiveMsg = ManifestMetaData.readServiceMetaData(this,
				"downloadservice_receivemsg", getClass());
		ServiceSendMsg = ManifestMetaData.readServiceMetaData(this,
				"downloadservice_sendmsg", getClass());
		notification = new OliveNotification(this);
		mHandler = new Handler();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int jobId = intent.getIntExtra("jobid", 0);
				int actionId = intent.getIntExtra("actionid", 0);
				MyLog.d(TAG, "actionid " + actionId + " jobid " + jobId);
				if (actionId == ACTION_ADD_JOB) {
					addJob(jobId);
				} else if (actionId == ACTION_STOP_JOB) {
					stopJob(jobId);
				}
			}
		};
		// Only senders holding the app's own signature permission (the manifest's) give commands.
		registerReceiver(mReceiver, new IntentFilter(ServiceReceiveMsg), getPackageName()
				+ ".permission.DOWNLOAD", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mWaiting.clear();
		for (DownloadTask task : mRunning) {
			task.stop();
			notification.cancel(task.getJobId());
		}
	}

	/**
	 * Queues the job unless it is already waiting or running.
	 */
	private void addJob(int jobId) {
		if (findTask(mWaiting, jobId) != null) {
			return;
		}
		DownloadTask running = findTask(mRunning, jobId);
		if (running != null && running.isRunning()) {
			return;
		}
		mWaiting.add(new DownloadTask(this, jobId));
		startWaiting();
	}

	private void stopJob(int jobId) {
		DownloadTask task = findTask(mWaiting, jobId);
		if (task != null) {
			mWaiting.remove(task);
		}
		task = findTask(mRunning, jobId);
		if (task != null) {
			task.stop();
			notification.cancel(jobId);
		}
	}

	private DownloadTask findTask(List<DownloadTask> tasks, int jobId) {
		for (DownloadTask task : tasks) {
			if (task.getJobId() == jobId) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Starts waiting jobs while fewer than ThreadCount run. A job whose earlier run is still
	 * stopping waits for it to end.
	 */
	private void startWaiting() {
		for (int i = 0; i < mWaiting.size() && mRunning.size() < DownloadSettings.ThreadCount;) {
			DownloadTask task = mWaiting.get(i);
			if (findTask(mRunning, task.getJobId()) != null) {
				i++;
				continue;
			}
			mWaiting.remove(i);
			mRunning.add(task);
			new Thread(task, TAG + "-" + task.getJobId()).start();
		}
	}

	/**
	 * From the task's thread: the row holds the new sizes.
	 */
	protected void taskProgress(DownloadTask task) {
		sendJobBroadcast(task);
		int progress = task.getFileSize() > 0 ? (int) (task.getDownloadSize() * 100 / task
				.getFileSize()) : 0;
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notify_itme);
		rv.setImageViewResource(R.id.file_image, android.R.drawable.stat_sys_download);
		rv.setTextViewText(R.id.file_name, task.getTitle());
		rv.setTextViewText(R.id.file_description, task.getTitle());
		rv.setTextViewText(R.id.file_time, CommonUtility.getDTCurrentTimeString("HH:mm"));
		rv.setTextViewText(R.id.file_size, String.format("%.2fMB",
				task.getFileSize() / 1048576f));
		rv.setTextViewText(R.id.file_progress, progress + "%");
		rv.setProgressBar(R.id.progress_horizontal, 100, progress, false);
		notification.showNotification(rv, task.getJobId(), task.getTitle());
	}

	/**
	 * From the task's thread: the file is at savefullpath and the row says complete = 2.
	 */
	protected void taskDone(DownloadTask task) {
		sendJobBroadcast(task);
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notify_download_done);
		rv.setTextViewText(R.id.file_name, task.getTitle());
		rv.setTextViewText(R.id.file_time, CommonUtility.getDTCurrentTimeString("HH:mm"));
		taskCompleted(task, rv);
	}

	/**
	 * A finished job; rv is its done notification. Subclasses choose where a tap on it leads.
	 */
	public void taskCompleted(DownloadTask task, RemoteViews rv) {
		if (rv != null) {
			notification.showNotification(rv, task.getJobId(), task.getTitle());
		}
	}

	/**
	 * From the task's thread, however the job ended: frees its place for the next one.
	 */
	void taskEnded(final DownloadTask task) {
		mHandler.post(new Runnable() {
			public void run() {
				mRunning.remove(task);
				startWaiting();
			}
		});
	}

	private void sendJobBroadcast(DownloadTask task) {
		Intent intent = new Intent(ServiceSendMsg);
		intent.putExtra("jobid", task.getJobId());
		sendBroadcast(intent);
	}
}

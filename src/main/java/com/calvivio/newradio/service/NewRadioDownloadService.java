package com.calvivio.newradio.service;

import android.content.Intent;
import android.widget.RemoteViews;

import com.calbedor.component.download.DownloadService;
import com.calbedor.component.download.DownloadTask;
import com.calvivio.newradio.activity.MyNewRadioActivity;

public class NewRadioDownloadService extends DownloadService {

	Intent intent;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void taskCompleted(DownloadTask task, RemoteViews rv) {

		// The finished task's job id is broadcast to the receivers of ServiceSendMsg; a copy
		// naming my radio is handed to the notification.
		intent = new Intent(ServiceSendMsg);

		intent.putExtra("jobid", task.getJobId());
		sendBroadcast(intent);
		intent = new Intent(intent).setClass(getApplicationContext(), MyNewRadioActivity.class);

		// Without remote views no notification is shown, but the broadcast above still goes out.
		if (rv != null) {
			notification.showNotification(rv, task.getJobId(), intent,
					task.getTitle());
		}
	}

}

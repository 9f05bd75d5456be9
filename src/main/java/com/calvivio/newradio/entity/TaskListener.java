/*
 * Callbacks a DownloadTask uses to report progress, cancellation, completion or failure, plus the
 * Context it needs for the database and notifications.
 */
package com.calvivio.newradio.entity;

import android.content.Context;

public interface TaskListener 
{
	public void taskStarted(DownloadTask task);
	public void taskFailed(DownloadTask task,Throwable exception);
	public void taskProgress(DownloadTask task,DownloadItem item);
	public void taskCancelled(DownloadTask task,DownloadItem item);
	public void taskCompleted(DownloadTask task,DownloadItem item);
	public void taskRemoved(DownloadTask task,DownloadItem item);
	public Context getApplicationContext();
}

/*
 * Runs one download on whatever thread executes it. It deletes any old file at the item's save
 * path and, when the item has no size, reads Content-Length and stores it in the item and the
 * database. It then streams a GET response into the file in 32 KB chunks. Progress, cancellation,
 * completion and failure go to the TaskListener, which also supplies the Context. stop() may be
 * called from another thread; it clears the volatile running flag that the read loop checks. The
 * notification helpers post under the song id, so a later post for the same song replaces the
 * earlier one, and stop() removes it.
 */
package com.calvivio.newradio.entity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.EsogDataBaseHelper;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable 
{	
	public static final int BYTES_BUFFER_SIZE = 32768; 
	private static String TAG = "DownloadTask";
	protected TaskListener mTaskListener;
	protected DownloadItem mDownloadItem;	
	protected long mFileSize;
	/**
	 * Volatile so that a stop() on another thread is seen by the read loop without locking.
	 */
	protected volatile boolean mIsRunning;
	private NotificationManager notificationManager;
	
	public DownloadTask(){}
	public DownloadTask(DownloadItem item,TaskListener listener)
	{
		mDownloadItem = item;		
		mTaskListener = listener;
		// A size of zero or less means unknown and makes run() ask the server first.
		mFileSize = item.getFileSize();
		mIsRunning = false;
		notificationManager = (NotificationManager) mTaskListener.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public boolean isRunning()
	{
		return mIsRunning;
	}
	
	@Override
	public void run()
	{
		int count = 0;
		byte[] data = new byte[BYTES_BUFFER_SIZE];
		int loopCount = 0;
		// Bytes written in this run; each run starts from zero because the file is deleted first.
		int downloadSize = 0;
		mIsRunning = true;
		// The file is reopened below without truncation, so deleting it first keeps leftover bytes
		// from an earlier run out of the new file.
		FileUtility.deleteFile(mDownloadItem.getSaveFileName());
		HttpURLConnection httpConn = null;
		RandomAccessFile ro_file = null;
		BufferedInputStream bis = null;
		try
		{			
			URL url = new URL(mDownloadItem.getDownloadUrl());							
			if(mFileSize <= 0)
			{
				// -1 comes back when the header is absent or the lookup throws; it is stored as
				// is, and progress is then never updated.
				mFileSize = getFileSizeAtURL(url);
				mDownloadItem.setFileSize(mFileSize);
				EsogDataBaseHelper dbhelper = new EsogDataBaseHelper(mTaskListener.getApplicationContext());
				dbhelper.updateDownloadItemFileSize(mDownloadItem.getSongId(), mFileSize);
				dbhelper.close();
			}				
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(5000);
			httpConn.setRequestMethod("GET");						
			// "rwd" makes each write reach the storage device before it returns, at some cost in
			// speed.
			ro_file = new RandomAccessFile(mDownloadItem.getSaveFileName(), "rwd");
			bis = new BufferedInputStream(httpConn.getInputStream());				
			// read runs before mIsRunning is checked, so after stop() the loop ends once the
			// pending read returns, and that chunk is not written.
			while ((count = bis.read(data)) != -1 && mIsRunning) 
			{
				downloadSize += count;
				ro_file.write(data, 0, count);
				// Post-increment reports on chunks 1, 21, 41 and so on, about every 640 KB with
				// full 32 KB reads, to limit listener calls.
				if((loopCount++)%20 == 0)
				{
					mDownloadItem.setDownloadSize(downloadSize);
					mTaskListener.taskProgress(this,mDownloadItem);
				} 
			}
				
			ro_file.close();
			bis.close();
			// A cleared flag here means stop() ended the loop, so the partial file is dropped
			// before reporting.
			if(!mIsRunning)
			{
				FileUtility.deleteFile(mDownloadItem.getSaveFileName());
				mTaskListener.taskCancelled(this, mDownloadItem);			
			}
			else
			{
				mTaskListener.taskCompleted(this, mDownloadItem);
			}
			
			mIsRunning = false;				
		}
		catch(Exception ex)
		{
			// A bad URL, I/O error or any other exception ends the run, deletes the partial file
			// and is passed to taskFailed.
			MyLog.d(TAG, ex.toString());						
			mIsRunning = false;
			FileUtility.deleteFile(mDownloadItem.getSaveFileName());
			mTaskListener.taskFailed(this, ex);
		}
		finally
		{
			// The file, the stream and the connection are let go however the run ended.
			try
			{
				if(ro_file != null) ro_file.close();
				if(bis != null) bis.close();
			}
			catch(Exception ex)
			{
				MyLog.d(TAG, ex.toString());
			}
			if(httpConn != null) httpConn.disconnect();
		}
	}
	
	public DownloadItem getDownloadItem(){return mDownloadItem;}
	
	public void stop()
	{
		mIsRunning = false;
		notificationManager.cancel(mDownloadItem.getSongId());
	}
	
	/**
	 * Opens a separate connection just to read Content-Length. getContentLength sends the request
	 * and returns -1 when the length is unknown, and any exception also yields -1.
	 */
	public int getFileSizeAtURL(URL url)
	{		
		int filesize = -1;
		try
		{
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
			filesize = http.getContentLength();
			http.disconnect();			
		}
		catch(Exception ex){}	
		return filesize;
	}	
	
	protected RemoteViews getProgressView(String filename,String filesize,int progress)
	{
		RemoteViews remoteView = new RemoteViews( 
				mTaskListener.getApplicationContext().getPackageName(),  
						R.layout.notify_itme); 
		remoteView.setTextViewText(R.id.file_name, filename);			 
		remoteView.setTextViewText(R.id.file_size, filesize);
		remoteView.setTextViewText(R.id.file_progress, new StringBuilder().append(progress).append("%").toString());				
		// The bar's maximum of 100 matches DownloadItem's percentage.
		remoteView.setProgressBar(R.id.progress_horizontal, 100, progress, false);
		return remoteView;
	}
	
	protected RemoteViews getDownloadDoneView(String filename)
	{
		RemoteViews remoteView = new RemoteViews( 
				mTaskListener.getApplicationContext().getPackageName(),  
						R.layout.notify_download_done);
		remoteView.setTextViewText(R.id.file_name, filename);
		// Shows when the download finished, as hours and minutes of the current time.
		remoteView.setTextViewText(R.id.file_time, CommonUtility.getDTCurrentTimeString("HH:mm"));
		return remoteView;
	}
	
	/**
	 * Posts under the song id; tapping the notification opens the activity class returned by
	 * getIntentForLatestInfo.
	 */
	protected void showNotification(String tickerText,String title,String message)
	{		
		Notification notification = new Notification(getNotificationIcon(),  
			    tickerText, System.currentTimeMillis());  	
		PendingIntent contentIntent = PendingIntent.getActivity(
				mTaskListener.getApplicationContext(), 0, new Intent(
					mTaskListener.getApplicationContext(),getIntentForLatestInfo()),
					         Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		notification.setLatestEventInfo(mTaskListener.getApplicationContext(), title, message, contentIntent);
		notification.flags = getNotificationFlag();
		notificationManager.notify(mDownloadItem.getSongId(),notification);
	}	
	
	/**
	 * Same as the overload above, but with the caller's icon instead of getNotificationIcon().
	 */
	protected void showNotification(String tickerText,String title,String message,int iconId)
	{		
		Notification notification = new Notification(iconId,  
			    tickerText, System.currentTimeMillis());  	
		PendingIntent contentIntent = PendingIntent.getActivity(
				mTaskListener.getApplicationContext(), 0, new Intent(
					mTaskListener.getApplicationContext(),getIntentForLatestInfo()),
					         Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		notification.setLatestEventInfo(mTaskListener.getApplicationContext(), title, message, contentIntent);
		notification.flags = getNotificationFlag();
		notificationManager.notify(mDownloadItem.getSongId(),notification);
	}
	
	/**
	 * Shows a custom layout, such as one from getProgressView or getDownloadDoneView, in place of
	 * the standard title and text.
	 */
	protected void showNotification(RemoteViews remotviews,String tickerText)
	{
		Notification notification = new Notification(getNotificationIcon(),  
			    tickerText, System.currentTimeMillis());
		notification.contentView = remotviews;
		PendingIntent contentIntent = PendingIntent.getActivity(
				mTaskListener.getApplicationContext(), 0, new Intent(
					mTaskListener.getApplicationContext(),getIntentForLatestInfo()),
					         Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		notification.contentIntent = contentIntent;
		notification.flags = getNotificationFlag();
		notificationManager.notify(mDownloadItem.getSongId(),notification);
	}
	
	protected int getNotificationIcon()
	{
		return android.R.drawable.stat_sys_download;
	}
	
	protected int getNotificationFlag()
	{
		// Auto-cancel removes the notification when the user taps it.
		return Notification.FLAG_AUTO_CANCEL;
	}
	
	protected Class<?> getIntentForLatestInfo(){return null;}
}

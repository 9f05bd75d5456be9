package com.calbedor.component.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calbedor.component.dao.ComponentContentProvider;
import com.calbedor.tools.android.MyLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download job: a row of ComponentContentProvider's download table. run() GETs downloadurl
 * into tempsavefullpath, going on from downloadsize when that file is there, keeps filesize,
 * downloadsize and complete in the row, and renames the file to savefullpath when it is whole.
 */
public class DownloadTask implements Runnable {
	private static final String TAG = "DownloadTask";
	private static final int BUFFER_SIZE = 16384;
	/** The row and the service hear of the progress at most this often (ms). */
	private static final long REPORT_INTERVAL = 500;

	protected DownloadService mService;
	protected int mJobId;
	protected String mTitle = "";
	protected long mFileSize;
	protected long mDownloadSize;
	protected volatile boolean mIsRunning = true;

	DownloadTask(DownloadService service, int jobId) {
		mService = service;
		mJobId = jobId;
	}

	/** The row id of the job, also the id of its notification. */
	public int getJobId() {
		return mJobId;
	}

	/** The file name of the job, known once run() has read the row. */
	public String getTitle() {
		return mTitle;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	/** Ends the job after the current read; the partial file stays for a later resume. */
	public void stop() {
		mIsRunning = false;
	}

	@Override
	public void run() {
		try {
			download();
		} catch (Exception e) {
			MyLog.d(TAG, "job " + mJobId + ": " + e.toString());
		} finally {
			mIsRunning = false;
			mService.taskEnded(this);
		}
	}

	private void download() throws Exception {
		ContentResolver resolver = mService.getContentResolver();
		Uri rowUri = Uri.withAppendedPath(
				ComponentContentProvider.DOWNLOAD_CONTENT_URI, String.valueOf(mJobId));
		String downloadUrl;
		String saveFullPath;
		String tempSaveFullPath;
		Cursor cursor = resolver.query(rowUri, null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			mTitle = cursor.getString(cursor.getColumnIndex("filename"));
			downloadUrl = cursor.getString(cursor.getColumnIndex("downloadurl"));
			saveFullPath = cursor.getString(cursor.getColumnIndex("savefullpath"));
			tempSaveFullPath = cursor.getString(cursor.getColumnIndex("tempsavefullpath"));
			mFileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
			mDownloadSize = cursor.getLong(cursor.getColumnIndex("downloadsize"));
		} finally {
			cursor.close();
		}

		File tempFile = new File(tempSaveFullPath);
		if (!tempFile.exists() || tempFile.length() < mDownloadSize) {
			mDownloadSize = 0;
		}
		if (tempFile.getParentFile() != null) {
			tempFile.getParentFile().mkdirs();
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (mDownloadSize > 0) {
			conn.setRequestProperty("Range", "bytes=" + mDownloadSize + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new java.io.IOException("HTTP " + code + " for " + downloadUrl);
		}
		if (code == HttpURLConnection.HTTP_OK) {
			// The server sends the whole file, so it is written from the start.
			mDownloadSize = 0;
		}
		long length = conn.getContentLength();
		if (length > 0) {
			mFileSize = mDownloadSize + length;
		}

		RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
		InputStream in = conn.getInputStream();
		boolean whole = false;
		try {
			out.setLength(mDownloadSize);
			out.seek(mDownloadSize);
			if (!saveProgress(resolver, rowUri)) {
				return;
			}
			long lastReport = System.currentTimeMillis();
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while (mIsRunning && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				mDownloadSize += count;
				long now = System.currentTimeMillis();
				if (mIsRunning && now - lastReport >= REPORT_INTERVAL) {
					lastReport = now;
					// The row has gone (the job was deleted): nothing more to do.
					if (!saveProgress(resolver, rowUri)) {
						return;
					}
				}
			}
			whole = mIsRunning && (length <= 0 || mDownloadSize >= mFileSize);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		if (!mIsRunning) {
			// Stopped: keep what has arrived, so that the job goes on from here.
			saveProgress(resolver, rowUri);
			return;
		}
		if (!whole) {
			saveProgress(resolver, rowUri);
			throw new java.io.IOException("connection closed at " + mDownloadSize
					+ " of " + mFileSize + " bytes for " + downloadUrl);
		}
		mFileSize = mDownloadSize;
		File saveFile = new File(saveFullPath);
		saveFile.delete();
		if (!tempFile.renameTo(saveFile)) {
			throw new java.io.IOException("cannot rename " + tempFile + " to " + saveFile);
		}
		ContentValues values = new ContentValues();
		values.put("filesize", mFileSize);
		values.put("downloadsize", mDownloadSize);
		values.put("complete", 2);
		resolver.update(rowUri, values, null, null);
		mService.taskDone(this);
	}

	/**
	 * Writes the sizes to the row and reports them; false when the row is gone.
	 */
	private boolean saveProgress(ContentResolver resolver, Uri rowUri) {
		ContentValues values = new ContentValues();
		values.put("filesize", mFileSize);
		values.put("downloadsize", mDownloadSize);
		if (resolver.update(rowUri, values, null, null) <= 0) {
			mIsRunning = false;
			return false;
		}
		if (mIsRunning && mFileSize > 0) {
			mService.taskProgress(this);
		}
		return true;
	}
}

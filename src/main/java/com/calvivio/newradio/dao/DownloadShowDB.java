/*
 * Shared helper for downloadshow.db. Its downloadshow table stores, per item, a Columnid, Rename,
 * Musavepath, author, Imgurl, Duration and playduration, complete and process fields, a jobid and
 * a playimage. getInstance hands every caller the same object and counts the calls in objectCount.
 */
package com.calvivio.newradio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.component.dao.BaseSqlHelper;

public class DownloadShowDB extends BaseSqlHelper{
	
	private static final String AUDIODATABASE_NAME = "downloadshow.db";	
	private static final byte[] writeLock = new byte[0];
	private static final int DATABASE_VERSION = 9;
	
	public static String TableName = "downloadshow";
	private Context mCt;
	private static int objectCount = 0;
	private static DownloadShowDB mDownloadShowDB = null;

	/**
	 * Creation runs under the class lock with a second null check, so two threads racing past the
	 * first check do not both construct it.
	 */
	public static DownloadShowDB getInstance(Context context) {
		objectCount++;
		if (mDownloadShowDB == null) {
			synchronized (DownloadShowDB.class) {
				if (mDownloadShowDB == null) {
					DownloadShowDB temp = new DownloadShowDB(context);
					mDownloadShowDB = temp;
				}
			}
		}
		return mDownloadShowDB;
	}
	
	private DownloadShowDB(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
		mCt=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createlist="CREATE TABLE ["+TableName+"] ("+
		"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
		"Columnid text, " +
		"Rename text, " +
		"Musavepath text, " +
		"author text, " +
		"Imgurl TEXT DEFAULT NULL, "+
		"Duration long, "+
		"playduration long default 0,"+
		"complete integer,"+
		"process text,"+
		"jobid integer,"+
		"[playimage] TEXT DEFAULT '');";
		//jobid用于标示该条记录下载时的jobid;
		db.execSQL(createlist);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, losing stored rows.
			String sql="drop table "+TableName;
			db.execSQL(sql);
			onCreate(db);
	}

}

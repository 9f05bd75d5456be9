/*
 * Creates version 1 of component.db with a push-message table and a download-job table.
 * DownloadTask reads that job table's columns and writes downloadsize, filesize and complete. Any
 * version change drops both tables and recreates them, discarding every stored row.
 */
package com.calbedor.component.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The framework's own database: the push messages and the download jobs.
 */
public class ComponentDataBase extends BaseSqlHelper {
	private static final String DATABASE_NAME = "component.db";
	/**
	 * Raising this value makes the next open call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	public static String PushTableName = "push";
	public static String DownloadTableName = "download";

	public ComponentDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE [" + PushTableName
				+ "] (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,"
				+ "content TEXT,"
				+ "extra TEXT,"
				+ "recordtime INTEGER,"
				+ "[read] INTEGER DEFAULT 0"
				+ ");");
		// complete defaults to 0; DownloadTask sets it to 2 once the file has been renamed to
		// savefullpath.
		db.execSQL("CREATE TABLE [" + DownloadTableName
				+ "] (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "filename TEXT,"
				+ "extfilename TEXT,"
				+ "contenttype TEXT,"
				+ "filesize INTEGER DEFAULT 0,"
				+ "downloadsize INTEGER DEFAULT 0,"
				+ "downloadurl TEXT,"
				+ "savefullpath TEXT,"
				+ "tempsavefullpath TEXT,"
				+ "complete INTEGER DEFAULT 0,"
				+ "recordtime INTEGER"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + PushTableName);
		db.execSQL("DROP TABLE IF EXISTS " + DownloadTableName);
		onCreate(db);
	}
}

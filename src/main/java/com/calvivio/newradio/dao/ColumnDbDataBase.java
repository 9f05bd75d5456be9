/*
 * Keeps one shared helper for column.db, whose columnlist table holds entries by columnid with
 * cname, ename, type and image URLs. Every getInstance adds a holder and every close removes one.
 * Each getInstance must therefore be matched by exactly one close, or the database stays open or
 * closes too early.
 */
package com.calvivio.newradio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.component.dao.BaseSqlHelper;

public class ColumnDbDataBase extends BaseSqlHelper{
	
	private static final String AUDIODATABASE_NAME = "column.db";	
	private static final int DATABASE_VERSION = 8;
	
	public static String TableName = "columnlist";
	private Context mCt;
	private static int objectCount = 0;
	private static ColumnDbDataBase mColumnDbDataBase = null;

	/**
	 * This method and close both lock the class, so counting and creation never interleave. The
	 * first caller's context is the one kept.
	 */
	public static synchronized ColumnDbDataBase getInstance(Context context) {
		objectCount++;
		if (mColumnDbDataBase == null) {
			synchronized (ColumnDbDataBase.class) {
				if (mColumnDbDataBase == null) {
					ColumnDbDataBase temp = new ColumnDbDataBase(context);
					mColumnDbDataBase = temp;
				}
			}
		}
		return mColumnDbDataBase;
	}
	
	private ColumnDbDataBase(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
		mCt=context;
	}
	/**
	 * The database only really closes when the last holder calls close(). The instance is then
	 * cleared, so the next getInstance opens a new one. The count is kept under getInstance's lock.
	 */
	@Override
	public void close() {
		synchronized (ColumnDbDataBase.class) {
			objectCount--;
			
			if (objectCount == 0){
				super.close();
				mColumnDbDataBase = null;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//column.db   TableName	
		String createlist="CREATE TABLE ["+TableName+"] ("+
		"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
		"columnid INTEGER NOT NULL, "+
		"Imgurl TEXT DEFAULT NULL, "+
		"cname text,"+
		"ename text,"+
		"type text,"+
		"pdownimageurl text,"+
		"pupimageurl text);";
		db.execSQL(createlist);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops columnlist and rebuilds it empty, so stored rows are lost.
			String sql="drop table "+TableName;
			db.execSQL(sql);
			onCreate(db);
	}

}

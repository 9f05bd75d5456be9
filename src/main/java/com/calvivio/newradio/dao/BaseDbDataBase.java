/*
 * Gives read access to the geo and citylist tables of base.db. onCreate and onUpgrade do nothing,
 * so both tables must already exist in the file.
 */
package com.calvivio.newradio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDbDataBase extends SQLiteOpenHelper {
	
	private static final String AUDIODATABASE_NAME = "base.db";	
	private static final byte[] writeLock = new byte[0];
	private static final int DATABASE_VERSION = 1;
	public static String GEOTableName="geo";
	public static String CITYLISTTableName="citylist";
	private Context mCt;
	public BaseDbDataBase(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
		mCt=context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Runs a query on the geo table with the caller's arguments. The caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor query(String[] projection, String selection,String[] selectionArgs, String groupBy, String having,String sortOrder) {
		
		SQLiteDatabase db =getReadableDatabase();
		Cursor c = db.query(GEOTableName, projection, selection, selectionArgs,groupBy, having, sortOrder);
		return c;
	}
	public Cursor getCity(String longitude ,String latitude) 
	{
		SQLiteDatabase db =getReadableDatabase();
		// Matches rows within 0.1 of the longitude and 0.01 of the latitude. For example,
		// 116.40/39.90 hits a stored 116.45/39.905 but not 116.45/39.92.
		Cursor c = db.query(CITYLISTTableName, new String[]{"citycode","cityname"}, "abs(longitude-?)<0.1 and abs(latitude-?)<0.01", new String[]{longitude,latitude},null, null, null);
		
		return c;
	}
}

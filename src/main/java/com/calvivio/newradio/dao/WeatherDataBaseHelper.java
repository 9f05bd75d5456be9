/*
 * Creates and versions weather.db, whose single WeatherCache table stores text content with an
 * IdKey, city name and date. A query helper over that table runs on a readable connection.
 */
package com.calvivio.newradio.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.component.dao.BaseSqlHelper;

public class WeatherDataBaseHelper extends BaseSqlHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and recreates the
	 * table.
	 */
	private static final int DATABASE_VERSION = 2;

	public static String WeatherTableName = "WeatherCache";

	private Context mCt;
	private static final byte[] writeLock = new byte[0];
	private static final String AUDIODATABASE_NAME = "weather.db";
	

	public WeatherDataBaseHelper(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
		mCt = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String news_weather = "CREATE TABLE " + WeatherTableName + "(_id integer primary key autoincrement, IdKey text not null , " +
				"cityName text, content text not null," + "date long not null " + ");";
		db.execSQL(news_weather);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库升级操作。。。
		String sql = "drop table if exists WeatherCache;";
		// Dropping instead of migrating discards every cached row; onCreate then rebuilds the
		// table empty.
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Reads only WeatherTableName, passing the grouping, having and order clauses straight to
	 * SQLiteDatabase.query.
	 */
	public Cursor query(String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(WeatherTableName, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		return cursor;
	}
		
}

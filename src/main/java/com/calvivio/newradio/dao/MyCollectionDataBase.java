/*
 * Stores a collection list in its own SQLite file behind a reference-counted singleton:
 * getInstance raises a shared count and returns one helper, and close only closes it when the
 * count returns to zero. QueryList, GetList, AddCollection and DeleteCollection serialise on the
 * static writeLock and open, use, then close the database on each call. query hands back a raw
 * cursor without locking. Rows are matched by Rename for the duplicate check on insert, for lookup
 * and for deletion.
 */
package com.calvivio.newradio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.component.dao.BaseSqlHelper;
import com.calbedor.tools.android.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionDataBase extends BaseSqlHelper {
	private static final String AUDIODATABASE_NAME = "collection.db";
	private static final int DATABASE_VERSION = 7;
	/**
	 * Zero-length array used only as a monitor; being static, it serialises the list, add and
	 * delete methods across all callers.
	 */
	private static final byte[] writeLock = new byte[0];
	
	public static String TableName = "collectionlist";
	
	private static MyCollectionDataBase mMyCollectionDataBase;
	/**
	 * Number of getInstance calls not yet matched by close; every call raises it, even when the
	 * existing helper is returned.
	 */
	private static int objectCount = 0;
	private Context mCt;
	static {
		mMyCollectionDataBase = null;
	}
	public static MyCollectionDataBase getInstance(Context context) {
		objectCount++;
		if (mMyCollectionDataBase == null) {
			synchronized (MyCollectionDataBase.class) {
				if (mMyCollectionDataBase == null) {
					MyCollectionDataBase temp = new MyCollectionDataBase(context);
					mMyCollectionDataBase = temp;
				}
			}
		}
		return mMyCollectionDataBase;
	}
	
	

	private MyCollectionDataBase(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
		mCt=context;
	}

	/**
	 * 只有是最后一个对象来关闭数据库时才真正关闭数据库
	 */
	@Override
	public synchronized void close() {
		objectCount--;
		if (objectCount == 0) {
			super.close();
			// Clearing the reference lets the next getInstance create a new helper once the last
			// holder has closed.
			mMyCollectionDataBase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns that AddCollection never fills take these defaults: playduration and state
		// become 0, playimage an empty string, author and type null.
		String createlist = "CREATE TABLE ["
				+ TableName
				+ "] (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Columnid INTEGER NOT NULL, "
				+ "Rename text,"
				+ "author text,"
				+ "Musavepath text, "
				+ "Filepath text, "
				+ "Imgurl TEXT DEFAULT NULL, "
				+ "Duration long,"
				+ "playduration long default 0,"
				+ "type int,"
				+ "[state] int  DEFAULT 0,"
				+ "[playimage] TEXT DEFAULT ''"
				+	");";
		db.execSQL(createlist);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so saved collection rows are
		// discarded on upgrade.
		String sql = "drop table " + TableName;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		MyLog.d( "MyCollectionDataBase","query-------------------->");
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Runs outside writeLock and returns the cursor open; the caller must close it.
		Cursor cursor = db.query(TableName, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		
		return cursor;
	}
	public List<Map<String, Object>> QueryList(String Rename){
		MyLog.d( "MyCollectionDataBase","GetList-------------------->");
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result= new ArrayList<Map<String, Object>>();
			// Rename is bound as a parameter, so any text, quotes included, is matched literally,
			// and every matching row is returned.
			Cursor cursor = db.query(TableName, null, "Rename=?", new String[] { Rename }, null, null, null);
			if (cursor!=null){
				if (cursor.getCount()>0){
					cursor.moveToFirst();
				}
			}	
			// An empty result leaves isAfterLast true after moveToFirst, so the loop is skipped
			// and an empty list comes back.
			cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
					// Columnid and Duration are stored numerically but read with getString, so the
					// maps hold their text form, e.g. 42 becomes "42".
					map.put("Columnid", cursor.getString(cursor.getColumnIndex("Columnid")));
					map.put("Musavepath", cursor.getString(cursor.getColumnIndex("Musavepath")));
					map.put("Filepath", cursor.getString(cursor.getColumnIndex("Filepath")));
					map.put("Duration", cursor.getString(cursor.getColumnIndex("Duration")));
					MyLog.d( "MyCollectionDataBase","" + map);
					result.add(map);
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				return result;
		}
	}

	public List<Map<String, Object>> GetList(){
		MyLog.d( "MyCollectionDataBase","GetList-------------------->");
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result= new ArrayList<Map<String, Object>>();
			Cursor cursor = db.query(TableName, null, null, null, null, null, null);
			if (cursor!=null){
				if (cursor.getCount()>0){
					cursor.moveToFirst();
				}
			}	
			cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
					map.put("Columnid", cursor.getString(cursor.getColumnIndex("Columnid")));
					map.put("Musavepath", cursor.getString(cursor.getColumnIndex("Musavepath")));
					map.put("Filepath", cursor.getString(cursor.getColumnIndex("Filepath")));
					map.put("Duration", cursor.getString(cursor.getColumnIndex("Duration")));
					MyLog.d( "MyCollectionDataBase","" + map);
					result.add(map);
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				return result;
		}
	}
	/**
	 * 新增一条收藏
	 * @param map
	 * @return
	 */
	public long AddCollection(Map<String, Object> map) {
		MyLog.d( "MyCollectionDataBase","init-------------------->");
		synchronized (writeLock) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				// A lock reported by this or another thread aborts the call with 0 before anything
				// is read or written.
				if (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
					return 0;
				}
				//判断相同的收藏
				MyLog.d( "MyCollectionDataBase","map--------->"+map);
				Cursor cur = db.query(TableName, null, null, null, null, null, null);
				if (cur!=null){
					if (cur.getCount()>0){
						cur.moveToFirst();
					}
				}
				
				cur.moveToFirst();
				int i=0;
	            // Counts rows whose Rename differs from the new entry's; only when every row
	            // differs is it treated as new.
	            while (!cur.isAfterLast()) {
	            	String Rename=cur.getString(cur.getColumnIndex("Rename"));
	            	MyLog.d( "MyCollectionDataBase","Rename---------->"+Rename);
	            	MyLog.d( "MyCollectionDataBase","map-Rename------->"+map.get("Rename").toString());
	            	if(!(map.get("Rename").toString().equals(Rename))){
	            		i++;
	            	}
	                cur.moveToNext();
	            }
	            MyLog.d( "MyCollectionDataBase","i------->"+i);
	            MyLog.d( "MyCollectionDataBase","cur.getCount()-------->"+cur.getCount());
	            MyLog.d( "MyCollectionDataBase","cur-------->"+"已关闭");
	            // Example: four rows, none matching, give i = 4 equal to the count, so the row is
	            // inserted; one match gives i = 3 and 0 is returned.
	            if (i==cur.getCount()) {
					ContentValues cv = new ContentValues();	
					cv.put("Rename",map.get("Rename").toString());
					// Columnid is written as text; the column's INTEGER affinity stores numeric
					// text such as "7" as the integer 7.
					cv.put("Columnid",map.get("Columnid").toString());
					cv.put("Duration", map.get("Duration").toString());
					cv.put("Musavepath", map.get("Musavepath").toString());
					cv.put("Filepath", map.get("Filepath").toString());
					// Rename, Columnid, Duration, Musavepath, Filepath and Imgurl must all be
					// present; a missing key throws on toString and the catch returns 0.
					cv.put("Imgurl", map.get("Imgurl").toString());
					MyLog.d( "MyCollectionDataBase","" + cv);
					long nId = db.insert(TableName, null, cv);
					cur.close();
					db.close();
					return nId;
				} else {
					cur.close();
					db.close();
					return 0;
				}
			} catch (Exception e) {
				return 0;
			}
		}
	}
	/***
	 * 删除数据表中对应的数据
	 * 
	 * @param Rename
	 * @return
	 */
	public int DeleteCollection(String Rename) {
		MyLog.d( "MyCollectionDataBase","init-------------------->");
		synchronized (writeLock) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				if (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
					return 0;
				}
				String sqlstr = "Rename=?";
				String[] args = {Rename};
				// Deletes every row with this Rename and returns the count removed; 0 also results
				// from a reported lock or an exception.
				int ret = db.delete(TableName, sqlstr, args);
				MyLog.d( "MyCollectionDataBase","ret-------->"+ret);
				db.close();
				return ret;
			} catch (Exception e) {
				return 0;
			}
		}
	}
}

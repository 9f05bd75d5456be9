/*
 * Keeps resource records in an SQLite table keyed by the pair Resid and Columnid, behind a
 * reference-counted singleton whose getInstance and close both lock the class. Readers fetch all
 * rows with the highest Resid first, the rows of one Resid, or the rows of one Columnid with an
 * optional row limit, copying chosen columns into maps. AddCollection returns the existing row id
 * for a known pair and otherwise inserts, taking the image URL from a nested list in the input
 * map. The list, add and keyed-delete methods share the static writeLock; query and delete do not.
 */
package com.calvivio.newradio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.component.dao.BaseSqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PandectDbDataBase extends BaseSqlHelper {
	private static final String AUDIODATABASE_NAME = "pandect.db";
	private static final int DATABASE_VERSION = 16;
	public static String TableName = "pandect";
	/**
	 * Zero-length array used only as a monitor shared by every reader and writer in this class.
	 */
	private static final byte[] writeLock = new byte[0];
	private static PandectDbDataBase mPandectDbDataBase = null;
	private static int objectCount = 0;

	/**
	 * Declared static synchronized, so every call and its increment of objectCount runs under the
	 * same class lock that close takes.
	 */
	public static synchronized PandectDbDataBase getInstance(Context context) {
		objectCount++;
		if (mPandectDbDataBase == null) {
			synchronized (PandectDbDataBase.class) {
				if (mPandectDbDataBase == null) {
					PandectDbDataBase temp = new PandectDbDataBase(
							context);
					mPandectDbDataBase = temp;
				}
			}
		}
		return mPandectDbDataBase;
	}

	/**
	 * 只有是最后一个对象来关闭数据库时才真正关闭数据库
	 */
	@Override
	public void close() {
		// Only the close that brings the count to zero closes the helper and clears the instance;
		// the count is kept under getInstance's lock.
		synchronized (PandectDbDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mPandectDbDataBase = null;
			}
		}
	}

	private PandectDbDataBase(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns that AddCollection does not write keep their defaults: playduration, state,
		// number and num become 0, playimage an empty string, Duration and author null.
		String createlist = "CREATE TABLE ["
				+ TableName
				+ "] (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Columnid INTEGER NOT NULL, "
				+ "Resid INTEGER NOT NULL, "
				+ "Musavepath TEXT DEFAULT NULL, "
				+ "Duration long,"
				+ "author text,"
				+ "Imgurl TEXT DEFAULT NULL, "
				+ "Rename TEXT DEFAULT NULL,"
				+ "playduration long default 0,"
				+ "[state] int  DEFAULT 0,"
				+ "[number] int DEFAULT 0,"
				+ "[playimage] TEXT DEFAULT '',"
				+ "[num] int DEFAULT 0" +
				");";
		db.execSQL(createlist);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates the table, so all cached rows are lost on
		// upgrade.
		String sql = "drop table " + TableName;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		SQLiteDatabase db = this.getReadableDatabase();

		// No lock is taken and the cursor is returned open, leaving it to the caller to close.
		Cursor cursor = db.query(TableName, columns, selection, selectionArgs,
				groupBy, having, orderBy);

		return cursor;
	}

	public List<Map<String, Object>> QueryList(int Resid) {
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// The int is spliced into a quoted literal, e.g. Resid 42 gives Resid='42'; SQLite
			// applies the column's integer affinity to that text, so it compares as 42.
			Cursor cursor = db.query(TableName, null, "Resid='" + Resid + "'",
					null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Resid",
						cursor.getString(cursor.getColumnIndex("Resid")));
				map.put("Columnid",
						cursor.getString(cursor.getColumnIndex("Columnid")));
				map.put("Musavepath",
						cursor.getString(cursor.getColumnIndex("Musavepath")));
				map.put("Imgurl",
						cursor.getString(cursor.getColumnIndex("Imgurl")));
				map.put("Rename",
						cursor.getString(cursor.getColumnIndex("Rename")));
				result.add(map);
				cursor.moveToNext();
			}
			// Only the cursor is closed here; the database handle is left open.
			cursor.close();
			return result;
		}
	}

	public List<Map<String, Object>> QueryListnycid(int cid) {
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// An empty orderBy adds no ORDER BY clause, so rows come back in SQLite's own order.
			Cursor cursor = db.query(TableName, null, "Columnid='" + cid + "'",
					null, null, null, "");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// This method and its limited overload also return _id as an Integer, which
				// QueryList and GetList leave out.
				map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
				map.put("Resid",
						cursor.getString(cursor.getColumnIndex("Resid")));
				map.put("Columnid",
						cursor.getString(cursor.getColumnIndex("Columnid")));
				map.put("Musavepath",
						cursor.getString(cursor.getColumnIndex("Musavepath")));
				map.put("Imgurl",
						cursor.getString(cursor.getColumnIndex("Imgurl")));
				map.put("Rename",
						cursor.getString(cursor.getColumnIndex("Rename")));
				result.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}

	public List<Map<String, Object>> QueryListnycid(int cid, int limt) {
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// limt becomes the LIMIT clause, e.g. 10 returns at most 10 matching rows, in no set
			// order.
			Cursor cursor = db.query(TableName, null, "Columnid='" + cid + "'",
					null, null, null, "", String.valueOf(limt));
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
				map.put("Resid",cursor.getString(cursor.getColumnIndex("Resid")));
				map.put("Columnid",cursor.getString(cursor.getColumnIndex("Columnid")));
				map.put("Musavepath",cursor.getString(cursor.getColumnIndex("Musavepath")));
				map.put("Imgurl",cursor.getString(cursor.getColumnIndex("Imgurl")));
				map.put("Rename",cursor.getString(cursor.getColumnIndex("Rename")));
				result.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}

	public List<Map<String, Object>> GetList() {
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// Resid desc puts the highest Resid first in the returned list.
			Cursor cursor = db.query(TableName, null, null, null, null, null,
					"Resid desc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Resid",
						cursor.getString(cursor.getColumnIndex("Resid")));
				map.put("Columnid",
						cursor.getString(cursor.getColumnIndex("Columnid")));
				map.put("Musavepath",
						cursor.getString(cursor.getColumnIndex("Musavepath")));
				map.put("Imgurl",
						cursor.getString(cursor.getColumnIndex("Imgurl")));
				map.put("Rename",
						cursor.getString(cursor.getColumnIndex("Rename")));
				result.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}

	/**
	 * 新增一条记录
	 * 
	 * @param map
	 * @return
	 */
	public long AddCollection(Map<String, Object> map) {
		synchronized (writeLock) {
			Cursor cur = null;
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				if (db.isDbLockedByOtherThreads()
						|| db.isDbLockedByCurrentThread()) {
					return 0;
				}
				// 判断相同的记录
				cur = db.query(TableName, null, "Resid = ? and Columnid=?",
						new String[] { map.get("Resid").toString(),map.get("Columnid").toString()}, null, null, null);
				// The lookup matches the Resid and Columnid pair, both bound as text, and a
				// missing key throws so the catch returns -1. An existing pair returns its own _id
				// instead of inserting, so only a reported lock yields 0.
				if (cur != null && cur.moveToFirst()) {
					int nId =cur.getInt(cur.getColumnIndex("_Id"));
					cur.close();
					db.close();
					return nId;
				}else {
					ContentValues cv = new ContentValues();
					String imageUrl = "";
					// When Imgurl's string form has length zero, an empty URL is stored. Otherwise
					// the value is cast to a list of maps and the first map's Imgurl is kept, and
					// a value that is not such a list throws and yields -1.
					String str = map.get("Imgurl").toString();
					if (str.length() > 0) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Imgurl");
						imageUrl = list.get(0).get("Imgurl").toString();
					}
					cv.put("Resid", map.get("Resid").toString());
					cv.put("Columnid", map.get("Columnid").toString());
					cv.put("Musavepath", map.get("Musavepath").toString());
					cv.put("Imgurl", imageUrl);
					cv.put("Rename", map.get("Rename").toString());
					// insert returns the new row id, or -1 if SQLite rejects the row.
					long nId = db.insert(TableName, null, cv);
					cur.close();
					return nId;
				}
			}catch (Exception e) {
				if (cur != null) {
					cur.close();
				}
				return -1;
			}
		}
	}
	public void delete(){
		SQLiteDatabase db = this.getWritableDatabase();
		if (!db.isDbLockedByOtherThreads()
				&& !db.isDbLockedByCurrentThread()) {
			// A null where-clause removes every row; this runs outside writeLock and does nothing
			// when a lock is reported.
			db.delete(TableName, null, null);
		}
	}

	/***
	 * 删除数据表中对应的数据
	 * 
	 * @param Rename
	 * @return
	 */
	public int DeleteCollection(String Rename) {
		synchronized (writeLock) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				if (db.isDbLockedByOtherThreads()
						|| db.isDbLockedByCurrentThread()) {
					return 0;
				}
				// The argument named Rename is matched against the Resid column, not Rename, and
				// the count of deleted rows is returned; a lock or a failure gives 0.
				String sqlstr = "Resid=?";
				String[] args = { Rename };
				int ret = db.delete(TableName, sqlstr, args);
				return ret;
			} catch (Exception e) {
				return 0;
			}
		}
	}
}

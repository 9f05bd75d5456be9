/*
 * Keeps a play-history list in an SQLite table behind one shared helper per process. getInstance
 * counts each caller and returns the same helper, and close only releases it when that count falls
 * back to zero, so each getInstance needs one matching close. GetList, AddHistory and
 * DeleteHistory run under the static writeLock monitor, while query returns a raw cursor without
 * it. Rename acts as the key: adding skips a Rename already stored, and deleting removes by it.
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

public class HistoryDbDataBase extends BaseSqlHelper {
	private static final String AUDIODATABASE_NAME = "history.db";
	private static final int DATABASE_VERSION = 5;
	/**
	 * Zero-length array used only as a monitor; because it is static, it serialises list, add and
	 * delete calls across every instance of this class.
	 */
	private static final byte[] writeLock = new byte[0];
	
	public static String HistoryListTableName = "historylist";
	
	private static HistoryDbDataBase mHistoryDbDataBase;
	private static int objectCount = 0;
	private Context mCt;
	static {
		mHistoryDbDataBase = null;
	}
	public static HistoryDbDataBase getInstance(Context context) {
		objectCount++;
		if (mHistoryDbDataBase == null) {
			synchronized (HistoryDbDataBase.class) {
				if (mHistoryDbDataBase == null) {
					HistoryDbDataBase temp = new HistoryDbDataBase(context);
					mHistoryDbDataBase = temp;
				}
			}
		}
		return mHistoryDbDataBase;
	}
	

	private HistoryDbDataBase(Context context) {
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
			// Clearing the reference lets the next getInstance build a fresh helper after the last
			// close.
			mHistoryDbDataBase = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createlist = "CREATE TABLE ["
				+ HistoryListTableName
				+ "] (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Columnid text, "
				+ "Rename text, "
				+ "picpath text,"
				+ "Filepath text, "
				+ "Imgurl TEXT DEFAULT NULL, "
				+ "Duration varchar(50) "
				+	");";
		db.execSQL(createlist);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored history does not
		// survive an upgrade.
		String sql = "drop table " + HistoryListTableName;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		System.out.println("query-------------------->");
		SQLiteDatabase db = this.getReadableDatabase();
		
		// No lock is taken and the cursor is returned open, so the caller owns it and must close
		// it.
		Cursor cursor = db.query(HistoryListTableName, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		
		return cursor;
	}

	public List<Map<String, Object>> GetList(){
		System.out.println("GetList-------------------->");
		synchronized (writeLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			List<Map<String, Object>> result= new ArrayList<Map<String, Object>>();
			Cursor cursor = db.query(HistoryListTableName, null, null, null, null, null, null);
			if (cursor!=null){
				if (cursor.getCount()>0){
					cursor.moveToFirst();
				}
			}	
			// On an empty table moveToFirst fails and isAfterLast is true, so the loop never runs
			// and an empty list is returned.
			cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("_Id", cursor.getInt(cursor.getColumnIndex("_Id")));
					map.put("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
					map.put("Columnid", cursor.getString(cursor.getColumnIndex("Columnid")));
					map.put("Duration", cursor.getString(cursor.getColumnIndex("Duration")));
					result.add(map);
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				return result;
		}
	}
	/**
	 * 新增一条保存的历史
	 * @param map
	 * @return
	 */
	public long AddHistory(Map<String, Object> map) {
		System.out.println("init-------------------->");
		synchronized (writeLock) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				// When the database reports a lock held by this or another thread, nothing is read
				// or written and 0 is returned.
				if (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
					return 0;
				}
				//判断相同的历史
				System.out.println("map--------->"+map);
				Cursor cur = db.query(HistoryListTableName, null, null, null, null, null, null);
				if (cur!=null){
					if (cur.getCount()>0){
						cur.moveToFirst();
					}
				}
				
				cur.moveToFirst();
				int i=0;
	            // Counts the rows whose Rename differs from the map's; the entry is new only when
	            // every row differs.
	            while (!cur.isAfterLast()) {
	            	String Rename=cur.getString(cur.getColumnIndex("Rename"));
	            	System.out.println("Rename---------->"+Rename);
	            	System.out.println("map-Rename------->"+map.get("Rename").toString());
	            	if(!(map.get("Rename").toString().equals(Rename))){
	            		i++;
	            	}
	                cur.moveToNext();
	            }
	            System.out.println("i------->"+i);
	            System.out.println("cur.getCount()-------->"+cur.getCount());
	            System.out.println("cur-------->"+"已关闭");
	            // Example: three stored rows with one matching Rename give i = 2 against a count
	            // of 3, so 0 is returned; an empty table gives 0 = 0 and inserts.
	            if (i==cur.getCount()) {
					ContentValues cv = new ContentValues();	
					// The map must hold Rename, Columnid, Duration and Imgurl; a missing key
					// throws on toString and the catch returns 0, the same value as a duplicate.
					// Filepath and picpath stay null.
					cv.put("Rename",map.get("Rename").toString());
					cv.put("Columnid",map.get("Columnid").toString());
					cv.put("Duration", map.get("Duration").toString());
					cv.put("Imgurl", map.get("Imgurl").toString());
					long nId = db.insert(HistoryListTableName, null, cv);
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
	public int DeleteHistory(String Rename) {
		System.out.println("init-------------------->");
		synchronized (writeLock) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				if (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
					return 0;
				}
				String sqlstr = "Rename=?";
				String[] args = {Rename};
				// Removes every row whose Rename equals the argument and returns how many were
				// deleted; 0 also covers a reported lock or a failure.
				int ret = db.delete(HistoryListTableName, sqlstr, args);
				System.out.println("ret-------->"+ret);
				db.close();
				return ret;
			} catch (Exception e) {
				return 0;
			}
		}
	}
}

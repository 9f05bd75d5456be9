/*
 * Stores a download queue in the t_download_list table of download.db, one row per songid, with a
 * status number, URL, dir_name, unit_name, progress and sizes. Writers take the shared writeLock,
 * so this process's inserts, updates and deletes run one at a time. Each query or write is
 * followed by closing the database, so no connection is held between calls. Reads return plain
 * maps with the same eight keys, or lists of them ordered by id, so callers never hold a cursor.
 */
package com.calvivio.newradio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EsogDataBaseHelper extends SQLiteOpenHelper {

	// 数据库
	private static final String AUDIODATABASE_NAME = "download.db";
	/**
	 * Static, so all instances of this helper share one write queue within the process.
	 */
	private static final byte[] writeLock = new byte[0];
	private static final int DATABASE_VERSION = 3;

	public EsogDataBaseHelper(Context context) {
		super(context, AUDIODATABASE_NAME, null, DATABASE_VERSION);
	}

  @Override
  public void onCreate(SQLiteDatabase db) {
			String download_list = "CREATE TABLE t_download_list (id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "songid INTEGER NOT NULL, "
					+ "url TEXT DEFAULT NULL,"
					+ "status INTEGER NOT NULL, "
					+ "dir_name TEXT DEFAULT NULL,"
					+ "unit_name TEXT DEFAULT NULL,"
					+ "progress_pos INTEGER DEFAULT 0,"
					+ "filesize INTEGER DEFAULT 0,"
					+ "downloadsize INTEGER DEFAULT 0)";
			db.execSQL(download_list);
	}

  /**
   * Does nothing, so a version bump leaves an existing table and its rows as they are.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  //添加一个下载条目
  public long addDownloadItem(Map<String,Object>item){
		// Returns the new row id, 0 when the database is locked or the songid is already queued,
		// or -1 if the insert fails. The item map must hold songid, url, dir_name and unit_name.
		long rowid = 0;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			
			// When another thread or this one already holds the database lock, nothing is written
			// and 0 is returned.
			if(!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()){
				
				String where = "songid = ?";
				String[] whereValue = {item.get("songid").toString()};
				Cursor cursor = db.query("t_download_list", null, where, whereValue, null, null, null);
				if(cursor != null){
					if(cursor.getCount() > 0 ){
						cursor.close();
						db.close();
						return rowid;
					}else{
						cursor.close();
					}
				}
					
				ContentValues cv = new ContentValues();
				cv.put("songid", item.get("songid").toString());
				cv.put("url", item.get("url").toString());
				// New rows start at status 0, with progress and sizes at their column defaults of
				// 0.
				cv.put("status", 0);
				cv.put("dir_name", item.get("dir_name").toString());
				cv.put("unit_name", item.get("unit_name").toString());
				rowid = db.insert("t_download_list", null, cv);	
				db.close();
			}
		}

		return rowid;
  }

  //获取下载条目列表
  public List<Map<String,Object>> getDownloadList(String where,String[] whereValue){
		// Shared reader for the list queries: where and whereValue go straight into the query.
		// Each row becomes a map with int values for songid, status, filesize, progress_pos and
		// downloadsize, and strings for url, dir_name and unit_name.
		SQLiteDatabase db = this.getReadableDatabase();
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		Cursor cursor = db.query("t_download_list", null, where, whereValue, null, null, "id asc");
		if(cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
		}
		
		// On an empty result isAfterLast is already true after moveToFirst, so the list comes back
		// empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("songid", cursor.getInt(cursor.getColumnIndex("songid")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
			map.put("dir_name", cursor.getString(cursor.getColumnIndex("dir_name")));
			map.put("unit_name", cursor.getString(cursor.getColumnIndex("unit_name")));
			map.put("filesize", cursor.getInt(cursor.getColumnIndex("filesize")));
			map.put("progress_pos", cursor.getInt(cursor.getColumnIndex("progress_pos")));
			map.put("downloadsize", cursor.getInt(cursor.getColumnIndex("downloadsize")));
			list.add(map);
			cursor.moveToNext();
		}	
		cursor.close();
		db.close();
		return list;
  }

  /**
   * Returns the oldest row by id with the given status, as a map with the same keys as
   * getDownloadList, or null when no row has that status.
   */
  public Map<String,Object> getOneDownloadItemForStatus(int status){
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = "status = ?";
		String[] whereValue = {String.valueOf(status)};
		
		Map<String,Object> map = null;
		Cursor cursor = db.query("t_download_list", null, where, whereValue, null, null, "id asc");
		if(cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			map = new HashMap<String,Object>();
			map.put("songid", cursor.getInt(cursor.getColumnIndex("songid")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
			map.put("dir_name", cursor.getString(cursor.getColumnIndex("dir_name")));
			map.put("unit_name", cursor.getString(cursor.getColumnIndex("unit_name")));
			map.put("filesize", cursor.getInt(cursor.getColumnIndex("filesize")));
			map.put("progress_pos", cursor.getInt(cursor.getColumnIndex("progress_pos")));
			map.put("downloadsize", cursor.getInt(cursor.getColumnIndex("downloadsize")));
		}
		cursor.close();
		db.close();
		return map;
  }

  

  /**
   * Looks up the row for songid. addDownloadItem keeps songids unique, so at most one row is
   * expected, and null means the songid is not queued.
   */
  public Map<String,Object> getOneDownloadItem(int songid){
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = "songid = ?";
		String[] whereValue = {String.valueOf(songid)};
		
		Map<String,Object> map = null;
		Cursor cursor = db.query("t_download_list", null, where, whereValue, null, null, "id asc");
		if(cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			map = new HashMap<String,Object>();
			map.put("songid", cursor.getInt(cursor.getColumnIndex("songid")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
			map.put("dir_name", cursor.getString(cursor.getColumnIndex("dir_name")));
			map.put("unit_name", cursor.getString(cursor.getColumnIndex("unit_name")));
			map.put("filesize", cursor.getInt(cursor.getColumnIndex("filesize")));
			map.put("progress_pos", cursor.getInt(cursor.getColumnIndex("progress_pos")));
			map.put("downloadsize", cursor.getInt(cursor.getColumnIndex("downloadsize")));
		}
		cursor.close();
		db.close();
		return map;
 }

  public List<Map<String,Object>> getDownloadList(int status){
		String where = "status = ?";
		String[] whereValue = {String.valueOf(status)};
		return getDownloadList(where, whereValue);
  }

  /**
   * Rows at status 0 or 1, the same pair that updateDownloadItemStatus(int) rewrites in bulk.
   */
  public List<Map<String,Object>> getDownloadQueueList(){
		String where = "status = ? or status = ?";
		String[] whereValue = {"1","0"};
		return getDownloadList(where, whereValue);
  }

  /**
   * Returns the number of rows removed, or 0 when the songid is not queued.
   */
  public long deleteDownloadItem(int songid){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "songid = ?";
			String[] whereValue = {String.valueOf(songid)};
			
			row = db.delete("t_download_list", where, whereValue);
		
			db.close();
		}
		return row;
  }
  
  /**
   * Removes every row except those at status 2 and returns how many were removed.
   */
  public long deleteDownloadList(){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "status <> ? ";
			String[] whereValue = {String.valueOf(2)};
			
			row = db.delete("t_download_list", where, whereValue);
		
			db.close();
		}
		return row;
 }

  /**
   * Writes progress_pos and downloadsize for one songid and returns the count of rows changed, or
   * 0 if the songid is not queued.
   */
  public long updateDownloadItem(int songid,int progress,long downloadsize){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			
			String where = "songid = ?";
			String[] whereValue = {String.valueOf(songid)};
			
			ContentValues cv = new ContentValues();
			cv.put("progress_pos", progress);
			cv.put("downloadsize", downloadsize);
			row = db.update("t_download_list", cv, where, whereValue);
			cv.clear();
			
			db.close();
		}
		return row;
  }
  
  
  /**
   * Sets the status of one songid and returns the count of rows changed.
   */
  public long updateDownloadItemStatus(int songid,int status){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			
			String where = "songid = ?";
			String[] whereValue = {String.valueOf(songid)};
			
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			row = db.update("t_download_list", cv, where, whereValue);
			cv.clear();
			
			db.close();
		}
		return row;
  }


  /**
   * Moves every row at status 0 or 1 to the given status at once and returns how many moved.
   * Passing 2, for example, puts the whole queue into the set that deleteDownloadList keeps.
   */
  public long updateDownloadItemStatus(int status){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "status = ? or status = ?";
			String[] whereValue = {"1","0"};
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			row = db.update("t_download_list", cv, where, whereValue);
			cv.clear();
			db.close();
		}
		return row;
  }

  /**
   * Stores the filesize for one songid and returns the count of rows changed.
   */
  public long updateDownloadItemFileSize(int songid,long filesize){
		long row = -1;

		synchronized (writeLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "songid = ?";
			String[] whereValue = {String.valueOf(songid)};
			ContentValues cv = new ContentValues();
			cv.put("filesize", filesize);
			row = db.update("t_download_list", cv, where, whereValue);
			cv.clear();
			db.close();
		}
		return row;
  }
}

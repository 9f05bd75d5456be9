/*
 * Adds table-named insert, delete, update and query calls to SQLiteOpenHelper. Each call gets the
 * database from getWritableDatabase or getReadableDatabase, which open it on first use and then
 * return the helper's cached instance, and none of these methods close it.
 */
package com.calbedor.component.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper with table-named insert, delete, update and query. The database stays open
 * between calls; subclasses decide in close() when it is really shut.
 */
public abstract class BaseSqlHelper extends SQLiteOpenHelper {

	public BaseSqlHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	public int update(String table, ContentValues values, String where,
			String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] args, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		// The caller owns the returned cursor and must close it; no GROUP BY or HAVING is applied.
		return db.query(table, columns, selection, args, null, null, orderBy);
	}
}

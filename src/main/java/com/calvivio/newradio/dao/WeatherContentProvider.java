/*
 * Exposes several SQLite tables under the com.calvivio.newradio authority as a content provider: a
 * weather cache, a geo and a city-list table in base.db, and five more tables, each reached
 * through its own helper singleton. Each operation matches the incoming uri against sUriMatcher,
 * picks the table name and helper for that code, and forwards the call. For the "/#" forms, the
 * numeric second path segment becomes the _Id filter. The static helpers are filled in onCreate
 * and shared by every later call. Insert, update and most deletes then notify observers of the
 * table's content uri; bulkInsert and deletes on the pandect and column tables send no
 * notification.
 */
package com.calvivio.newradio.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.calbedor.component.dao.BaseSqlHelper;
import com.calbedor.tools.FileUtility;

public class WeatherContentProvider extends ContentProvider {
	
	/**
	 * Open handle to base.db, set in onCreate and read directly by the geo and city-list branches
	 * of query, the only method that reaches those two tables.
	 */
	private static SQLiteDatabase basedatabase;
	/**
	 * Helper for weather.db, which holds the weather cache table; null until onCreate runs.
	 */
	private static BaseSqlHelper database;
	
	/**
	 * Match codes returned by sUriMatcher: each table has a bare code for the whole table, and all
	 * but geo and city list also have an _ID code for a single row picked by numeric id.
	 */
	private static final int WEATHER = 1;
    private static final int WEATHER_ID = 2;
    
    private static final int GEO = 3;
    private static final int CITYLIST = 4;
    
    private static final int PANDECT = 5;
    private static final int PANDECT_ID = 6;
    private static final int COLUMN = 7;
    private static final int COLUMN_ID = 8;
    private static final int HISTORY = 9;
    private static final int HISTORY_ID = 10;
    private static final int COLLECT = 11;
    private static final int COLLECT_ID = 12;
    private static final int DOWNLOAD = 13;
    private static final int DOWNLOAD_ID = 14;
    
	/**
	 * Uris used for change notifications and as the base of the row uri returned by insert; the
	 * weather path equals WeatherTableName, and the five helper-backed ones are built from the
	 * same table-name constants the matcher registers.
	 */
	public static final Uri WEATHER_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/WeatherCache");
	public static final Uri GEO_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/geo");
	public static final Uri CITYLIST_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/citylist");
	public static final Uri PANDECT_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/" + PandectDbDataBase.TableName);
	public static final Uri COLUMN_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/" + ColumnDbDataBase.TableName);
	public static final Uri HISTORY_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/" + HistoryDbDataBase.HistoryListTableName);
	public static final Uri COLLECT_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/" + MyCollectionDataBase.TableName);
	public static final Uri DOWNLOAD_CONTENT_URI = Uri
			.parse("content://com.calvivio.newradio/" + DownloadShowDB.TableName);
	
	private static String AUTHORITY = "com.calvivio.newradio";
	
	/**
	 * Maps uris to the codes above; a "#" segment matches only digits, so "WeatherCache/5" gives
	 * WEATHER_ID while "WeatherCache/abc" gives NO_MATCH (-1).
	 */
	static UriMatcher sUriMatcher;
	/**
	 * Helpers for the five remaining tables, fetched through each class's getInstance in onCreate.
	 */
	private static BaseSqlHelper mPandectDbDataBase;
	private static BaseSqlHelper mColumnDbDataBase;
	private static BaseSqlHelper mHistoryDbDataBase;
	private static BaseSqlHelper mMyCollectionDataBase;
	private static BaseSqlHelper mDownloadShowDB;
	static {
        // With NO_MATCH as the root code, any uri not registered below makes match return -1,
        // which none of the switch cases handle.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, WeatherDataBaseHelper.WeatherTableName, WEATHER);
        sUriMatcher.addURI(AUTHORITY, WeatherDataBaseHelper.WeatherTableName+"/#", WEATHER_ID);
        sUriMatcher.addURI(AUTHORITY, BaseDbDataBase.GEOTableName, GEO);
        sUriMatcher.addURI(AUTHORITY, BaseDbDataBase.CITYLISTTableName, CITYLIST);
        
        sUriMatcher.addURI(AUTHORITY, PandectDbDataBase.TableName, PANDECT);
        sUriMatcher.addURI(AUTHORITY, PandectDbDataBase.TableName+"/#", PANDECT_ID);
        sUriMatcher.addURI(AUTHORITY, ColumnDbDataBase.TableName, COLUMN);
        sUriMatcher.addURI(AUTHORITY, ColumnDbDataBase.TableName+"/#", COLUMN_ID);
        sUriMatcher.addURI(AUTHORITY, HistoryDbDataBase.HistoryListTableName, HISTORY);
        sUriMatcher.addURI(AUTHORITY, HistoryDbDataBase.HistoryListTableName+"/#", HISTORY_ID);
        sUriMatcher.addURI(AUTHORITY, MyCollectionDataBase.TableName, COLLECT);
        sUriMatcher.addURI(AUTHORITY, MyCollectionDataBase.TableName+"/#", COLLECT_ID);
        sUriMatcher.addURI(AUTHORITY, DownloadShowDB.TableName, DOWNLOAD);
        sUriMatcher.addURI(AUTHORITY, DownloadShowDB.TableName+"/#", DOWNLOAD_ID);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = -1;
		Uri contentUri = null;
		 // Cleared for the pandect and column cases, so deletes there send no change notification.
		 boolean localContentNotify = true;
		int rst = sUriMatcher.match(uri);
		switch (rst) {
		case WEATHER:
			contentUri = WEATHER_CONTENT_URI;
			count = database.delete(WeatherDataBaseHelper.WeatherTableName, selection,
					selectionArgs);
			break;
		case WEATHER_ID:
			contentUri = WEATHER_CONTENT_URI;
			// The path "WeatherCache/12" splits into the segments ["WeatherCache", "12"], so index
			// 1 is the row id; it is bound as an argument rather than spliced into the SQL.
			String rowId = uri.getPathSegments().get(1);
			count = database.delete(WeatherDataBaseHelper.WeatherTableName, "_id=?", new String[]{rowId});
			break;
		case PANDECT:
			localContentNotify = false;
			contentUri = PANDECT_CONTENT_URI;
			count = mPandectDbDataBase.delete(PandectDbDataBase.TableName, selection,
					selectionArgs);
			break;
		case PANDECT_ID:
			localContentNotify = false;
			contentUri = PANDECT_CONTENT_URI;
			String rowId1 = uri.getPathSegments().get(1);
			count = mPandectDbDataBase.delete(PandectDbDataBase.TableName, "_Id=?", new String[]{rowId1});
			break;
			
		case COLUMN:
			localContentNotify = false;
			contentUri = COLUMN_CONTENT_URI;
			count = mColumnDbDataBase.delete(ColumnDbDataBase.TableName, selection,
					selectionArgs);
			break;
		case COLUMN_ID:
			localContentNotify = false;
			contentUri = COLUMN_CONTENT_URI;
			String rowId2 = uri.getPathSegments().get(1);
			count = mColumnDbDataBase.delete(ColumnDbDataBase.TableName, "_Id=?", new String[]{rowId2});
			break;
			
		case HISTORY:
			contentUri = HISTORY_CONTENT_URI;
			count = mHistoryDbDataBase.delete(HistoryDbDataBase.HistoryListTableName, selection,
					selectionArgs);
			break;
		case HISTORY_ID:
			contentUri = HISTORY_CONTENT_URI;
			String rowId3 = uri.getPathSegments().get(1);
			count = mHistoryDbDataBase.delete(HistoryDbDataBase.HistoryListTableName, "_Id=?", new String[]{rowId3});
			break;
			
		case COLLECT:
			contentUri = COLLECT_CONTENT_URI;
			count = mMyCollectionDataBase.delete(MyCollectionDataBase.TableName, selection,
					selectionArgs);
			break;
		case COLLECT_ID:
			contentUri = COLLECT_CONTENT_URI;
			String rowId4 = uri.getPathSegments().get(1);
			count = mMyCollectionDataBase.delete(MyCollectionDataBase.TableName, "_Id=?", new String[]{rowId4});
			break;
			
		case DOWNLOAD:
			contentUri = DOWNLOAD_CONTENT_URI;
			count = mDownloadShowDB.delete(DownloadShowDB.TableName, selection,
					selectionArgs);
			break;
		case DOWNLOAD_ID:
			contentUri = DOWNLOAD_CONTENT_URI;
			String rowId5 = uri.getPathSegments().get(1);
			count = mDownloadShowDB.delete(DownloadShowDB.TableName, "_Id=?", new String[]{rowId5});
			break;
		}
		if (localContentNotify)
			getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String tableName = null;
		BaseSqlHelper db = null;
		int rst = sUriMatcher.match(uri);
		switch(rst) {
		case PANDECT:
			tableName = PandectDbDataBase.TableName;
			db = mPandectDbDataBase;
			break;
		case COLUMN:
			tableName = ColumnDbDataBase.TableName;
			db = mColumnDbDataBase;
			break;
		}
		SQLiteDatabase tmpdb = db.getWritableDatabase();
		// One transaction lets the batch commit together; if anything throws, the finally block
		// ends it without setTransactionSuccessful, so the whole batch is rolled back.
		tmpdb.beginTransaction();
		try{
	        final int numValues = values.length;
	        for (int i = 0; i < numValues; i++) {
        		tmpdb.insert(tableName, null, values[i]);
	        }
	        tmpdb.setTransactionSuccessful();
	        return numValues;
		} finally {
			tmpdb.endTransaction();
		}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri contentUri = null;
		long rowId = 0;
		String tableName = null;
		BaseSqlHelper db = null;
		ContentValues values;
		int rst = sUriMatcher.match(uri);
		
		// A null initialValues becomes an empty ContentValues; otherwise the values are copied
		// before being handed to the helper.
		if (initialValues != null) {
            values = new ContentValues(initialValues);

        } else {
            values = new ContentValues();

        }
		
		switch(rst) {
		case WEATHER:
			contentUri = WEATHER_CONTENT_URI;
			tableName = WeatherDataBaseHelper.WeatherTableName;
			db = database;
			break;
		case PANDECT:
			contentUri = PANDECT_CONTENT_URI;
			tableName = PandectDbDataBase.TableName;
			db = mPandectDbDataBase;
			break;
		case COLUMN:
			contentUri = COLUMN_CONTENT_URI;
			tableName = ColumnDbDataBase.TableName;
			db = mColumnDbDataBase;
			break;
		case HISTORY:
			contentUri = HISTORY_CONTENT_URI;
			tableName = HistoryDbDataBase.HistoryListTableName;
			db = mHistoryDbDataBase;
			break;
		case COLLECT:
			contentUri = COLLECT_CONTENT_URI;
			tableName = MyCollectionDataBase.TableName;
			db = mMyCollectionDataBase;
			break;
		case DOWNLOAD:
			contentUri = DOWNLOAD_CONTENT_URI;
			tableName = DownloadShowDB.TableName;
			db = mDownloadShowDB;
			break;
		}
		
		rowId = db.insert(tableName, values);
        if (rowId > 0) {
            Uri diaryUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(contentUri, null);
            return diaryUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		database = new WeatherDataBaseHelper(getContext());
		// The app's database directory, where BaseDbDataBase opens base.db.
		String databasePath = getContext().getDatabasePath("base.db").getPath();
		BaseDbDataBase mHelper = null;
		// On first run, base.db is copied from the app's assets to the database path before
		// BaseDbDataBase opens it, so the geo and city-list tables arrive prefilled; later runs
		// open the existing file as it is.
		if(!FileUtility.fileIsExists(databasePath)){
			FileUtility.copyFileForAssets(getContext(), "base.db", databasePath);
			mHelper = new BaseDbDataBase(getContext());
			basedatabase = mHelper.getWritableDatabase();
		} else {
			mHelper = new BaseDbDataBase(getContext());
			basedatabase = mHelper.getWritableDatabase();
		}
		
		mPandectDbDataBase = PandectDbDataBase.getInstance(getContext());
		mColumnDbDataBase = ColumnDbDataBase.getInstance(getContext());
		mHistoryDbDataBase = HistoryDbDataBase.getInstance(getContext());
		mMyCollectionDataBase = MyCollectionDataBase.getInstance(getContext());
		mDownloadShowDB = DownloadShowDB.getInstance(getContext());
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		int rst = sUriMatcher.match(uri);
		if(rst == WEATHER) {
			c = database.query(WeatherDataBaseHelper.WeatherTableName, projection, selection,
					selectionArgs, sortOrder);
		} else if (rst == WEATHER_ID) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(WeatherDataBaseHelper.WeatherTableName);
            // If the query ends in a specific record number, we're
            // being asked for a specific record, so set the
            // WHERE clause in our query.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			// SQLiteQueryBuilder ANDs the appended _id clause with the caller's selection, so a
			// row must satisfy both to be returned.
			c = qb.query(database.getWritableDatabase(), projection, selection, selectionArgs, null,
					null, sortOrder);
		} else if (rst == GEO) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(BaseDbDataBase.GEOTableName);
			// DISTINCT collapses identical result rows, for example when the projection names only
			// a column whose values repeat across geo rows.
			qb.setDistinct(true);
			c = qb.query(basedatabase, projection, selection, selectionArgs, null,
					null, sortOrder);
		} else if (rst == CITYLIST) {
			// The city-list branch passes null for orderBy and ignores sortOrder, so rows come
			// back in whatever order SQLite yields.
			c = basedatabase.query(BaseDbDataBase.CITYLISTTableName, projection, selection, selectionArgs, null,
					null, null);
		} else if (rst == PANDECT) {
			c = mPandectDbDataBase.query(PandectDbDataBase.TableName, projection, selection, selectionArgs, sortOrder);
		} else if (rst == PANDECT_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = mPandectDbDataBase.query(PandectDbDataBase.TableName, projection, "_Id=?", new String[]{rowId}, sortOrder);
		} else if (rst == COLUMN) {
			c = mColumnDbDataBase.query(ColumnDbDataBase.TableName, projection, selection, selectionArgs, sortOrder);
		} else if (rst == COLUMN_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = mColumnDbDataBase.query(ColumnDbDataBase.TableName, projection, "_Id=?", new String[]{rowId}, sortOrder);
		} else if (rst == HISTORY) {
			c = mHistoryDbDataBase.query(HistoryDbDataBase.HistoryListTableName, projection, selection, selectionArgs, sortOrder);
		} else if (rst == HISTORY_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = mHistoryDbDataBase.query(HistoryDbDataBase.HistoryListTableName, projection, "_Id=?", new String[]{rowId}, sortOrder);
		} else if (rst == COLLECT) {
			c = mMyCollectionDataBase.query(MyCollectionDataBase.TableName, projection, selection, selectionArgs, sortOrder);
		} else if (rst == COLLECT_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = mMyCollectionDataBase.query(MyCollectionDataBase.TableName, projection, "_Id=?", new String[]{rowId}, sortOrder);
		} else if (rst == DOWNLOAD) {
			c = mDownloadShowDB.query(DownloadShowDB.TableName, projection, selection, selectionArgs, sortOrder);
		} else if (rst == DOWNLOAD_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = mDownloadShowDB.query(DownloadShowDB.TableName, projection, "_Id=?", new String[]{rowId}, sortOrder);
		}
		if (c != null) {
			// Registers the cursor on the request uri so its observers hear changes notified on
			// that uri, such as those sent by the write methods.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri contentUri = null;
		String tableName = null;
		BaseSqlHelper db = null;
		int count = -1;
		int rst = sUriMatcher.match(uri);
		
		switch(rst) {
		case WEATHER:
		case WEATHER_ID:
			contentUri = WEATHER_CONTENT_URI;
			tableName = WeatherDataBaseHelper.WeatherTableName;
			db = database;
			break;
		case PANDECT:
		case PANDECT_ID:
			contentUri = PANDECT_CONTENT_URI;
			tableName = PandectDbDataBase.TableName;
			db = mPandectDbDataBase;
			break;
		case COLUMN:
		case COLUMN_ID:
			contentUri = COLUMN_CONTENT_URI;
			tableName = ColumnDbDataBase.TableName;
			db = mColumnDbDataBase;
			break;
		case HISTORY:
		case HISTORY_ID:
			contentUri = HISTORY_CONTENT_URI;
			tableName = HistoryDbDataBase.HistoryListTableName;
			db = mHistoryDbDataBase;
			break;
		case COLLECT:
		case COLLECT_ID:
			contentUri = COLLECT_CONTENT_URI;
			tableName = MyCollectionDataBase.TableName;
			db = mMyCollectionDataBase;
			break;
		case DOWNLOAD:
		case DOWNLOAD_ID:
			contentUri = DOWNLOAD_CONTENT_URI;
			tableName = DownloadShowDB.TableName;
			db = mDownloadShowDB;
			break;
		}
		// Any uri with two or more path segments is treated as a row uri, so "WeatherCache/3"
		// updates only row 3 and drops the caller's selection. SQLite column names are
		// case-insensitive, so "_Id" also matches the weather table's "_id".
		if (uri.getPathSegments().size() >= 2) {
			String rowId = uri.getPathSegments().get(1);
			count = db.update(tableName, values, "_Id=?", new String[]{rowId});
		} else {
			count = db.update(tableName, values, selection, selectionArgs);
		}
		
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}

}

/*
 * Exposes ComponentDataBase's download table through two URIs: the table itself and the table with
 * a numeric row id appended. For the table URI, query, update and delete pass on the caller's
 * selection. For the row URI they replace it with _id=?, and insert accepts only the table URI.
 * Each successful change notifies the table URI, and query cursors register for the URI they were
 * asked for.
 */
package com.calbedor.component.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * The download jobs of DownloadService: the table URI, and the table URI with a row id appended.
 */
public class ComponentContentProvider extends ContentProvider {

	/**
	 * Must match the provider authority declared in the manifest for the resolver to route these
	 * URIs here.
	 */
	private static final String AUTHORITY = "com.calbedor.newradioservice";
	public static final Uri DOWNLOAD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + ComponentDataBase.DownloadTableName);

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_ID = 2;
	private static UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, ComponentDataBase.DownloadTableName, DOWNLOAD);
		// # matches a numeric segment only, so download/abc matches neither code; query then
		// returns null and update and delete return -1.
		sUriMatcher.addURI(AUTHORITY, ComponentDataBase.DownloadTableName + "/#", DOWNLOAD_ID);
	}

	private ComponentDataBase database;

	@Override
	public boolean onCreate() {
		// The helper opens the database lazily on the first call, so onCreate does no disk work.
		database = new ComponentDataBase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DOWNLOAD:
			return "vnd.android.cursor.dir/vnd.calbedor.download";
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/vnd.calbedor.download";
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		int rst = sUriMatcher.match(uri);
		if (rst == DOWNLOAD) {
			c = database.query(ComponentDataBase.DownloadTableName, projection,
					selection, selectionArgs, sortOrder);
		} else if (rst == DOWNLOAD_ID) {
			String rowId = uri.getPathSegments().get(1);
			c = database.query(ComponentDataBase.DownloadTableName, projection,
					"_id=?", new String[] { rowId }, sortOrder);
		}
		if (c != null) {
			// Registers the cursor to be told of changes notified for uri.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != DOWNLOAD) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Copies the caller's values, or starts from an empty set when none are given.
		ContentValues values = initialValues != null ? new ContentValues(
				initialValues) : new ContentValues();
		long rowId = database.insert(ComponentDataBase.DownloadTableName, values);
		// An insert returning -1 falls through to the SQLException below, so callers never get a
		// null URI.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(DOWNLOAD_CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(DOWNLOAD_CONTENT_URI, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Stays -1 for an unmatched URI, so the caller gets -1 instead of an exception and no
		// change is notified.
		int count = -1;
		int rst = sUriMatcher.match(uri);
		if (rst == DOWNLOAD) {
			count = database.update(ComponentDataBase.DownloadTableName, values,
					selection, selectionArgs);
		} else if (rst == DOWNLOAD_ID) {
			String rowId = uri.getPathSegments().get(1);
			count = database.update(ComponentDataBase.DownloadTableName, values,
					"_id=?", new String[] { rowId });
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(DOWNLOAD_CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// As in update, an unmatched URI returns -1 without touching the table.
		int count = -1;
		int rst = sUriMatcher.match(uri);
		if (rst == DOWNLOAD) {
			count = database.delete(ComponentDataBase.DownloadTableName,
					selection, selectionArgs);
		} else if (rst == DOWNLOAD_ID) {
			String rowId = uri.getPathSegments().get(1);
			count = database.delete(ComponentDataBase.DownloadTableName,
					"_id=?", new String[] { rowId });
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(DOWNLOAD_CONTENT_URI, null);
		}
		return count;
	}
}

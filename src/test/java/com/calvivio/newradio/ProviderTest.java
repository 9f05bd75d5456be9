/*
 * Robolectric tests of two content providers through the app's ContentResolver: the download-job
 * table of NewRadioProvider and each table of WeatherContentProvider. Each table is reached by its
 * table URI and by a row URI, which is the table URI with "/" and the id appended, as insert
 * returns it. The tests check that a row URI overrides any selection, that selections work on
 * table URIs, and that insert, query, update and delete agree with each other. The helpers job and
 * row insert rows, and only reads one value and closes the cursor.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calbedor.newradioservice.NewRadioProvider;
import com.calvivio.newradio.dao.WeatherContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two providers' URIs and operations as the screens, threads and services use them. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * Taken from the app Host sets up, so calls reach the providers registered there.
	 */
	ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		resolver = Host.app().getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void downloadJobsByTableRowAndSelection() {
		Uri first = job("first");
		Uri second = job("second");
		// the callers read the job id as the second path segment and build the row URI from it
		String id = second.getPathSegments().get(1);
		assertEquals(Uri.withAppendedPath(NewRadioProvider.DOWNLOAD_CONTENT_URI, id), second);
		assertEquals(id, only(resolver.query(second, null, null, null, null), "_id"));
		assertEquals("second", only(resolver.query(NewRadioProvider.DOWNLOAD_CONTENT_URI, null, "_id=?",
				new String[] { id }, null), "filename"));
		// the row URI changes that row only
		ContentValues values = new ContentValues();
		values.put("downloadsize", 7);
		assertEquals(1, resolver.update(second, values, null, null));
		// The first job still has size 0, so the update through the row URI touched only the
		// second job.
		assertEquals("0", only(resolver.query(first, null, null, null, null), "downloadsize"));
		// delete by file name, as the downloading screen and the restart do
		assertEquals(1, resolver.delete(NewRadioProvider.DOWNLOAD_CONTENT_URI, "filename=?", new String[] { "first" }));
		assertEquals("7", only(resolver.query(NewRadioProvider.DOWNLOAD_CONTENT_URI, null, null, null, null),
				"downloadsize"));
	}

	@Test
	public void eachTableByItsUriAndRowUri() {
		// Each entry holds the table URI, the name column, then column and value pairs that row
		// adds to every insert.
		Object[][] tables = {
				{ WeatherContentProvider.WEATHER_CONTENT_URI, "cityName", "IdKey", "k", "content", "[]", "date", "1" },
				{ WeatherContentProvider.PANDECT_CONTENT_URI, "Rename", "Columnid", "6", "Resid", "601" },
				{ WeatherContentProvider.COLUMN_CONTENT_URI, "cname", "columnid", "6" },
				{ WeatherContentProvider.HISTORY_CONTENT_URI, "Rename" },
				{ WeatherContentProvider.COLLECT_CONTENT_URI, "Rename", "Columnid", "6", "type", "1" },
				{ WeatherContentProvider.DOWNLOAD_CONTENT_URI, "Rename", "jobid", "3" } };
		for (Object[] t : tables) {
			Uri table = (Uri) t[0];
			String name = (String) t[1];
			// The table is emptied first, so the one-row and zero-row counts don't depend on rows
			// left from earlier.
			resolver.delete(table, null, null);
			Uri a = row(t, "a");
			Uri b = row(t, "b");
			// Cutting b's URI at its last slash must give back the table URI, proving insert
			// returns table URI plus id.
			assertEquals(table.toString(), table, Uri.parse(b.toString().substring(0, b.toString().lastIndexOf('/'))));
			assertEquals(table.toString(), "b", only(resolver.query(b, null, null, null, null), name));
			// by the row URI, whatever selection comes with it
			ContentValues values = new ContentValues();
			values.put(name, "c");
			// The selection names row a, yet exactly one row changes and a keeps its name, so the
			// row URI wins over the selection.
			assertEquals(table.toString(), 1, resolver.update(b, values, name + "=?", new String[] { "a" }));
			assertEquals(table.toString(), "a", only(resolver.query(a, null, null, null, null), name));
			assertEquals(table.toString(), 1, resolver.delete(b, null, null));
			// b is already gone, so this selection-based delete on the table URI must remove a
			// alone and leave the table empty.
			assertEquals(table.toString(), 1, resolver.delete(table, name + "=?", new String[] { "a" }));
			Cursor c = resolver.query(table, null, null, null, null);
			assertEquals(table.toString(), 0, c.getCount());
			c.close();
		}
		// the city database copied from the assets on first use
		assertEquals("101070101", only(resolver.query(WeatherContentProvider.CITYLIST_CONTENT_URI, null,
				"cityname=?", new String[] { "沈阳" }, null), "citycode"));
		Cursor geo = resolver.query(WeatherContentProvider.GEO_CONTENT_URI, new String[] { "prov_cn" }, null, null, null);
		// At least two province rows are expected from the geo table.
		assertTrue(geo.getCount() >= 2);
		geo.close();
	}

	private Uri job(String name) {
		ContentValues values = new ContentValues();
		values.put("filename", name);
		values.put("downloadsize", 0);
		values.put("complete", 0);
		return resolver.insert(NewRadioProvider.DOWNLOAD_CONTENT_URI, values);
	}

	private Uri row(Object[] table, String name) {
		ContentValues values = new ContentValues();
		values.put((String) table[1], name);
		// Reads pairs from index 2 onward: the column name at i and its value at i + 1.
		for (int i = 2; i < table.length; i += 2) {
			values.put((String) table[i], (String) table[i + 1]);
		}
		return resolver.insert((Uri) table[0], values);
	}

	/** The one row's value of column, closing the cursor. */
	private static String only(Cursor c, String column) {
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getString(c.getColumnIndex(column));
		} finally {
			c.close();
		}
	}
}

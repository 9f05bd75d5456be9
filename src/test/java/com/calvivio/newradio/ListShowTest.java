/*
 * Robolectric tests drive the column list screen through its real lifecycle, checking its page
 * count, its select-mode row box and an older grid variant that shows stored rows. `open` starts
 * the list with the extras it expects and returns only after the first-page toast, so every test
 * begins with the first page already in the adapter. `pullUp` and `state` are the two ways the
 * tests change what the list shows: a touch gesture that asks for another page, and a provider
 * update that the list observes.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.ContentObserver;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.newradio.activity.ListShowActivity;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.thread.GetResList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListShowTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** A column's list shows its first page; pulling up past its end adds the next page, and past the last one says so. */
	@Test
	public void pullUpAddsNextPage() throws Exception {
		// Because `open` waits for the first-page toast, the adapter already holds the first page
		// here, which is three rows.
		ListShowActivity list = open(Host.app(), 11, "国内新闻", "新闻");
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(3, rows.getAdapter().getCount());

		// Clearing toasts makes the wait below match only the toast this pull produces, not the
		// first-page toast that `open` left behind.
		ShadowToast.reset();
		pullUp(list);
		Host.waitFor("second page", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("歌曲列表已刷新!", ShadowToast.getTextOfLatestToast());
		// The three first-page rows plus the one second-page row give 4.
		assertEquals(4, rows.getAdapter().getCount());

		ShadowToast.reset();
		pullUp(list);
		Host.waitFor("past the last page", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("最后一页", ShadowToast.getTextOfLatestToast());
		// A pull past the last page adds no rows, so the count stays at 4.
		assertEquals(4, rows.getAdapter().getCount());
	}

	/** In the select mode a row shows its box again once it is no longer downloaded; a closed list stops watching. */
	@Test
	public void selectModeBoxFollowsTheRowsState() throws Exception {
		ListShowActivity list = open(Host.app(), 11, "国内新闻", "新闻");
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Clicking `dow_all` switches the list into select mode, where each row's `img_all` box
		// depends on that row's stored state.
		list.findViewById(R.id.dow_all).performClick();
		Host.idle();
		// The adapter's item id is the row's `_id`, which `state` uses in its `_id=?` selection.
		String id = String.valueOf(rows.getAdapter().getItemId(0));
		state(id, 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_all).getVisibility());
		state(id, 0);
		// Passing the earlier row as the convert view checks that a recycled row is refreshed from
		// the new state and does not keep the hidden box.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, row, rows).findViewById(R.id.img_all).getVisibility());

		list.finish();
		Host.destroyFinished(list);
		// Each remaining observer is checked by its enclosing class, which for an inner or
		// anonymous observer is the class that declared it, so none may belong to
		// `ListShowActivity`.
		for (ContentObserver observer : shadowOf(Host.app().getContentResolver()).getContentObservers(WeatherContentProvider.PANDECT_CONTENT_URI)) {
			assertNotSame(ListShowActivity.class, observer.getClass().getEnclosingClass());
		}
	}

	/** The older list screen shows a column's stored rows at once, and again after its fetch has changed them. */
	@Test
	public void olderListShowsStoredRowsAndChanges() throws Exception {
		// Storing column 11's rows before the screen starts is what lets it show them at once,
		// before any fetch.
		GetResList.loadData(Host.app(), 11);
		Intent intent = new Intent(Host.app(), com.calvivio.newradio.ListShowActivity.class);
		intent.putExtra("columnid", 11);
		intent.putExtra("title_c", "国内新闻");
		// The fully qualified name selects the older `ListShowActivity` in the base package, not
		// the imported one in the `activity` package.
		com.calvivio.newradio.ListShowActivity list = Robolectric.buildActivity(com.calvivio.newradio.ListShowActivity.class, intent).setup().get();
		GridView rows = (GridView) list.findViewById(R.id.list);
		assertEquals("早间新闻", name(rows));
		// After settling, the fetch has run and changed the rows, so the second check reads the
		// rebuilt adapter.
		Host.settle();
		assertEquals("早间新闻", name(rows));
	}

	private static String name(GridView rows) {
		// A null convert view makes the adapter build a fresh row for position 0.
		View row = rows.getAdapter().getView(0, null, rows);
		return ((TextView) row.findViewById(R.id.text_tag)).getText().toString();
	}

	private static void state(String id, int state) {
		ContentValues value = new ContentValues();
		value.put("state", state);
		// The update goes through the content resolver, so the list's observer is notified; the
		// idle after it lets that notification reach the adapter before the caller asserts.
		Host.app().getContentResolver().update(WeatherContentProvider.PANDECT_CONTENT_URI, value, "_id=?", new String[] { id });
		Host.idle();
	}

	/** The column's list as CMainActivity opens it, once its first page has arrived. */
	static ListShowActivity open(android.content.Context from, int columnid, String cname, String columntype) throws Exception {
		Intent intent = new Intent(from, ListShowActivity.class);
		intent.putExtra("columntype", columntype);
		intent.putExtra("columnid", columnid);
		intent.putExtra("title_c", cname);
		intent.putExtra("title_e", cname);
		intent.putExtra("Imgurl", "");
		// Clearing toasts keeps a toast left by an earlier screen from satisfying the first-page
		// wait.
		ShadowToast.reset();
		ListShowActivity list = Robolectric.buildActivity(ListShowActivity.class, intent).setup().get();
		Host.waitFor("first page", () -> "歌曲列表已刷新!".equals(ShadowToast.getTextOfLatestToast()));
		// Running the main looper another 100 ms lets work posted after the toast, such as the
		// adapter update, finish before the list is returned.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return list;
	}

	/** A finger drawn up over the list's end and let go. */
	private static void pullUp(ListShowActivity list) {
		View pull = list.findViewById(R.id.main_pull_refresh_view);
		// Every event shares one down time and event time, so the gesture counts as a single
		// touch.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300, then 12 moves run from 280 to 60 in steps of 20, an
		// upward drag of 240 pixels in all.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 60; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 60, 0));
		// One second of main-looper time lets work posted by the release run, including the
		// request for the next page.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}
}

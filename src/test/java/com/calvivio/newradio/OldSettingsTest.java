/*
 * Robolectric tests cover the older settings screens, checking which screen or share intent each
 * row of the settings and help screens starts. They also check how the download and collection
 * lists play, ignore or delete their rows. `setUp` empties the column, download and collect
 * tables, and tests then fill them through `insert`, which returns the provider's row Uri.
 * `clickAndTake` and `Host.next` read what a click started. `confirm` presses the positive button
 * of the newest dialog, which is how every delete is completed.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvivio.newradio.activity.SetFeedbackActivity;
import com.calvivio.newradio.activity.SettingActivity;
import com.calvivio.newradio.dao.WeatherContentProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The old settings screens: MySetActivity and what it opens, MyDownloads, CollectionShowActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// the app's database helpers are singletons that outlive a test: start from empty tables
		for (Uri uri : new Uri[] { WeatherContentProvider.COLUMN_CONTENT_URI, WeatherContentProvider.DOWNLOAD_CONTENT_URI,
				WeatherContentProvider.COLLECT_CONTENT_URI }) {
			Host.app().getContentResolver().delete(uri, null, null);
		}
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * The activity gets `title_c` and `title_e` extras and is run through Robolectric's full
	 * create-to-visible setup.
	 */
	private static <T extends Activity> T open(Class<T> cls, String titleC, String titleE) {
		Intent intent = new Intent(Host.app(), cls).putExtra("title_c", titleC).putExtra("title_e", titleE);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The click starts an activity, and this returns the next intent from the activity's record of
	 * started intents, or null if nothing was started.
	 */
	private static Intent clickAndTake(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * `pairs` alternates key and value, and each value is stored as its string form, so 6 becomes
	 * "6". An odd length fails on `pairs[i + 1]`, and a key that is not a String fails the cast.
	 */
	private static Uri insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return Host.app().getContentResolver().insert(uri, v);
	}

	private static int count(Uri uri) {
		Cursor c = Host.app().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * The work the button posts to the main looper has run by the time this returns, so toasts and
	 * adapter counts can be asserted right after.
	 */
	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void mySetRowsOpenWhatTheySay() throws Exception {
		MySetActivity set = open(MySetActivity.class, "设置", "SET");
		assertEquals("设置", set.c_title.getText().toString());
		// The started component's class name is enough to check where a row leads without running
		// that screen.
		assertEquals(SettingActivity.class.getName(), clickAndTake(set, R.id.set_set).getComponent().getClassName());
		Intent share = clickAndTake(set, R.id.set_share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Contant.ShareUrl, share.getStringExtra(Intent.EXTRA_TEXT));
		set.findViewById(R.id.set_download).performClick();
		MyDownloads downloads = Host.next(set, MyDownloads.class);
		assertEquals("我的New.Radio", downloads.c_title.getText().toString());

		set.findViewById(R.id.set_help).performClick();
		MySetHelpActivity help = Host.next(set, MySetHelpActivity.class);
		help.findViewById(R.id.set_help_help).performClick();
		MySet_HelpActivity guide = Host.next(help, MySet_HelpActivity.class);
		assertEquals("帮助", guide.c_title.getText().toString());
		assertTrue(((TextView) guide.findViewById(R.id.help_content)).getText().toString().startsWith(".选择栏目"));
		assertEquals(SetFeedbackActivity.class.getName(),
				clickAndTake(help, R.id.set_help_feedback).getComponent().getClassName());
		// The help screen's friends row sends the same share text as the settings screen's share
		// row.
		assertEquals(Contant.ShareUrl, clickAndTake(help, R.id.set_help_friends).getStringExtra(Intent.EXTRA_TEXT));
		help.findViewById(R.id.set_help_history).performClick();
		MySet_Help_HistoryActivity history = Host.next(help, MySet_Help_HistoryActivity.class);
		assertEquals("历史浏览", history.c_title.getText().toString());
	}

	@Test
	public void myDownloadsPlaysFinishedItemsAndDeletes() throws Exception {
		// The column row supplies type 音乐 for column 6, which comes back as the play intent's
		// `columntype`.
		insert(WeatherContentProvider.COLUMN_CONTENT_URI, "columnid", 6, "cname", "音乐心旅途", "type", "音乐");
		// This row is unfinished (complete 1, 40%) and the next one is finished (complete 2).
		// Since the list is newest first, the finished row is at position 0 and the unfinished one
		// at position 1.
		insert(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "Columnid", 6, "Rename", "旅途之声<音乐>", "Imgurl", "",
				"complete", 1, "process", "40%", "jobid", 7);
		Uri done = insert(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "Columnid", 6, "Rename", "清晨的歌<音乐>",
				"Imgurl", "", "complete", 2, "process", "100%", "jobid", 8);
		Uri liked = insert(WeatherContentProvider.COLLECT_CONTENT_URI, "Columnid", 6, "Rename", "夜色温柔<音乐>",
				"Imgurl", "", "type", 1);
		MyDownloads d = open(MyDownloads.class, "我的New.Radio", "My New.Radio");
		GridView downloads = (GridView) d.findViewById(R.id.list);
		GridView collect = (GridView) d.findViewById(R.id.collect_list);
		// Both download rows are listed, finished or not.
		assertEquals(2, downloads.getAdapter().getCount());
		// a row shows its name, and an unfinished one its progress in a view of its own
		View row = downloads.getAdapter().getView(1, null, downloads);
		assertEquals("旅途之声<音乐>", ((TextView) row.findViewById(R.id.text_tag)).getText().toString());
		assertEquals("40%", ((TextView) row.findViewById(R.id.text_process)).getText().toString());

		// newest first: the finished one plays as a one-row download list, the unfinished one does nothing
		downloads.performItemClick(null, 0, 0);
		Intent play = shadowOf(d).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// A download row plays as datatype 3 with its own `_id` as `resid`, and at position 0
		// because it is handed over as a one-row list.
		assertEquals(3, play.getIntExtra("datatype", -1));
		assertEquals(Long.parseLong(done.getLastPathSegment()), play.getIntExtra("resid", -1));
		assertEquals(0, play.getIntExtra("position", -1));
		assertEquals("音乐", play.getStringExtra("columntype"));
		downloads.performItemClick(null, 1, 0);
		// Null here means the click on the unfinished row started no activity.
		assertNull(shadowOf(d).getNextStartedActivity());

		collect.performItemClick(null, 0, 0);
		play = shadowOf(d).getNextStartedActivity();
		// A collect row plays as datatype 1, again with its own `_id` as `resid`.
		assertEquals(1, play.getIntExtra("datatype", -1));
		assertEquals(Long.parseLong(liked.getLastPathSegment()), play.getIntExtra("resid", -1));

		// Position 1 is the unfinished download; confirming deletes it and leaves one row.
		downloads.getOnItemLongClickListener().onItemLongClick(downloads, null, 1, 0);
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads.getAdapter().getCount());
		collect.getOnItemLongClickListener().onItemLongClick(collect, null, 0, 0);
		confirm();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		// Deleting the only collect row leaves the table empty as well as the list.
		assertEquals(0, count(WeatherContentProvider.COLLECT_CONTENT_URI));
		assertEquals(0, collect.getAdapter().getCount());
	}

	@Test
	public void collectionPlaysLocalCopyAndDeletes() throws Exception {
		// An empty file is created whose path the newer collect row gives as its `Filepath`.
		File local = new File(Host.app().getFilesDir(), "601.mp3");
		local.createNewFile();
		// This row's `Filepath` does not exist, so its `Musavepath` URL is what gets played; the
		// next row's file does exist, so its local path is passed instead.
		insert(WeatherContentProvider.COLLECT_CONTENT_URI, "Columnid", 6, "Rename", "旅途之声<音乐>", "Imgurl", "",
				"Musavepath", "http://res-api.example/audio/602.mp3", "Filepath", "/nowhere/602.mp3", "Duration", 85000, "type", 1);
		insert(WeatherContentProvider.COLLECT_CONTENT_URI, "Columnid", 6, "Rename", "清晨的歌<音乐>", "Imgurl", "",
				"Musavepath", "http://res-api.example/audio/601.mp3", "Filepath", local.getPath(), "Duration", 100000, "type", 1);
		CollectionShowActivity c = Robolectric.buildActivity(CollectionShowActivity.class).setup().get();
		GridView grid = (GridView) c.findViewById(R.id.list);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 0 is the row inserted last, because the list is newest first.
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(c).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("清晨的歌<音乐>", play.getStringExtra("Rename"));
		assertEquals(local.getPath(), play.getStringExtra("Musavepath"));
		grid.performItemClick(null, 1, 0);
		assertEquals("http://res-api.example/audio/602.mp3", shadowOf(c).getNextStartedActivity().getStringExtra("Musavepath"));

		// the long press is consumed: no item click follows it
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0));
		// Confirming deletes the older row at position 1, leaving one row in both the grid and the
		// table.
		confirm();
		assertEquals("删除收藏记录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, count(WeatherContentProvider.COLLECT_CONTENT_URI));
		// a closed screen stops watching the table
		c.finish();
		Host.destroyFinished(c);
		// Once destroyed, the screen leaves no observer at all on the collect table.
		assertTrue(shadowOf(Host.app().getContentResolver()).getContentObservers(WeatherContentProvider.COLLECT_CONTENT_URI).isEmpty());
	}
}

package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.newradioservice.NewRadioProvider;
import com.calvivio.newradio.activity.MyNewRadioActivity;
import com.calvivio.newradio.activity.MyNewRadio_CollectionActivity;
import com.calvivio.newradio.activity.MyNewRadio_DownActivity;
import com.calvivio.newradio.activity.MyNewRadio_DowningActivity;
import com.calvivio.newradio.activity.MyNewRadio_LikeActivity;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.GetResList;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My radio: the counts, and the collection, like, downloaded and downloading screens. */
@RunWith(RobolectricTestRunner.class)
public class MyRadioTest {

	ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		resolver = Host.app().getContentResolver();
		// column 6 (音乐心旅途: 清晨的歌, 旅途之声, 夜色温柔, 海边小调) as the start stores it
		GetResList.loadData(Host.app(), 6);
		resolver.delete(WeatherContentProvider.COLUMN_CONTENT_URI, null, null);
		ContentValues column = new ContentValues();
		column.put("columnid", 6);
		column.put("cname", "音乐心旅途");
		column.put("type", "音乐");
		resolver.insert(WeatherContentProvider.COLUMN_CONTENT_URI, column);
		resolver.delete(WeatherContentProvider.COLLECT_CONTENT_URI, null, null);
		resolver.delete(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, null);
		// files an earlier test in this run left
		for (String name : new String[] { "海边小调.mp3", "夜色温柔.mp3", "海边小调.tmp", "夜色温柔.tmp" }) {
			new File(Contant.Download + name).delete();
		}
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void eachListPlaysItsRowAndDeletes() throws Exception {
		Host.service(NewRadioDownloadService.class);
		tap(0, R.id.mystate);
		tap(1, R.id.mystate);
		tap(2, R.id.mylove);
		tap(3, R.id.mydownload);
		Host.waitFor("download", () -> mp3("海边小调").exists());
		// the download's thread still marks its row done and tells the app
		Host.settle();
		MyNewRadioActivity my = Robolectric.buildActivity(MyNewRadioActivity.class).setup().get();
		assertEquals("2", Host.text(my, R.id.txt_cnumber));
		assertEquals("1", Host.text(my, R.id.txt_lnumber));
		assertEquals("1", Host.text(my, R.id.txt_dnumber));
		assertEquals("0", Host.text(my, R.id.ttxt_downumber));

		my.findViewById(R.id.collect).performClick();
		MyNewRadio_CollectionActivity collection = Host.next(my, MyNewRadio_CollectionActivity.class);
		// newest first: the second row is the first programme saved
		assertEquals("清晨的歌", play(collection, 1));
		my.findViewById(R.id.xihuan).performClick();
		MyNewRadio_LikeActivity like = Host.next(my, MyNewRadio_LikeActivity.class);
		assertEquals("夜色温柔", play(like, 0));
		my.findViewById(R.id.down).performClick();
		assertEquals("海边小调", play(Host.next(my, MyNewRadio_DownActivity.class), 0));
		AutoidPlay player = AutoidPlay.Stub.asInterface(Host.service(EsogAudioPlayService.class).onBind(null));
		assertEquals(mp3("海边小调").getPath(), player.getDatapath());

		confirm(collection, 0);
		assertEquals(1, list(collection).getAdapter().getCount());
		assertEquals("清晨的歌", play(collection, 0));
		confirm(like, 0);
		assertEquals(0, list(like).getAdapter().getCount());
		assertEquals(1, count(WeatherContentProvider.COLLECT_CONTENT_URI, "type=1"));
		// a recycled row shows no picture of its last record
		GridView grid = list(collection);
		View row = grid.getAdapter().getView(0, null, grid);
		ImageView picture = (ImageView) row.findViewById(R.id.liImg);
		Host.waitFor("picture", () -> picture.getDrawable() != null);
		ContentValues none = new ContentValues();
		none.put("Imgurl", "");
		resolver.update(WeatherContentProvider.COLLECT_CONTENT_URI, none, null, null);
		Host.idle();
		grid.getAdapter().getView(0, row, grid);
		assertNull(picture.getDrawable());
		// a row whose column is no longer stored still plays
		resolver.delete(WeatherContentProvider.COLUMN_CONTENT_URI, null, null);
		assertEquals("清晨的歌", play(collection, 0));
		close(collection);
		close(like);
	}

	@Test
	public void downloadingResumesAndDownloadsDelete() throws Exception {
		// queued while the download service is not running (as after an exit): the jobs wait at 0
		tap(3, R.id.mydownload);
		tap(2, R.id.mydownload);
		MyNewRadioActivity my = Robolectric.buildActivity(MyNewRadioActivity.class).setup().get();
		assertEquals("2", Host.text(my, R.id.ttxt_downumber));
		assertEquals("0", Host.text(my, R.id.txt_dnumber));
		my.findViewById(R.id.downing).performClick();
		MyNewRadio_DowningActivity downing = Host.next(my, MyNewRadio_DowningActivity.class);
		final GridView grid = list(downing);
		assertEquals(2, grid.getAdapter().getCount());
		// a row shows its name, and its progress in a view of its own
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("夜色温柔<音乐>", ((TextView) row.findViewById(R.id.text_tag)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_process).getVisibility());

		// the service runs again; 继续 on the older job downloads it, and it leaves the list
		Host.service(NewRadioDownloadService.class);
		longPress(grid, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitFor("resumed download", () -> mp3("海边小调").exists() && grid.getAdapter().getCount() == 1);
		Host.settle();
		// 删除 on the other: both its rows go
		longPress(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, count(NewRadioProvider.DOWNLOAD_CONTENT_URI, "filename='夜色温柔'"));
		assertEquals(0, count(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "Rename='夜色温柔<音乐>'"));

		downing.findViewById(R.id.back).performClick();
		my = Host.next(downing, MyNewRadioActivity.class);
		assertEquals("1", Host.text(my, R.id.txt_dnumber));
		assertEquals("0", Host.text(my, R.id.ttxt_downumber));
		my.findViewById(R.id.down).performClick();
		MyNewRadio_DownActivity down = Host.next(my, MyNewRadio_DownActivity.class);
		assertEquals(1, list(down).getAdapter().getCount());
		confirm(down, 0);
		assertEquals(0, list(down).getAdapter().getCount());
		assertFalse(mp3("海边小调").exists());
		close(down);
	}

	/** Opens the player on programme position of column 6 as a list screen does, and taps one of its buttons. */
	private static void tap(int position, int button) {
		Intent intent = new Intent(Host.app(), PlayActivity.class);
		intent.putExtra("columntype", "音乐");
		intent.putExtra("datatype", 0);
		intent.putExtra("resid", 6);
		intent.putExtra("title_c", "音乐心旅途");
		intent.putExtra("position", position);
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Host.idle();
		player.findViewById(button).performClick();
		Host.idle();
	}

	/** Taps row position of the screen's list: the name the player it opens shows. */
	private static String play(Activity screen, int position) {
		list(screen).performItemClick(null, position, 0);
		PlayActivity player = Host.next(screen, PlayActivity.class);
		Host.idle();
		return Host.text(player, R.id.play_rename);
	}

	/** Long-presses row position and confirms the delete dialog. */
	private static void confirm(Activity screen, int position) {
		longPress(list(screen), position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** A long press that opens a dialog is consumed: no item click follows it. */
	private static void longPress(GridView grid, int position) {
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0));
		Host.idle();
	}

	/** Closes the screen: it stops watching the collect table. */
	private void close(Activity screen) {
		screen.finish();
		Host.destroyFinished(screen);
		for (ContentObserver observer : shadowOf(resolver).getContentObservers(WeatherContentProvider.COLLECT_CONTENT_URI)) {
			assertNotSame(screen.getClass(), observer.getClass().getEnclosingClass());
		}
	}

	private static GridView list(Activity screen) {
		return (GridView) screen.findViewById(R.id.list);
	}


	private static File mp3(String name) {
		return new File(Contant.Download + name + ".mp3");
	}

	private int count(Uri uri, String selection) {
		Cursor c = resolver.query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}

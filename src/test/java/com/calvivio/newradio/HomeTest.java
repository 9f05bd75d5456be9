/*
 * Tests CMainActivity against the content server. setUp builds the screen, starts the services it
 * asked for and waits until the banner holds three items and the news list three rows. It then
 * settles, so no loader thread writes under a test. The tests follow a music row into the player
 * and its column list, watch the banner turn by the clock, open the head row's screens and answer
 * the exit dialog. Native graphics mode makes drawing into a Bitmap give real pixels, which
 * whiteDot reads.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.widget.gallery.MyGallery;
import com.calvivio.newradio.activity.CMainActivity;
import com.calvivio.newradio.activity.ListShowActivity;
import com.calvivio.newradio.activity.MyNewRadioActivity;
import com.calvivio.newradio.activity.SetOutActivity;
import com.calvivio.newradio.activity.SettingActivity;
import com.calvivio.newradio.activity.WeathersPanel1;
import com.calvivio.newradio.adapter.GalleryAdapter;
import com.calvivio.newradio.dao.WeatherContentProvider;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen: column lists, the banner, the head row's buttons and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	private CMainActivity home;
	private MyGallery banner;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		home = Robolectric.buildActivity(CMainActivity.class).setup().get();
		// Starts the services the screen asked for during setup, leaving out the push poll, since
		// Host.setUp resets push to false.
		Host.runServices();
		banner = (MyGallery) home.findViewById(R.id.gallery);
		final ListView news = (ListView) home.findViewById(R.id.list_news);
		Host.waitFor("the home screen's data", () -> banner.getAdapter() != null
				&& ((GalleryAdapter) banner.getAdapter()).getDataCount() == 3 && news.getAdapter().getCount() == 3);
		// an earlier test's rows can hold the count while the home's column loader still writes
		Host.settle();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void columnRowsShowTheirProgrammesAndOpenTheirList() throws Exception {
		ListView music = (ListView) home.findViewById(R.id.list_music);
		// getView with no convert view builds the row directly, without laying out the list.
		View row = music.getAdapter().getView(0, null, music);
		assertEquals("音乐心旅途", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// the row's pictures are column 6's first page of programmes, each opening the player on it
		ViewGroup pictures = (ViewGroup) row.findViewById(R.id.item_gallery);
		assertEquals(3, pictures.getChildCount());
		// The second picture is clicked, so the player gets position 1.
		pictures.getChildAt(1).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("旅途之声<音乐>", play.getStringExtra("Rename"));
		assertEquals(602, play.getIntExtra("res", 0));
		assertEquals(1, play.getIntExtra("position", -1));

		row.findViewById(R.id.textView2).performClick();
		// Host.next fails unless this screen started next, then builds it.
		ListShowActivity list = Host.next(home, ListShowActivity.class);
		assertEquals(6, list.getIntent().getIntExtra("columnid", 0));
		assertEquals("音乐", list.getIntent().getStringExtra("columntype"));

		ListView news = (ListView) home.findViewById(R.id.list_news);
		// The title of the news row at position 1 opens a screen for that row's column.
		news.getAdapter().getView(1, null, news).findViewById(R.id.textView1).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(11, intent.getIntExtra("columnid", 0));
		assertEquals("新闻", intent.getStringExtra("columntype"));
		assertEquals("Home news", intent.getStringExtra("title_e"));
	}

	@Test
	public void bannerTurnsByItselfAndItsDotsAndTitleFollow() throws Exception {
		TextView title = (TextView) home.findViewById(R.id.text_tag);
		View dots = home.findViewById(R.id.tippointview);
		assertEquals("今日头条", title.getText().toString());
		assertEquals(0, whiteDot(dots));
		// Five seconds on the paused main clock let the banner's own timer move to the next item.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, banner.getSelectedItemPosition());
		assertEquals("周末特别节目", title.getText().toString());
		assertEquals(1, whiteDot(dots));

		// a tap plays the programme shown
		banner.performItemClick(banner.getSelectedView(), 1, 0);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(4202, play.getIntExtra("res", 0));
		assertEquals(42, play.getIntExtra("resid", 0));
	}

	@Test
	public void headButtonsOpenTheirScreens() throws Exception {
		// Each assertOpened takes the next started screen, so the clicks and checks must alternate
		// in this order.
		home.findViewById(R.id.weather).performClick();
		assertOpened(WeathersPanel1.class);
		home.findViewById(R.id.setting).performClick();
		assertOpened(SettingActivity.class);
		home.findViewById(R.id.sleep).performClick();
		assertOpened(SetOutActivity.class);

		// my radio first marks an unfinished download whose file is there as done
		ContentValues row = new ContentValues();
		row.put("Rename", "清晨的歌<音乐>");
		row.put("process", "40%");
		home.getContentResolver().insert(WeatherContentProvider.DOWNLOAD_CONTENT_URI, row);
		// The file is named by the title without its <音乐> tag, under the app's download path.
		new File(Contant.Download + "清晨的歌.mp3").createNewFile();
		home.findViewById(R.id.down).performClick();
		assertOpened(MyNewRadioActivity.class);
		Cursor c = home.getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
				null, "Rename=?", new String[] { "清晨的歌<音乐>" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("100%", c.getString(c.getColumnIndex("process")));
		c.close();
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		// Returning true means the key was consumed and a dialog shows instead of the screen
		// finishing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出\"" + home.getString(R.string.app_name) + "\"?",
				shadowOf(dialog).getMessage().toString());
		// nothing plays, so there is no 隐藏 (hide) button
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal run before the checks.
		Host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The positive button finishes the screen.
		assertTrue(home.isFinishing());
	}

	private void assertOpened(Class<?> screen) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		// When no screen was started, null is compared, so the failure names the expected class
		// against null.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** Which dot the dot row draws white, found in a picture of it; -1 when none. */
	private static int whiteDot(View dots) {
		Bitmap picture = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(picture));
		int y = dots.getHeight() / 2;
		int n = 0;
		int white = -1;
		boolean inDot = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			int pixel = picture.getPixel(x, y);
			// Alpha above half counts as a dot, so faint pixels do not start a run.
			boolean dot = Color.alpha(pixel) > 128;
			if (dot && !inDot) {
				n++;
			}
			// Only exact white counts, so the pixels of a dot in any other colour never do.
			if (dot && pixel == Color.WHITE) {
				white = n - 1;
			}
			inDot = dot;
		}
		return white;
	}
}

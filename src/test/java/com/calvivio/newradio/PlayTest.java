/*
 * Robolectric tests that drive the player screen against the audio service, which runs in the same
 * process. Each test opens column 11's list and taps a row. It then waits until the service
 * reports playing, and checks the screen's views and the service's state through the AutoidPlay
 * binder. The main looper's clock is advanced by hand, so the per-second elapsed-time updates and
 * the playback position move without real waiting. Host.setUp must run before the binder is taken.
 * openFromList stores the list screen so a later step can click its bottom bar.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.time.Duration;

import com.calvivio.newradio.activity.ListShowActivity;
import com.calvivio.newradio.activity.MyNewRadio_CollectionActivity;
import com.calvivio.newradio.activity.MyNewRadio_DowningActivity;
import com.calvivio.newradio.activity.MyNewRadio_LikeActivity;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Binder view of the service that Host creates, rebuilt in every setUp; the tests read the
	 * playing state, index, position and data type through it.
	 */
	AutoidPlay player;
	/**
	 * The last list screen opened by openFromList; it is kept so a test can click its bottom bar
	 * while the player screen is on top.
	 */
	ListShowActivity list;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// onBind(null) returns the service's binder directly, without bindService, and asInterface
		// wraps it so each call goes straight to the service object.
		player = AutoidPlay.Stub.asInterface(Host.service(EsogAudioPlayService.class).onBind(null));
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** Tapping the second programme of a news column plays the column from there; the controls drive it. */
	@Test
	public void playsColumnFromTappedItem() throws Exception {
		// Position 1 is the second row, so the play index starts at 1; next and previous later
		// move it to 2 and back to 1.
		PlayActivity play = openFromList(1);
		assertEquals("国内新闻", Host.text(play, R.id.play_title));
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_middle_news).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.play_middle_music).getVisibility());
		// Data type 0 with resource id 11 marks playback of the column; playback from the saved
		// lists reports data type 1 instead.
		assertEquals(0, player.getDataType());
		assertEquals(11, player.getResID());

		// the elapsed time moves every second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two readings one simulated second apart must differ, which shows the elapsed-time update
		// keeps rescheduling itself instead of firing once.
		String shown = Host.text(play, R.id.play_overedtime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(shown, Host.text(play, R.id.play_overedtime));
		assertEquals("01:00", Host.text(play, R.id.play_duration));

		// the order switch shows and writes what the service reads: unset plays at random
		assertEquals("随机", Host.text(play, R.id.play_menu));
		play.findViewById(R.id.play_menu).performClick();
		assertEquals("顺序", Host.text(play, R.id.play_menu));
		// The default of -1 makes the check fail if the click wrote nothing; clicking from the
		// unset state must store 0.
		assertEquals(0, play.getSharedPreferences("playtypes", 0).getInt("playtypes", -1));

		// Next and previous take effect asynchronously, so the shown name is polled rather than
		// read right after the click.
		play.findViewById(R.id.play_state_next).performClick();
		waitForName(play, "晚间新闻");
		play.findViewById(R.id.play_state_before).performClick();
		waitForName(play, "午间新闻");
		assertEquals(1, player.getPlayIndex());

		// Two simulated seconds of playback put the position at 2000 ms or more, the lower bound
		// checked once stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		play.findViewById(R.id.play_state_stop).performClick();
		assertFalse(player.toIsPlaying());
		assertEquals("播放", Host.text(play, R.id.play_state_stop));
		int at = player.getCurrentDurationPos();
		assertTrue(at >= 2000);
		// The position is unchanged after two more seconds, so this button pauses and keeps the
		// position rather than resetting it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(at, player.getCurrentDurationPos());

		// the bottom bar reopens the programme playing: it is not started again
		list.findViewById(R.id.txt_bottom_name).performClick();
		PlayActivity again = Host.next(list, PlayActivity.class);
		Host.idle();
		assertEquals("午间新闻", Host.text(again, R.id.play_newsname));
		// Same position and still not playing: reopening from the bottom bar shows the current
		// programme without restarting or resuming it.
		assertEquals(at, player.getCurrentDurationPos());
		assertFalse(player.toIsPlaying());
	}

	/** After the sleep timer's stop the player's button and the programme's row each play it again from the start. */
	@Test
	public void stoppedProgrammePlaysAgain() throws Exception {
		PlayActivity play = openFromList(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// This is the broadcast the sleep timer sends; after it, the stop button restarts playback
		// from near zero, as the under-1000 ms check shows.
		Host.app().sendBroadcast(new android.content.Intent("com.calvivio.newradio.action.stop"));
		Host.idle();
		assertFalse(player.toIsPlaying());
		play.findViewById(R.id.play_state_stop).performClick();
		Host.waitFor("playing again", () -> player.toIsPlaying());
		assertTrue(player.getCurrentDurationPos() < 1000);

		Host.app().sendBroadcast(new android.content.Intent("com.calvivio.newradio.action.stop"));
		Host.idle();
		// After a second stop broadcast, tapping the same row must start playback again, which the
		// moving elapsed time then confirms.
		PlayActivity again = openFromList(1);
		assertEquals("午间新闻", Host.text(again, R.id.play_newsname));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String shown = Host.text(again, R.id.play_overedtime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(shown, Host.text(again, R.id.play_overedtime));
	}

	/** Collect, like and download save the programme playing: my radio's screens list it and play it from there. */
	@Test
	public void collectLikeAndDownload() throws Exception {
		// the column table, as the start fills it
		new NewRadioAppRunOnceInit(Host.app(), new Handler()).column();
		// Position 2 is the third row, 晚间新闻, the programme each saved list is expected to show.
		PlayActivity play = openFromList(2);
		play.findViewById(R.id.mystate).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.mylove).performClick();
		assertEquals("已加入喜欢", ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.mydownload).performClick();

		// dowtype 1 selects the news downloads; rows are named as the programme followed by its
		// type in angle brackets.
		android.content.Intent news = new android.content.Intent().putExtra("dowtype", 1);
		MyNewRadio_DowningActivity downing = Robolectric.buildActivity(MyNewRadio_DowningActivity.class, news).setup().get();
		assertEquals("晚间新闻<新闻>", name(downing, 0));

		Class<?>[] screens = { MyNewRadio_CollectionActivity.class, MyNewRadio_LikeActivity.class };
		for (Class<?> screen : screens) {
			// Pausing first means the wait below can only pass once the tap in the saved list
			// starts playback again.
			player.toPause();
			android.app.Activity saved = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class),
					new android.content.Intent().putExtra("type", 1)).setup().get();
			assertEquals("晚间新闻<新闻>", name(saved, 0));
			AdapterView<?> grid = (AdapterView<?>) saved.findViewById(R.id.list);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			PlayActivity from = Host.next(saved, PlayActivity.class);
			Host.waitFor("playing from " + screen.getSimpleName(), () -> player.toIsPlaying());
			assertEquals(1, player.getDataType());
			assertEquals("晚间新闻", Host.text(from, R.id.play_newsname));
		}
	}

	/** The column's list, its item at position tapped, and the player it opens once it plays. */
	private PlayActivity openFromList(int position) throws Exception {
		// Builds the list screen for column 11, titled 国内新闻, of type 新闻.
		list = ListShowTest.open(Host.app(), 11, "国内新闻", "新闻");
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.list);
		// The row's view and its adapter id are passed, as a real tap would pass them to the click
		// listener.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
		PlayActivity play = Host.next(list, PlayActivity.class);
		Host.waitFor("playing", () -> player.toIsPlaying());
		// Checks that the service starts from the tapped row, not from the column's first
		// programme.
		assertEquals(position, player.getPlayIndex());
		return play;
	}

	private static String name(android.app.Activity screen, int position) {
		// The list's adapter is backed by a cursor, so the item is that cursor moved to the row;
		// Rename holds the shown name.
		Cursor row = (Cursor) ((AdapterView<?>) screen.findViewById(R.id.list)).getItemAtPosition(position);
		return row.getString(row.getColumnIndex("Rename"));
	}

	private static void waitForName(PlayActivity play, String name) throws Exception {
		Host.waitFor(name, () -> name.equals(Host.text(play, R.id.play_newsname)));
	}

}

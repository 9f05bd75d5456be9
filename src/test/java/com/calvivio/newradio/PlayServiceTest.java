package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import com.calvivio.newradio.activity.SetOutActivity;
import com.calvivio.newradio.activity.SetTimeActivity;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

	static final String AUDIO = "http://res-api.example/audio/";

	EsogAudioPlayService service;
	AutoidPlay player;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		service = Host.service(EsogAudioPlayService.class);
		player = AutoidPlay.Stub.asInterface(service.onBind(null));
		// the first page of a news column (早间新闻, 午间新闻, 晚间新闻), as the start stores it
		NewRadioAppRunOnceInit.loadData(Host.app(), 11);
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** The notification's buttons: 1 next, 2 pause and play, 3 exit (notification gone, screens closed, service stopped). */
	@Test
	public void notificationButtons() throws Exception {
		PlayActivity play = openPlayer();
		assertNotNull(notification());
		button(EsogAudioPlayService.BUTTON_NEXT_ID);
		Host.waitFor("next", () -> player.toIsPlaying() && player.getPlayIndex() == 1);
		button(EsogAudioPlayService.BUTTON_PLAY_ID);
		assertFalse(player.toIsPlaying());
		button(EsogAudioPlayService.BUTTON_PLAY_ID);
		assertTrue(player.toIsPlaying());
		button(EsogAudioPlayService.BUTTON_EXIT_ID);
		assertNull(notification());
		assertTrue(play.isFinishing());
		boolean stopped = false;
		for (Intent s; (s = shadowOf(Host.app()).getNextStoppedService()) != null;) {
			stopped |= s.getComponent().getClassName().equals(EsogAudioPlayService.class.getName());
		}
		assertTrue(stopped);
	}

	/** The sleep timer sets the stop alarm; when it fires playback stops. "取消定时退出" takes it back. */
	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		openPlayer();
		sleepTimer(SetOutActivity.class, 0);
		assertEquals(SystemClock.elapsedRealtime() + 15 * 60 * 1000,
				shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
		sleepTimer(SetOutActivity.class, 6);
		assertEquals(0, Host.fireAlarms());
		assertTrue(player.toIsPlaying());
		// the older timed-exit screen's last entry takes it back too
		sleepTimer(SetTimeActivity.class, 0);
		sleepTimer(SetTimeActivity.class, 6);
		assertEquals(0, Host.fireAlarms());

		sleepTimer(SetOutActivity.class, 0);
		assertEquals(1, Host.fireAlarms());
		assertFalse(player.toIsPlaying());
		assertNull(notification());
	}

	/** "播放完当前节目后退出" sets the stop alarm for what is left of the programme playing. */
	@Test
	public void sleepTimerAtProgrammeEnd() throws Exception {
		openPlayer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		for (Class<? extends Activity> screen : Arrays.asList(SetTimeActivity.class, SetOutActivity.class)) {
			sleepTimer(screen, 5);
			assertEquals(screen.getSimpleName(), SystemClock.elapsedRealtime() + 60000 - player.getCurrentDurationPos(),
					shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
		}
		assertEquals(1, Host.fireAlarms());
		assertFalse(player.toIsPlaying());
	}

	/** Once stopped, the notification's next and play buttons play again. */
	@Test
	public void stoppedPlayerTakesTheButtons() throws Exception {
		openPlayer();
		Host.app().sendBroadcast(new Intent("com.calvivio.newradio.action.stop"));
		Host.idle();
		button(EsogAudioPlayService.BUTTON_NEXT_ID);
		Host.waitFor("next", () -> player.toIsPlaying() && player.getPlayIndex() == 1);
		Host.app().sendBroadcast(new Intent("com.calvivio.newradio.action.stop"));
		Host.idle();
		button(EsogAudioPlayService.BUTTON_PLAY_ID);
		Host.waitFor("play again", () -> player.toIsPlaying());
	}

	/** A saved programme with no play image plays, its notification up and its picture shown instead. */
	@Test
	public void programmeWithoutPlayImage() throws Exception {
		ContentValues row = new ContentValues();
		row.put("Columnid", 11);
		row.put("Rename", "早间新闻<新闻>");
		row.put("author", "李明");
		row.put("Musavepath", AUDIO + "1101.mp3");
		row.put("Imgurl", "http://res-api.example/img/p1101.png");
		row.putNull("playimage");
		row.put("type", 1);
		Uri saved = Host.app().getContentResolver().insert(WeatherContentProvider.COLLECT_CONTENT_URI, row);
		player.addPlayList(1, Integer.parseInt(saved.getLastPathSegment()), 0, "新闻", "我的收藏", 0);
		Host.waitFor("playing", () -> player.toIsPlaying());
		assertNotNull(notification());
		assertEquals("http://res-api.example/img/p1101.png", player.getPlayImageUrl());
	}

	/** A call pauses playback and its end resumes it, rung then answered or outgoing; a call while paused, or stopped during the call, resumes nothing. */
	@Test
	public void callsPauseAndResume() throws Exception {
		openPlayer();
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(player.toIsPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.toIsPlaying());

		player.toPause();
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
		assertFalse(player.toIsPlaying());

		player.toPlay();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(player.toIsPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.toIsPlaying());

		call(TelephonyManager.CALL_STATE_RINGING);
		Host.app().sendBroadcast(new Intent("com.calvivio.newradio.action.stop"));
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(player.toIsPlaying());
	}

	/** datatype 0: the column; 1 and 2: a collect row; 3: a download row; 5: a pandect row by Resid. */
	@Test
	public void eachDatatypeReadsItsTable() throws Exception {
		int collect = insert(WeatherContentProvider.COLLECT_CONTENT_URI, "收藏的节目<新闻>", "1101.mp3");
		int download = insert(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "下载的节目<新闻>", "1101.mp3");
		assertEquals("午间新闻<新闻>", playing(0, 11, 1));
		assertEquals("收藏的节目<新闻>", playing(1, collect, 0));
		assertEquals("收藏的节目<新闻>", playing(2, collect, 0));
		assertEquals("下载的节目<新闻>", playing(3, download, 0));
		assertEquals("晚间新闻<新闻>", playing(5, 1103, 0));
	}

	/** In order: a position past the column's end starts it at its first; previous at the first and next at the last stay. */
	@Test
	public void indexBounds() throws Exception {
		order(0);
		assertEquals("早间新闻<新闻>", playing(0, 11, 7));
		player.playPrev();
		assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, player.getPlayIndex());
		assertEquals("晚间新闻<新闻>", playing(0, 11, 2));
		player.playNext();
		assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, player.getPlayIndex());
		assertTrue(player.toIsPlaying());
	}

	/**
	 * When a programme ends: in order the next plays and after the last playback stops; with no order chosen
	 * the same plays again. A programme that fails moves on, from the column's last to its first, but the only
	 * programme of a one-row list is not tried again.
	 */
	@Test
	public void endAndFailure() throws Exception {
		order(0);
		playing(0, 11, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(2, player.getPlayIndex());
		assertTrue(player.toIsPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(player.toIsPlaying());

		Host.app().getSharedPreferences("playtypes", 0).edit().clear().commit();
		playing(0, 11, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(1, player.getPlayIndex());
		assertTrue(player.toIsPlaying());

		failing(AUDIO + "1103.mp3");
		playing(0, 11, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
		assertEquals(0, player.getPlayIndex());
		assertTrue(player.toIsPlaying());

		int id = insert(WeatherContentProvider.COLLECT_CONTENT_URI, "失败的节目<新闻>", "1103.mp3");
		ShadowToast.reset();
		playing(1, id, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(player.toIsPlaying());
	}

	/** A programme already in the download folder plays from there, also with no network; otherwise it needs one. */
	@Test
	public void localFileFirst() throws Exception {
		service.getpath();
		File local = new File(Contant.Download + "午间新闻.mp3");
		assertTrue(local.createNewFile());
		try {
			shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
			assertEquals("午间新闻<新闻>", playing(0, 11, 1));
			assertEquals(local.getPath(), player.getDatapath());

			player.toPause();
			player.addPlayList(0, 11, 2, "新闻", "国内新闻", 0);
			Host.idle();
			assertEquals("没有可用网络无法播放!", ShadowToast.getTextOfLatestToast());
			assertFalse(player.toIsPlaying());
		} finally {
			local.delete();
		}
	}

	/** The player opened as a home row opens it, on the column's first programme, once it plays. */
	private PlayActivity openPlayer() throws Exception {
		order(0);
		Intent intent = new Intent(Host.app(), PlayActivity.class);
		intent.putExtra("Rename", "早间新闻<新闻>");
		intent.putExtra("columntype", "新闻");
		intent.putExtra("datatype", 0);
		intent.putExtra("resid", 11);
		intent.putExtra("res", 1101);
		intent.putExtra("title_c", "国内新闻");
		intent.putExtra("title_e", "Home news");
		intent.putExtra("position", 0);
		intent.putExtra("Imgurl", "");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Host.waitFor("playing", () -> player.toIsPlaying());
		return play;
	}

	/** Loads the playlist as the player hands it over and returns the title that plays. */
	private String playing(int datatype, int resid, int position) throws Exception {
		player.addPlayList(datatype, resid, position, "新闻", "国内新闻", 0);
		Host.waitFor("playing", () -> player.toIsPlaying());
		return player.getPlayTitle();
	}

	private static void order(int playtypes) {
		Host.app().getSharedPreferences("playtypes", 0).edit().putInt("playtypes", playtypes).commit();
	}

	/** A row of the given table; the app keeps one database across tests, so its _id is whatever comes next. */
	private static int insert(android.net.Uri table, String rename, String audio) {
		ContentValues row = new ContentValues();
		row.put("Columnid", 11);
		row.put("Rename", rename);
		row.put("author", "李明");
		row.put("Musavepath", AUDIO + audio);
		row.put("Imgurl", "");
		if (table.equals(WeatherContentProvider.COLLECT_CONTENT_URI)) {
			row.put("type", 1);
		}
		return (int) android.content.ContentUris.parseId(Host.app().getContentResolver().insert(table, row));
	}

	/** The media at url fails a second after it starts. */
	private static void failing(String url) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			if (source.equals(DataSource.toDataSource(url))) {
				info.scheduleErrorAtOffset(1000, 1, 0);
			}
			return info;
		});
	}

	/**
	 * A tap on the notification's button: the broadcast its PendingIntent holds. A device keeps a copy of the
	 * intent in each PendingIntent; Robolectric keeps the one object the service reuses for all three, so the
	 * broadcast is sent as the copy reads.
	 */
	private static void button(int id) throws Exception {
		Intent tap = new Intent(EsogAudioPlayService.ACTION_BUTTON);
		assertNotNull("button " + id, PendingIntent.getBroadcast(Host.app(), id, tap, PendingIntent.FLAG_NO_CREATE));
		Host.app().sendBroadcast(tap.putExtra(EsogAudioPlayService.INTENT_BUTTONID_TAG, id));
		Host.idle();
	}

	/** The phone's call state moves through states, each told as the system's broadcast. */
	private void call(int... states) {
		for (int state : states) {
			shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
			Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			Host.idle();
		}
	}

	private static android.app.Notification notification() {
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(EsogAudioPlayService.SERVICEID);
	}

	/** A sleep timer screen, its entry at position picked. */
	private static void sleepTimer(Class<? extends Activity> screen, int position) {
		Activity set = Robolectric.buildActivity(screen).setup().get();
		Host.idle();
		AdapterView<?> entries = (AdapterView<?>) set.findViewById(R.id.list);
		entries.performItemClick(entries.getChildAt(position), position, position);
		assertTrue(set.isFinishing());
	}
}

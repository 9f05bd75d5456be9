/*
 * Tests the alarm screen against the app's services. setnaoActivity asks for a time first, then a
 * song, then sets an AlarmManager alarm for the picked minute: today, or tomorrow once that minute
 * has passed. The first test fires the alarm through Host and waits on the player service's binder
 * for the chosen song. It then checks that destroying the service leaves no player, notification
 * or receiver behind.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;

import com.calvivio.newradio.activity.setnaoActivity;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	AutoidPlay player;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The service's binder is wrapped by its AIDL stub, so the test asks about playback as a
		// bound client would.
		player = AutoidPlay.Stub.asInterface(Host.service(EsogAudioPlayService.class).onBind(null));
		// the music column the alarm lists, as the start fills it
		new NewRadioAppRunOnceInit(Host.app(), new Handler()).column();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** Time and song chosen, the alarm is set for that time; when it fires the song plays. */
	@Test
	public void alarmPlaysChosenSong() throws Exception {
		setnaoActivity nao = Robolectric.buildActivity(setnaoActivity.class).setup().get();
		TextView done = (TextView) nao.findViewById(R.id.text_wc);
		// With nothing chosen, the time is checked before the song.
		done.performClick();
		assertEquals("请选择播放时间", ShadowToast.getTextOfLatestToast());

		Calendar at = Calendar.getInstance();
		// The expected instant keeps its own date, so a time that wraps past midnight is already
		// tomorrow in it.
		at.add(Calendar.HOUR_OF_DAY, 2);
		pickTime(nao, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		done.performClick();
		assertEquals("请选择歌曲", ShadowToast.getTextOfLatestToast());

		AdapterView<?> songs = (AdapterView<?>) nao.findViewById(R.id.list);
		songs.performItemClick(songs.getChildAt(1), 1, songs.getItemIdAtPosition(1));
		done.performClick();
		assertEquals("将在" + Host.text(nao, R.id.text_time) + "播放旅途之声", ShadowToast.getTextOfLatestToast());
		assertTrue(nao.isFinishing());
		// The picker chooses whole minutes, so the expected trigger drops the seconds and
		// milliseconds.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);

		assertEquals(1, Host.fireAlarms());
		// Firing sends the alarm's PendingIntent; the services it asks for only start here.
		Host.runServices();
		Host.waitFor("the alarm's song", () -> player.toIsPlaying());
		assertEquals(5, player.getDataType());
		assertEquals("旅途之声<音乐>", player.getPlayTitle());

		// an error on the song, the list's last, plays nothing further
		EsogAudioPlayService service = Host.service(EsogAudioPlayService.class);
		// mPlayer is private, so it is read by reflection to reach its shadow.
		Field field = EsogAudioPlayService.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		shadowOf((MediaPlayer) field.get(service)).invokeErrorListener(1, 0);
		Host.idle();
		assertFalse(player.toIsPlaying());
		// the service's end lets the alarm's play go: player, notification and receivers
		Host.services.get(EsogAudioPlayService.class.getName()).destroy();
		assertNull(field.get(service));
		assertNull(shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(EsogAudioPlayService.SERVICEID));
		for (ShadowApplication.Wrapper receiver : shadowOf(Host.app()).getRegisteredReceivers()) {
			assertNotSame(service, receiver.getContext());
		}
	}

	/** A time already past today rings tomorrow. */
	@Test
	public void pastTimeRingsTomorrow() throws Exception {
		setnaoActivity nao = Robolectric.buildActivity(setnaoActivity.class).setup().get();
		Calendar at = Calendar.getInstance();
		// The time goes two hours back. The day added below makes the expected time tomorrow's, or
		// today's when this step crossed back over midnight.
		at.add(Calendar.HOUR_OF_DAY, -2);
		pickTime(nao, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		AdapterView<?> songs = (AdapterView<?>) nao.findViewById(R.id.list);
		songs.performItemClick(songs.getChildAt(0), 0, songs.getItemIdAtPosition(0));
		nao.findViewById(R.id.text_wc).performClick();
		at.add(Calendar.DAY_OF_YEAR, 1);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	/** The time dialog the time field opens, set and confirmed. */
	private static void pickTime(setnaoActivity nao, int hour, int minute) {
		nao.findViewById(R.id.text_time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the dialog's wheels, and the positive button hands them to the screen's
		// listener.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field shows the hour unpadded and the minute padded, for example 9:05.
		assertEquals(hour + ":" + (minute < 10 ? "0" + minute : "" + minute), Host.text(nao, R.id.text_time));
	}

	private static org.robolectric.shadows.ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

}

package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.TextView;

import com.calbedor.component.dao.ComponentDataBase;
import com.calbedor.component.push.PushSettings;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.push.NewRadioPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push poll: a message from the server ends as a stored row and a notification that opens the player on it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void pushMessageIsStoredAndItsNotificationPlaysIt() throws Exception {
		// a device of its own, so the server's messages are all still to come
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "push-test");
		Host.push = true;
		// a poll every 100 ms in place of the app's minute (the service's class sets it when it loads)
		Class.forName(NewRadioPushService.class.getName());
		PushSettings.times = 100;
		Host.app().startService(new Intent(Host.app(), NewRadioPushService.class));
		Host.runServices();
		final ComponentDataBase db = new ComponentDataBase(Host.app());
		// the second message: 新闻快报, programme 1103, the third of column 11
		Host.waitFor("second message stored", () -> notification("新闻快报") != null);
		Host.services.get(NewRadioPushService.class.getName()).destroy();

		Cursor row = db.query(ComponentDataBase.PushTableName, null, "title=?", new String[] { "新闻快报" }, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("晚间新闻已更新", row.getString(row.getColumnIndex("content")));
		assertEquals(0, row.getInt(row.getColumnIndex("read")));
		assertEquals(11, new JSONObject(row.getString(row.getColumnIndex("extra")))
				.getJSONObject("extra").getInt("columnid"));
		row.close();
		db.close();

		Intent intent = shadowOf(notification("新闻快报").contentIntent).getSavedIntent();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("datatype", -1));
		assertEquals(11, intent.getIntExtra("resid", -1));
		assertEquals(2, intent.getIntExtra("position", -1));
		// the history row the push writes for 历史浏览
		Cursor history = Host.app().getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null,
				"type=2 and Rename=?", new String[] { "晚间新闻" }, null);
		assertEquals(1, history.getCount());
		history.close();

		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Host.idle();
		assertEquals("晚间新闻", ((TextView) player.findViewById(R.id.play_rename)).getText().toString());
		assertEquals("国内新闻", ((TextView) player.findViewById(R.id.play_title)).getText().toString());
	}

	private static Notification notification(String ticker) {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (ticker.equals(String.valueOf(n.tickerText))) {
				return n;
			}
		}
		return null;
	}
}

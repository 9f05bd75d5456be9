package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import com.calvivio.newradio.activity.CMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void laterStartReachesHome() throws Exception {
		Host.app().getSharedPreferences("first", 0).edit().putBoolean("first", true).commit();
		final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		Host.runServices();
		Host.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Splash picture = Host.next(splash, Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		CMainActivity home = Host.next(picture, CMainActivity.class);
		Host.runServices();
		final ListView news = (ListView) home.findViewById(R.id.list_news);
		Host.waitFor("news list", () -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
		System.out.println("news rows " + news.getAdapter().getCount());
	}
}

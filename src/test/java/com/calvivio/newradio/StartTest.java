/*
 * Checks the launch path through ECFSplash. The first run shows a four-page guide with page dots
 * and leads to CMainActivity. A later run, marked by the "first" preference, skips the guide,
 * marks six footprints while it loads and opens Splash with the server's start picture before
 * reaching home. When the data has no start picture, the later run goes straight home; that test
 * serves an edited data file from its own ContentServer by pointing the JVM's http.proxyPort at
 * it.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import com.calvivio.newradio.activity.CMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void firstRunShowsTheGuideOnce() throws Exception {
		ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		Host.runServices();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.vp);
		assertEquals(4, guide.getAdapter().getCount());
		// The guide's pages are indices 0 to 3; showing index 1 must leave dot 0 normal and focus
		// dot 1.
		guide.setCurrentItem(1);
		Host.idle();
		// the dot of the page shown is the focused one
		LinearLayout dots = (LinearLayout) splash.findViewById(R.id.viewpager_ll);
		assertEquals(R.drawable.point_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point_focus, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// The start button sits on index 3; tapping it finishes the splash and opens
		// CMainActivity.
		guide.setCurrentItem(3);
		Host.idle();
		splash.findViewById(R.id.guide_start_app).performClick();
		assertTrue(splash.isFinishing());
		Host.next(splash, CMainActivity.class);

		// a later start shows no guide and goes on by itself
		ECFSplash later = Robolectric.buildActivity(ECFSplash.class).setup().get();
		// This test writes no "first" preference itself, so the first run's tap is what leaves
		// this start without the guide pager.
		assertNull(later.findViewById(R.id.vp));
		Host.runServices();
		Host.waitFor("the next screen", () -> shadowOf(later).peekNextStartedActivity() != null);
		// Without the guide, the splash moves on to Splash, the start-picture screen, and not
		// straight to home.
		Host.next(later, Splash.class);
	}

	@Test
	public void laterStartReachesHome() throws Exception {
		// true under "first" in the "first" preferences makes this a later start; commit() writes
		// synchronously, before the activity is built.
		Host.app().getSharedPreferences("first", 0).edit().putBoolean("first", true).commit();
		final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		Host.runServices();
		Host.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Splash picture = Host.next(splash, Splash.class);
		// the start picture the server gave
		assertTrue(((ImageView) picture.findViewById(R.id.log)).getDrawable() instanceof BitmapDrawable);
		// Moving the main looper's clock on three seconds lets the start picture's timed move to
		// CMainActivity run without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		CMainActivity home = Host.next(picture, CMainActivity.class);
		Host.runServices();
		final ListView news = (ListView) home.findViewById(R.id.list_news);
		Host.waitFor("news list", () -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
		System.out.println("news rows " + news.getAdapter().getCount());
	}

	/**
	 * A later start marks the six footprints one after another, then clears them, while it loads; the start
	 * picture opens as before, and the destroyed splash's thread ends (tearDown waits for it).
	 */
	@Test
	public void laterStartMovesTheFootprints() throws Exception {
		Host.app().getSharedPreferences("first", 0).edit().putBoolean("first", true).commit();
		final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		// Each count from 1 to 6 has to be seen in turn, so the marks must appear one more at a
		// time, and all of them must clear before the next screen starts.
		for (int marked = 1; marked <= 6; marked++) {
			final int n = marked;
			Host.waitFor(n + " footprints", () -> footprints(splash) == n);
		}
		Host.waitFor("footprints cleared", () -> footprints(splash) == 0);
		Host.waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Host.next(splash, Splash.class);
	}

	/**
	 * Counts the six footprint views whose background was created from load_footprint; a null
	 * background or any other drawable counts as unmarked, so the result runs from 0 to 6.
	 */
	private static int footprints(ECFSplash splash) {
		int[] ids = { R.id.load_paint01, R.id.load_paint02, R.id.load_paint03, R.id.load_paint04, R.id.load_paint05, R.id.load_paint06 };
		int marked = 0;
		for (int id : ids) {
			android.graphics.drawable.Drawable print = splash.findViewById(id).getBackground();
			if (print != null && shadowOf(print).getCreatedFromResId() == R.drawable.load_footprint) {
				marked++;
			}
		}
		return marked;
	}

	@Test
	public void withoutStartPictureLaterStartGoesStraightHome() throws Exception {
		// the same data with no start picture, served by a second server
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
				Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		// An empty splash field makes rqd.aspx answer with an empty body and keeps the server from
		// registering any picture file for it.
		data.addProperty("splash", "");
		Path file = Files.createTempFile("content", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the second server take any free port; setting http.proxyPort to that port
		// sends the app's requests to it instead of to Host's server.
		ContentServer server = ContentServer.start(0, file);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Host.app().getSharedPreferences("first", 0).edit().putBoolean("first", true).commit();
			final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
			Host.runServices();
			Host.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(CMainActivity.class.getName(),
					shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			Host.destroyFinished(splash);
		} finally {
			// The second server is stopped and the temporary data file removed even when an
			// assertion fails.
			server.stop();
			Files.delete(file);
		}
	}
}

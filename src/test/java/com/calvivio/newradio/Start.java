/*
 * Besides walking through the start, this proves that the home screen mirrors
 * stubs/server/content.json. names() reads each list's rows as the user sees them, and columns()
 * reads the same lists from the data file. The banner titles are matched, in order, against the
 * data file's programmes of one column.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.widget.gallery.MyGallery;
import com.calvivio.newradio.activity.CMainActivity;
import com.calvivio.newradio.adapter.GalleryAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B -q test -Dtest=Start`. Starts the replacement server (stubs/server), launches the
 * launcher ECFSplash under Robolectric with the host's part done by Host, takes the first-run guide to
 * its last page and taps 开始使用 as a user would, follows the app to its home screen, prints what it
 * shows and saves a picture of it to target/start/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		System.out.println("server: 127.0.0.1:" + Host.server.port() + " (the JVM's http proxy)");
		final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		// Services started by the splash are run here, before the guide is used; the same is done
		// again once home has opened.
		Host.runServices();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.vp);
		// The last guide page is count − 1; with the guide's four pages that is index 3, the page
		// that holds the start button.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		Host.idle();
		splash.findViewById(R.id.guide_start_app).performClick();
		final CMainActivity home = Host.next(splash, CMainActivity.class);
		Host.runServices();
		final MyGallery banner = (MyGallery) home.findViewById(R.id.gallery);
		final ListView music = (ListView) home.findViewById(R.id.list_music);
		final ListView news = (ListView) home.findViewById(R.id.list_news);
		// The banner's adapter is set only once data has arrived, so it is checked for null before
		// getDataCount; the wait ends only when the banner and both lists each hold at least one
		// entry.
		Host.waitFor("the home screen's data", () -> banner.getAdapter() != null
				&& ((GalleryAdapter) banner.getAdapter()).getDataCount() > 0
				&& music.getAdapter().getCount() > 0 && news.getAdapter().getCount() > 0);
		Host.settle();

		GalleryAdapter gallery = (GalleryAdapter) banner.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < gallery.getDataCount(); i++) {
			titles.add(gallery.getTitle(i));
		}
		List<String> musicNames = names(music);
		List<String> newsNames = names(news);
		System.out.println("banner: " + titles + ", showing "
				+ ((TextView) home.findViewById(R.id.text_tag)).getText());
		System.out.println("音乐: " + musicNames);
		System.out.println("新闻: " + newsNames);

		View screen = home.getWindow().getDecorView();
		// Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0, so the
		// decor view must already have been laid out at this point.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start/home.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());

		// what the server's data file holds: column 42's programmes in the banner, the sub-columns by type
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
				Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		List<String> banner42 = new ArrayList<String>();
		for (JsonElement p : data.getAsJsonArray("programmes")) {
			// The server's resource pages keep the data file's order, so the titles collected here
			// in file order must match the banner's titles element by element.
			if (p.getAsJsonObject().get("column").getAsString().equals("42")) {
				banner42.add(p.getAsJsonObject().get("name").getAsString());
			}
		}
		assertEquals(banner42, titles);
		assertEquals(columns(data, "音乐"), musicNames);
		assertEquals(columns(data, "新闻"), newsNames);
		Host.tearDown();
	}

	/**
	 * Builds each row fresh through getView with no recycled view, so every row is read, including
	 * rows the screen never lays out, and takes the name from its textView1.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textView1)).getText().toString());
		}
		return names;
	}

	/**
	 * Collects the children of every top-level column named type, in file order; a type that
	 * matches no column gives an empty list, and two matching columns give their children one
	 * after the other.
	 */
	private static List<String> columns(JsonObject data, String type) {
		List<String> names = new ArrayList<String>();
		for (JsonElement top : data.getAsJsonArray("columns")) {
			if (top.getAsJsonObject().get("name").getAsString().equals(type)) {
				for (JsonElement c : top.getAsJsonObject().getAsJsonArray("children")) {
					names.add(c.getAsJsonObject().get("name").getAsString());
				}
			}
		}
		return names;
	}
}

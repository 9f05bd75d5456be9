package com.calvivio.newradio;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.newradio.utils.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the weather XML parse, FileUtility's sizes, BaseRunnable.stop. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	private static void write(File f, int bytes) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void weatherXmlKeepsDayNightAndTopLevelApart() throws Exception {
		JSONObject w = HttpHelper.getWeatherData("101070101");
		assertEquals("沈阳", w.getString("city"));
		// the server's updatetime (HH:mm) is kept as "time"; "updatetime" is the parse moment
		assertTrue(w.getString("time").matches("\\d\\d:\\d\\d"));
		assertTrue(Math.abs(System.currentTimeMillis() - w.getLong("updatetime")) < 60000);
		// the top-level wind is not overwritten by the forecast's (seed 78: 东南风; the last forecast wind is 西北风)
		assertEquals("东南风", w.getString("fengxiang"));
		JSONArray days = w.getJSONArray("weathers");
		assertEquals(5, days.length());
		// whitespace inside values is dropped: "高温 24℃" gives "高温24℃"
		assertEquals("高温24℃", days.getJSONObject(0).getString("high"));
		assertEquals("低温14℃", days.getJSONObject(0).getString("low"));
		// day and night values of one date go to their own keys
		JSONObject second = days.getJSONObject(1);
		assertEquals("小雪", second.getString("daytype"));
		assertEquals("晴", second.getString("nighttype"));
		assertEquals("西北风", second.getString("dayfx"));
		assertEquals("南风", second.getString("nightfx"));
		assertEquals("3-4级", second.getString("dayfl"));
		assertEquals("微风级", second.getString("nightfl"));
		assertFalse(w.has("zhishus"));
		// a code the weather service does not know: no data
		assertNull(HttpHelper.getWeatherData("nowhere"));
	}

	@Test
	public void fileSizes() throws Exception {
		File root = new File(Host.app().getCacheDir(), "sizes");
		root.mkdirs();
		assertEquals("0.0MB", FileUtility.getFileSizeMB(root.getPath()));
		assertEquals("0.0MB", FileUtility.getFileSizeMB(new File(root, "missing").getPath()));
		write(new File(root, "a/b/deep.bin"), 1024);
		write(new File(root, "top.bin"), 512);
		assertEquals("1.5KB", FileUtility.getFileSizeKB(root.getPath()));
		write(new File(root, "a/big.bin"), 3 * 512 * 1024);
		assertEquals("1.5MB", FileUtility.getFileSizeMB(root.getPath()));
		// settings compares with "0.0MB" whatever the user's locale writes as a decimal mark
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			File empty = new File(root, "empty");
			empty.mkdirs();
			assertEquals("0.0MB", FileUtility.getFileSizeMB(empty.getPath()));
		} finally {
			Locale.setDefault(saved);
		}
		// emptying keeps the folder itself unless asked
		FileUtility.delDir(root.getPath(), false);
		assertTrue(root.isDirectory());
		assertEquals(0, root.list().length);
	}

	@Test
	public void stoppedRunnableReachesHandlerNoMore() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		BaseRunnable r = new BaseRunnable(handler) {
			@Override
			public void run() {
				sendMessage(1, null);
			}
		};
		r.run();
		Host.idle();
		assertEquals(1, got.size());
		// sent before stop but not yet handled, and sent after stop
		r.run();
		r.stop();
		r.run();
		Host.idle();
		assertEquals(1, got.size());
	}
}

/*
 * Drives NewRadioDownloadService the way the app does: a row is inserted in the provider's
 * download table, then a broadcast carrying actionid and jobid queues or stops it. The row's
 * complete, filesize and downloadsize columns and the files in dir are read back as results. The
 * service's own broadcasts are collected in reports by a receiver registered in setUp. Reference
 * bytes come from fetch, which reads the same URL directly. Gate, a proxy placed in front of the
 * content server, freezes one answer partway so a stop lands mid-download.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.calbedor.component.download.DownloadSettings;
import com.calbedor.newradioservice.NewRadioProvider;
import com.calbedor.tools.android.ManifestMetaData;
import com.calvivio.newradio.activity.MyNewRadioActivity;
import com.calvivio.newradio.service.NewRadioDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download service: jobs of the download table fetched from the replacement server, stopped and resumed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Requests for these URLs go to the HTTP proxy that Host.setUp points at the content server.
	 */
	static final String EVENING = "http://res-api.example/audio/1103.mp3";
	static final String NOON = "http://res-api.example/audio/1102.mp3";

	ContentResolver resolver;
	File dir;
	/**
	 * Job ids from the service's broadcasts, added on the main looper as idle runs it.
	 */
	final List<Integer> reports = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// One download thread, set before the service is built; the stop test expects its second
		// job to wait untouched.
		DownloadSettings.ThreadCount = 1;
		resolver = Host.app().getContentResolver();
		dir = new File(Host.app().getFilesDir(), "download");
		dir.mkdirs();
		Host.service(NewRadioDownloadService.class);
		// The action name comes from the service's manifest metadata, like the one send uses.
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reports.add(intent.getIntExtra("jobid", 0));
			}
		}, new IntentFilter(action("downloadservice_sendmsg")));
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void queuedJobIsDownloadedWithProgress() throws Exception {
		final int id = job("evening", EVENING, 0);
		send(1, id);
		// The test treats a complete value of 2 as a finished job and 0 as an unfinished one.
		Host.waitFor("job done", () -> value(id, "complete") == 2);
		byte[] whole = fetch(EVENING);
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "evening.mp3").toPath()));
		assertFalse(new File(dir, "evening.tmp").exists());
		assertEquals(whole.length, value(id, "filesize"));
		assertEquals(whole.length, value(id, "downloadsize"));
		// the job's thread still sends its last report and shows the done notification
		Host.settle();
		// a progress report and the final one, each naming the job
		assertTrue(reports.toString(), reports.size() >= 2);
		// Deduplicated through a set, the reports must name only this job.
		assertEquals(Arrays.asList(id), new ArrayList<Integer>(new java.util.HashSet<Integer>(reports)));
		// the done notification, under the job id, leads to my radio
		Notification done = shadowOf(notifications()).getNotification(id);
		assertEquals(MyNewRadioActivity.class.getName(),
				shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void stoppedJobsStopAndRestartResumesWithRange() throws Exception {
		Gate gate = new Gate(100000);
		// Only the service's connections made after this go through the gate; Host.setUp sets the
		// port back for the next test.
		System.setProperty("http.proxyPort", String.valueOf(gate.socket.getLocalPort()));
		final int id = job("evening", EVENING, 0);
		int waiting = job("noon", NOON, 0);
		send(1, id);
		send(1, waiting);
		final File tmp = new File(dir, "evening.tmp");
		// The gate holds after 100000 bytes of answer, headers included, so at least 50000 bytes
		// in the temp file means the job is stuck mid-file.
		Host.waitFor("half a download", () -> gate.holding && tmp.length() >= 50000);
		// the app's stop: the waiting job leaves the queue, the running one ends after its current read
		send(2, waiting);
		send(2, id);
		// Opening the latch frees the held pipe. The latch stays open, so later answers, including
		// the restart and the fetch below, pass without a hold.
		gate.release.countDown();
		Host.waitFor("job to end", () -> !running(id));
		Host.idle();
		long stoppedAt = value(id, "downloadsize");
		byte[] whole = fetch(EVENING);
		assertTrue(stoppedAt + " of " + whole.length, stoppedAt >= 50000 && stoppedAt < whole.length);
		// The row's downloadsize and the partial file agree, and the restart's Range offset is
		// checked against this figure.
		assertEquals(stoppedAt, tmp.length());
		assertEquals(0, value(id, "complete"));
		assertFalse(new File(dir, "evening.mp3").exists());
		assertNull(shadowOf(notifications()).getNotification(id));
		// the app's restart: stop, then queue again
		send(2, id);
		send(1, id);
		Host.waitFor("job done", () -> value(id, "complete") == 2);
		// The gate recorded the request text, so the resumed request's Range header can be
		// checked.
		assertTrue(gate.requests.toString(), gate.requests.toString().contains("Range: bytes=" + stoppedAt + "-"));
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "evening.mp3").toPath()));
		Host.idle();
		assertEquals(0, value(waiting, "downloadsize"));
		assertFalse(new File(dir, "noon.tmp").exists());
		gate.socket.close();
	}

	@Test
	public void resumeTrustsOnlyThePartialFileAndAFailedJobFreesItsPlace() throws Exception {
		byte[] whole = fetch(EVENING);
		// 1000 bytes already here (marked), so only the rest is asked for
		byte[] part = new byte[1000];
		// Marked bytes show that the part already on disk is not fetched again.
		Arrays.fill(part, (byte) 0x55);
		Files.write(new File(dir, "partial.tmp").toPath(), part);
		final int missing = job("missing", "http://res-api.example/audio/none.mp3", 0);
		final int partial = job("partial", EVENING, part.length);
		// a downloadsize without its partial file: fetched whole from the start
		final int lost = job("lost", EVENING, 5000);
		send(1, missing);
		send(1, partial);
		send(1, lost);
		// The missing job fails first; partial and lost must still complete after it.
		Host.waitFor("jobs after the failed one", () -> value(partial, "complete") == 2 && value(lost, "complete") == 2);
		byte[] resumed = Files.readAllBytes(new File(dir, "partial.mp3").toPath());
		assertEquals(whole.length, resumed.length);
		// The first 1000 bytes are the marks, and the rest is the file's tail from offset 1000.
		assertArrayEquals(part, Arrays.copyOf(resumed, part.length));
		assertArrayEquals(Arrays.copyOfRange(whole, part.length, whole.length),
				Arrays.copyOfRange(resumed, part.length, whole.length));
		assertArrayEquals(whole, Files.readAllBytes(new File(dir, "lost.mp3").toPath()));
		assertEquals(0, value(missing, "complete"));
		assertFalse(new File(dir, "missing.mp3").exists());
		// each done notification leads to my radio with its own job
		Host.settle();
		for (int id : new int[] { partial, lost }) {
			// Each notification's saved intent carries its own job id.
			assertEquals(id, shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent().getIntExtra("jobid", 0));
		}
	}

	private static String action(String key) {
		return ManifestMetaData.readServiceMetaData(Host.app(), key, NewRadioDownloadService.class);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A job row as the app writes it; its id as the app reads it from the returned URI. */
	private int job(String name, String url, long downloadsize) {
		ContentValues values = new ContentValues();
		values.put("filename", name);
		values.put("extfilename", ".mp3");
		values.put("contenttype", "");
		values.put("filesize", 0);
		values.put("downloadsize", downloadsize);
		values.put("downloadurl", url);
		values.put("savefullpath", new File(dir, name + ".mp3").getPath());
		values.put("tempsavefullpath", new File(dir, name + ".tmp").getPath());
		values.put("complete", 0);
		values.put("recordtime", System.currentTimeMillis());
		Uri uri = resolver.insert(NewRadioProvider.DOWNLOAD_CONTENT_URI, values);
		// The id is the returned URI's second path segment, parsed as an int.
		return Integer.parseInt(uri.getPathSegments().get(1));
	}

	/** The broadcast the app sends the service: actionid 1 queues the job, 2 stops it. */
	private void send(int actionid, int jobid) {
		Intent intent = new Intent(action("downloadservice_receivemsg"));
		intent.putExtra("actionid", actionid);
		intent.putExtra("jobid", jobid);
		Host.app().sendBroadcast(intent);
		// Idling runs the main looper, so receivers dispatched there have run before send returns.
		Host.idle();
	}

	private long value(int jobid, String column) {
		Cursor c = resolver.query(Uri.withAppendedPath(NewRadioProvider.DOWNLOAD_CONTENT_URI,
				String.valueOf(jobid)), null, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getLong(c.getColumnIndex(column));
		} finally {
			c.close();
		}
	}

	/** Whether the service's thread for the job is still there. */
	private static boolean running(int jobid) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("DownloadService-" + jobid)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * A proxy in front of the replacement server that passes requests on (keeping their text) and
	 * holds each answer after its first held bytes until release opens: a download caught halfway.
	 */
	static class Gate {
		/**
		 * Port 0 asks for any free port, bound to loopback only.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * A StringBuffer, since the request pipes of several connections may append at once.
		 */
		final StringBuffer requests = new StringBuffer();
		/**
		 * Set by a pipe thread and read by the test thread inside waitFor.
		 */
		volatile boolean holding;

		Gate(final int held) throws IOException {
			daemon(() -> {
				while (true) {
					final Socket client = socket.accept();
					// Each accepted connection gets its own connection to the content server and
					// two pipes: requests unlimited and recorded, answers held.
					final Socket server = new Socket(InetAddress.getLoopbackAddress(), Host.server.port());
					daemon(() -> pipe(client, server, Integer.MAX_VALUE));
					daemon(() -> pipe(server, client, held));
				}
			});
		}

		private void pipe(Socket from, Socket to, int held) throws Exception {
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				byte[] buffer = new byte[4096];
				int total = 0;
				int n;
				// A read never crosses held, so total lands on it exactly. With held 100000, after
				// 24 full reads (98304 bytes) the next read asks for at most 1696.
				while ((n = in.read(buffer, 0, total < held ? Math.min(buffer.length, held - total) : buffer.length)) != -1) {
					if (held == Integer.MAX_VALUE) {
						// ISO-8859-1 maps each byte to one char, so the header text is kept
						// intact.
						requests.append(new String(buffer, 0, n, "ISO-8859-1"));
					}
					out.write(buffer, 0, n);
					out.flush();
					total += n;
					// The equality test holds each connection once, because once past held, total
					// never equals it again.
					if (total == held) {
						holding = true;
						release.await();
					}
				}
			} finally {
				// Closing both sockets also ends the opposite pipe, whose read then fails.
				from.close();
				to.close();
			}
		}

		interface Job {
			void run() throws Exception;
		}

		/**
		 * These are daemon threads named gate, so they do not keep the JVM alive, and Host.settle
		 * skips that name when waiting for the app's threads.
		 */
		private static void daemon(final Job job) {
			Thread t = new Thread(() -> {
				try {
					job.run();
				} catch (Exception e) {
					// a closed connection ends its pipe
				}
			}, "gate");
			t.setDaemon(true);
			t.start();
		}
	}
}

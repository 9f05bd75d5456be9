package com.calvivio.newradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.calvivio.newradio.push.NewRadioPushService;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import stubserver.ContentServer;

/**
 * The host's part of a run under Robolectric, which a device does for the app: the replacement server
 * reached through the JVM proxy setting, a namespace-aware SAX parser (Android's reports localName),
 * media for MediaPlayer, the services the app starts and binds, due alarms, the next screen (a finished one
 * destroyed), and a background thread's SystemClock.sleep that waits (DeviceClock, in robolectric.properties).
 */
public class Host {

	public static ContentServer server;
	/** The push poll runs until its service is destroyed, so it is started only where a test asks. */
	public static boolean push = false;

	static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	public static void setUp() throws Exception {
		// a device tells a gallery's selection after layout; Robolectric's shadow by default at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		if (server == null) {
			server = ContentServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("javax.xml.parsers.SAXParserFactory", NsSaxFactory.class.getName());
		// every programme the server hands out is a minute long
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		services.clear();
		push = false;
		// the storage paths and skin as the start sets them (statics: else an earlier test's, or none)
		NewRadioAppRunOnceInit.initPath(app(), Environment.getExternalStorageDirectory().getAbsolutePath());
		// the player service is there to bind from the start
		service(EsogAudioPlayService.class);
	}

	/**
	 * Lets the threads the app started in this test run to their end, as in a device's one process:
	 * the databases and paths are statics, and a thread left over (the home's column loader) would
	 * rewrite them in the next test.
	 */
	public static void tearDown() throws Exception {
		settle();
	}

	/**
	 * Waits until the app's threads have ended and the main looper has applied what they posted last:
	 * a test acts on a screen only once nothing of the app can still write under it.
	 */
	public static void settle() throws Exception {
		waitFor("the app's threads to end", () -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (thread.getKey() != Thread.currentThread() && !thread.getKey().getName().equals("gate")) {
					for (StackTraceElement frame : thread.getValue()) {
						if (frame.getClassName().startsWith("com.calvivio.") || frame.getClassName().startsWith("com.calbedor.")) {
							return false;
						}
					}
				}
			}
			return true;
		});
		idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the service once and hands its binder to whoever binds it. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		if (controller == null) {
			controller = Robolectric.buildService(cls).create();
			services.put(cls.getName(), controller);
			Intent intent = new Intent(app(), cls);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
					intent.getComponent(), controller.get().onBind(intent));
		}
		return (T) controller.get();
	}

	/** Starts each service the app has asked for since the last call, and lets the main looper run. */
	public static void runServices() throws Exception {
		Intent intent;
		int id = 1;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// a device starts no screen as a service (CityListShowActivity asks it of WeathersPanel)
			if (name.equals(NewRadioPushService.class.getName()) && !push
					|| !Service.class.isAssignableFrom(Class.forName(name))) {
				continue;
			}
			service(Class.forName(name).asSubclass(Service.class));
			services.get(name).withIntent(intent).startCommand(0, id++);
		}
		idle();
	}

	/** Sends the PendingIntent of each alarm that is set, as the alarm service does when it is due. */
	public static int fireAlarms() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int fired = 0;
		ShadowAlarmManager.ScheduledAlarm alarm;
		while ((alarm = alarms.getNextScheduledAlarm()) != null) {
			PendingIntent operation = alarm.operation;
			operation.send();
			fired++;
		}
		idle();
		return fired;
	}

	/** The screen the given one started, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		T next = Robolectric.buildActivity(cls, intent).setup().get();
		destroyFinished(from);
		return next;
	}

	/** Pauses, stops and destroys a screen that has finished, as a device does once the next one shows. */
	public static void destroyFinished(Activity screen) {
		if (screen.isFinishing()) {
			Instrumentation device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
			device.callActivityOnPause(screen);
			device.callActivityOnStop(screen);
			device.callActivityOnDestroy(screen);
		}
	}

	/** Runs the main looper until cond holds, letting worker threads (HTTP, downloads) finish their part. */
	public static void waitFor(String what, Condition cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** The text a screen's TextView shows. */
	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * SystemClock.sleep as on a device: a background thread waits that long (Robolectric's moves the test's
	 * clock on and returns at once, so a loop that sleeps would spin); the main thread moves the clock on.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class DeviceClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Android's SAX parser reports localName; the JDK's does so when namespace-aware. */
	public static class NsSaxFactory extends SAXParserFactory {
		private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

		public NsSaxFactory() {
			factory.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return factory.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException,
				SAXNotRecognizedException, SAXNotSupportedException {
			factory.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException,
				SAXNotRecognizedException, SAXNotSupportedException {
			return factory.getFeature(name);
		}
	}
}

/*
 * Exercises the weather screens against the forecasts the content server generates from a city
 * code. Covered are the forecast of the city a start stores, WeathersPanel1's province, city and
 * area picker, its cards' date labels, and the older WeathersPanel with its city list and add
 * grid. Stored cities are rows of WeatherContentProvider whose cityName column holds JSON that
 * begins with the city field; setUp empties that table and stored() counts rows by that prefix.
 * Picker levels fill asynchronously, so pick() finds and taps a row inside the wait.
 * Host.runServices runs the service that fetches a new city's forecast before the screen is
 * checked.
 */
package com.calvivio.newradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.activity.CMainActivity;
import com.calvivio.newradio.activity.WeathersPanel1;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.ClearCacheService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Weather: the forecast of the stored city, the province → city → area picker, the old city screens. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// the app's database helpers are singletons that outlive a test: start with no city stored
		Host.app().getContentResolver().delete(WeatherContentProvider.WEATHER_CONTENT_URI, null, null);
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Matches rows by a LIKE prefix on the JSON in cityName: for 海淀 the pattern is {"city":"海淀",%
	 * so a row whose city merely contains the name does not count.
	 */
	private static int stored(String city) {
		Cursor c = Host.app().getContentResolver().query(WeatherContentProvider.WEATHER_CONTENT_URI, null,
				"cityName like ?", new String[] { "{\"city\":\"" + city + "\",%" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Taps the row named name in the picker's current level, once its loader has filled it. */
	private static void pick(final AddressSelectActivity picker, final String name) throws Exception {
		// The condition taps the row as soon as it finds it and then returns true, so each call
		// taps at most once; a null adapter or a name not yet listed returns false and leaves the
		// wait unfinished.
		Host.waitFor(name, () -> {
			ListView list = (ListView) picker.getSupportFragmentManager().findFragmentById(R.id.simple_fragment)
					.getView().findViewById(android.R.id.list);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Column 0 of each level's cursor holds the name the row shows.
				if (name.equals(((Cursor) list.getAdapter().getItem(i)).getString(0))) {
					list.performItemClick(null, i, 0);
					return true;
				}
			}
			return false;
		});
		// Host.idle lets the next level load, or the picker finish, before the following pick.
		Host.idle();
	}

	@Test
	public void homeShowsForecastOfStoredCity() throws Exception {
		Host.app().getSharedPreferences("first", 0).edit().putBoolean("first", true).commit();
		final ECFSplash splash = Robolectric.buildActivity(ECFSplash.class).setup().get();
		Host.runServices();
		Host.waitFor("start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Splash picture = Host.next(splash, Splash.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		CMainActivity home = Host.next(picture, CMainActivity.class);
		home.findViewById(R.id.weather).performClick();
		WeathersPanel1 panel = Host.next(home, WeathersPanel1.class);
		// the start stored 沈阳 (101070101); the server's first day for it: 多云 by day, 小雪 by night, 24 and 14 degrees
		assertEquals("Shenyang 沈阳", ((TextView) panel.findViewById(R.id.weather_cities2)).getText().toString());
		// For code 101070101 the server's seed is 101070101 % 97 = 78; day one's type is types[78
		// % n] by day and types[79 % n] by night, its high is the data's high plus 78 % 6 = 0 and
		// its low the data's low plus 78 % 4 = 2.
		assertEquals("多云转小雪", ((TextView) panel.findViewById(R.id.weather_weathers)).getText().toString());
		assertEquals("24℃~14℃", ((TextView) panel.findViewById(R.id.weather_temperature)).getText().toString());
		// The panel builds three cards even though the server sends five days.
		assertEquals(3, ((LinearLayout) panel.findViewById(R.id.weather_city_container)).getChildCount());
	}

	@Test
	public void pickerAddsACityOnce() throws Exception {
		WeathersPanel1 panel = Robolectric.buildActivity(WeathersPanel1.class).setup().get();
		// nothing stored yet: the city list opens
		assertEquals(CityListShowActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
		panel.findViewById(R.id.weather_cities2).performClick();
		AddressSelectActivity picker = Host.next(panel, AddressSelectActivity.class);
		// The three picks walk province, city and area; 北京 is listed both as a province and as a
		// city, so it is picked twice.
		pick(picker, "北京");
		pick(picker, "北京");
		pick(picker, "海淀");
		assertTrue(picker.isFinishing());
		// Finishing the picker starts the forecast service for 海淀; runServices runs it so the
		// panel can show "Haidian 海淀".
		Host.runServices();
		final TextView city = (TextView) panel.findViewById(R.id.weather_cities2);
		Host.waitFor("forecast shown", () -> city.getText().toString().equals("Haidian 海淀"));
		// the service's thread still toasts "天气数据获取完成!" after the row is stored
		Host.settle();
		// Exactly one stored row for the area shows that the first pick stored it once.
		assertEquals(1, stored("海淀"));

		panel.findViewById(R.id.weather_cities2).performClick();
		AddressSelectActivity again = Host.next(panel, AddressSelectActivity.class);
		// Picking the same area again is refused with a toast and starts no service, so nothing
		// new is fetched or stored.
		pick(again, "北京");
		pick(again, "北京");
		pick(again, "海淀");
		assertEquals("该城市已经添加！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedService());
		assertTrue(again.isFinishing());
	}

	/** Each redraw, after a city is added and after the start's refresh, labels the cards with the next three days. */
	@Test
	public void cardsShowTheNextThreeDays() throws Exception {
		WeathersPanel1 panel = Robolectric.buildActivity(WeathersPanel1.class).setup().get();
		// Tapping txt_tj in the city list adds a city, whose forecast fills three cards once the
		// service has run.
		Host.next(panel, CityListShowActivity.class).findViewById(R.id.txt_tj).performClick();
		Host.runServices();
		final LinearLayout cards = (LinearLayout) panel.findViewById(R.id.weather_city_container);
		Host.waitFor("forecast shown", () -> cards.getChildCount() == 3);
		Host.settle();
		nextThreeDays(panel);
		Cursor row = Host.app().getContentResolver().query(WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null, null);
		row.moveToFirst();
		// Refreshing the stored row through UpdateWeather, with its IdKey and the integer in
		// column 0, redraws the cards, which must again be labelled from today.
		ClearCacheService.UpdateWeather(Host.app(), row.getString(row.getColumnIndex("IdKey")), row.getInt(0));
		row.close();
		Host.idle();
		nextThreeDays(panel);
	}

	private static void nextThreeDays(WeathersPanel1 panel) {
		// Today's date must head the panel, and card i must carry the date i + 1 days ahead with
		// its weekday in Chinese; Calendar.add carries across month and year ends, so the expected
		// labels stay right on those days too.
		SimpleDateFormat date = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		assertEquals(date.format(day.getTime()), Host.text(panel, R.id.weather_time));
		LinearLayout cards = (LinearLayout) panel.findViewById(R.id.weather_city_container);
		for (int i = 0; i < 3; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.weather_title_zh);
			TextView week = (TextView) cards.getChildAt(i).findViewById(R.id.weather_title_week);
			assertEquals(date.format(day.getTime()) + " " + weekday.format(day.getTime()),
					title.getText() + " " + week.getText());
		}
	}

	/** A stored city that cannot be read gets no tile; the tiles after it show their own cities. */
	@Test
	public void oldPanelSkipsAnUnreadableCity() throws Exception {
		// addWeather stores a readable 天津 row; its four columns are copied so that a second row
		// can be built from them.
		ClearCacheService.addWeather(Host.app(), "101030100", "天津");
		ContentValues good = new ContentValues();
		Cursor row = Host.app().getContentResolver().query(WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null, null);
		row.moveToFirst();
		for (String column : new String[] { "IdKey", "cityName", "content", "date" }) {
			good.put(column, row.getString(row.getColumnIndex(column)));
		}
		row.close();
		Host.app().getContentResolver().delete(WeatherContentProvider.WEATHER_CONTENT_URI, null, null);
		// "{" as cityName cannot be parsed as JSON; inserting this row before the good one puts it
		// first, so the panel has to skip it and still build a tile for the good one.
		ContentValues bad = new ContentValues(good);
		bad.put("cityName", "{");
		Host.app().getContentResolver().insert(WeatherContentProvider.WEATHER_CONTENT_URI, bad);
		Host.app().getContentResolver().insert(WeatherContentProvider.WEATHER_CONTENT_URI, good);
		WeathersPanel old = Robolectric.buildActivity(WeathersPanel.class).setup().get();
		LinearLayout tiles = (LinearLayout) old.findViewById(R.id.weather_city_container);
		assertEquals(1, tiles.getChildCount());
		// Tapping the single tile shows its own city, not the skipped row's.
		tiles.getChildAt(0).performClick();
		assertEquals("天津", Host.text(old, R.id.weather_cities2));
	}

	@Test
	public void cityListAddsCityAndOldPanelsShowIt() throws Exception {
		// the start located the device in 天津
		SharePreferenceHelper.setSharepreferenceString(Host.app(), "location", "cityname", "天津");
		// With no city stored, the old panel opens the city list at once.
		WeathersPanel old = Robolectric.buildActivity(WeathersPanel.class).setup().get();
		CityListShowActivity list = Host.next(old, CityListShowActivity.class);
		list.findViewById(R.id.txt_tj).performClick();
		Host.runServices();
		final LinearLayout tiles = (LinearLayout) old.findViewById(R.id.weather_city_container);
		Host.waitFor("tile", () -> tiles.getChildCount() == 1);
		Host.settle();
		assertEquals("天津", ((TextView) old.findViewById(R.id.weather_cities2)).getText().toString());
		assertEquals("tianjin", ((TextView) tiles.getChildAt(0).findViewById(R.id.weather_title_en)).getText().toString());
		// A second tap on txt_tj, and a tap on the current-area row, which names 天津 from the
		// location preference, both hit the stored city: each one toasts and starts no service.
		list.findViewById(R.id.txt_tj).performClick();
		assertEquals("相同的城市无法添加！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedService());
		// Clearing the recorded toasts means the next assertion can pass only on a new toast, not
		// on the previous one.
		ShadowToast.reset();
		list.findViewById(R.id.txt_current_area).performClick();
		assertEquals("相同的城市无法添加！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedService());

		old.findViewById(R.id.weather_cities).performClick();
		WeatherViewAddActivity add = Host.next(old, WeatherViewAddActivity.class);
		final GridView grid = (GridView) add.findViewById(R.id.gridView1);
		// The grid holds two cells: the one stored city, and the add cell at position 1.
		Host.waitFor("grid", () -> grid.getAdapter().getCount() == 2);
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("天津", ((TextView) first.findViewById(R.id.weather_title_zh)).getText().toString());
		// the last city stays
		AdapterView.OnItemLongClickListener longClick = grid.getOnItemLongClickListener();
		// Long-clicking the only city is handled (returns true) but only toasts
		// weather_add_delete; the row stays stored.
		assertTrue(longClick.onItemLongClick(grid, first, 0, 0));
		assertEquals(add.getString(R.string.weather_add_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored("天津"));
		// the add cell opens the city list
		grid.performItemClick(null, 1, 0);
		assertEquals(CityListShowActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Shows one tile per saved city in a horizontal strip, with a detail panel for the selected tile.
 * On a resume with isNewIntent set, loadCityData queries the weather content provider into mCursor
 * and opens CityListShowActivity if there are no rows. bindData then rebuilds the strip and
 * selects the first tile built. Each tile's tag holds its cursor row: clicking a tile shows its
 * mask, flashWeatherContainer hides the other masks, and changeWeatherDetail re-reads that row
 * into the detail texts. The content observer requeries mCursor and rebinds on provider changes,
 * and onDestroy unregisters it and closes the cursor.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.newradio.entity.WeatherHelper;
import com.calbedor.tools.CommonUtility;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.SkinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeathersPanel extends BaseActivity {

	LinearLayout weather_city_container;
	TextView weather_cities, weather_cities1, weather_goback, weather_date,
			weather_weathers, weather_temperature, weather_wind;
	ImageView imgBack;
	LinearLayout weahter_mask;
	Cursor mCursor;
	WeatherContentObserver wobserver;
	boolean isVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weathers);
		weather_cities1 = (TextView) findViewById(R.id.weather_cities);
		weather_cities1.setBackgroundResource(SkinHelper.item_bg);
		weather_cities1.setOnClickListener(cityChoiceEvent);
		weather_cities = (TextView) findViewById(R.id.weather_cities2);
		weather_cities.setOnClickListener(cityChoiceEvent);
		weather_goback = (TextView) findViewById(R.id.weather_goback);
		weather_goback.setBackgroundResource(SkinHelper.item_bg);
		weather_goback.setOnClickListener(finishEvent);
		imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(finishEvent);
		weather_date = (TextView) findViewById(R.id.weather_date);
		weather_weathers = (TextView) findViewById(R.id.weather_weathers);
		weather_temperature = (TextView) findViewById(R.id.weather_temperature);
		weather_wind = (TextView) findViewById(R.id.weather_wind);
		weather_city_container = (LinearLayout) findViewById(R.id.weather_city_container);

		wobserver = new WeatherContentObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.WEATHER_CONTENT_URI, true, wobserver);
	}

	private void loadCityData() {
		// each reload on resume replaces the cursor of the last one
		if (mCursor != null) {
			mCursor.close();
		}
		// Ordered by _id ascending, so a row keeps its position, and its tile's tag stays valid,
		// while the rows are unchanged.
		mCursor = mContext.getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null,
				"_id asc");
		// An empty result opens the city list so the user can add a first city; bindData still
		// runs and leaves the strip empty.
		if (!mCursor.moveToFirst()) {
			addCity();
		}
		bindData(mCursor);
	}

	private void bindData(Cursor cursor) {
		// Every tile gets the same fixed width from weahter_entity_width, fills the container's
		// height and is centred.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.weahter_entity_width),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// Clearing first lets loadCityData and the observer rebuild the strip without duplicating
		// tiles.
		weather_city_container.removeAllViews();
		// index counts only tiles actually added; a row whose JSON fails produces no tile and does
		// not advance it. A tile's tag is its row's position in the cursor.
		int index = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final View v = createWeatherSubLayout(cursor);
			if (v != null) {
				final LinearLayout weahter_mask = (LinearLayout) v
						.findViewById(R.id.weahter_mask);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						weahter_mask.setVisibility(View.VISIBLE);
						flashWeatherContainer(v);
						changeWeatherDetail(v);
					}
				});
				// changeWeatherDetail moves the cursor to this tag (the row bindData stands on, so
				// its loop goes on from there), and flashWeatherContainer compares it.
				v.setTag(cursor.getPosition());
				// The first tile built is selected: its mask is shown and its row fills the detail
				// panel. If row 0 fails to parse and row 1 succeeds, index is still 0 when row 1's
				// tile is built, so row 1 is selected.
				if (index == 0) {
					weahter_mask.setVisibility(View.VISIBLE);
					changeWeatherDetail(v);
				}
				weather_city_container.addView(v, params);
				index++;
			}
			cursor.moveToNext();
		}
	}

	// 切换显示信息
	private void changeWeatherDetail(View v) {
		// The tag is the tile's cursor position set in bindData. If moveToPosition fails, the
		// panel keeps its previous text.
		int index = CommonUtility.ObjectToInt(v.getTag(), 0);
		if (mCursor.moveToPosition(index)) {
			try {
				JSONObject json = new JSONObject(mCursor.getString(mCursor
						.getColumnIndex("cityName")));
				JSONObject day = new JSONArray(mCursor.getString(mCursor
						.getColumnIndex("content"))).getJSONObject(0);
				weather_date.setText(day.getString("date"));
				weather_weathers.setText(day.getString("daytype"));
				// If high is "高温30℃" and low is "低温22℃", the text is "30℃~22℃"; only the two
				// prefixes are removed.
				weather_temperature.setText(day.getString("high").replace("高温", "")
						+ "~" + day.getString("low").replace("低温", ""));
				// A missing key throws JSONException, which is logged. Texts already set keep
				// their new values, and the rest keep their old ones.
				weather_wind.setText(day.getString("dayfx") + " " + day.getString("dayfl"));
				weather_cities.setText(json.getString("city"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the mask of every tile whose tag differs from v's; the click handler has already shown
	 * v's own mask. Tags are Integer positions, so equals compares their values.
	 */
	private void flashWeatherContainer(View v) {
		if (weather_city_container != null
				&& weather_city_container.getChildCount() != 0) {
			for (int i = 0; i < weather_city_container.getChildCount(); i++) {
				View child = weather_city_container.getChildAt(i);
				if (!child.getTag().equals(v.getTag())) {
					LinearLayout weahter_mask = (LinearLayout) child
							.findViewById(R.id.weahter_mask);
					weahter_mask.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns null when the cityName or content column is not valid JSON or lacks city, city_en,
	 * high, low or daytype. bindData then adds no tile for that row.
	 */
	private View createWeatherSubLayout(Cursor cursor) {
		View view = null;
		try {
			JSONObject json = new JSONObject(cursor.getString(cursor
					.getColumnIndex("cityName")));
			JSONObject day = new JSONArray(cursor.getString(cursor
					.getColumnIndex("content"))).getJSONObject(0);
			view = getLayoutInflater().inflate(R.layout.weatherentity1, null);
			ImageView iv = (ImageView) view.findViewById(R.id.weather_logo);
			// The item background goes on the logo's parent layout, not on the inflated root.
			LinearLayout weather_item = (LinearLayout) iv.getParent();
			weather_item.setBackgroundResource(SkinHelper.item_bg);
			TextView title_en = (TextView) view
					.findViewById(R.id.weather_title_en);
			TextView title_zh = (TextView) view
					.findViewById(R.id.weather_title_zh);
			TextView temp = (TextView) view.findViewById(R.id.weather_temp);
			temp.setText(day.getString("high").replace("高温", "") + "~"
					+ day.getString("low").replace("低温", ""));
			title_zh.setText(json.getString("city"));
			title_en.setText(json.getString("city_en"));
			// The logo is element 1 of the array that WeatherHelper.weatherlist holds for the
			// daytype text.
			iv.setImageResource(WeatherHelper.weatherlist.get(day.getString("daytype"))[1]);
		} catch (JSONException e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	private View.OnClickListener cityChoiceEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showCities();
		}
	};

	private View.OnClickListener finishEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Started without expecting a result.
	 */
	private void addCity() {
		Intent intent = new Intent(mContext, CityListShowActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the grid screen where cities are added and deleted.
	 */
	private void showCities() {
		Intent intent = new Intent(mContext, WeatherViewAddActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// isNewIntent comes from BaseActivity. Clearing it means later resumes keep the current
		// tiles until it is set again.
		if (isNewIntent) {
			isNewIntent = false;
			loadCityData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		getContentResolver().unregisterContentObserver(wobserver);
		// The observer is unregistered before the last cursor from loadCityData is closed.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	class WeatherContentObserver extends ContentObserver {
		public WeatherContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Unlike the add screen's observer, this one rebinds even while paused, and each
			// rebind moves the selection back to the first tile.
			if (!(mCursor == null || mCursor.isClosed())) {
				mCursor.deactivate();
				mCursor.requery();
				bindData(mCursor);
			}
		}
	}
}

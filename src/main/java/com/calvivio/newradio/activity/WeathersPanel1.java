/*
 * Shows weather for a saved city. It reads rows from the weather content provider, parses each
 * row's cityName JSON object and its content JSON array of day maps, and fills a detail area plus
 * three forecast cards. onResume calls loadCityData when the inherited isNewIntent flag is set.
 * loadCityData opens a fresh cursor in mCursor and passes it to bindData, which builds the cards
 * and fills the detail area from the first one through changeWeatherDetail. A ContentObserver
 * registered in onCreate requeries that same cursor and rebinds it when the provider changes, and
 * onDestroy unregisters the observer and closes the cursor.
 */
package com.calvivio.newradio.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.newradio.entity.WeatherHelper;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.AddressSelectActivity;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.CityListShowActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.SkinHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气
 */

public class WeathersPanel1 extends BaseActivity {

	/**
	 * True only between onResume and onPause; onDestroy resets it as well.
	 */
	boolean isVisible = false;
	
	/**
	 * Day offset added to today's date for each forecast card. bindData sets it to 1, and it goes
	 * up by one after every card is built.
	 */
	int addtime=1;
	
	TextView weather_cities,weather_cities1, weather_goback, weather_date,
			weather_weathers, weather_temperature, weather_wind;
	TextView weather_time;
	
	LinearLayout weather_city_container;
	ImageView imgBack;
	
	WeatherContentObserver wobserver;
	
	LinearLayout layout_weather;
	Gson gson ;
	ListView list;
	
	/**
	 * Shared cursor: opened by loadCityData, requeried by the observer, read by bindData and
	 * repositioned by changeWeatherDetail, then closed in onDestroy.
	 */
	Cursor mCursor;
	
	LinearLayout weahter_mask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weathers);
		
		layout_weather=(LinearLayout)findViewById(R.id.layout_weather);
		
		weather_cities1 = (TextView) findViewById(R.id.weather_cities);
		weather_cities1.setBackgroundResource(SkinHelper.set_top_bg);
		
		// Both city labels open AddressSelectActivity through showCities.
		weather_cities1.setOnClickListener(cityChoiceEvent);

		weather_cities = (TextView) findViewById(R.id.weather_cities2);
		weather_cities.setOnClickListener(cityChoiceEvent);
		
		
		
		weather_goback = (TextView) findViewById(R.id.weather_goback);
		weather_cities1.setBackgroundResource(R.drawable.bg_transparent);
		weather_goback.setOnClickListener(finishEvent);
		
		imgBack=(ImageView)findViewById(R.id.back);
		imgBack.setOnClickListener(finishEvent);
		gson = new Gson();

		

		weather_time = (TextView) findViewById(R.id.weather_time);

		weather_date = (TextView) findViewById(R.id.weather_date);
		weather_weathers = (TextView) findViewById(R.id.weather_weathers);

		weather_temperature = (TextView) findViewById(R.id.weather_temperature);

		weather_wind = (TextView) findViewById(R.id.weather_wind);

		weather_city_container = (LinearLayout) findViewById(R.id.weather_city_container);
		

		// The Handler is created on the thread running onCreate, so onChange runs there and may
		// touch views; passing true also reports changes to URIs below WEATHER_CONTENT_URI.
		wobserver = new WeatherContentObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.WEATHER_CONTENT_URI, true, wobserver);

	
	}
	private void loadCityData() {

		// each load replaces the cursor of the last one
		if (mCursor != null) {
			mCursor.close();
		}
		// Rows come in ascending _id order, so the row with the lowest _id is the one that
		// bindData and changeWeatherDetail show at position 0.
		mCursor = mContext.getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI, null, null, null,
				"_id asc");

		// With no rows, CityListShowActivity opens so a city can be added; bindData still runs
		// and, finding no rows, only clears the card container.
		if (!mCursor.moveToFirst()) {

			addCity();
		}
		bindData(mCursor);
	}

	private void bindData(Cursor cursor) {
		int mCount = 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.weahter_entity_width),
				LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		// The container is cleared before the empty check, so old cards never stay on screen after
		// the rows are gone.
		weather_city_container.removeAllViews();
		if (!cursor.moveToFirst() || cursor.isAfterLast()
				|| !cursor.moveToPosition(0)) {

			return;
		}
		JSONObject json;
		View view;
		JSONArray jsons;

		try {
			json = new JSONObject(cursor.getString(cursor
					.getColumnIndex("cityName")));
			jsons = new JSONArray(
					mCursor.getString(
							mCursor.getColumnIndex("content")).trim());
			// Gson turns the array into a list of maps; later code reads each value with toString,
			// whatever JSON type it had.
			List<Map<String, Object>> datalist = gson.fromJson(
					jsons.toString(),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());


		
			addtime = 1;
			// Entries 1 to 3 become cards; entry 0 is today and appears only in the detail area.
			// The content array needs at least four entries, or get throws
			// IndexOutOfBoundsException.
			for (int i = 1; i < 4; i++) {

				view = createWeatherSubLayout(datalist.get(i));
				if (view != null) {
					LinearLayout weahter_mask=(LinearLayout)view.findViewById(R.id.weahter_mask);
					// The tag is the card's order, 0 to 2, and changeWeatherDetail uses it as a
					// cursor position.
					view.setTag(mCount);
					// Only the first card hides its mask and fills the detail area, which reads
					// cursor row 0.
					if(mCount==0)
					{
						weahter_mask.setVisibility(View.GONE);
						changeWeatherDetail(view);
					}
					
					weather_city_container.addView(view, params);
					mCount++;
				}
				
				
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}

	private void changeWeatherDetail(View v) {
		int index = CommonUtility.ObjectToInt(v.getTag(), 0);

		// If the tag names a row the cursor lacks, the detail area keeps its old values.
		if (mCursor.moveToPosition(index)) {
			Gson gson = new Gson();
			JSONObject json;
			JSONArray jsons;

			try {
				json = new JSONObject(
						mCursor.getString(mCursor
								.getColumnIndex("cityName")));
				jsons = new JSONArray(mCursor.getString(mCursor
						.getColumnIndex("content")));
				List<Map<String, Object>> datalist = gson.fromJson(
						jsons.toString(),
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());

				String citycode = json.getString("city_en");
				/**
				 * 城市首字母大写
				 */
				citycode=citycode.replaceFirst(json.getString("city_en").substring(0, 1),json.getString("city_en").substring(0, 1).toUpperCase());
				String datatype = datalist.get(0).get("daytype").toString();
				String nighttype = datalist.get(0).get("nighttype").toString();
				String type = "";
				// Equal day and night types show once; day type A and night type B show as "A转B".
				if (datatype.equals(nighttype)) {

					type = datatype;
				} else {

					type = datatype + "转" + nighttype;
				}
				String data = datalist.get(0).get("date").toString();
				// Takes the last three characters of the date, so a date ending in "星期三" gives
				// "星期三".
				String weekDay = data.substring(data.length() - 3);

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日");
				// The detail date comes from the device clock, not from the date field in the
				// data.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);

				weather_time.setText(str);
				weather_date.setText(weekDay);

				weather_weathers.setText(type);
				// The "高温" and "低温" labels are stripped and the values are joined with "~", so "高温
				// 30℃" and "低温 20℃" give " 30℃~ 20℃".
				weather_temperature.setText(datalist.get(0).get("high")
						.toString().replace("高温", "")
						+ "~"
						+ datalist.get(0).get("low").toString()
								.replace("低温", ""));
				weather_wind.setText(datalist.get(0).get("dayfx").toString()
						+ " "
						+ datalist.get(0).get("dayfl").toString());
				weather_cities.setText(citycode+" "+json.getString("city"));
				
				// Unboxing throws if the day type is not a key in weatherCategory. Code 1 is cloudy,
				// 2 fog, 3 rain, and any other code falls to snow.
				int mcode=WeatherHelper.weatherCategory.get(datatype);
				if(mcode==1)
				{
					
					layout_weather.setBackgroundResource(R.drawable.bg_cloudy);
				}
				else if(mcode==2)
				{
					layout_weather.setBackgroundResource(R.drawable.bg_fog);
				}
				else if(mcode==3)
				{
					layout_weather.setBackgroundResource(R.drawable.bg_rain);
				}
				else 
				{
					layout_weather.setBackgroundResource(R.drawable.bg_snow);
				}
				
				// The text colour follows the same category code as the background.
				setColor(mcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	
	/**
	 * 创建子天气分类布局
	 * 
	 * @param map
	 * @return
	 */
	private View createWeatherSubLayout(Map<String, Object> map) {

		ImageView iv;
		View v;
		// A null map yields a null view and leaves addtime unchanged, so the next card's date does
		// not skip a day.
		if (map != null) {
			v = this.getLayoutInflater().inflate(R.layout.weatherentity1, null);

			iv = (ImageView) v.findViewById(R.id.weather_logo);
			LinearLayout weather_item = (LinearLayout) iv.getParent();

			weather_item.setBackgroundResource(R.drawable.bg_transparent);
			
			TextView title_zh = (TextView) v
					.findViewById(R.id.weather_title_zh);
			title_zh.setTextColor(getResources().getColor(R.color.weather));
			TextView temp = (TextView) v.findViewById(R.id.weather_temp);
			temp.setTextColor(getResources().getColor(R.color.weather));
			TextView week = (TextView) v.findViewById(R.id.weather_title_week);
			week.setTextColor(getResources().getColor(R.color.weather));
			
			
			temp.setText(map.get("high").toString().replace("高温", "")
					+ "~" + map.get("low").toString()
							.replace("低温", ""));

			

			String date = map.get("date").toString();
			// Splitting on "星" and putting "星" back in front of the second part rebuilds the
			// weekday: "…星期三" gives "期三" and then "星期三". A date without "星" makes d[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] d = date.split("星");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			// Works in seconds: with addtime 2, now plus 172800 s formats as the date two days
			// ahead. Card dates therefore count from the device clock, not from the map's date.
			long myTime = (curDate.getTime() / 1000) + addtime*24*60*60;
			curDate.setTime(myTime * 1000);
			String rq = formatter.format(curDate);			
			
			
			week.setText("星" + d[1]);
			
			title_zh.setText(rq);
			
			// The skin preference "type" in the "set" file defaults to "black"; "red" uses icon
			// index 0, and every other skin uses index 1.
			String skinname = SharePreferenceHelper.getSharepreferenceString(
					mContext, "set", "type", "black");
			
			int i = 1;
			
			if (skinname.equals("red")) {
				i = 0;
			}
			else
			{
				i = 1;
			}
			
			iv.setImageResource(WeatherHelper.weatherlist.get(
					map.get("daytype").toString())[i]);
			
			// Advancing here gives the next card the following day's date.
			addtime++;

		} else {

			v = null;
		}

		return v;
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
			WeathersPanel1.this.finish();
		}
	};

	/**
	 * 添加新的城市列表
	 */
	private void addCity() {

		Intent intent = new Intent(mContext, CityListShowActivity.class);
		startActivity(intent);
	}

	private void showCities() {

		Intent intent = new Intent(mContext, AddressSelectActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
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
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * 监听数据变化观察者
	 */
	class WeatherContentObserver extends ContentObserver {

		public WeatherContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes that arrive before the first load, or after onDestroy closes the cursor, are
			// ignored; loadCityData picks up earlier changes when it opens its cursor.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.deactivate();
				mCursor.requery();
				bindData(mCursor);
			}
		}
	}
	
	
	/**
	 * Codes 1 and 3 turn the five detail labels white; every other code turns them black.
	 */
	public  void setColor(int weatherName)
	{

		if (weatherName == 1||weatherName==3)
		{
			weather_time.setTextColor(getResources().getColor(R.color.white));

			weather_date.setTextColor(getResources().getColor(R.color.white));
			weather_weathers.setTextColor(getResources().getColor(R.color.white));
			weather_temperature.setTextColor(getResources().getColor(R.color.white));
			weather_wind.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			weather_time.setTextColor(getResources().getColor(R.color.black));

			weather_date.setTextColor(getResources().getColor(R.color.black));
			weather_weathers.setTextColor(getResources().getColor(R.color.black));
			weather_temperature.setTextColor(getResources().getColor(R.color.black));
			weather_wind.setTextColor(getResources().getColor(R.color.black));
		}
		

	}

}

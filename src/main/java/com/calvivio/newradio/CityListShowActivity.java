/*
 * Shows a city picker with four fixed shortcut cities and the stored current location, all styled
 * from SkinHelper's skin resources. Picking a city first asks the weather content provider whether
 * that city is already stored. If it is not, the name goes to ClearCacheService with cmd 3, and
 * WeathersPanel is then started as a service. The province row only opens AddressSelectActivity.
 * The current-location name is read from the "location" shared preferences each time it is used,
 * so a later value there is picked up at click time, although the label is filled only once in
 * onCreate.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.ClearCacheService;
import com.calvivio.newradio.utils.SkinHelper;

public class CityListShowActivity extends BaseActivity{
	
	TextView txt_bj,txt_tj,txt_cq,txt_sh;
	ScrollView scrollView;
	TextView txt_province,txt_position,txt_current_area,txt_city_search;
	TextView xt_city;
	/**
	 * Order matters: the click listener maps txt_bj, txt_tj, txt_cq and txt_sh to indexes 0 to 3
	 * of this array.
	 */
	String[] citynamelist = {"北京", "天津", "重庆", "上海"};
	String[] citycodelist = {"101010100", "101030100", "101040100", "101020100"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.position_city);
	    
	    initHead(1);
	    
	    txt_bj = (TextView) findViewById(R.id.txt_bj);
	    txt_tj = (TextView) findViewById(R.id.txt_tj);
	    txt_cq = (TextView) findViewById(R.id.txt_cq);
	    txt_sh = (TextView) findViewById(R.id.txt_sh);
	    xt_city = (TextView) findViewById(R.id.xt_city);
	    txt_city_search = (TextView) findViewById(R.id.txt_city_search);
	    txt_bj.setBackgroundResource(SkinHelper.item_bg);
	    txt_tj.setBackgroundResource(SkinHelper.item_bg);
	    txt_cq.setBackgroundResource(SkinHelper.item_bg);
	    txt_sh.setBackgroundResource(SkinHelper.item_bg);
	    xt_city.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    txt_bj.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    txt_tj.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    txt_cq.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    txt_sh.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    txt_city_search.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	    scrollView = (ScrollView) findViewById(R.id.scrollView);
	    scrollView.setBackgroundResource(SkinHelper.middle_bg);
	    
	    txt_province = (TextView) findViewById(R.id.txt_province);
	    txt_province.setBackgroundResource(SkinHelper.item_bg);
	    txt_position = (TextView) findViewById(R.id.txt_position);
	    txt_position.setBackgroundResource(SkinHelper.item_bg);
	    txt_current_area = (TextView) findViewById(R.id.txt_current_area);
	    txt_current_area.setBackgroundResource(SkinHelper.item_bg);
	    
	    txt_bj.setOnClickListener(click);
	    txt_tj.setOnClickListener(click);
	    txt_cq.setOnClickListener(click);
	    txt_sh.setOnClickListener(click);
	    
	    txt_province.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AddressSelectActivity.class);
				startActivity(i);
			}
		});
	    txt_current_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label shows the preference fallback text when no location name was stored,
				// so this branch stops a missing location before any provider lookup.
				if (txt_current_area.getText().toString().equals("定位失败")) {
					showToast("请手动选择城市!");
				} else if (checkCityName(SharePreferenceHelper.getSharepreferenceString(mContext, "location", "cityname", "定位失败"))) {
					showToast("相同的城市无法添加！");
				}else {
				// These are the same two service starts as the shortcut listener, with the stored
				// location name in place of a fixed city.
				Intent intent = new Intent(mContext, ClearCacheService.class);
			    intent.putExtra("cityname", SharePreferenceHelper.getSharepreferenceString(mContext, "location", "cityname", "定位失败"));//当前地址
			    intent.putExtra("cmd", 3);
			    startService(intent);
			    // 开启天气服务
				Intent intenttq = new Intent(mContext, WeathersPanel.class);
			    startService(intenttq);
			    
				}
			}
		});
	    // With nothing stored, the label shows the fallback text, and a click only raises the
	    // manual-selection toast.
	    txt_current_area.setText(SharePreferenceHelper.getSharepreferenceString(mContext, "location", "cityname", "定位失败"));
	}
	/**
	 * 点击事件
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = 0;
			switch (v.getId()) {
			case R.id.txt_bj:
				index = 0;
				break;
			case R.id.txt_tj:
				index = 1;
				break;
			case R.id.txt_cq:
				index = 2;
				break;
			case R.id.txt_sh:
				index = 3;
				break;
			// Any other view id leaves index at 0, so that view would act as the first city.
			default:
				break;
			}
			// A city already in the provider only produces a toast; no service is started.
			if (checkCityName(citynamelist[index])) {
				showToast("相同的城市无法添加！");
			}else {
				Intent intent = new Intent(mContext, ClearCacheService.class);
			    intent.putExtra("cityname", citynamelist[index]);
			    intent.putExtra("cmd", 3);
			    startService(intent);
			    // 开启天气服务
				Intent intenttq = new Intent(mContext, WeathersPanel.class);
			    startService(intenttq);
			}
			    
		}
	};
	/**
	 * 验证城市是否存在
	 * 
	 * @param name 城市名称
	 * @return 已存在返回true
	 */
	private boolean checkCityName(String name) {
		boolean checkCityName = false;
		// For example, name 北京 turns the argument into {"city":"北京",% which matches rows whose
		// cityName text starts with that JSON fragment. A city therefore counts as stored only
		// when its JSON begins with that "city" field.
		Cursor cursore = mContext.getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI,
				new String[] { "_id" }, "cityName like ?",
				new String[] { "{\"city\":\"" + name + "\",%" }, null);
		// A null cursor counts as "not stored", so the caller goes on to add the city; the cursor
		// is closed once it has been counted.
		if (cursore != null) {
			if (cursore.getCount() > 0) {
				checkCityName = true;
			}
			cursore.close();
		}
		return checkCityName;
	}
}

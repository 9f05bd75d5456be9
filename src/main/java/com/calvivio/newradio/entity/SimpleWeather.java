package com.calvivio.newradio.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.calbedor.newradio.entity.WeatherHelper;

/**
 * A short weather summary for one city, filled from a stored weather row: city and city_en of its
 * cityName, and high, low and daytype of the first day of its content.
 */
public class SimpleWeather {
	public String cityName_en = null;
	public String cityName_zh = null;
	public String temp = null;
	public int type = 0;
	
	public SimpleWeather(){}
	
	public SimpleWeather(String _cityen,String _cityzh,String _temp,int _type)
	{
		cityName_en = _cityen;
		cityName_zh = _cityzh;
		temp = _temp;
		type = _type;
	}
	
	public void fromObject(JSONObject city, JSONObject day){
		try {		
			temp = day.getString("high").replace("高温", "") + "~" + day.getString("low").replace("低温", "");
			cityName_zh = city.getString("city");				
			cityName_en = city.getString("city_en");				
			type = WeatherHelper.weatherlist.get(day.getString("daytype"))[0];	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

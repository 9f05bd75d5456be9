package com.calvivio.newradio.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short weather summary for one city, filled from the JSON keys temp1, city, city_en and img1.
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
	
	public void fromObject(JSONObject jsonObject){
		try {		
			temp = jsonObject.getString("temp1");
			cityName_zh = jsonObject.getString("city");				
			cityName_en = jsonObject.getString("city_en");				
			type = jsonObject.getInt("img1");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

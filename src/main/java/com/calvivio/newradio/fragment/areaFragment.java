/*
 * Last level of the place picker: it lists name_cn rows for the district passed under
 * "district_cn", using loader 2. A tap checks the weather provider for that city. A known city
 * gets a toast, a new one is sent to ClearCacheService with command 3, and either way the host
 * activity finishes.
 */
package com.calvivio.newradio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.ClearCacheService;

public class areaFragment extends provinceFragment{
	public static provinceFragment newInstance(Bundle bundle) 
	{
        return newInstance_2(bundle);
    }
	
	public static areaFragment newInstance_2(Bundle args) 
	{
		areaFragment mainfragment = new areaFragment();
        mainfragment.setArguments(args);
        return mainfragment;
    }
	
	@Override
	protected ECFSimpleCursorAdapter initAdapter(){
		ECFSimpleCursorAdapter adapter = 
				new ECFSimpleCursorAdapter(getActivity(), R.layout.city_list,
				null, new String[] { "_id" }, new int[] { R.id.txt_tj },
				ECFSimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,Contant.CachePath,true);
		return adapter;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Restarting rather than calling initLoader, so a loader 2 left from an earlier district
		// does not return its old rows.
		getActivity().getSupportLoaderManager().restartLoader(2, null, this);
	}
	
	@Override
	protected void initLoader(){
		getActivity().getSupportLoaderManager().initLoader(2,null,this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		Cursor mCursor = (Cursor) mSimpleAdapter.getItem(position);
		// "_id" carries name_cn through the alias in onCreateLoader.
		String name_cn = mCursor.getString(mCursor.getColumnIndex("_id"));
		
		// Both outcomes end with the host activity finishing, so the picker closes after any tap.
		if (checkCityName(name_cn)) { 
			showToast("该城市已经添加！");
		}
		else{
			// The service is started, not bound, so its work goes on after the activity finishes.
			Intent intent = new Intent(getActivity(),ClearCacheService.class);
			intent.putExtra("cityname", name_cn);
			intent.putExtra("cmd", 3);
			getActivity().startService(intent);
		}
		((BaseActivity)getActivity()).finish();
	}
	
	private boolean checkCityName(String cityname) { 
		boolean flag = false; 
		// The pattern matches rows whose cityName text starts with {"city":"<name>", meaning the
		// stored JSON begins with a city key equal to this name. A null cursor counts as not
		// found.
		Cursor cursor = getActivity().getContentResolver().query(
				WeatherContentProvider.WEATHER_CONTENT_URI,
                new String[]{"_id"}, "cityName like ?",
                new String[]{"{\"city\":\"" + cityname + "\",%"}, null);
		if (cursor != null){
			if(cursor.getCount() > 0)
		       flag = true; 
		    cursor.close(); 
		}
		return flag; 
	}
		
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = new CursorLoader(getActivity(), 
				WeatherContentProvider.GEO_CONTENT_URI,
				new String[]{ "name_cn as _id"}, 
				"district_cn = ?", new String[]{getArguments().getString("district_cn")}, "area_id asc");
		return cursorLoader;
	}
}

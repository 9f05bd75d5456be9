/*
 * Second level of the place picker: it lists district_cn rows for the province passed under
 * "prov_cn", using loader 1. A tap opens areaFragment with the chosen district under
 * "district_cn".
 */
package com.calvivio.newradio.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.dao.WeatherContentProvider;

public class cityFragment extends provinceFragment{
	public static provinceFragment newInstance(Bundle bundle) 
	{
        // Returns the provinceFragment type, so it hides the parent's factory of the same
        // signature.
        return newInstance_2(bundle);
    }
	
	public static cityFragment newInstance_2(Bundle args) 
	{
		cityFragment mainfragment = new cityFragment();
        mainfragment.setArguments(args);
        return mainfragment;
    }
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// initLoader would reuse an existing loader 1 with its old query; restarting makes each
		// new instance query its own province.
		getActivity().getSupportLoaderManager().restartLoader(1, null, this);
	}
	
	@Override
	protected void initLoader(){
		getActivity().getSupportLoaderManager().initLoader(1,null,this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = new CursorLoader(getActivity(), 
				WeatherContentProvider.GEO_CONTENT_URI,
				new String[]{ "district_cn as _id"}, 
				"prov_cn = ?", new String[]{getArguments().getString("prov_cn")}, "area_id asc");
		return cursorLoader;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		// 获取Cursor
		Cursor mCursor = (Cursor) mSimpleAdapter.getItem(position);
		// "_id" is district_cn, aliased in onCreateLoader.
		String district_cn = mCursor.getString(mCursor
				.getColumnIndex("_id"));	
		
		Bundle bundle = new Bundle();
	    bundle.putString("district_cn", district_cn);
	    ((BaseActivity)getActivity()).changeFragment(areaFragment.newInstance_2(bundle));
	}
}

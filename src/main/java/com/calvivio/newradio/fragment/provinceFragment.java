/*
 * First level of a place picker backed by the geo table of WeatherContentProvider. A cursor loader
 * fills a ListView with prov_cn values ordered by area_id, and a tap hands the chosen value to
 * cityFragment under "prov_cn". Subclasses change the level by overriding initAdapter, initBinder,
 * initLoader, onCreateLoader and onItemClick, while view setup and cursor swapping stay here. The
 * adapter is built in onCreateViewSafe before initLoader runs in onActivityCreated, since
 * onLoadFinished writes into it.
 */
package com.calvivio.newradio.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.R;
import com.calvivio.newradio.adapter.BaseViewBinder;
import com.calvivio.newradio.adapter.CityViewBinder;
import com.calvivio.newradio.dao.WeatherContentProvider;

public class provinceFragment extends BaseFragment implements AdapterView.OnItemClickListener,
LoaderManager.LoaderCallbacks<Cursor>  {
    protected ListView mListView;
    protected ECFSimpleCursorAdapter mSimpleAdapter;
    protected BaseViewBinder mBaseViewBinder;
    
    public static provinceFragment newInstance(Bundle args) 
	{
		provinceFragment mainfragment = new provinceFragment();
        mainfragment.setArguments(args);
        return mainfragment;
    }	
	
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.city_listview, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
    	mSimpleAdapter = initAdapter();
    	mBaseViewBinder = initBinder();
    	
    	// The binder is set before the adapter reaches the list, so the first rows are already
    	// bound through it.
    	mSimpleAdapter.setViewBinder(mBaseViewBinder);
        // 设置ListView Adapter
        mListView.setAdapter(mSimpleAdapter);
        mListView.setOnItemClickListener(this);
		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// 初始化Loader
		initLoader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	protected BaseViewBinder initBinder(){
		return new CityViewBinder(getActivity());
	}
	
	protected ECFSimpleCursorAdapter initAdapter(){
		ECFSimpleCursorAdapter adapter = 
				new ECFSimpleCursorAdapter(getActivity(), R.layout.city_list,
				null, new String[] { "_id" }, new int[] { R.id.txt_tj },
				ECFSimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,Contant.CachePath,true);
		return adapter;
	}
	
	protected void initLoader(){
		// Loader ids are per activity: 0 here, 1 for cityFragment and 2 for areaFragment keep the
		// three levels from sharing a loader.
		getActivity().getSupportLoaderManager().initLoader(0,null,this);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		// 获取Cursor
		Cursor mCursor = (Cursor) mSimpleAdapter.getItem(position);
		// "_id" holds the prov_cn value, aliased by the projection in onCreateLoader.
		String prov_cn = mCursor.getString(mCursor.getColumnIndex("_id"));	
		
		Bundle bundle = new Bundle();
	    bundle.putString("prov_cn", prov_cn);
	    
	    ((BaseActivity)getActivity()).changeFragment(cityFragment.newInstance_2(bundle));
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = new CursorLoader(getActivity(), 
				WeatherContentProvider.GEO_CONTENT_URI,
				new String[]{ "prov_cn as _id"}, 
				null, null, "area_id asc");
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor, which stays owned by the loader.
		mSimpleAdapter.swapCursor(cursor);
		mSimpleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mSimpleAdapter.swapCursor(null);
	}	
}

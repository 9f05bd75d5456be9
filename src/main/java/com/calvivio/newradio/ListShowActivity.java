/*
 * Shows the audio items of one column in a grid backed by a cursor from WeatherContentProvider's
 * PANDECT table. onResume reads the column from the intent, and loadDate queries it locally while
 * GetRes fetches it on a background thread and reports to handler. SecondListObserver re-queries
 * whenever the provider signals a change at or below that URI, so fetched rows reach the grid.
 * Tapping an item records it in the collect table as type 2 if it is not there yet, then opens
 * PlayActivity.
 */
package com.calvivio.newradio;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.android.MyLog;
import com.calvivio.adapter.ListAdapter;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.thread.GetRes;
import com.calvivio.newradio.utils.SkinHelper;

public class ListShowActivity extends BaseActivity {
	GridView listview;		//二级页面中的listview
	ListAdapter mAdapter;
	String title_c;
	String title_e;
	
	String main_title_c;
	String main_title_e;
	
	int columnId = 0;
	String columnType = null;

	private SecondListObserver mlistObServer;					//内容观察者
	
	TextView title;
	
	GetRes runnable;
	
	private Cursor ListCursor = null;   //列表游标
	int pageindex = 2;
	
	LinearLayout lay;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_show);
        lay=(LinearLayout)findViewById(R.id.list_bg);
        lay.setBackgroundResource(SkinHelper.middle_bg);
        init();
        // The observer gets a main-thread Handler, so onChange runs on the main thread and may
        // touch the adapter; it is unregistered in onDestroy.
        mlistObServer = new SecondListObserver(new Handler());
        getContentResolver().registerContentObserver(WeatherContentProvider.PANDECT_CONTENT_URI, true, mlistObServer);
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only while isNewIntent is set and then clears it, so a later resume without that
		// flag keeps the current list.
		if(isNewIntent){
			isNewIntent = false;
			title_c = getIntent().getStringExtra("title_c");
			title_e = getIntent().getStringExtra("title_e");
			
			column_title.setText(title_c);
			main_title_c=getIntent().getStringExtra("title_c");
			main_title_e=getIntent().getStringExtra("title_e");
			
			// A missing columnid defaults to 0, which then becomes the Columnid filter in every
			// query.
			columnId = getIntent().getIntExtra("columnid", 0);
			columnType = getIntent().getStringExtra("columntype");
			
			loadDate();
		}
		
	}

	private void init() {
		
		// 设置标题栏按钮状态
		initHead(1);
		// Starts with no cursor; bindData or the observer supplies one later.
		mAdapter = new ListAdapter(this, ListCursor);
		listview = (GridView) findViewById(R.id.list);
		
		listview.setAdapter(mAdapter);
		listview.setBackgroundResource(SkinHelper.middle_bg);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Cursor myitem = (Cursor) mAdapter.getItem(position);
				Intent intent = new Intent(ListShowActivity.this,
						PlayActivity.class);
				
				// The extras carry the row's Columnid as resid, its Resid as res, and the tapped
				// position.
				intent.putExtra("Rename", myitem.getString(myitem
						.getColumnIndex("Rename")));
				intent.putExtra("columntype", columnType);
				
				intent.putExtra("datatype", 0);
				intent.putExtra("resid", myitem.getInt(myitem
						.getColumnIndex("Columnid")));
				intent.putExtra("res", myitem.getInt(myitem
						.getColumnIndex("Resid")));
				intent.putExtra("title_c", title_c);
				intent.putExtra("title_e", title_e);
				intent.putExtra("position", position);
				intent.putExtra("Imgurl", myitem.getString(myitem
						.getColumnIndex("Imgurl")));
				
				// 未收藏过的音频加入收藏表
				String item = myitem.getString(myitem.getColumnIndex("Rename"));
				// Looks for a type-2 collect row with the same Rename; the copy is inserted only
				// when none is found, so repeated taps do not add duplicates.
				Cursor cursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI,
						null,
						"type=2 and Rename = ?", new String[]{item}, null);
	            if (cursor != null && cursor.getCount() != 0) {
	                cursor.close();
	            } else {
	                ContentValues value = new ContentValues();
	                value.put("Columnid",
	                        myitem.getInt(myitem.getColumnIndex("Columnid")));
	                value.put("Rename", item);
	                value.put("author", myitem.getString(myitem
							.getColumnIndex("author")));
					value.put("Musavepath",
							myitem.getString(myitem
									.getColumnIndex("Musavepath")));
	                value.put("Imgurl", myitem.getString(myitem
							.getColumnIndex("Imgurl")));
	                value.put("Duration",
	                        myitem.getLong(myitem.getColumnIndex("Duration")));
	                value.put(
	                        "playduration",
	                        myitem.getLong(myitem
	                                .getColumnIndex("playduration")));
	                value.put("type", 2);
					getContentResolver().insert(WeatherContentProvider.COLLECT_CONTENT_URI, value);
	            }
	            startActivity(intent);
			
			}
		});
		

	}

	protected void loadDate() {
		Cursor cursor = getContentResolver().query(WeatherContentProvider.PANDECT_CONTENT_URI, null,
				"Columnid=?", new String[] { String.valueOf(columnId) }, null);
		// An empty result leaves the previous cursor in the adapter and calls showDialog while the
		// fetch below runs.
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			bindData(cursor);
		} else {
			showDialog();
		}
		
		// Asks the previous GetRes to stop before replacing it, so the field always refers to the
		// latest fetch.
		if (runnable != null) {
			runnable.stop();
		}
		runnable = new GetRes(handler, String.valueOf(columnId), 1,
				ListShowActivity.this);
		Thread thread = new Thread(runnable);
		thread.start();
		// a bound cursor is the adapter's now, closed when the next one is swapped in
		if (cursor != null && cursor != ListCursor) {
			cursor.close();
		}

	}

	/**
	 * Gets the outcome of GetRes: any message dismisses the progress dialog, what 1 reports that
	 * the list was refreshed, and any other value reports the last page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyLog.d("listshow", "进入了handler");
			if (progress != null) {
				progress.dismiss();
			}
			if (msg.what == 1) {
				
				MyLog.d("listshow", "有数据");
				showToast("歌曲列表已刷新!");
			} else {
				showToast("当前最后一页");
			}
		}
	};

	/**
	 * Storing the cursor as ListCursor makes loadDate skip closing it and lets onDestroy close it.
	 */
	private void bindData(Cursor cursor) {
		ListCursor = cursor;
			mAdapter.swapCursor(ListCursor);
			mAdapter.notifyDataSetChanged();
	
	}

	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mlistObServer);
		if (ListCursor != null)
			ListCursor.close();

	}

	
	class SecondListObserver extends ContentObserver{

		public SecondListObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange){
			super.onChange(selfChange);
			MyLog.d("tag", "database change");
			Cursor cursor = getContentResolver().query(WeatherContentProvider.PANDECT_CONTENT_URI, null,
					"Columnid=?", new String[] { String.valueOf(columnId) }, null);
			// the adapter keeps the new cursor and closes the one it replaces
			ListCursor = cursor;
			mAdapter.swapCursor(ListCursor);
			mAdapter.notifyDataSetChanged();
		}
		
	}

}

/*
 * Shows the saved "like" rows (type 3) from the collect content provider in a grid, filtered by
 * the intent's "type" extra. Setup runs in onResume once per new intent: it finds the views,
 * registers an observer on the collect URI, queries, and attaches a ListAdapter. A long press asks
 * for confirmation, deletes the matching rows and notifies the URI. The observer then requeries
 * and swaps the adapter's cursor. A tap looks up the row's column type and opens PlayActivity. The
 * back button and the back key both open MyNewRadioActivity and finish this screen.
 */
package com.calvivio.newradio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.adapter.ListAdapter;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.PlayActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.MyCollectionDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.thread.GetResList;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewRadio_LikeActivity extends BaseActivity {
	String id;
	String title_c;
	String main_title_c = "收藏夹";
	String main_title_e = "COLLECTIONS";
	String title_e;
	GetResList runnable;
	List<Map<String, String>> title_list;
	TextView txtname;
	GridView listview;
	ImageView back;
	LinearLayout settop_bg;
	LinearLayout set_bg;
	MyCollectionDataBase db;
	/**
	 * Cursor behind the adapter. It is replaced by the long-press requery and by the observer, and
	 * it is closed in onDestroy.
	 */
	Cursor mycollectCursor = null;
	List<Map<String, Object>> list;
	ListAdapter mAdapter;
	ImageView types;
	/**
	 * Observer registered in init. It is unregistered when init runs again and in onDestroy.
	 */
	collectContentOb mcollectContentOb;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list);
		set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isNewIntent is kept by BaseActivity, so coming back from PlayActivity does not rebuild
		// the grid or register a second observer.
		if (isNewIntent){
			findViews();
			getsaved();
			init();
			isNewIntent = false;	
		}
	}

	private void getsaved() {
		title_c = getIntent().getStringExtra("title_c");
		title_e = getIntent().getStringExtra("title_e");
		id = getIntent().getStringExtra("id");
	}
	private void findViews() {
		listview = (GridView) findViewById(R.id.list);
		txtname = (TextView) findViewById(R.id.txtname);
	}
	private void init() {
		// a new intent runs init again: the observer of the last one goes
		if (mcollectContentOb != null) {
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		}
		mcollectContentOb = new collectContentOb(new Handler());
		// Passing true also delivers changes on URIs beneath the collect URI.
		getContentResolver().registerContentObserver(WeatherContentProvider.COLLECT_CONTENT_URI, true, mcollectContentOb);
		txtname.setText("我的喜欢");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadio_LikeActivity.this,MyNewRadioActivity.class);
				startActivity(mintent);
				finish();
			}
		});
		types = (ImageView) findViewById(R.id.imgtype);
		types.setVisibility(View.INVISIBLE);
		title_list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cname", "收藏夹");
		map.put("Columnid", "-1");
		title_list.add(map);

		// A missing "type" extra reads as 0, which keeps only rows with Columnid "6". Any other
		// value keeps every other column. Both branches keep type "3" only and sort newest _id
		// first.
		if (getIntent().getIntExtra("type", 0) == 0) {
			mycollectCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid =?  and type=? ", new String[] { "6", "3" }, "_id desc");
		} else {
			mycollectCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid !=?  and type=? ", new String[] { "6", "3" }, "_id desc");
		}
		mAdapter = new ListAdapter(this, mycollectCursor, "collection");
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int mposition, long id) {
				new AlertDialog.Builder(MyNewRadio_LikeActivity.this).setTitle("提示").setMessage("确认删除本条喜欢记录？")
						.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								db = MyCollectionDataBase.getInstance(MyNewRadio_LikeActivity.this);
								// mycollectCursor is read when the button is pressed, so this
								// moves the cursor that the long press requeried just after
								// showing the dialog.
								mycollectCursor.moveToPosition(mposition);
								Cursor cur = mycollectCursor;



								// Every type 3 row sharing this Rename is deleted, so duplicate
								// names go together. result is the number of rows removed, and 0
								// means nothing matched.
								int result = getContentResolver().delete(WeatherContentProvider.COLLECT_CONTENT_URI, "Rename =?  and type=? ", new String[] {cur.getString(cur.getColumnIndex("Rename")),"3"});
								if(result==0){
									Toast.makeText(MyNewRadio_LikeActivity.this, "删除收喜欢录失败", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(MyNewRadio_LikeActivity.this, "删除喜欢记录成功", Toast.LENGTH_SHORT).show();
								}
								// This notification fires collectContentOb, which requeries and
								// swaps the adapter's cursor, so the grid drops the deleted row.
								getContentResolver().notifyChange(WeatherContentProvider.COLLECT_CONTENT_URI, null);
							}
						}).show();
				
				// This query runs as soon as the dialog is shown, before the user answers; the
				// cursor it replaces goes with the old adapter.
				mycollectCursor.close();
				if (getIntent().getIntExtra("type", 0) == 0) {
					mycollectCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid =?  and type=? ", new String[] { "6" ,"3"}, "_id desc");
				} else {
					mycollectCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid !=?  and type=? ", new String[] { "6","3" }, "_id desc");
				}
				mAdapter = new ListAdapter(MyNewRadio_LikeActivity.this, mycollectCursor, "collection");
				listview.setAdapter(mAdapter);
				mAdapter.notifyDataSetInvalidated();
				// Returning true consumes the long press, so no item click follows when the
				// finger lifts.
				return true;
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast expects getItem to return a Cursor positioned at the tapped row.
				Cursor cursor =  (Cursor) mAdapter.getItem(position);
				if(cursor != null){
					// Columnid links the saved row to its entry in the column table, whose "type"
					// is passed on as columntype.
					int columnId = cursor.getInt(cursor.getColumnIndex("Columnid"));
					Cursor colCursor = getContentResolver().query(WeatherContentProvider.COLUMN_CONTENT_URI,
							null,  
							"columnid=?", 
							new String[]{String.valueOf(columnId)},
							null);
					// a column no longer stored gives no columntype
					boolean known = colCursor.moveToFirst();
					
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
					intent.putExtra("columntype",known ? colCursor.getString(colCursor.getColumnIndex("type")) : null);
					// The row is in the collect table, which the player reads for datatype 1.
					intent.putExtra("datatype", 1);
					// resid is the collect row's own _id.
					intent.putExtra("resid", cursor.getInt(cursor.getColumnIndex("_id")));
					intent.putExtra("title_c", "我的喜欢");
					intent.putExtra("title_e", "");
					intent.putExtra("position", 0);
					intent.putExtra("Imgurl", cursor.getString(cursor.getColumnIndex("Imgurl")));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key takes the same route as the back button. The event is still passed to super
		// afterwards.
		switch (keyCode) {
		//返回键
		case KeyEvent.KEYCODE_BACK: 
			Intent mintent = new Intent(this,MyNewRadioActivity.class);
			startActivity(mintent);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mcollectContentOb != null) {
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		}
		if (mycollectCursor != null) {
			mycollectCursor.close();
		}
	}
	/**
	 * Keeps the grid in step with the collect table. It is created with a Handler on the main
	 * thread, so onChange runs there and can touch the adapter.
	 */
	private class collectContentOb extends ContentObserver{

		public collectContentOb(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			Cursor cursor=null;//并将该数据同步到对应的列表中。
			// This uses the same filter as init, so a refresh shows the same set of rows.
			if (getIntent().getIntExtra("type", 0) == 0) {
				cursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid =?  and type=? ", new String[] { "6", "3" }, "_id desc");
			} else {
				cursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "Columnid !=?  and type=? ", new String[] { "6","3" }, "_id desc");
			}
			// The field is pointed at the new result, so the delete dialog and onDestroy work on
			// the cursor the adapter now shows.
			mycollectCursor = cursor;
			mAdapter.swapCursor(mycollectCursor);
			mAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Lists the entries under the collect URI of the weather content provider in a grid, newest first,
 * and lets the user play or delete them. Setup runs from onResume only while the inherited
 * isNewIntent flag is set, and then clears the flag. findViews must run before init, because init
 * binds the adapter and listeners to the grid that findViews looks up. A ContentObserver on the
 * collect URI requeries and swaps the cursor on every notified change, including the one sent
 * after a delete. The current cursor lives in mycollectCursor and is closed in onDestroy.
 */
package com.calvivio.newradio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tools.FileUtility;
import com.calvivio.adapter.ListAdapter;
import com.calvivio.newradio.dao.MyCollectionDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.thread.GetResList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionShowActivity extends BaseActivity{
	
	GridView listview;
	
	ListAdapter mAdapter;
	
	String  title_c ,title_e,id;
	
	GetResList runnable;
	
	TextView news_title;
	
	List<Map<String,Object>> list;
	
	List<Map<String,String>> title_list;
	
	String main_title_c="收藏夹",main_title_e="COLLECTIONS";
	
	MyCollectionDataBase db;
	collectContentOb mcollectContentOb;

	/**
	 * Shared by the adapter, the delete dialog and the observer; the observer replaces it, so
	 * delete positions refer to the rows currently shown.
	 */
	Cursor mycollectCursor = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views and data wait for onResume.
		setContentView(R.layout.list_show);	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			findViews();
			getsaved();
			init();
			isNewIntent = false;
		}
	}
	
	/**
	 * Copies the title and id extras of the launching intent into fields.
	 */
	private void getsaved() {
		title_c = getIntent().getStringExtra("title_c");
		title_e = getIntent().getStringExtra("title_e");
		id = getIntent().getStringExtra("id");
	}
	/**
	 * 初始化Views
	 */
	private void findViews() {
		listview=(GridView)findViewById(R.id.list);
		news_title=(TextView)findViewById(R.id.columnlist_title);
	}
	
	private void init() {
		initHead(1);
		// a new intent runs init again: the observer of the last one goes
		if (mcollectContentOb != null)
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		mcollectContentOb = new collectContentOb(new Handler());
		// notifyForDescendants is true, so changes notified on URIs below the collect URI also
		// reach the observer.
		getContentResolver().registerContentObserver(WeatherContentProvider.COLLECT_CONTENT_URI, true, mcollectContentOb);	
		e_title.setVisibility(View.GONE);
		column_title.setText("我的收藏");
		c_title.setText("播放列表");c_title.setTextSize(20);
		// Holds one entry: the collections title with column id "-1".
		title_list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cname", main_title_c);
		map.put("Columnid", "-1");
		title_list.add(map);
		// A null projection and selection return every column of every collected row, ordered by
		// _id descending so the newest entry sits at position 0.
		mycollectCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null,
				 null, null, "_id desc");
		mAdapter = new ListAdapter(CollectionShowActivity.this, mycollectCursor, "collection");
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(CollectionShowActivity.this).setTitle("提示").setMessage("确认删除本条收藏记录？")
				.setNegativeButton("取消", null).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int states;
								db = MyCollectionDataBase.getInstance(CollectionShowActivity.this);
								// The grid position matches a cursor row because the adapter is
								// built on this same cursor; the entry is then deleted by its
								// Rename value.
								mycollectCursor.moveToPosition(position);
								states = db.DeleteCollection(mycollectCursor.getString(mycollectCursor
										.getColumnIndex("Rename")));
								// A return of 0 from DeleteCollection is shown as a failed delete,
								// and any other value as success.
								if (states == 0) {
									Toast.makeText(CollectionShowActivity.this,
											"删除收藏记录失败", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CollectionShowActivity.this,
											"删除收藏记录成功", Toast.LENGTH_SHORT).show();
								}
								// Sent in both outcomes; it triggers collectContentOb, which
								// requeries and refreshes the grid.
								getContentResolver().notifyChange(WeatherContentProvider.COLLECT_CONTENT_URI, null);
							}
						}).show();
				// consumed, so no item click follows
				return true;
			}
		});
		
		/**
		 * itemclick
		 */
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter returns its cursor moved to the clicked row, so the column reads
				// below come from that entry.
				Cursor myitem = (Cursor)mAdapter.getItem(position);
				Intent playIntent=new Intent(mContext,PlayActivity.class);
				playIntent.putExtra("Rename", myitem.getString(myitem.getColumnIndex("Rename")));
				String path = myitem.getString(myitem.getColumnIndex("Filepath"));
				// The Filepath file is used when it exists on disk; otherwise the Musavepath value
				// goes out under the same extra name.
				if (FileUtility.fileIsExists(path)) {
					playIntent.putExtra("Musavepath", myitem.getString(myitem.getColumnIndex("Filepath")));
				} else {
					playIntent.putExtra("Musavepath", myitem.getString(myitem.getColumnIndex("Musavepath")));
				}
				playIntent.putExtra("Duration", myitem.getString(myitem.getColumnIndex("Duration")));
				// Strips ".0" from the stored id, so "12.0" becomes "12".
				playIntent.putExtra("Columnid", myitem.getString(myitem.getColumnIndex("Columnid")).replace(".0", ""));
				// The player receives the fixed collections titles, not the ones read in getsaved.
				playIntent.putExtra("title_c", main_title_c);
				playIntent.putExtra("title_e", main_title_e);
				playIntent.putExtra("position",position);
				startActivity(playIntent);
			}
		});
	}
	

	/**
	 * Built with a Handler created in init, so onChange runs on the thread that ran init.
	 */
	private class collectContentOb extends ContentObserver {

		public collectContentOb(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor mycollectCursor1 = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null, null,
					null, "_id desc");
			// Stored back into the field so the delete dialog and onDestroy use the cursor the
			// adapter now shows.
			mycollectCursor = mycollectCursor1;
			mAdapter.swapCursor(mycollectCursor);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops onChange from swapping in another cursor, so the close below
		// covers the last one.
		if (mcollectContentOb != null)
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		
		//关闭Cursor
		if (mycollectCursor != null)
			mycollectCursor.close();
	}

}

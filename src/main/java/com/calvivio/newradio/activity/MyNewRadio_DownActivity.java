/*
 * Shows the user's finished downloads in a grid, read from the download content provider and
 * filtered by the intent's "type" extra: type 0 shows column 6, any other type shows every other
 * column. A row counts as finished when its process is "100%" or empty. Views, queries, listeners
 * and a content observer are set up in onResume rather than onCreate. A long press deletes both
 * the audio file and its record, then requeries. A tap opens PlayActivity for the row. The
 * observer requeries with the same filter whenever the collection URI changes.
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

import com.calbedor.tools.FileUtility;
import com.calvivio.adapter.ListAdapter;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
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

public class MyNewRadio_DownActivity extends BaseActivity {

	/**
	 * Wraps mycollectCursor in "collection" mode and is replaced by a new instance after each
	 * delete.
	 */
	ListAdapter mAdapter;
	GridView listview;
	TextView txtname;
	/**
	 * Filled from intent extras by getsaved, but init builds its title and filters from fixed
	 * values and the "type" extra instead.
	 */
	String title_c, title_e, id;
	GetResList runnable;
	MyCollectionDataBase db;
    ImageView back,types;
	List<Map<String, Object>> list;
	/**
	 * Holds one entry, built in init, that pairs main_title_c with Columnid "-1".
	 */
	List<Map<String, String>> title_list;
	String main_title_c = "我的下载", main_title_e = "COLLECTIONS";
	/**
	 * The current query result. It is reassigned by init, by the delete handler and by the
	 * observer, and closed in onDestroy.
	 */
	Cursor mycollectCursor=null;
	collectContentOb mcollectContentOb;
	LinearLayout set_bg,settop_bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout and the skin background are set here; views are looked up later in
		// onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list);
		set_bg=(LinearLayout)findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs only while the inherited isNewIntent flag is set, and the flag is cleared
		// afterwards. Later resumes therefore do not requery or register another observer.
		if(isNewIntent){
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
	// Registered with notifyForDescendants true, so changes under child URIs of
	// COLLECT_CONTENT_URI also trigger a requery. A new intent runs init again: the observer of
	// the last one goes.
	if(mcollectContentOb!=null)
		getContentResolver().unregisterContentObserver(mcollectContentOb);
	mcollectContentOb = new collectContentOb(new Handler());
		MyNewRadio_DownActivity.this.getContentResolver()
				.registerContentObserver(WeatherContentProvider.COLLECT_CONTENT_URI,
						true, mcollectContentOb);
	
		// The header text is fixed and does not come from the title_c extra.
		txtname.setText("我的下载");
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadio_DownActivity.this,
						MyNewRadioActivity.class);
				startActivity(mintent);
				finish();
			}
		});
		 // The type selector is hidden, but its space stays in the layout.
		 types = (ImageView) findViewById(R.id.imgtype);
		 types.setVisibility(View.INVISIBLE);
		title_list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cname", main_title_c);
		map.put("Columnid", "-1");
		title_list.add(map);
		
		// type 0 lists finished downloads of column 6, any other type lists the remaining columns
		if (getIntent().getIntExtra("type", 0) == 0) {
			// For type 0 the selection binds to Columnid = "6" and process = "100%", or an empty
			// process. The "_id desc" order lists the newest rows first.
			mycollectCursor = getContentResolver().query(
					WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
					"Columnid =?  and ( process= ?  or  process='' )",
					new String[] { String.valueOf(6),"100%" }, "_id desc");
		} else {
			mycollectCursor = getContentResolver().query(
					WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
					"Columnid !=?  and ( process= ?  or  process='' ) ",
					new String[] { String.valueOf(6),"100%" },"_id desc");
		}

	mAdapter = new ListAdapter(this, mycollectCursor,
						"collection");
			
		listview.setAdapter(mAdapter);
		// Tells the grid to drop its old views and rebind to the new adapter's cursor.
		mAdapter.notifyDataSetInvalidated();
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int mposition, long id) {
// A null item ends the press without showing a dialog.
Cursor cursor = (Cursor) mAdapter.getItem(mposition);
						if (cursor == null) {
							return true;
						}
						final String name = cursor.getString(cursor
								.getColumnIndex("Rename"));
					// The tags are stripped for display and for the file, which is saved without
					// them; the delete selection uses the untouched name, e.g. "<音乐>Song" deletes
					// Contant.Download + "Song.mp3".
					String viewname = name.replace("<音乐>", "").replace("<新闻>", "");
					new AlertDialog.Builder(MyNewRadio_DownActivity.this)
							.setTitle("是否删除下载的内容！")
							.setMessage(viewname + "\n  将被删除！")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// The file is deleted before the record is removed, and
										// the record delete runs whatever the file delete did.
										FileUtility.deleteFile(Contant.Download+ viewname + ".mp3");
										
										int result = MyNewRadio_DownActivity.this
												.getContentResolver()
												.delete(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
														"Rename =?",
														new String[] { name });

										// delete returns the number of rows removed; 0 means no
										// row had this exact Rename.
										if (result == 0) {
											Toast toast = Toast.makeText(
													MyNewRadio_DownActivity.this,
													"删除下载记录失败", 0);
											toast.show();
										} else {
											Toast toast = Toast.makeText(
													MyNewRadio_DownActivity.this,
													"删除下载记录成功", 0);
											toast.show();
										}

										// This repeats init's query for the same type and builds a
										// new adapter, so the grid stops showing the deleted row.
										if (getIntent().getIntExtra("type", 0) == 0) {
											mycollectCursor = getContentResolver()
													.query(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
															null,
															"Columnid =?  and ( process= ?  or  process='' )",
															new String[] {
																	String.valueOf(6),"100%"},
															"_id desc");
										} else {
											mycollectCursor = getContentResolver()
													.query(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
															null,
															"Columnid !=?  and ( process= ?  or  process='' ) ",
															new String[] {
																	String.valueOf(6),"100%" },
															"_id desc");
										}

										 mAdapter = new ListAdapter(
													MyNewRadio_DownActivity.this,
													mycollectCursor, "collection");
									
										listview.setAdapter(mAdapter);
										mAdapter.notifyDataSetInvalidated();

									}
								}).show();

						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item makes the tap do nothing.
				Cursor cursor = (Cursor) mAdapter.getItem(position);
				if (cursor != null) {
					int columnid = cursor.getInt(cursor
							.getColumnIndex("Columnid"));
					// The download row stores only a Columnid, so the column's type is looked up
					// in the column table by that id.
					Cursor tcursor = getContentResolver().query(
							WeatherContentProvider.COLUMN_CONTENT_URI, null,
							"columnid=?",
							new String[] { String.valueOf(columnid) }, null);
					// a column no longer stored gives no columntype
					boolean known = tcursor.moveToFirst();
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("Rename", cursor.getString(cursor
							.getColumnIndex("Rename")));
					intent.putExtra("columntype", known ? tcursor.getString(tcursor
							.getColumnIndex("type")) : null);
					// datatype 3 and position 0 are fixed for every download opened from this
					// screen.
					intent.putExtra("datatype", 3);
					intent.putExtra("resid", cursor.getInt(cursor
							.getColumnIndex("_id")));
					// The player always gets the "我的下载" title, whatever extras this screen
					// received.
					intent.putExtra("title_c", "我的下载");
					intent.putExtra("title_e", "");
					intent.putExtra("position", 0);
					intent.putExtra("Imgurl", cursor.getString(cursor
							.getColumnIndex("Imgurl")));

					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MyNewRadioActivity and finishes this screen. The key is still passed
		// on to super afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent mintent = new Intent(this, MyNewRadioActivity.class);
			startActivity(mintent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The observer and cursor are released here so the resolver holds no reference to this
		// finished activity.
		super.onDestroy();
		// registered by init
		if(mcollectContentOb!=null)
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		if(mycollectCursor!=null)
			mycollectCursor.close();
		// This only requests a collection; the runtime may ignore it.
		System.gc();
	}

	
	/**
	 * Reacts to changes under COLLECT_CONTENT_URI, even though the grid lists rows from
	 * DOWNLOAD_CONTENT_URI. Because it is built with a main-thread Handler from init, onChange
	 * runs where the adapter can be touched.
	 */
	private class collectContentOb extends ContentObserver {
		public collectContentOb(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Uses the same type split and filter as init, so a refresh never changes which rows
			// the grid shows.
			if (getIntent().getIntExtra("type", 0) == 0) {
				mycollectCursor = getContentResolver().query(
						WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
						"Columnid =?  and ( process= ?  or  process='' ) ",
						new String[] { String.valueOf(6),"100%" }, "_id desc");
			} else {
				mycollectCursor = getContentResolver().query(
						WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
						"Columnid !=?   and ( process= ?  or  process='' ) ",
						new String[] { String.valueOf(6) ,"100%"}, "_id desc");
			}
			// The existing adapter's cursor is swapped in place, unlike the delete handler, which
			// creates a new adapter.
			mAdapter.swapCursor(mycollectCursor);
			mAdapter.notifyDataSetChanged();
			
		}
	}
}

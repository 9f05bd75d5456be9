/*
 * Queries the collect rows whose type is 2 through the content provider, sorted by _id descending,
 * and shows them in a ListAdapter bound to that cursor. A tap reads the tapped row, then looks up
 * its Columnid in the column table to get the column's type. It opens PlayActivity with datatype 2
 * and the row's _id as resid. The activity keeps the list cursor open for the adapter and closes
 * it in onDestroy.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.calvivio.adapter.ListAdapter;
import com.calvivio.newradio.dao.WeatherContentProvider;

/**
 * 历史浏览: the collect rows of type 2 (written whenever a programme is opened), newest first; a
 * tap plays that row.
 */
public class MySet_Help_HistoryActivity extends BaseActivity {
	AbsListView listview;
	ListAdapter mAdapter;
	Cursor historyCursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_show);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs only while isNewIntent is set, and the flag is then cleared, so an ordinary
		// resume keeps the existing cursor and adapter.
		if (isNewIntent) {
			init();
			isNewIntent = false;
		}
	}

	private void init() {
		initHead(1);
		e_title.setVisibility(View.GONE);
		c_title.setText(getIntent().getStringExtra("title_e"));
		c_title.setTextSize(20);
		historyCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null,
				"type=?", new String[] { "2" }, "_id desc");
		mAdapter = new ListAdapter(this, historyCursor, "collection");
		listview = (AbsListView) findViewById(R.id.list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item is cast to a Cursor, and the tapped row's columns are read
				// from it directly.
				Cursor cursor = (Cursor) mAdapter.getItem(position);
				// columntype is the type of the row's column, as in 我的收藏.
				Cursor colCursor = getContentResolver().query(WeatherContentProvider.COLUMN_CONTENT_URI, null,
						"columnid=?", new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("Columnid"))) }, null);
				// Only the first column row matching the Columnid supplies the type.
				colCursor.moveToFirst();
				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.putExtra("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
				intent.putExtra("columntype", colCursor.getString(colCursor.getColumnIndex("type")));
				// PlayActivity picks its table from datatype, and 1 or 2 both mean the collect
				// table, so resid here is a collect-table _id.
				intent.putExtra("datatype", 2);
				intent.putExtra("resid", cursor.getInt(cursor.getColumnIndex("_id")));
				// This screen's title_e becomes the play page's title_c, which PlayActivity shows
				// as its heading.
				intent.putExtra("title_c", getIntent().getStringExtra("title_e"));
				intent.putExtra("title_e", "");
				intent.putExtra("position", 0);
				intent.putExtra("Imgurl", cursor.getString(cursor.getColumnIndex("Imgurl")));
				// The lookup cursor is closed at once, but the list cursor stays open because the
				// adapter still reads from it.
				colCursor.close();
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyCursor != null)
			historyCursor.close();
	}
}

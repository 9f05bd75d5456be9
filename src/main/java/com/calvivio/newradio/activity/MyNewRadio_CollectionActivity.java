/*
 * Lists collected items (collect rows with type 1) for one category in a GridView. A long press
 * deletes an item, and a tap opens it in PlayActivity. onResume, while isNewIntent is set, finds
 * the views, reads the extras and runs init. init registers a ContentObserver on the collect URI
 * and makes the first query. On each change the observer repeats that query and swaps the new
 * cursor into the adapter; the delete path triggers it through notifyChange. onDestroy unregisters
 * the observer and closes the last cursor.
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

public class MyNewRadio_CollectionActivity extends BaseActivity {
	String main_title_c = "收藏夹";// 主标题中文
	String main_title_e = "COLLECTIONS";// 主标题英文
	String id;// 栏目id
	String title_c;// 二级标题中文
	String title_e;// 二级标题英文

	TextView txtname;
	ImageView back, types; // 返回按钮,类别
	GridView listview; // 列表
	ListAdapter mAdapter;// 列表适配器

	/**
	 * Replaced on every observer change, so onDestroy closes only the most recent cursor.
	 */
	Cursor mycollectCursor = null;
	GetResList runnable;
	List<Map<String, Object>> list;
	List<Map<String, String>> title_list;
	LinearLayout settop_bg;// 头部背景色
	LinearLayout set_bg;// 背景色

	MyCollectionDataBase db;// 收藏数据库
	collectContentOb mcollectContentOb;
	/**
	 * Read from the "type" extra and also used by the observer. 0 selects Columnid 6, and any
	 * other value selects every other column.
	 */
	int type = 0;// 收藏类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list);
		set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			// findViews must run before init, which uses listview and txtname, and getsaved must
			// run before init, because the query depends on type.
			findViews();
			getsaved();
			init();
			isNewIntent = false;
		}
	}

	/**
	 * 获取传递数据
	 */
	private void getsaved() {
		title_c = getIntent().getStringExtra("title_c");
		title_e = getIntent().getStringExtra("title_e");
		id = getIntent().getStringExtra("id");
		// A missing extra gives 0, the same filter as the first tab.
		type = getIntent().getIntExtra("type", 0);
	}

	private void findViews() {
		listview = (GridView) findViewById(R.id.list);
		txtname = (TextView) findViewById(R.id.txtname);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer exists only if init has run, hence the null check.
		if (mcollectContentOb != null) {
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		}
		if (mycollectCursor != null) {
			mycollectCursor.close();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		/* 注册数据库变化观察者 */
		// a new intent runs init again: the observer of the last one goes
		if (mcollectContentOb != null) {
			getContentResolver().unregisterContentObserver(mcollectContentOb);
		}
		mcollectContentOb = new collectContentOb(new Handler());
		// With notifyForDescendants true, changes announced on URIs below the collect URI also
		// reach onChange.
		getContentResolver().registerContentObserver(
				WeatherContentProvider.COLLECT_CONTENT_URI, true,
				mcollectContentOb);

		txtname.setText("我的收藏");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(
						MyNewRadio_CollectionActivity.this,
						MyNewRadioActivity.class);
				startActivity(mintent);
				finish();
			}
		});

		/* 隐藏收藏夹类型的图片 */
		types = (ImageView) findViewById(R.id.imgtype);
		types.setVisibility(View.INVISIBLE);

		/* --------自定义 标题 ------------ */
		title_list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cname", "收藏夹");
		map.put("Columnid", "-1");
		title_list.add(map);

		// 显示收藏的内容
		if (type == 0) {
			// This filter matches the collection count in MyNewRadioActivity.dows, so the list
			// length agrees with the number shown there.
			mycollectCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid =?  and type=? ", new String[] { "6", "1", },
					"_id desc");
		} else {
			mycollectCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid !=?  and type=? ", new String[] { "6", "1", },
					"_id desc");
		}

		mAdapter = new ListAdapter(this, mycollectCursor, "collection");
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();

		/* 长按删除事件 */
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {

				// The item is read as a Cursor on the pressed row; with no cursor the press is
				// still consumed and nothing happens.
				Cursor cursor = ((Cursor) mAdapter.getItem(arg2));
				if (cursor == null) {
					return true;
				}
				// 收藏的标题
				final String name = cursor.getString(cursor
						.getColumnIndex("Rename"));
				// The tags are removed only for the dialog text; the delete below uses the full
				// Rename.
				final String viewname = name.replace("<音乐>", "").replace("<新闻>", "");
				new AlertDialog.Builder(MyNewRadio_CollectionActivity.this)
						.setTitle("是否删除收藏的内容！")
						.setMessage(viewname + "\n " + " 将被删除！")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										/* 删除收藏列表项 */
										int n = getContentResolver()
												.delete(WeatherContentProvider.COLLECT_CONTENT_URI,
														"Rename =? and type=?",
														new String[] { name,
																"1" });

										// n is the number of rows deleted. The selection has no
										// Columnid term, so every collected row with this Rename
										// goes, whichever tab it belongs to.
										if (n == 0) {
											Toast.makeText(
													MyNewRadio_CollectionActivity.this,
													"删除收藏记录失败", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(
													MyNewRadio_CollectionActivity.this,
													"删除收藏记录成功", Toast.LENGTH_SHORT)
													.show();
										}
										// 发送通知
										getContentResolver()
												.notifyChange(
														WeatherContentProvider.COLLECT_CONTENT_URI,
														null);

									}
								}).show();
				// Returning true consumes the press, so no item click follows on release.
				return true;
			}
		});

		/* 单击子项ListView出Click事件 */
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {
				Cursor cursor = ((Cursor) mAdapter.getItem(arg2));
				if (cursor != null) {
					int columnId = cursor.getInt(cursor
							.getColumnIndex("Columnid"));
					// The column table is looked up by the item's Columnid to give PlayActivity
					// the column's type.
					Cursor colCursor = getContentResolver()
							.query(WeatherContentProvider.COLUMN_CONTENT_URI,
									null, "columnid=?",
									new String[] { String.valueOf(columnId) },
									null);
					// a column no longer stored gives no columntype
					boolean known = colCursor.moveToFirst();
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("Rename",
							cursor.getString(cursor.getColumnIndex("Rename")));
					// When no column row matches, columntype is sent as null.
					intent.putExtra("columntype", known ? colCursor
							.getString(colCursor.getColumnIndex("type")) : null);
					intent.putExtra("datatype", 1);
					intent.putExtra("resid",
							cursor.getInt(cursor.getColumnIndex("_id")));
					intent.putExtra("title_c", "我的收藏");
					intent.putExtra("title_e", "");
					intent.putExtra("position", 0);
					intent.putExtra("Imgurl",
							cursor.getString(cursor.getColumnIndex("Imgurl")));
					startActivity(intent);
				}
			}
		});
	}

	/* 监听返回键，返回我的电台 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to MyNewRadioActivity and finishes this screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent mintent = new Intent(MyNewRadio_CollectionActivity.this,
					MyNewRadioActivity.class);
			startActivity(mintent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 数据库更改观察者
	 * 
	 */
	private class collectContentOb extends ContentObserver {

		/**
		 * The Handler is created in init, which onResume calls, so onChange is delivered on that
		 * same thread and may touch the adapter.
		 */
		public collectContentOb(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Repeats init's query with the current type, so the refreshed list keeps the same
			// filter and order.
			Cursor cursor = null;
			if (type == 0) {
				cursor = getContentResolver().query(
						WeatherContentProvider.COLLECT_CONTENT_URI, null,
						"Columnid =?  and type=? ", new String[] { "6", "1", },
						"_id desc");
			} else {
				cursor = getContentResolver().query(
						WeatherContentProvider.COLLECT_CONTENT_URI, null,
						"Columnid !=?  and type=? ", new String[] { "6", "1", },
						"_id desc");
			}
			mycollectCursor = cursor;
			// The field is updated before the swap so that onDestroy closes the cursor the adapter
			// is showing.
			mAdapter.swapCursor(mycollectCursor);
			mAdapter.notifyDataSetChanged();
		}

	}
}

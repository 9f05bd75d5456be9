/*
 * Shows two grids, one of downloaded items and one of collected items, each backed by a cursor
 * from a content provider. onCreate runs init to read the intent extras and find both grids, then
 * loadData fills the collected grid first and the download grid second. Each grid has a
 * ContentObserver that re-queries on change and swaps the fresh cursor into its adapter. A
 * broadcast receiver copies the completion flag and a percentage from the download service's
 * provider into the local download table, then notifies a change on that table's URI. Taps open
 * PlayActivity, and long presses confirm and then delete the row; onDestroy releases the
 * observers, the receiver and the cursors that loadData set up.
 */
package com.calvivio.newradio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.newradioservice.NewRadioProvider;
import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.ManifestMetaData;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.dao.HistoryDbDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.GetResList;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyDownloads extends BaseActivity{
	/**
	 * Header values read from the launching intent; only title_c is shown, as the page's main
	 * title.
	 */
	String title_c, title_e, id, main_title_c, main_title_e;
	List<Map<String, String>> title_list;
	/**
	 * Both observers are created and registered in the load methods, and each replaces its grid's
	 * cursor when its URI changes.
	 */
	collectContentOb mcollectContentOb;
	downloadContentOb mdownloadContentOb;
	LinearLayout lay;

	/**
	 * Cursor behind the collected grid, reassigned by collectContentOb so that it always matches
	 * the adapter's current cursor.
	 */
	Cursor mCursor = null;
	Cursor mDownloadCursor = null;
	ShlefAdapter adapter;//我的收藏
	downloadAdapter downloadAdapter;
	/**
	 * Listens for the download service's progress broadcasts and exists only after
	 * loadDownloadData has run.
	 */
	downloadProcessBroadcastReceiver mDownladProcessReceiver;
	GetResList runnable;
	TextView title;
	GridView mydownloadgriview,mygriview;
	HistoryDbDataBase db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_show3);
		lay = (LinearLayout) findViewById(R.id.list_bg);
		lay.setBackgroundResource(SkinHelper.middle_bg);

		// init must run first, because loadData sets adapters and listeners on the grids that init
		// looks up.
		init();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These fields are set only in loadData, so teardown relies on onCreate having completed
		// it.
		getContentResolver().unregisterContentObserver(mdownloadContentOb);
		getContentResolver().unregisterContentObserver(mcollectContentOb);
		unregisterReceiver(mDownladProcessReceiver);
		// These are the adapters' current cursors, because swapCursor already closed each earlier
		// one when it replaced it.
		if(mCursor != null){
			mCursor.close();
		}
		if(mDownloadCursor != null){
			mDownloadCursor.close();
		}
	}

	private void init() {
		initHead(3);
		close.setVisibility(View.GONE);
		columnlist.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		line.setBackgroundResource(SkinHelper.line);
		column_title.setText("我的下载");
		// 初始化页面信息
		title_list = (List<Map<String, String>>) getIntent().getSerializableExtra("title_list");
		title_c = getIntent().getStringExtra("title_c");
		title_e = getIntent().getStringExtra("title_e");
		id = getIntent().getStringExtra("id");
		main_title_c = getIntent().getStringExtra("main_title_c");
		main_title_e = getIntent().getStringExtra("main_title_e");

		e_title.setVisibility(View.GONE);
		c_title.setText(title_c);
		c_title.setTextSize(20);

		title_list = new ArrayList<Map<String, String>>();

		// The grid with id list shows downloads, and collect_list shows collected items.
		mydownloadgriview = (GridView) findViewById(R.id.list);
		mygriview = (GridView) findViewById(R.id.collect_list);
	}

	private void loadDownloadData(){
		// Every download row, newest first by _id.
		mDownloadCursor = getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, null, null, "_id desc");
		downloadAdapter = new downloadAdapter(mDownloadCursor);
		mydownloadgriview.setAdapter(downloadAdapter);
		mDownladProcessReceiver = new downloadProcessBroadcastReceiver();
		// The action name is read from the download service's meta-data key
		// downloadservice_sendmsg, so this receiver only gets broadcasts carrying that action.
		IntentFilter filter = new IntentFilter(ManifestMetaData.readServiceMetaData(mContext, "downloadservice_sendmsg", NewRadioDownloadService.class));
		registerReceiver(mDownladProcessReceiver, filter);
		mdownloadContentOb = new downloadContentOb(new Handler());
		// With notifyForDescendants set to true, changes on child URIs such as
		// DOWNLOAD_CONTENT_URI/<id> also trigger the observer.
		getContentResolver().registerContentObserver(WeatherContentProvider.DOWNLOAD_CONTENT_URI, true, mdownloadContentOb);
		mydownloadgriview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// getItem moves the adapter's single shared cursor to pos and returns that cursor,
				// or null when pos is out of range, so columns must be read before anything else
				// moves it.
				Cursor cursor = downloadAdapter.getItem(pos);
				if(cursor != null){
					int complete = cursor.getInt(cursor.getColumnIndex("complete"));
					if(complete == 2){// 下载完成状态
						int mcolumnId = cursor.getInt(cursor.getColumnIndex("Columnid"));
						// The item's Columnid is used to look up its column row, and that row's
						// type is passed to the player as columntype.
						Cursor columncursor = getContentResolver().query(WeatherContentProvider.COLUMN_CONTENT_URI, null, "columnid=?", new String[]{String.valueOf(mcolumnId)}, null);
						columncursor.moveToFirst();
						Intent intent = new Intent(mContext, PlayActivity.class);
						intent.putExtra("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
						intent.putExtra("columntype", columncursor.getString(columncursor.getColumnIndex("type")));
						intent.putExtra("datatype", 3);
						intent.putExtra("resid", cursor.getInt(cursor.getColumnIndex("_id")));
						intent.putExtra("title_c", "我的下载");
						intent.putExtra("title_e", "");
						// The player's list holds this one row.
						intent.putExtra("position", 0);
						intent.putExtra("Imgurl", cursor.getString(cursor.getColumnIndex("Imgurl")));
						startActivity(intent);
					}
				}
			}
		});

		mydownloadgriview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,int pos, long id) {
				Cursor cursor = downloadAdapter.getItem(pos);
				if(cursor != null){
					String title = cursor.getString(cursor.getColumnIndex("Rename"));
					// Rename and jobid are copied out now because the shared cursor can be moved
					// or swapped before the user answers the dialog.
					final int jobid = cursor.getInt(cursor.getColumnIndex("jobid"));
					new AlertDialog.Builder(MyDownloads.this).setTitle("是否删除下载的音乐！").setMessage(title + "\n  将被删除！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download service is told about the job first, through a
							// broadcast whose action comes from the meta-data key
							// downloadservice_receivemsg, and only then is the local row with the
							// same jobid deleted.
							Intent intent = new Intent(ManifestMetaData.readServiceMetaData(mContext, "downloadservice_receivemsg", NewRadioDownloadService.class));
							intent.putExtra("actionid", 2);
							intent.putExtra("jobid", jobid);
							sendBroadcast(intent);
							int result = getContentResolver().delete(WeatherContentProvider.DOWNLOAD_CONTENT_URI, "jobid=?", new String[]{String.valueOf(jobid)});
							if(result > 0){
								showToast("删除成功！");
								downloadAdapter.notifyDataSetChanged();
							}else {
								showToast("删除失败！");
							}
						}
					}).setNegativeButton("取消", null).show();
					// This runs as soon as the dialog is shown, before the user chooses, so it
					// only redraws the current data.
					downloadAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}
	private void loadCollectData(){
		// Only collected rows whose type is "1" are shown, newest first.
		mCursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "type=?", new String[]{"1"}, "_id desc");
		adapter = new ShlefAdapter(mCursor);
		mygriview.setAdapter(adapter);
		mcollectContentOb = new collectContentOb(new Handler());
		getContentResolver().registerContentObserver(WeatherContentProvider.COLLECT_CONTENT_URI, true, mcollectContentOb);
		
		mygriview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				Cursor cursor = adapter.getItem(pos);
				if(cursor != null){
					int mcolumnId = cursor.getInt(cursor.getColumnIndex("Columnid"));
					Cursor columncursor = getContentResolver().query(WeatherContentProvider.COLUMN_CONTENT_URI, null, "columnid=?", new String[]{String.valueOf(mcolumnId)}, null);
					columncursor.moveToFirst();
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("Rename", cursor.getString(cursor.getColumnIndex("Rename")));
					intent.putExtra("columntype", columncursor.getString(columncursor.getColumnIndex("type")));
					intent.putExtra("datatype", 1);
					intent.putExtra("resid", cursor.getInt(cursor.getColumnIndex("_id")));
					intent.putExtra("title_c", "我的收藏");
					intent.putExtra("title_e", "");
					intent.putExtra("position", 0);
					intent.putExtra("Imgurl", cursor.getString(cursor.getColumnIndex("Imgurl")));
					startActivity(intent);
				}
			}
		});
		mygriview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,int pos, long id) {
				Cursor cursor = adapter.getItem(pos);
				if(cursor != null){
					String title = cursor.getString(cursor.getColumnIndex("Rename"));
					// The row id is kept as a string so it can be appended to the URI path.
					final String resid = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
					new AlertDialog.Builder(mContext).setTitle("是否删除收藏音乐！").setMessage(title + "\n  将被删除！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is deleted by its id path, for example resid "7" gives
							// COLLECT_CONTENT_URI/7.
							Uri uri = Uri.withAppendedPath(WeatherContentProvider.COLLECT_CONTENT_URI, resid);
							int result = getContentResolver().delete(uri, null, null);
							if(result > 0){
								showToast("删除收藏成功！");
								adapter.notifyDataSetChanged();
							}else {
								showToast("删除收藏失败！");
							}
						}
					}).setNegativeButton("取消", null).show();
					adapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}
	/**
	 * BaseAdapter over a download cursor whose getItem hands back the positioned cursor itself
	 * rather than a copy of the row.
	 */
	public class downloadAdapter extends BaseAdapter{

		Cursor cursor;
		
		public downloadAdapter(Cursor cur){
			cursor = cur;
		}
		
		/**
		 * A null argument is ignored, and otherwise the previous cursor is closed so each adapter
		 * keeps one open cursor; the caller must then call notifyDataSetChanged.
		 */
		public void swapCursor(Cursor cur){
			if(cur != null){
				if(cursor != null){
					cursor.close();
				}
				cursor = cur;
			}
		}

		@Override
		public int getCount() {
			// An adapter with no cursor shows an empty grid.
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Cursor getItem(int pos) {
			return cursor.moveToPosition(pos) ? cursor : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the list position, not the database _id.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new view is inflated on every call and contentView is never reused.
			cursor.moveToPosition(position);
			View view = LayoutInflater.from(MyDownloads.this).inflate(R.layout.list_item, null);
			ImageView im = (ImageView) view.findViewById(R.id.liImg);
			TextView tvProcess = (TextView) view.findViewById(R.id.text_process);//下载百分比
			TextView views = (TextView) view.findViewById(R.id.text_tag);
			String names = cursor.getString(cursor.getColumnIndex("Rename"));
			views.setText(names);
			String image = cursor.getString(cursor.getColumnIndex("Imgurl"));

			// The URL is stored as the view's tag so that the async callback can check the view
			// still belongs to this URL.
			if (image != "" && image != null) {
				im.setTag(image);
				Drawable drawables = ImageLoader.getInstance().loadData(image,new AsyncLoader.LoadDataCallback<Drawable>() {
					@Override
					public void dataLoaded(String tag, Drawable data) {
						// An ImageView has no children, so findViewWithTag returns im itself only
						// while its tag still equals this URL.
						ImageView imageViewByTag = (ImageView) im.findViewWithTag(tag);
						if (imageViewByTag != null && data != null) {
							imageViewByTag.setImageDrawable(data);
							((BitmapDrawable) imageViewByTag.getDrawable()).setAntiAlias(true);
						}
					}
				});
				// When loadData returns null the placeholder pv is shown, and dataLoaded may
				// replace it later.
				if (drawables == null) {
					im.setImageResource(R.drawable.pv);
				} else {
					im.setImageDrawable(drawables);
					im.setScaleType(ImageView.ScaleType.CENTER_CROP); // 按比例截图
					((BitmapDrawable) im.getDrawable()).setAntiAlias(true);
				}
			}
			// A row with complete equal to 2 hides its progress label, and any other row shows the
			// process text, for example "35%", written by the receiver.
			if(cursor.getInt(cursor.getColumnIndex("complete")) == 2){
				
				tvProcess.setVisibility(View.GONE);
			} else {
				tvProcess.setVisibility(View.VISIBLE);
				tvProcess.setText(cursor.getString(cursor.getColumnIndex("process")));
			}
			return view;
		}

	}

	/**
	 * Same cursor-backed pattern as downloadAdapter for the collected grid, with no progress
	 * label.
	 */
	public class ShlefAdapter extends BaseAdapter {
		Cursor cursor;
		public ShlefAdapter(Cursor cur) {
			cursor = cur;
		}
		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Cursor getItem(int pos) {
			return cursor.moveToPosition(pos) ? cursor : null;
			 
		}
		
		public void swapCursor(Cursor cur){
			if(cur != null){
				if(cursor != null){
					cursor.close();
				}
				cursor = cur;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			cursor.moveToPosition(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
			ImageView im = (ImageView) view.findViewById(R.id.liImg);
			TextView views = (TextView) view.findViewById(R.id.text_tag);
			String names = cursor.getString(cursor.getColumnIndex("Rename"));
			views.setText(names);
			String image = cursor.getString(cursor.getColumnIndex("Imgurl"));

			// The tag-and-callback image loading works the same way as in downloadAdapter.
			if (image != "" && image != null) {
				im.setTag(image);
				Drawable drawables = ImageLoader.getInstance().loadData(image,new AsyncLoader.LoadDataCallback<Drawable>() {
					@Override
					public void dataLoaded(String tag, Drawable data) {
						ImageView imageViewByTag = (ImageView) im.findViewWithTag(tag);
						if (imageViewByTag != null && data != null) {
							imageViewByTag.setImageDrawable(data);
							((BitmapDrawable) imageViewByTag.getDrawable()).setAntiAlias(true);
						}
					}
				});
				if (drawables == null) {
					im.setImageResource(R.drawable.pv);
				} else {
					im.setImageDrawable(drawables);
					im.setScaleType(ImageView.ScaleType.CENTER_CROP); // 按比例截图
					((BitmapDrawable) im.getDrawable()).setAntiAlias(true);
				}
			}
			return view;
		}
	}

	/**
	 * The collected grid is loaded before the download grid, and both register observers; only the
	 * download grid also registers the receiver.
	 */
	protected void loadData() {
		loadCollectData();
		loadDownloadData();
	}
	/**
	 * Its Handler is created on the UI thread in loadDownloadData, so onChange runs there and can
	 * touch the adapter directly.
	 */
	private class downloadContentOb extends ContentObserver{

		public downloadContentOb(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor cursor = getContentResolver().query(WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, null, null, "_id desc");
			// The field follows the adapter's cursor so that onDestroy closes the cursor still in
			// use.
			mDownloadCursor = cursor;
			downloadAdapter.swapCursor(mDownloadCursor);
			downloadAdapter.notifyDataSetChanged();
		}
		
	}
	private class collectContentOb extends ContentObserver{

		public collectContentOb(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The filter and sort order match loadCollectData, so a refresh keeps the same
			// selection of rows.
			Cursor cursor = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "type=?", new String[]{"1"}, "_id desc");
			mCursor = cursor;
			adapter.swapCursor(mCursor);
			adapter.notifyDataSetChanged();
		}
		
	}
	private class downloadProcessBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing jobid defaults to 0, and the broadcast is then ignored.
			int jobid = intent.getIntExtra("jobid", 0);
			if(jobid != 0){
				// The job is read from the download service's own provider by appending jobid to
				// its URI.
				Uri uri = Uri.withAppendedPath(NewRadioProvider.DOWNLOAD_CONTENT_URI, String.valueOf(jobid));
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if(cursor != null && cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						ContentValues cv = new ContentValues();
						cv.put("complete", cursor.getInt(cursor.getColumnIndex("complete")));
						// Multiplying before dividing keeps whole-percent precision, so 3,500,000
						// downloaded of 10,000,000 gives 350,000,000 / 10,000,000 = 35, and
						// integer division truncates, so 999 of 1000 gives 99.
						int process = (int) (cursor.getLong(cursor.getColumnIndex("downloadsize")) * 100 / cursor.getLong(cursor.getColumnIndex("filesize")));
						cv.put("process", process + "%");
						// The status and percentage are copied onto the local download row that
						// has the same jobid.
						getContentResolver().update(WeatherContentProvider.DOWNLOAD_CONTENT_URI, cv, "jobid=?", new String[]{String.valueOf(jobid)});
						getContentResolver().notifyChange(WeatherContentProvider.DOWNLOAD_CONTENT_URI, mdownloadContentOb);
					}
				}
				// The query cursor is closed whether or not a row was found.
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}
	
	
}

/*
 * Shows the stored episodes of one column as a list, read from the PANDECT_CONTENT_URI table where
 * Columnid matches, and runs a small bottom player bar bound to the audio service. Tapping a row
 * either opens PlayActivity and adds the row to the COLLECT table, or toggles its `state` flag
 * when the list is in a selection mode; the download button hands the rows with state 1 to the
 * inherited dow method. onResume reads the column from the launching intent and starts a GetRes
 * thread for page 1. Pulling the footer fetches the next page, and the handler then reloads from
 * the provider. A ContentObserver also re-queries on any provider change, so every path ends by
 * swapping a fresh cursor into the adapter, which closes the previous one.
 */
package com.calvivio.newradio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.PlayActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.thread.GetRes;
import com.calvivio.newradio.utils.SkinHelper;
import com.calvivio.newradio.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻接目的详细列表页面
 * 
 */
public class ListShowActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener {
	// 底部播放条的节目名称
	protected TextView Rename;
	// 副标题
	protected TextView c_title, e_title;
	// 新闻标题名称
	protected TextView column_title;
	TextView title;
	String title_c;
	String title_e;
	String main_title_c;
	String main_title_e;
	DisplayMetrics dm;
	LinearLayout lay;
	TextView dow;
	ImageView dow_all;
	protected ImageView typec;
	int s = 0;
	// 新闻column id
	int columnId = 0;
	// 当前播放的栏目类型
	String columnType = null;
	// 本列表所属栏目类型
	String columnTypes = null;

	// 列表详细指针
	private Cursor ListCursor = null;

	final List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();

	// 列表模式：0 播放，1 选择下载，2 已全选
	int type = 0;

	CustomSimpleAdapter mAdapter;
	ListView listview;

	private AutoidPlay mAudioService = null;
	private boolean mServerConnected = false;

	PullToRefreshView mPullToRefreshView;

	LinearLayout listshow_top, set_bg,settop_bg;

	GetRes runnable;

	/**
	 * Next page number handed to GetRes; it starts at 1 and is raised by one only when the handler
	 * gets a message with what == 1.
	 */
	int pageindex = 1;
	// 加载数据
	private Handler handler = new Handler() {
		// The handler is created as a field while the activity is built on the main thread, so
		// results posted by GetRes arrive on the UI thread. what == 1 means a page arrived:
		// pageindex moves on and loadDate re-reads the provider. Any other value is treated as the
		// last page.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyLog.d("listshow", "进入了handler");
			if (progress != null) {
				progress.dismiss();
			}
			// 有数据
			if (msg.what == 1) {
				pageindex++;
				MyLog.d("listshow", "有数据");
				// 刷新列表
				loadDate();
				showToast("歌曲列表已刷新!");
			} else {
				showToast("最后一页");
			}

		}
	};

	boolean isPause = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listshow_list);

		// 屏幕尺寸
		dm = new DisplayMetrics();
		// Screen width is kept in dm so onResume can scale the header image to it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 背景
		set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		
		listshow_top = (LinearLayout) findViewById(R.id.listshow_top_bg);

		init();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		dow = (TextView) findViewById(R.id.dow);
		dow.setText("(0)");
		dow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected rows of this column (state 1) are passed to the inherited dow
				// method before the selection mode and the "(n)" counter are reset to 0.
				dow(getContentResolver()
						.query(
								WeatherContentProvider.PANDECT_CONTENT_URI,
								null,
								"Columnid=? and state=?",
								new String[] { String.valueOf(columnId), "1" },
								null));
				type = 0;
				dow_all.setImageResource(R.drawable.download_all);
				dow.setText("(0)");
			}
		});
		dow_all = (ImageView) findViewById(R.id.dow_all);
		dow_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap cycles the mode 0 → 1 → 2 → 0. Going to 2 marks rows selected, and
				// going back to 0 clears them.
				if (type == 0) {
					type = 1;
					dow_all.setImageResource(R.drawable.listshow_all);
				} else if (type == 1) {
					type = 2;
					dow_all.setImageResource(R.drawable.listshow_allnot);
					// The update has no Columnid condition, so it writes state 1 to every row in
					// the table whose state is not 2. Rows with state 2 are never touched by
					// select-all or clear-all.
					ContentValues value = new ContentValues();
					value.put("state", 1);
					getContentResolver()
							.update(
									WeatherContentProvider.PANDECT_CONTENT_URI,
									value,
									"state !=?", new String[] { "2" });

				} else {
					type = 0;
					dow_all.setImageResource(R.drawable.download_all);

					// Leaving select-all writes state 0 to every non-2 row and shows the counter
					// as zero.
					lists.clear();
					ContentValues value = new ContentValues();
					value.put("state", 0);
					getContentResolver()
							.update(
									WeatherContentProvider.PANDECT_CONTENT_URI,
									value,
									"state !=?", new String[] { "2" });
					dow.setText("(0)");
				}
				// This shows the size of the current list cursor, then the label is set again
				// below from the count of selected rows in this column.
				dow.setText(("(" + (ListCursor == null ? 0 : ListCursor.getCount()) + ")"));

				Cursor cursor = getContentResolver().query(
						WeatherContentProvider.PANDECT_CONTENT_URI,
						null,
						"Columnid=? and state=?",
						new String[] { String.valueOf(columnId), "1" }, null);
				// The counter shows how many rows of this column have state 1. For example, after
				// select-all on a column with 5 rows, one of which has state 2, it reads "(4)".
				dow.setText("(" + String.valueOf(cursor.getCount()) + ")");
				// 列表详细指针
				ListCursor = getContentResolver()
						.query(
								WeatherContentProvider.PANDECT_CONTENT_URI,
								null,
								"Columnid=?",
								new String[] { String.valueOf(columnId) }, null);

				// swapCursor closes the old ListCursor before taking the new one. Setting the
				// adapter again redraws rows so their check boxes match the new mode.
				mAdapter.swapCursor(ListCursor);
				listview.setAdapter(mAdapter);
				if (cursor != null) {
					cursor.close();
				}
			}
		});

		typec = (ImageView) findViewById(R.id.img_bottom_type);
		stop = (ImageView) findViewById(R.id.img_bottom_stop);

		stop.setImageResource(R.drawable.icon_play_normal);
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The play/pause button acts only once the service is bound and reports a job.
					// A playing track is paused and shows the play icon; otherwise playback
					// resumes and the stop icon is shown.
					if (mServerConnected && mAudioService.hasPlayJob()) {
						// 点击暂停状态
						if (mAudioService.toIsPlaying()) {
							mAudioService.toPause();
							stop.setImageResource(R.drawable.icon_play_normal);
						}
						// 播放状态
						else {
							MyLog.d("play", "没在播放状态");
							mAudioService.toPlay();
							MyLog.d("play", "开始播放");
							stop.setImageResource(R.drawable.icon_stop_press);
						}

					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		next = (ImageView) findViewById(R.id.img_bottom_next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Skipping to the next track needs both a bound service and an existing play
					// job.
					if (mServerConnected && mAudioService.hasPlayJob()) {
						if (mServerConnected) {
							mAudioService.playNext();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		Rename = (TextView) findViewById(R.id.txt_bottom_name);
		Rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Tapping the track name opens PlayActivity for whatever the service is
					// playing now, copying its resource, title, index, image URL and data type.
					// title_e is sent empty.
					if (mServerConnected && mAudioService.hasPlayJob()) {
						Intent intent = new Intent(mContext, PlayActivity.class);
						intent.putExtra("res", mAudioService.getRes());
						intent.putExtra("Rename", mAudioService.getPlayTitle());
						intent.putExtra("columntype", columnType);
						intent.putExtra("datatype", mAudioService
								.getDataType());
						intent.putExtra("resid", mAudioService.getResID());
						intent.putExtra("title_c", mAudioService.columnname());
						intent.putExtra("title_e", "");
						intent.putExtra("position", mAudioService
								.getPlayIndex());
						intent.putExtra("Imgurl", mAudioService
								.getPlayImageUrl());
						startActivity(intent);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// The observer is built with a main-thread Handler, so onChange runs on the UI thread. It
		// listens to descendants of the URI as well.
		mlistObServer = new SecondListObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.PANDECT_CONTENT_URI, true,
				mlistObServer);

		// Player status broadcasts keep the bottom bar in step with the service while this screen
		// is alive.
		IntentFilter filter = new IntentFilter(
				"com.calvivio.newradio.action_receive_player_status");
		registerReceiver(receivers, filter);

		// The service is started as well as bound, so it keeps running after this activity unbinds
		// in onDestroy.
		Intent intent = new Intent(this.getApplicationContext(),
				EsogAudioPlayService.class);
		startService(intent);
		ActivityManager.getInstance().add(intent);

		bindService(intent, connections, BIND_AUTO_CREATE);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	private void init() {

		// ListCursor is still null here, so the adapter reports zero rows until loadDate or the
		// observer swaps in a cursor.
		mAdapter = new CustomSimpleAdapter(this, ListCursor);
		listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getItem returns the adapter's shared cursor moved to this position. Its columns
				// must be read before anything else moves it.
				Cursor myitem = (Cursor) mAdapter.getItem(position);
				// In mode 0 a tap plays the row: it updates the bottom bar, opens PlayActivity
				// with datatype 0 and records the row in the collect table.
				if (type == 0) {
					Rename.setText(myitem.getString(myitem
							.getColumnIndex("Rename"))
							.replace("<音乐>", "").replace("<新闻>", ""));
					// Any column type other than the news label, when present, gets the music
					// icon; a null type falls to the news icon.
					if (columnTypes != null && !columnTypes.equals("新闻")) {
						typec.setImageResource(R.drawable.cm_bottom_music);
					} else {
						typec.setImageResource(R.drawable.cm_bottom_news);
					}
					Intent intent = new Intent(ListShowActivity.this,
							PlayActivity.class);
					intent.putExtra("Rename", myitem.getString(myitem
							.getColumnIndex("Rename")));
					intent.putExtra("columntype", columnTypes);
					intent.putExtra("datatype", 0);
					intent.putExtra("resid", myitem.getInt(myitem
							.getColumnIndex("Columnid")));
					intent.putExtra("title_c", title_c);
					intent.putExtra("title_e", title_e);
					intent.putExtra("position", position);
					intent.putExtra("Imgurl", myitem
							.getString(myitem
									.getColumnIndex("Imgurl")));
					
					//收藏
					
					String name = myitem.getString(myitem
							.getColumnIndex("Rename"));
					// A collect entry counts as present when one with type 2 and the same Rename
					// exists, so tapping the same title again adds no second entry.
					Cursor cursor2 = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null, "type=2 and Rename = ?" ,new String[]{name} , null);
					if(cursor2==null||cursor2.getCount()==0)
					{
						ContentValues values = new ContentValues();
						values.put("Columnid", myitem
								.getInt(myitem
										.getColumnIndex("Columnid")));
						values.put("Rename", name);
						values.put("author", myitem
								.getString(myitem
										.getColumnIndex("author")));
						values.put("Musavepath",
								myitem.getString(myitem
										.getColumnIndex("Musavepath")));
						values.put("Imgurl", myitem
								.getString(myitem
										.getColumnIndex("Imgurl")));

						values.put("Duration", myitem
								.getLong(myitem
										.getColumnIndex("Duration")));
						values
								.put(
										"playduration",
										myitem
												.getLong(myitem
														.getColumnIndex("playduration")));
						values.put("type", 2);
						getContentResolver().insert(
								WeatherContentProvider.COLLECT_CONTENT_URI,
								values);
					}else
					{
						cursor2.close();
					}
					
					// The insert above runs before PlayActivity starts, so the entry already
					// exists when the play screen opens.
					startActivity(intent);
				} else if (type == 1) {
					// In mode 1 a tap toggles this row by _id: state 0 becomes 1, and any other
					// state, including 2, is written as 0.
					int state = myitem.getInt(myitem
							.getColumnIndex("state"));
					if (state == 0) {
						ContentValues value = new ContentValues();
						value.put("state", 1);
						getContentResolver()
								.update(
										WeatherContentProvider.PANDECT_CONTENT_URI,
										value,
										"_id =?",
										new String[] { myitem
												.getString(myitem
														.getColumnIndex("_id")) });
					} else {
						ContentValues value = new ContentValues();
						value.put("state", 0);
						getContentResolver()
								.update(
										WeatherContentProvider.PANDECT_CONTENT_URI,
										value,
										"_id =?",
										new String[] { myitem
												.getString(myitem
														.getColumnIndex("_id")) });
					}
				} else if (type == 2) {
					// A tap while everything is selected drops the mode back to 1 and then toggles
					// the row the same way as mode 1.
					type = 1;
					int state = myitem.getInt(myitem
							.getColumnIndex("state"));
					if (state == 0) {
						ContentValues value = new ContentValues();
						value.put("state", 1);
						getContentResolver()
								.update(
										WeatherContentProvider.PANDECT_CONTENT_URI,
										value,
										"_id =?",
										new String[] { myitem
												.getString(myitem
														.getColumnIndex("_id")) });
					} else {
						ContentValues value = new ContentValues();
						value.put("state", 0);
						getContentResolver()
								.update(
										WeatherContentProvider.PANDECT_CONTENT_URI,
										value,
										"_id =?",
										new String[] { myitem
												.getString(myitem
														.getColumnIndex("_id")) });
					}

				}
				// After any tap the counter and the list are re-queried, so the row's new check
				// state and the "(n)" label appear at once.
				Cursor cursor = getContentResolver()
						.query(
								WeatherContentProvider.PANDECT_CONTENT_URI,
								null,
								"Columnid=? and state=?",
								new String[] { String.valueOf(columnId), "1" },
								null);
				dow.setText("(" + String.valueOf(cursor.getCount()) + ")");

				ListCursor = getContentResolver()
						.query(
								WeatherContentProvider.PANDECT_CONTENT_URI,
								null,
								"Columnid=?",
								new String[] { String.valueOf(columnId) }, null);

				mAdapter.swapCursor(ListCursor);
				listview.setAdapter(mAdapter);

			}
		});
	}

	/**
	 * 加载数据
	 */
	protected void loadDate() {

		// Re-reads every stored row of the current column. If it is empty, the inherited
		// showDialog is shown instead of clearing the list.
		Cursor cursor = getContentResolver()
				.query(
						WeatherContentProvider.PANDECT_CONTENT_URI,
						null,
						"Columnid=?",
						new String[] { String.valueOf(columnId) }, null);

		if (null != cursor && cursor.getCount() != 0 && cursor.moveToFirst()) {
			bindData(cursor);
		} else {
			showDialog();
		}

	}

	/**
	 * 绑定数据
	 * 
	 * @param cursor
	 */
	private void bindData(Cursor cursor) {
		// The new cursor becomes both ListCursor and the adapter's cursor; the adapter closes the
		// one it held before.
		ListCursor = cursor;
		mAdapter.swapCursor(ListCursor);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 将毫秒时长格式化为 分:秒.
	 * 
	 * @param duration
	 * @return
	 */
	public String timeToString(int duration) {
		String s;
		// Negative input gives "00:00". Otherwise whole minutes and leftover seconds are each
		// padded to two digits, e.g. 125000 ms gives m = 2 and s1 = 5, so "02:05".
		if (duration < 0) {
			s = "00:00";
		} else {
			StringBuffer sb = new StringBuffer();
			// Minutes are not wrapped into hours, so 3,600,000 ms prints as "60:00" and 6,000,000
			// ms as "100:00".
			long m = duration / (1000 * 60);
			sb.append(m < 10 ? "0" + m : m);
			sb.append(":");
			long s1 = (duration % (1000 * 60)) / 1000;
			sb.append(s1 < 10 ? "0" + s1 : s1);

			s = sb.toString();

		}
		return s;
	}

	/**
	 * Adapter over a single cursor: every row reads the shared cursor after moving it to that
	 * position, and the activity's current mode decides how each row is drawn.
	 */
	public class CustomSimpleAdapter extends BaseAdapter {
		Context mcontext;
		private Cursor mCursor;
		private LayoutInflater layoutInflater;

		public CustomSimpleAdapter(Context context, Cursor cursor) {
			mcontext = context;
			mCursor = cursor;
			layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A null, closed or empty cursor counts as zero rows. Both branches of the ternary return
		 * the cursor's own count.
		 */
		public int getCount() {
			if (mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0)
				return 0;
			return (mCursor.getCount() == 1) ? 1 : mCursor.getCount();
		}

		/**
		 * A null argument is ignored and the current cursor is kept. Otherwise the old cursor is
		 * closed, so the caller must not use it afterwards.
		 */
		public void swapCursor(Cursor cursor) {
			if (cursor != null) {
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = cursor;
			}
		}

		/**
		 * No copy is made: the same cursor object is returned, positioned at the row.
		 */
		public Object getItem(int position) {
			int pos = position;
			mCursor.moveToPosition(pos);
			return mCursor;
		}

		public long getItemId(int position) {
			int pos = position;
			mCursor.moveToPosition(pos);
			return mCursor.getLong(mCursor
					.getColumnIndex("_id"));
		}

		/**
		 * Rows are inflated without a parent, and the text colour comes from the current skin on
		 * every call, so recycled rows pick up skin changes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((Activity) mcontext).getLayoutInflater()
						.inflate(R.layout.listshow_item, null);
			}
			ImageView img_all = (ImageView) convertView
					.findViewById(R.id.img_all);
			 ImageView  img_play = (ImageView) convertView
			 .findViewById(R.id.img_play);

			TextView txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			txt_name.setTextColor(getResources().getColor(
					SkinHelper.set_txt_bg));
			TextView txt_number = (TextView) convertView
					.findViewById(R.id.txt_number);
			txt_number.setTextColor(getResources().getColor(
					SkinHelper.set_txt_bg));

			TextView txt_duration = (TextView) convertView
					.findViewById(R.id.txt_duration);
			txt_duration.setTextColor(getResources().getColor(
					SkinHelper.set_txt_bg));

			// The cursor is positioned once here, and all the fields below are read from that row.
			Cursor myitem = (Cursor) getItem(position);
			String name = myitem
					.getString(myitem
							.getColumnIndex("Rename"));

			int Duration = myitem
					.getInt(myitem
							.getColumnIndex("Duration"));

			txt_name.setText(name);
			txt_duration.setText("时长：" + timeToString(Duration));
			txt_number.setText("播放："
					+ myitem
							.getInt(myitem
									.getColumnIndex("number")));
			// state 0 and 1 drive the unchecked and checked images; rows with state 2 keep their
			// slot but hide the box.
			int state = myitem.getInt(myitem
					.getColumnIndex("state"));
			// Mode 0 shows only the play icon. Modes 1 and 2 draw identically, showing the check
			// box and hiding the play icon.
			if (type == 0) {
				img_all.setVisibility(View.GONE);
				 img_play.setVisibility(View.VISIBLE);
			} else if (type == 1) {
				// a recycled row may come from a hidden box
				img_all.setVisibility(View.VISIBLE);
				if (state == 1) {
					img_all.setImageResource(R.drawable.listshow_ok);
				} else if (state == 0) {
					img_all.setImageResource(R.drawable.listdshowall_not);
				} else if (state == 2) {
					img_all.setVisibility(View.INVISIBLE);
				}

				 img_play.setVisibility(View.GONE);
			} else if (type == 2) {
				img_all.setVisibility(View.VISIBLE);
				if (state == 1) {
					img_all.setImageResource(R.drawable.listshow_ok);
				} else if (state == 0) {
					img_all.setImageResource(R.drawable.listdshowall_not);
				} else if (state == 2) {
					img_all.setVisibility(View.INVISIBLE);
				}

				 img_play.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

	protected void bottom(int types) {
	}

	/**
	 * Re-queries the current column whenever the provider reports a change under
	 * PANDECT_CONTENT_URI, including changes this activity makes itself.
	 */
	class SecondListObserver extends ContentObserver {
		public SecondListObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			MyLog.d("tag", "database change");
			// columnId is read at change time, so the observer follows whatever column onResume
			// last loaded.
			Cursor cursor = getContentResolver()
					.query(
							WeatherContentProvider.PANDECT_CONTENT_URI,
							null,
							"Columnid=?",
							new String[] { String.valueOf(columnId) }, null);

			ListCursor = cursor;
			mAdapter.swapCursor(ListCursor);
			mAdapter.notifyDataSetChanged();

		}
	}

	private SecondListObserver mlistObServer;

	// 接收播放广播
	private BroadcastReceiver receivers = new BroadcastReceiver() {
		// Only cmd 0 from the player broadcast, with a bound service, refreshes the bar. It takes
		// the title without the tag prefixes, the type icon and the play/pause icon.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				if (intent.getAction().equals(
						"com.calvivio.newradio.action_receive_player_status")) {

					// 0播放新项状态
					int cmd = intent.getIntExtra("cmd", -1);
					if (cmd == 0 && mServerConnected) {

						Rename.setText(mAudioService.getPlayTitle().replace(
								"<音乐>", "").replace("<新闻>", ""));

						if (columnType != null && !columnType.equals("新闻")) {
							typec.setImageResource(R.drawable.cm_bottom_music);
						} else {
							typec.setImageResource(R.drawable.cm_bottom_news);
						}

						// The icon is set a second time after reading the type from the service,
						// so the service's column type decides the final icon.
						columnType = mAudioService.columnType();
						if (columnType != null && !columnType.equals("新闻")) {
							typec.setImageResource(R.drawable.cm_bottom_music);
						} else {
							typec.setImageResource(R.drawable.cm_bottom_news);
						}

						// The play button mirrors the service: the stop image while playing, the
						// play image otherwise.
						if (mAudioService.toIsPlaying()) {
							stop.setImageResource(R.drawable.icon_stop_press);
						} else {
							stop.setImageResource(R.drawable.icon_play_normal);
						}
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();

			}
		}
	};

	// 连接service
	ServiceConnection connections = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {

		}

		// Once bound, the bar is filled from the service's current title, type and playing state,
		// so it is right even before any broadcast arrives.
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mAudioService = AutoidPlay.Stub.asInterface(service);
				mServerConnected = true;

				columnType = mAudioService.columnType();
				Rename.setText(mAudioService.getPlayTitle().replace("<音乐>", "")
						.replace("<新闻>", ""));

				if (columnType != null && !columnType.equals("新闻")) {
					typec.setImageResource(R.drawable.cm_bottom_music);
				} else {
					typec.setImageResource(R.drawable.cm_bottom_news);
				}
				if (mAudioService.toIsPlaying()) {
					stop.setImageResource(R.drawable.icon_stop_press);
				} else {
					stop.setImageResource(R.drawable.icon_play_normal);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The fetch starts after a 1000 ms delay. The footer is closed as soon as the thread
		// starts, without waiting for the result, which arrives later through the handler.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.out.println("下拉加载视频");
				// A running GetRes is stopped first so that only one page request is active at a
				// time.
				if (runnable != null) {
					runnable.stop();
				}
				runnable = new GetRes(handler, String.valueOf(columnId),
						pageindex, ListShowActivity.this);

				new Thread(runnable).start();

				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;

		// isNewIntent comes from BaseActivity. The intent extras are read only once per intent, so
		// returning from PlayActivity does not reload the header or the list.
		if (isNewIntent) {
			isNewIntent = false;
			
			title_c = getIntent().getStringExtra("title_c");
			title_e = getIntent().getStringExtra("title_e");

			main_title_c = getIntent().getStringExtra("title_c");
			main_title_e = getIntent().getStringExtra("title_e");
			// Every query on this screen filters on columnId, so the list stays empty until this
			// line has run.
			columnId = getIntent().getIntExtra("columnid", 0);
			columnTypes = getIntent().getStringExtra("columntype");

			String image = getIntent().getStringExtra("Imgurl");

			// A non-empty image path is decoded to the screen width and the list_head_height
			// dimension for the header; otherwise a bundled drawable is used.
			if (image != null && !image.equals("")) {
				int height = (int) getResources().getDimension(
						(R.dimen.list_head_height));
				int width = dm.widthPixels;
				listshow_top.setBackgroundDrawable(new BitmapDrawable(
						ImageUtility.getBitmapFromPath(image.trim(), width,
								height)));
			} else {
				listshow_top.setBackgroundResource(R.drawable.mo);
			}

			// The page-1 fetch runs only before any page has loaded. loadDate then shows whatever
			// is already stored, and the handler reloads it when the fetch finishes.
			if (pageindex == 1) {
				// 得到数据
				if (runnable != null) {
					runnable.stop();
				}
				runnable = new GetRes(handler, String.valueOf(columnId), 1,
						ListShowActivity.this);

				new Thread(runnable).start();
			}
			// 加载数据
			loadDate();
		}
	}

	@Override
	protected void onPause() {
		MyLog.d("play", "onDestroy-------------->");
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The observer is removed before the cursor closes, so no onChange can swap in a cursor
		// after teardown.
		getContentResolver().unregisterContentObserver(mlistObServer);
		if (ListCursor != null) {
			ListCursor.close();
		}

		unregisterReceiver(receivers);
		// Unbinding leaves the started service running. After this the receiver and the service
		// proxy are no longer used by this screen.
		unbindService(connections);
		System.gc();
	}

}

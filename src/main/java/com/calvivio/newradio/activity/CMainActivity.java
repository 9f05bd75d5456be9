/*
 * Runs the radio app's main screen. On creation it starts and binds the audio play service, starts
 * the download and push services, listens for player-status broadcasts, resets program state for
 * recorded downloads, starts an update check and runs a LoginThread; when that thread posts
 * message 1, into() builds the screen. into() applies skin resources, queries the content provider
 * for the promo gallery rows and the news and music column rows, attaches both list adapters and
 * two ContentObservers, and sizes the lists to their content. The bottom bar reads its title, type
 * icon and play state from the AutoidPlay binder, which is only used once connection2 has set
 * mServerConnected. Cursor fields are shared by into(), the observers and the adapters, and
 * onDestroy closes or releases what is still held.
 */
package com.calvivio.newradio.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources.NotFoundException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.Contant;
import com.calbedor.tools.android.CheckUpdateThread;
import com.calbedor.tools.android.MyLog;
import com.calbedor.widget.gallery.CustomGalleryByLinearlayout;
import com.calbedor.widget.gallery.MyGallery;
import com.calbedor.widget.gallery.TipPointView;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.PlayActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.adapter.GalleryAdapter;
import com.calvivio.newradio.adapter.ImageAdapter;
import com.calvivio.newradio.dao.PandectDbDataBase;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.push.NewRadioPushService;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.GetTitleList;
import com.calvivio.newradio.thread.LoginThread;
import com.calvivio.newradio.utils.SkinHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The bottom-bar views type, stop, next and name, and the members mContext, progress, hasNetwork,
 * isNewIntent, showDialog and showToast, are not declared in this class, so they are inherited
 * from BaseActivity.
 */
public class CMainActivity extends BaseActivity {
	private ImageView sleep;
	private ImageView setting;
	private ImageView down;

	private TextView text_tag;

	protected DisplayMetrics dm;
	private MyGallery gallery;
	private GalleryAdapter galleryAdapter = null;
	TipPointView mTipPromo;
	private ImageView weather;
	private ListView myLst_music;
	private ListView myLst_news;
	private GalleryContentObserver galleryDataObserver;
	private ColumnContentObserver columnDataObserver;
	PandectDbDataBase pdb;
	Cursor mCursor;
	Cursor mColumnCursor_music;
	Cursor mColumnCursor_news;
	private ImageView img_list_music_ico;
	private ImageView img_list_music;
	private ImageView img_list_news;
	private ImageView img_list_news_ico;

	/**
	 * Column id that both list adapters skip. A row whose columnid equals this value is returned
	 * with nothing bound: no texts, no listeners and no gallery.
	 */
	static int topCid = 41;
	/** 广播滚动的栏目id */
	static int topCid1 = 42;
	int ctype = 0;

	NotificationManager notificationManager;
	TextView title;
	TextView title1;

	/**
	 * 是否连接上服务，服务成功连接上后才能使用服务的方法
	 */
	private boolean mServerConnected = false;
	/**
	 * Column type of the playing item as reported by the service. It is refreshed on connect, on
	 * resume while playing, and on status broadcasts, and it is forwarded to PlayActivity when the
	 * title is tapped. A null value, or any value other than "新闻", shows the music icon.
	 */
	String columnType = null;
	private AutoidPlay mAudioServices = null;
	CustomSimpleAdapter listAdapter = null;
	CustomSimpleAdapter_news listAdapter_news = null;
	CheckUpdateThread update = null;
	LoginThread runnable;
	GetTitleList Crunnable;

	PopupWindow popupWindow;
	ImageView xian;

	ImageAdapter imga;

	/**
	 * Receives the LoginThread result on the main thread. Only what == 1 dismisses the progress
	 * dialog and calls into(); any other value is ignored, so the screen is not built.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				if (progress != null) {
					progress.dismiss();
				}

				into();
			}
		}
	};

	/**
	 * Dismisses any progress dialog first. For any what other than 1, it re-queries whichever
	 * column cursors are still null and pushes them into both list adapters. It dereferences
	 * listAdapter and listAdapter_news, so into() must already have created them.
	 */
	private Handler Chandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (progress != null) {
				progress.dismiss();
			}

			if (msg.what != 1) {
				MyLog.d("listshow", "没数据");

				if (mColumnCursor_news == null) {
					mColumnCursor_news = getContentResolver().query(
							WeatherContentProvider.COLUMN_CONTENT_URI, null,
							"type=?", new String[] { "新闻" }, null);
				}

				if (mColumnCursor_music == null) {
					mColumnCursor_music = getContentResolver().query(
							WeatherContentProvider.COLUMN_CONTENT_URI, null,
							"type=?", new String[] { "音乐" }, null);
				}

				// swapCursor does nothing when given null, so a failed query leaves the adapter on
				// its current data.
				listAdapter.swapCursor(mColumnCursor_music);
				listAdapter.notifyDataSetChanged();
				
				listAdapter_news.swapCursor(mColumnCursor_news);
				listAdapter_news.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pandect);
		// These inherited bottom-bar views are assigned here, before bindService and
		// registerReceiver below can deliver callbacks that write to them.
		type = (ImageView) findViewById(R.id.img_bottom_type);
		stop = (ImageView) findViewById(R.id.img_bottom_stop);
		sleep = (ImageView) findViewById(R.id.sleep);
		sleep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SetOutActivity.class);
          		CMainActivity.this.startActivity(intent);
			}
		});
		// Shows the play icon by default. The connection callback, onResume and the status
		// receiver switch it to the stop icon when the service reports playback.
		stop.setImageResource(R.drawable.icon_play_normal);
		stop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles playback only when the service is bound and reports a play job. The icon
				// is switched right away to match the new state, instead of waiting for a status
				// broadcast.
				if(mServerConnected){
						try {
							if(mAudioServices.hasPlayJob())
							{
							if(mAudioServices.toIsPlaying()){
								MyLog.d("play", "正在播放中");
								mAudioServices.toPause();
								MyLog.d("play", "暂停了");
								stop.setImageResource(R.drawable.icon_play_normal);
							}
							else{
								MyLog.d("play", "没在播放状态");
								mAudioServices.toPlay();
								MyLog.d("play", "开始播放");
								stop.setImageResource(R.drawable.icon_stop_press);
							}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}	
				}
			}
		});
		next = (ImageView) findViewById(R.id.img_bottom_next);
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mServerConnected){
        		    
					try{
					if(mAudioServices.hasPlayJob() && mServerConnected)
						mAudioServices.playNext();
					}
					catch (RemoteException e) {
						e.printStackTrace();
					}
        		}
			}
		});
		name = (TextView) findViewById(R.id.txt_bottom_name);
		name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens PlayActivity for the current item only when the bottom title is non-empty
				// and the service is bound with a play job. Every extra comes from the service,
				// except columntype, which is the cached field, and title_e, which is empty.
				if(name.getText()!=null&&!name.getText().equals("")&&mServerConnected)
				try {
					if(mAudioServices.hasPlayJob()){
						Intent intent = new Intent(mContext, PlayActivity.class);
						intent.putExtra("Rename", mAudioServices.getPlayTitle());
						intent.putExtra("columntype", columnType);
						intent.putExtra("datatype", mAudioServices.getDataType());
						intent.putExtra("resid", mAudioServices.getResID());
						intent.putExtra("res", mAudioServices.getRes());
						intent.putExtra("title_c", mAudioServices.columnname());
						intent.putExtra("title_e", "");
						intent.putExtra("position", mAudioServices.getPlayIndex());
						intent.putExtra("Imgurl", mAudioServices.getPlayImageUrl());
						startActivity(intent);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
							}
		});
		
		// The play service is both started and bound. Because it is started, it keeps running
		// after onDestroy unbinds it. The same intent is also registered with ActivityManager.
		Intent bindIntent = new Intent(getApplicationContext(),
				EsogAudioPlayService.class);
		startService(bindIntent);
		ActivityManager.getInstance().add(bindIntent);
		bindService(bindIntent, connection2, Context.BIND_AUTO_CREATE);

		Intent downintent = new Intent(getApplicationContext(),
				NewRadioDownloadService.class);
		startService(downintent);
		ActivityManager.getInstance().add(downintent);

		Intent pushintent = new Intent(getApplicationContext(),
				NewRadioPushService.class);
		startService(pushintent);
		
		 // startService on an already running service does not create a second instance; it only
		 // delivers another start command to the existing one.
		 Intent cintent = new Intent(getApplicationContext(),
		 EsogAudioPlayService.class);
		 startService(cintent);
		 
		 // Player-status broadcasts refresh the bottom bar through receiver2. The registration
		 // here is unconditional and is paired with the unconditional unregisterReceiver in
		 // onDestroy.
		 IntentFilter temiFilter = new IntentFilter();
			temiFilter.addAction("com.calvivio.newradio.action_receive_player_status");
			//注册需要接收的广播和Action
			registerReceiver(receiver2, temiFilter);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// This first query of the promo rows is only used by loadDate to decide whether to show
		// the waiting dialog. into() queries these rows again when it builds the screen.
		mCursor = getContentResolver().query(
				WeatherContentProvider.PANDECT_CONTENT_URI, null, "Columnid=?",
				new String[] { String.valueOf(topCid1) }, null);

		// Runs before the screen is built, so the program rows already carry state 2 for every
		// recorded download when the lists first read them.
		getup();

		update();// 更新
		 loadDate();


	}

	/**
	 * 检查更新
	 */
	protected void update() {
		update = new CheckUpdateThread(this, Contant.HostUrl,
				Contant.UpdateAppPage,
				com.calvivio.newradio.Contant.Download);
		update.start();
	}

	/**
	 * Shows the waiting dialog only when there are no cached promo rows, meaning the cursor is
	 * null or empty. The LoginThread reports back through handler, whose message 1 builds the
	 * screen.
	 */
	private void loadDate() {
		if (mCursor == null || mCursor.getCount() == 0) {
			showDialog();
		}

		// Stops any previous LoginThread before starting a new one, so only the latest run is left
		// active.
		if (runnable != null) {
			runnable.stop();
		}

		runnable = new LoginThread(this, handler);
		new Thread(runnable).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gallery != null) {
			gallery.stopAutoScroll();
		}

		if (pdb != null) {
			pdb.close();
		}

		// 观察器在 into() 中才注册
		if (galleryDataObserver != null) {
			getContentResolver().unregisterContentObserver(galleryDataObserver);
		}
		if (columnDataObserver != null) {
			getContentResolver().unregisterContentObserver(columnDataObserver);
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. It is safe here only because onCreate always registers receiver2.
		unregisterReceiver(receiver2);
		
		if (mCursor != null)
			mCursor.close();
		if (mColumnCursor_music != null) {
			mColumnCursor_music.close();
		}
		if (mColumnCursor_news != null) {
			mColumnCursor_news.close();
		}
		
		// Unbinding ends this activity's connection. The play service stays up because it was also
		// started with startService.
		unbindService(connection2);

		// System.gc() only requests a collection; it does not force one.
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the exit dialog instead of finishing the activity. A
		// RemoteException from querying the service is caught here. Every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				exit();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets a list's height to the sum of its rows' measured heights plus one divider between each
	 * pair of rows, so the whole list shows inside an outer layout. Example: 3 rows of 80px with a
	 * 2px divider give 240 + 2 * 2 = 244. Each row is built through getView with no recycled view,
	 * so this binds every item once per call.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Size 0 with mode 0 is an UNSPECIFIED MeasureSpec, so each row reports its natural
			// height regardless of the parent's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 退出
	 * 
	 * @throws NotFoundException
	 */
	public void exit() throws RemoteException, NotFoundException {
		// Short-circuit evaluation means toIsPlaying is only called on a bound, non-null service.
		// While playing, the dialog also offers a hide button; a RemoteException propagates to
		// onKeyDown.
		boolean isPlay = mServerConnected && mAudioServices != null //
				&& mAudioServices.toIsPlaying();
		
		if (isPlay) {
			Builder builder = new Builder(this);
			builder.setTitle("提示").setMessage("是否退出\""+ this.getResources().getString(R.string.app_name) +"\"?")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (notificationManager != null) {
										// Cancels the notification shown under id 5744 before
										// control passes to ActivityManager's exit().
										notificationManager.cancel(5744);
									}
									ActivityManager.getInstance().exit();
								}
							}).setNeutralButton("隐藏", new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Launching the HOME category moves the app to the background
									// without finishing this activity, so the started play service
									// keeps playing.
									Intent MyIntent= new Intent("android.intent.action.MAIN");  
							        MyIntent.addCategory("android.intent.category.HOME");   
							        startActivity(MyIntent);  
								}
								})
							.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			builder.create().show();

		} else {
			Builder builder = new Builder(this);
			builder.setTitle("提示").setMessage("是否退出\""+ this.getResources().getString(R.string.app_name) +"\"?")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (notificationManager != null) {
										notificationManager.cancel(5744);
									}
									ActivityManager.getInstance().exit();

								}
							}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			builder.create().show();
		}
	}

	/** 未完成下载的问题 */
	private void getup() {
		// Reads every download record whatever its progress. For each record, it updates the
		// program rows whose Rename matches to state 2. String.valueOf turns a null Rename into
		// the text "null" instead of passing a null selection argument.
		Cursor cursor = getContentResolver().query(
				WeatherContentProvider.DOWNLOAD_CONTENT_URI, null, null, null,
				null);

		// 将下载表中每条记录对应的节目状态置为 2
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				ContentValues value = new ContentValues();
				// Each update uses a fresh ContentValues holding only the state column, so no
				// other program columns are changed.
				value.put("state", 2);
				getContentResolver().update(
						WeatherContentProvider.PANDECT_CONTENT_URI, value,
						"Rename =?",
						new String[] { String.valueOf(cursor.getString(cursor
								.getColumnIndex("Rename"))) });
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onResume() {
		//重置播放状态按钮，重置播放节目标题
		super.onResume();
			// isNewIntent is inherited. When it is set, the screen is rebuilt once through into()
			// and the flag is cleared, so later resumes skip the rebuild.
			if(isNewIntent){
			into();
			isNewIntent = false;
			}
			
			try {
				// mAudioServices is non-null only after onServiceConnected, so before binding
				// completes the play icon is shown. While playing and bound, the title is
				// refreshed with its "<音乐>" and "<新闻>" markers stripped.
				if(mAudioServices!=null&&mAudioServices.toIsPlaying()){
						stop.setImageResource(R.drawable.icon_stop_press);
						if(mServerConnected){
							name.setText(mAudioServices.getPlayTitle().replace("<音乐>", "").replace("<新闻>", ""));
							columnType = mAudioServices.columnType();
							if(columnType!=null&&!columnType.equals("新闻"))
								type.setImageResource(R.drawable.cm_bottom_music);
							else
								type.setImageResource(R.drawable.cm_bottom_news);
							}
				}else{
					stop.setImageResource(R.drawable.icon_play_normal);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Called from handler after login and from onResume when isNewIntent is set. Each call
	 * re-queries the three cursors, creates fresh adapters and stores newly registered observers
	 * in the observer fields.
	 */
	public void into() {

		//设置皮肤
		
		LinearLayout cm_bg = (LinearLayout) findViewById(R.id.cm_bg);
		// SkinHelper provides resource ids for the current skin. They are applied on every call,
		// so a rebuild picks up a changed skin.
		cm_bg.setBackgroundResource(SkinHelper.cm_bg);
		LinearLayout cm_top_bg = (LinearLayout) findViewById(R.id.cm_top_bg);
		cm_top_bg.setBackgroundResource(SkinHelper.cm_top_bg);
		xian = (ImageView) findViewById(R.id.xian);
		xian.setBackgroundResource(SkinHelper.xian);
		LinearLayout cm_bottom_bg = (LinearLayout) findViewById(R.id.cm_bottom_bg);
		cm_bottom_bg.setBackgroundResource(SkinHelper.cm_bottom_bg);

		img_list_music = (ImageView) findViewById(R.id.img_list_music);
		img_list_music.setBackgroundResource(SkinHelper.cm_xian);
		img_list_news = (ImageView) findViewById(R.id.img_list_news);
		img_list_news.setBackgroundResource(SkinHelper.cm_xian);
		ImageView news_ico = (ImageView) findViewById(R.id.img_list_news_ico);
		news_ico.setBackgroundResource(SkinHelper.news_ico);
		ImageView music_ico = (ImageView) findViewById(R.id.img_list_music_ico);
		music_ico.setBackgroundResource(SkinHelper.music_ico);

		// notificationManager is only assigned here, which is why exit() checks it for null: back
		// can be pressed before into() has run.
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);// 初始化 Manager

		weather = (ImageView) findViewById(R.id.weather);

		weather.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WeathersPanel1.class);
				startActivity(intent);
			}
		});

		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}
		});

		down = (ImageView) findViewById(R.id.down);
		down.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// 未完成的下载记录若文件已存在，则标记为下载完成
				Cursor mDownloadCursor = getContentResolver().query(
						WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
						" process!= ? ", new String[] { "100%" }, "_id desc");
				// For each record whose process is not "100%", newest _id first, it checks whether
				// the finished file exists. If it does, the record is marked "100%", matching by
				// the original, unstripped Rename.
				if (mDownloadCursor != null && mDownloadCursor.moveToFirst()) {
					while (!mDownloadCursor.isAfterLast()) {

						String Name = String.valueOf(mDownloadCursor
								.getString(mDownloadCursor
										.getColumnIndex("Rename")));

						// The path is the Download directory, plus the Rename with "<音乐>" and
						// "<新闻>" removed, plus ".mp3". For example, a Rename of "Evening<新闻>"
						// checks Download + "Evening.mp3".
						File file = new File(
								com.calvivio.newradio.Contant.Download + Name.replace("<音乐>", "").replace("<新闻>", "") + ".mp3");
						if (file.exists()) {
							// 下载记录表中的状态
							ContentValues values = new ContentValues();
							// The update changes only the process column of the download record.
							// Program rows are left untouched.
							values.put("process", "100%");
							getContentResolver().update(
									WeatherContentProvider.DOWNLOAD_CONTENT_URI,
									values, "Rename=?", new String[] { Name });
						}
						mDownloadCursor.moveToNext();
					}
				}
				if (mDownloadCursor != null) {
					mDownloadCursor.close();
				}

				Intent intent = new Intent(mContext, MyNewRadioActivity.class);
				startActivity(intent);
			}
		});

		// The promo gallery shows only the pandect rows whose Columnid equals topCid1.
		mCursor = getContentResolver().query(
				WeatherContentProvider.PANDECT_CONTENT_URI, null, "Columnid=?",
				new String[] { String.valueOf(topCid1) }, null);

		// 游标－从表中游标
		mColumnCursor_news = getContentResolver().query(
				WeatherContentProvider.COLUMN_CONTENT_URI, null, "type=?",
				new String[] { "新闻" }, null);

		mColumnCursor_music = getContentResolver().query(
				WeatherContentProvider.COLUMN_CONTENT_URI, null, "type=?",
				new String[] { "音乐" }, null);

		mTipPromo = (TipPointView) findViewById(R.id.tippointview);

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setAnimTimes(5000);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// getRealPos maps the gallery position to a data index. Results below 0 are
				// skipped, so the caption and the tip point keep their previous values.
				int position = galleryAdapter.getRealPos(pos);
				if (position >= 0) {
					String name = galleryAdapter.getTitle(position);
					// Titles ending in "<新闻>" have that marker removed. Every other title has only
					// "<音乐>" removed, which leaves a title without that marker unchanged.
					if(name.endsWith("<新闻>")){
						text_tag.setText(name.replace("<新闻>", ""));
					}else{
						text_tag.setText(name.replace("<音乐>", ""));
					}
					mTipPromo.setCurrentPoint(position);
					mTipPromo.invalidate();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Without a network, a tap on the gallery only shows a toast and opens nothing.
				if (!hasNetwork) {
					showToast("无可用网络，请检查网络设置！");
					return;
				}

				Intent intent = new Intent(CMainActivity.this,
						PlayActivity.class);
				int pos = galleryAdapter.getRealPos(position);

				if (pos >= 0) {
					// getItem returns the adapter's shared cursor moved to pos, so all values are
					// read before anything else moves it. Resid is parsed from text, so a
					// non-numeric value throws NumberFormatException.
					Cursor cursor = (Cursor) galleryAdapter.getItem(pos);
					intent.putExtra("res",
							Integer.parseInt(cursor.getString(cursor
									.getColumnIndex("Resid"))));
					intent.putExtra("columntype", "新闻");
					intent.putExtra("datatype", 0);

					intent.putExtra("Rename", cursor.getString(cursor
							.getColumnIndex("Rename")));
					// The "resid" extra carries Columnid, while "res" carries Resid. The column
					// galleries below use the same pairing.
					intent.putExtra("resid",
							cursor.getInt(cursor.getColumnIndex("Columnid")));
					intent.putExtra("title_c", "精彩推介");
					intent.putExtra("title_e", "");
					intent.putExtra("position", pos);
					intent.putExtra("Imgurl", cursor.getString(cursor
							.getColumnIndex("Imgurl")));
					CMainActivity.this.startActivity(intent);
				}
			}
		});

		// The tip view gets one point per data row. GalleryContentObserver updates this count when
		// the provider reports a change.
		galleryAdapter = new GalleryAdapter(mCursor, this);

		gallery.setAdapter(galleryAdapter);
		mTipPromo.setPointCount(galleryAdapter.getDataCount());

		// The Handler is created on the main thread, so onChange runs there and can touch views
		// and adapters directly.
		galleryDataObserver = new GalleryContentObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.PANDECT_CONTENT_URI, true,
				galleryDataObserver);

		gallery.startAutoScroll(0);

		pdb = PandectDbDataBase.getInstance(this);

		myLst_music = (ListView) findViewById(R.id.list_music);

		myLst_music.setAdapter(listAdapter = new CustomSimpleAdapter(this,
				mColumnCursor_music));
		myLst_news = (ListView) findViewById(R.id.list_news);

		myLst_news.setAdapter(listAdapter_news = new CustomSimpleAdapter_news(this,
				mColumnCursor_news));
		
		// This observer watches PANDECT_CONTENT_URI, the same URI as the gallery observer, so one
		// change notification reloads both the gallery and the column lists.
		columnDataObserver = new ColumnContentObserver(new Handler());
		getContentResolver().registerContentObserver(
				WeatherContentProvider.PANDECT_CONTENT_URI, true,
				columnDataObserver);
		
		// The list heights are fixed here from the rows present now. Later cursor swaps from the
		// observers do not run the height calculation again.
		text_tag = (TextView) findViewById(R.id.text_tag);

		// 重绘列表框
		setListViewHeightBasedOnChildren(myLst_music);
		setListViewHeightBasedOnChildren(myLst_news);

	}

	/**
	 * On each change, it runs fresh news and music queries and hands them to the adapters.
	 * swapCursor closes the cursor each adapter held before, and the fields are updated first so
	 * onDestroy closes the cursors that are current.
	 */
	class ColumnContentObserver extends ContentObserver {
		public ColumnContentObserver(Handler handler) {
			super(handler);
		}

		// 观察器观察到数据变化后执行onChange方法
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);

			// 获取最新的游标
			MyLog.d("tag", "database change");
			
			Cursor CursorLatest_news = getContentResolver().query(
					WeatherContentProvider.COLUMN_CONTENT_URI, null,
					"type=?", new String[] { "新闻" },
					"");
			Cursor CursorLatest_music = getContentResolver().query(
					WeatherContentProvider.COLUMN_CONTENT_URI, null,
					"type=?", new String[] { "音乐" },
					"");
			// If a query returns null, the field becomes null while the adapter keeps its old
			// cursor, because swapCursor ignores null.
			CMainActivity.this.mColumnCursor_music = CursorLatest_music;
			CMainActivity.this.mColumnCursor_news = CursorLatest_news;

			listAdapter.swapCursor(mColumnCursor_music);
			listAdapter.notifyDataSetChanged();
			
			listAdapter_news.swapCursor(mColumnCursor_news);
			listAdapter_news.notifyDataSetChanged();

		}
	}

	/**
	 * On each change, it re-queries the promo rows, swaps them into galleryAdapter and resets the
	 * tip point count.
	 */
	class GalleryContentObserver extends ContentObserver {
		public GalleryContentObserver(Handler handler) {
			super(handler);
		}

		// 观察器观察到数据变化后执行onChange方法
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);

			// 获取最新的游标
			MyLog.d("tag", "database change");
			Cursor CursorLatest = getContentResolver().query(
					WeatherContentProvider.PANDECT_CONTENT_URI, null,
					"Columnid=?", new String[] { String.valueOf(topCid1) },
					null);
			CMainActivity.this.mCursor = CursorLatest;

			galleryAdapter.swapCursor(mCursor);
			galleryAdapter.notifyDataSetChanged();

			int count = galleryAdapter.getDataCount();
			
			mTipPromo.setPointCount(count);

			// Auto-scroll is restarted only when there is more than one promo row. With zero or
			// one row, the gallery's scroll state is left as it was.
			if (count > 1) {
				gallery.startAutoScroll(0);
			}
		}
	}

	/**
	 * Adapter over the music column rows. Each row shows the column name; either title opens
	 * ListShowActivity with columntype "音乐" and title_e equal to cname. Each row also fills a
	 * horizontal gallery with that column's items from pdb.
	 */
	public class CustomSimpleAdapter extends BaseAdapter {
		Context mContext;
		ImageAdapter imga;
		Cursor cursor;
		private LayoutInflater layoutInflater;

		public CustomSimpleAdapter(Context context, Cursor cur) {
			this.mContext = context;
			this.cursor = cur;
			this.layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns 0 for a null, closed or empty cursor, so a cursor closed elsewhere empties the
		 * list instead of throwing.
		 */
		public int getCount() {
			if (cursor != null && !cursor.isClosed()
					&& cursor.getCount() != 0) {
				return cursor.getCount();
			}
			return 0;
		}

		/**
		 * Ignores null. Otherwise it closes the old cursor, stores the new one and notifies;
		 * callers that also call notifyDataSetChanged only repeat the notification.
		 */
		public void swapCursor(Cursor cur) {
			if (cur != null) {
				if (cursor != null)
					cursor.close();

				this.cursor = cur;

				notifyDataSetChanged();
			}
		}

		/**
		 * Returns the shared cursor itself, moved to position, not a copy. Values must be read
		 * before any other call moves it.
		 */
		public Object getItem(int position) {
			cursor.moveToPosition(position);
			return cursor;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// columnid is read before inflating. A row equal to topCid is returned as inflated or
			// recycled, without any binding.
			Cursor cur = (Cursor) getItem(position);
			final int id = cur.getInt(cur.getColumnIndex("columnid"));
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(
						R.layout.pandect_item, null);
				// The tag holds the view itself, so getTag on a recycled view returns that same
				// view.
				convertView.setTag(convertView);
			} else {
				convertView = (View) convertView.getTag();
			}

			// Everything below this check binds data from the current cursor row into convertView.
			if (id != topCid) {
				ImageView imgdian = (ImageView) convertView
						.findViewById(R.id.imgdian);
				imgdian.setBackgroundResource(SkinHelper.xiaodian);
				// title and title1 here are the activity's own fields. Each bound row overwrites
				// them.
				title = (TextView) convertView.findViewById(R.id.textView1);
				title.setTextColor(CMainActivity.this.getResources().getColor(SkinHelper.set_txt_bg));
				title1 = (TextView) convertView.findViewById(R.id.textView2);
				title1.setTextColor(CMainActivity.this.getResources().getColor(SkinHelper.set_txt_bg));
				final String cname = cur.getString(cur.getColumnIndex("cname"));
				title.setText(cname);
				
				final String imgurl = cur.getString(cur.getColumnIndex("Imgurl"));

				title.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ListShowActivity.class);
						intent.putExtra("columntype", "音乐");
						intent.putExtra("columnid", id);
						intent.putExtra("title_c", cname);
						intent.putExtra("title_e", cname);
						intent.putExtra("Imgurl", imgurl);
						startActivity(intent);
					}
				});

				title1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ListShowActivity.class);
						intent.putExtra("columntype", "音乐");
						intent.putExtra("columnid", id);
						intent.putExtra("title_c", cname);
						intent.putExtra("title_e", cname);
						intent.putExtra("Imgurl", imgurl);
						startActivity(intent);
					}
				});
				// Loads this column's items from pdb on every bind. The list is captured by the
				// click listener, so pos indexes the same items that the ImageAdapter shows.
				final ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) pdb
						.QueryListnycid(id, 6);

				CustomGalleryByLinearlayout gallery = (CustomGalleryByLinearlayout) convertView
						.findViewById(R.id.item_gallery);
				// Old item views are removed first, because a recycled row reuses the same gallery
				// view.
				gallery.removeAllViews();
				gallery.setAdapter(new ImageAdapter(list, mContext));

				gallery.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (!hasNetwork) {
							showToast("无可用网络，请检查网络设置！");
						} else {
							Intent intent = new Intent(mContext,
									PlayActivity.class);
							intent.putExtra("Rename", list.get(pos).get("Rename")
									.toString());
							intent.putExtra("columntype", "音乐");
							intent.putExtra("datatype", 0);
							intent.putExtra("resid",
									Integer.parseInt(list.get(pos).get("Columnid")
											.toString()));
							intent.putExtra("res",
									Integer.parseInt(list.get(pos).get("Resid")
											.toString()));
							intent.putExtra("title_c", cname);
							intent.putExtra("title_e", cname);
							intent.putExtra("position", pos);
							intent.putExtra("Imgurl",
									list.get(pos).get("Imgurl").toString());
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Same flow as the music adapter, but for news rows. It uses columntype "新闻", takes title_e
	 * from the ename column, and keeps title and title1 as local variables.
	 */
	public class CustomSimpleAdapter_news extends BaseAdapter {
		Context mContext;
		ImageAdapter imga;
		Cursor cursor;
		private LayoutInflater layoutInflater;

		public CustomSimpleAdapter_news(Context context, Cursor cur) {
			this.mContext = context;
			this.cursor = cur;
			this.layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			if (cursor != null && !cursor.isClosed()
					&& cursor.getCount() != 0) {
				return cursor.getCount();
			}
			return 0;
		}

		public void swapCursor(Cursor cur) {
			if (cur != null) {
				if (cursor != null)
					cursor.close();

				this.cursor = cur;

				notifyDataSetChanged();
			}
		}

		public Object getItem(int position) {
			cursor.moveToPosition(position);
			return cursor;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cursor cur = (Cursor) getItem(position);
			final int id = cur.getInt(cur.getColumnIndex("columnid"));
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(
						R.layout.pandect_item, null);
				convertView.setTag(convertView);
			} else {
				convertView = (View) convertView.getTag();
			}

			// Rows whose columnid equals topCid are returned unbound, as in the music adapter.
			if (id != topCid) {
				TextView title = (TextView) convertView.findViewById(R.id.textView1);
				title.setTextColor(CMainActivity.this.getResources().getColor(SkinHelper.set_txt_bg));
				TextView title1 = (TextView) convertView.findViewById(R.id.textView2);
				ImageView imgdian = (ImageView) convertView
						.findViewById(R.id.imgdian);
				imgdian.setBackgroundResource(SkinHelper.xiaodian);
				title1.setTextColor(CMainActivity.this.getResources().getColor(SkinHelper.set_txt_bg));
				final String cname = cur.getString(cur.getColumnIndex("cname"));
				title.setText(cname);

				// columnid reads the same column as id. The title listeners use columnid, while
				// the pdb query uses id.
				final int columnid = cur.getInt(cur.getColumnIndex("columnid"));
				final String Imgurl = cur.getString(cur.getColumnIndex("Imgurl"));
				final String ename = cur.getString(cur.getColumnIndex("ename"));

				title.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ListShowActivity.class);
						intent.putExtra("columntype", "新闻");
						intent.putExtra("columnid", columnid);
						intent.putExtra("title_c", cname);
						intent.putExtra("title_e", ename);
						intent.putExtra("Imgurl", Imgurl);
						startActivity(intent);
					}
				});

				title1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ListShowActivity.class);
						intent.putExtra("columntype", "新闻");
						intent.putExtra("columnid", columnid);
						intent.putExtra("title_c", cname);
						intent.putExtra("title_e", ename);
						intent.putExtra("Imgurl", Imgurl);
						startActivity(intent);
					}
				});
				final ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) pdb
						.QueryListnycid(id, 6);

				CustomGalleryByLinearlayout gallery = (CustomGalleryByLinearlayout) convertView
						.findViewById(R.id.item_gallery);
				gallery.removeAllViews();
				gallery.setAdapter(new ImageAdapter(list, mContext));

				gallery.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (!hasNetwork) {
							showToast("无可用网络，请检查网络设置！");
						} else {
							Intent intent = new Intent(mContext,
									PlayActivity.class);
							intent.putExtra("Rename", list.get(pos).get("Rename")
									.toString());
							intent.putExtra("columntype", "新闻");
							intent.putExtra("datatype", 0);

							intent.putExtra("resid",
									Integer.parseInt(list.get(pos).get("Columnid")
											.toString()));
							intent.putExtra("res",
									Integer.parseInt(list.get(pos).get("Resid")
											.toString()));
							intent.putExtra("title_c", cname);
							intent.putExtra("title_e", ename);
							intent.putExtra("position", pos);
							intent.putExtra("Imgurl",
									list.get(pos).get("Imgurl").toString());
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Refreshes the bottom bar from the service when a player-status broadcast arrives.
	 */
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d("play", "BroadcastReceiver-------------->");
			MyLog.d("play", "接收广播");
			if (intent.getAction().equals(
					"com.calvivio.newradio.action_receive_player_status")) {
				MyLog.d("play", "接收广播"+intent.getAction());
				// Only cmd 0 triggers a refresh. A missing extra defaults to -1 and is ignored,
				// like any other value, and nothing changes until the service is bound.
				int cmd = intent.getIntExtra("cmd", -1);
				
				MyLog.d("play", "接收广播"+cmd);
				if (cmd == 0) {
					MyLog.d("play", "接收广播"+String.valueOf(mServerConnected));
					try {
						if(mServerConnected){
						name.setText(mAudioServices.getPlayTitle().replace("<音乐>", "").replace("<新闻>", ""));
						columnType = mAudioServices.columnType();
						if(columnType!=null&&!columnType.equals("新闻"))
							type.setImageResource(R.drawable.cm_bottom_music);
						else
							type.setImageResource(R.drawable.cm_bottom_news);
						if(mAudioServices.toIsPlaying())
							stop.setImageResource(R.drawable.icon_stop_press);
						else
							stop.setImageResource(R.drawable.icon_play_normal);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} 
			}
		}
	};
	
	/**
	 * 控制播放Service
	 */
	ServiceConnection connection2 = new ServiceConnection() {
		// Only logs. mServerConnected and mAudioServices keep their values after a disconnect.
		public void onServiceDisconnected(ComponentName name) {
			MyLog.d("play", "onServiceDisconnected-------------->");
		}

		// Wraps the binder in an AutoidPlay proxy and sets mServerConnected. Only after this do
		// the click handlers, onResume and the receiver call the service.
		public void onServiceConnected(ComponentName names, IBinder service) {
			MyLog.d("play", "onServiceConnected-------------->");
			MyLog.d("play", "获取开始");
			mAudioServices = AutoidPlay.Stub.asInterface(service);
			mServerConnected = true;
			try {
				MyLog.d("play", "获取开始"+mServerConnected);
				// Fills the bottom bar as soon as the connection arrives: the title with its
				// "<音乐>" and "<新闻>" markers stripped, the type icon from columnType, and the stop
				// or play icon from toIsPlaying.
				name.setText(mAudioServices.getPlayTitle().replace("<音乐>", "").replace("<新闻>", ""));
				columnType = mAudioServices.columnType();
				if(columnType!=null&&!columnType.equals("新闻"))
					type.setImageResource(R.drawable.cm_bottom_music);
				else
					type.setImageResource(R.drawable.cm_bottom_news);
				if(columnType!=null&&!columnType.equals("新闻"))
				{
					type.setImageResource(R.drawable.cm_bottom_music);
				}else
					type.setImageResource(R.drawable.cm_bottom_news);
				if(mAudioServices.toIsPlaying()){
					stop.setImageResource(R.drawable.icon_stop_press);
					}else{
						stop.setImageResource(R.drawable.icon_play_normal);
					}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
}

/*
 * Starts and binds EsogAudioPlayService, reads the programme from the intent on each new intent,
 * and passes it to the service through addPlayList unless the service already holds that item.
 * Playback begins either in onResume, if the binding is already up, or in onServiceConnected,
 * whichever comes second. Every service call goes through the AIDL interface and throws
 * RemoteException, and the buttons act only while mServerConnected is true. A one-second ticker
 * refreshes the times. A CMD_PLAYER_READY broadcast refreshes the title, author, image and play
 * state. The collect and love buttons copy the current row into the collect table.
 */
package com.calvivio.newradio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;

/**
 * 播放页：把列表页、收藏、下载、通知栏等传来的节目交给播放Service，显示节目信息和播放进度。
 * 再次打开正在播放的节目（底部播放条、通知栏）时不重新开始播放。
 */
public class PlayActivity extends BaseActivity {

	AutoidPlay mAudioServices;
	/**
	 * mAudioServices is usable only while this is true; it is set in onServiceConnected and
	 * cleared on disconnect.
	 */
	boolean mServerConnected = false;

	String columntype, title_c;
	/**
	 * datatype, resid and position identify the programme for the comparison in startPlay; res is
	 * passed to addPlayList untouched.
	 */
	int datatype, resid, position, res;

	View play_middle_music, play_middle_news;
	TextView play_title, play_rename, play_muname, play_newsname,
			play_overedtime, play_duration, play_menu, play_state_stop, mystate, mylove;
	ImageView play_pic_show, play_pic_news;

	Handler handler = new Handler();

	// 每秒刷新播放时间
	Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Before the service is bound the update is skipped, but the runnable still reposts
			// itself.
			if (mServerConnected) {
				try {
					play_overedtime.setText(timeToString(mAudioServices.getCurrentDurationPos()));
					play_duration.setText(timeToString(mAudioServices.getDuration()));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// The runnable reschedules itself every second, and removeCallbacks in onDestroy is
			// the only thing that stops it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		play_middle_music = findViewById(R.id.play_middle_music);
		play_middle_news = findViewById(R.id.play_middle_news);
		play_title = (TextView) findViewById(R.id.play_title);
		play_rename = (TextView) findViewById(R.id.play_rename);
		play_muname = (TextView) findViewById(R.id.play_muname);
		play_newsname = (TextView) findViewById(R.id.play_newsname);
		play_overedtime = (TextView) findViewById(R.id.play_overedtime);
		play_duration = (TextView) findViewById(R.id.play_duration);
		play_menu = (TextView) findViewById(R.id.play_menu);
		play_pic_show = (ImageView) findViewById(R.id.play_pic_show);
		play_pic_news = (ImageView) findViewById(R.id.play_pic_news);
		play_state_stop = (TextView) findViewById(R.id.play_state_stop);
		mystate = (TextView) findViewById(R.id.mystate);
		mylove = (TextView) findViewById(R.id.mylove);

		findViewById(R.id.play_state_before).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The previous and next buttons do nothing unless the service is bound and
					// reports a play job.
					if (mServerConnected && mAudioServices.hasPlayJob())
						mAudioServices.playPrev();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		play_state_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mServerConnected && mAudioServices.hasPlayJob()) {
						if (mAudioServices.toIsPlaying())
							mAudioServices.toPause();
						else
							mAudioServices.toPlay();
						// The button is redrawn after the toggle so it shows the new state.
						showState();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.play_state_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mServerConnected && mAudioServices.hasPlayJob())
						mAudioServices.playNext();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// 播放顺序：0 顺序播放，其他（未设时 -1）随机（Service 读取 playtypes）
		play_menu.setText(getSharedPreferences("playtypes", 0).getInt("playtypes", -1) == 0 ? "顺序" : "随机");
		play_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored mode: a stored 0 becomes 1, and anything else, including the
				// unset -1, becomes 0. So the first tap on a fresh install switches 随机 to 顺序.
				int playtypes = getSharedPreferences("playtypes", 0).getInt("playtypes", -1) == 0 ? 1 : 0;
				getSharedPreferences("playtypes", 0).edit().putInt("playtypes", playtypes).commit();
				play_menu.setText(playtypes == 0 ? "顺序" : "随机");
			}
		});
		// 收藏 (type 1) 与喜欢 (type 3)，列在“我的收藏”“我的喜欢”
		mystate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon changes whenever save returns true, which includes the case where the
				// row was already stored.
				if (save(1))
					mystate.setBackgroundResource(R.drawable.collected);
			}
		});
		mylove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save(3))
					mylove.setBackgroundResource(R.drawable.loved);
			}
		});
		findViewById(R.id.mydownload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// current() returns null only when the service call fails, and the cursor is
				// closed after dow uses it.
				Cursor cursor = current();
				if (cursor != null) {
					dow(cursor);
					cursor.close();
				}
			}
		});
		findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		Intent bindIntent = new Intent(getApplicationContext(), EsogAudioPlayService.class);
		// The service is started as well as bound, so it keeps running after unbindService in
		// onDestroy.
		startService(bindIntent);
		ActivityManager.getInstance().add(bindIntent);
		bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
		// This receiver is unregistered in onDestroy, and the ticker posted below is removed there
		// as well.
		registerReceiver(receiver, new IntentFilter(EsogAudioPlayService.ACTION_RECEIVE_PLAYER_STATUS));
		handler.post(ticker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The intent fields are reread only for a new intent; other resumes keep the current
		// programme.
		if (isNewIntent) {
			Intent intent = getIntent();
			columntype = intent.getStringExtra("columntype");
			title_c = intent.getStringExtra("title_c");
			datatype = intent.getIntExtra("datatype", 0);
			resid = intent.getIntExtra("resid", 0);
			position = intent.getIntExtra("position", 0);
			res = intent.getIntExtra("res", 0);
			play_title.setText(title_c);
			// The column type 音乐 shows the music layout, and every other type shows the news
			// layout.
			boolean music = "音乐".equals(columntype);
			play_middle_music.setVisibility(music ? View.VISIBLE : View.GONE);
			play_middle_news.setVisibility(music ? View.GONE : View.VISIBLE);
			// The collect and love icons are reset for each new programme because a previous
			// programme may have left them marked.
			mystate.setBackgroundResource(R.drawable.collect_selector);
			mylove.setBackgroundResource(R.drawable.love_selector);
			// When the binding is not up yet, onServiceConnected calls startPlay with these same
			// fields.
			if (mServerConnected)
				startPlay();
			isNewIntent = false;
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(ticker);
		unregisterReceiver(receiver);
		unbindService(connection);
		super.onDestroy();
	}

	/**
	 * 交给Service播放；正在播放或暂停的就是这一项时不重新开始（停止后的播放器在 0 处且不在播放）。
	 */
	private void startPlay() {
		try {
			// addPlayList is skipped only when the service's job has the same datatype, resid and
			// index and is playing or past position 0. For example, reopening an item paused at 30
			// s keeps playback there, while a stopped item at 0 is added again.
			if (!(mAudioServices.hasPlayJob() && mAudioServices.getDataType() == datatype
					&& mAudioServices.getResID() == resid
					&& mAudioServices.getPlayIndex() == position
					&& (mAudioServices.toIsPlaying() || mAudioServices.getCurrentDurationPos() > 0))) {
				mAudioServices.addPlayList(datatype, resid, position, columntype, title_c, res);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// showInfo runs even after a RemoteException, so the screen still tries to show the
		// service's current item.
		showInfo();
	}

	private void showInfo() {
		try {
			// The <音乐> and <新闻> markers are stripped for display, and the same text goes to both
			// name views because only one middle layout is visible.
			String title = mAudioServices.getPlayTitle().replace("<音乐>", "").replace("<新闻>", "");
			play_rename.setText(title);
			play_newsname.setText(title);
			play_muname.setText(mAudioServices.getPlayAuthor());
			final ImageView pic = "音乐".equals(columntype) ? play_pic_show : play_pic_news;
			// The image is set from either the drawable returned at once or the one given to the
			// callback, each only when non-null.
			Drawable drawable = ImageLoader.getInstance().loadData(mAudioServices.getPlayImageUrl(),
					new AsyncLoader.LoadDataCallback<Drawable>() {
						@Override
						public void dataLoaded(String key, Drawable data) {
							if (data != null)
								pic.setImageDrawable(data);
						}
					});
			if (drawable != null)
				pic.setImageDrawable(drawable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		showState();
	}

	private void showState() {
		try {
			boolean playing = mAudioServices.toIsPlaying();
			play_state_stop.setBackgroundResource(playing ? R.drawable.icon_stop_press : R.drawable.icon_play_normal);
			play_state_stop.setText(playing ? "暂停" : "播放");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前节目所在表中的那一行，按 Service 的 datatype 选表（同 Service 的 loadData）。
	 */
	private Cursor current() {
		Uri uri;
		// The datatype chooses the table: 0 or 5 reads pandect, 1 or 2 reads collect, and any
		// other value reads download. For example, history's 2 reads the collect table.
		if (datatype == 0 || datatype == 5)
			uri = WeatherContentProvider.PANDECT_CONTENT_URI;
		else if (datatype == 1 || datatype == 2)
			uri = WeatherContentProvider.COLLECT_CONTENT_URI;
		else
			uri = WeatherContentProvider.DOWNLOAD_CONTENT_URI;
		try {
			// Rows are matched on Rename against the service's raw play title, with its markers
			// still in place; callers use only the first row.
			return getContentResolver().query(uri, null, "Rename = ?",
					new String[] { mAudioServices.getPlayTitle() }, null);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把当前节目存为收藏表中 type 类的一行；已存过的不再加入。
	 */
	private boolean save(int type) {
		// Returns false when the service is not bound or no row matches, so the caller leaves the
		// icon unchanged.
		if (!mServerConnected)
			return false;
		Cursor cursor = current();
		if (cursor == null || !cursor.moveToFirst())
			return false;
		String name = cursor.getString(cursor.getColumnIndex("Rename"));
		// A duplicate is found by type and Rename, so the same programme can be stored once as
		// collected and once as loved.
		Cursor saved = getContentResolver().query(WeatherContentProvider.COLLECT_CONTENT_URI, null,
				"type=? and Rename = ?", new String[] { String.valueOf(type), name }, null);
		if (saved == null || saved.getCount() == 0) {
			ContentValues values = new ContentValues();
			// Each listed column must exist in the table current() read, because every value is
			// copied across as a string.
			for (String column : new String[] { "Columnid", "author", "Musavepath", "Imgurl",
					"Duration", "playduration", "playimage" })
				values.put(column, cursor.getString(cursor.getColumnIndex(column)));
			values.put("Rename", name);
			values.put("type", type);
			getContentResolver().insert(WeatherContentProvider.COLLECT_CONTENT_URI, values);
			showToast(type == 1 ? "已收藏" : "已加入喜欢");
		}
		if (saved != null)
			saved.close();
		cursor.close();
		// Returns true both for a new insert and for a row that already existed; only a new insert
		// shows the toast.
		return true;
	}

	private static String timeToString(int ms) {
		// The time is truncated to whole seconds, and minutes are not capped: 125000 ms gives
		// "02:05", and 3725000 ms gives "62:05".
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other cmd, or none (read as -1), are ignored.
			if (mServerConnected && intent.getIntExtra("cmd", -1) == EsogAudioPlayService.CMD_PLAYER_READY)
				showInfo();
		}
	};

	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared, and the button handlers and the ticker check it before
			// calling the service.
			mServerConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAudioServices = AutoidPlay.Stub.asInterface(service);
			mServerConnected = true;
			// startPlay here covers the usual case where onResume ran before the bind completed.
			startPlay();
		}
	};
}

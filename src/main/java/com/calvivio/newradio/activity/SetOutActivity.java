/*
 * Binds to EsogAudioPlayService in onCreate and unbinds in onDestroy. While connected, it holds
 * the AIDL proxy in mAudioServices. The list is built in onResume only for a new intent. A tap
 * maps the position to a delay, then sets or cancels a single alarm and finishes. The
 * PendingIntent always has request code 0 and the same action, so a new choice replaces a pending
 * alarm and cancel matches it.
 */
package com.calvivio.newradio.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.adapter.SimpleListAdapter;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.service.AutoidPlay;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sleep timer: picking an entry schedules the "com.calvivio.newradio.action.stop" broadcast through
 * AlarmManager. The player service, which the home screen starts, tells what is left of the programme.
 */
public class SetOutActivity extends BaseActivity implements View.OnClickListener {
	String longtime;
	ListView listview;
	ImageView back;
	TextView txtname;
	TextView txtsize;
	ImageView type;
	LinearLayout settop_bg;
	SimpleListAdapter adapter;
	LinearLayout set_bg;
	boolean ispause = true;
	Timer timer;
	TimerTask task;
	AutoidPlay mAudioServices;

	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder for calls into the service. The field stays null until
			// this runs.
			mAudioServices = AutoidPlay.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAudioServices = null;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settime);
		bindService(new Intent(getApplicationContext(), EsogAudioPlayService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}



	private void init() {
		set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("睡眠模式");
		txtsize = (TextView) findViewById(R.id.txthuancun);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type = (ImageView) findViewById(R.id.imgtype);
		type.setVisibility(View.INVISIBLE);
		// The adapter holds one getData list, and onItemClick builds a fresh list with the same
		// order, so positions match.
		adapter = new SimpleListAdapter(this, getData());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showToast("已定时:" + getData().get(position) + "后退出");
				// delay in minutes
				int mtime = 1;
				if (position <= 1) {
					// Positions 0 and 1 read the first two characters, so "15分钟" gives 15 minutes,
					// a delay of 900000 ms.
					mtime = Integer.parseInt(getData().get(position).substring(0, 2));
				}
				// Positions 2 to 4 read hours from the first character: "2个小时" gives 120 minutes.
				if (position > 1 && position < 5) {
					mtime = Integer.parseInt(getData().get(position).substring(0, 1)) * 60;
				}
				// Positions 5 and 6 leave mtime at 1, so the delay is 60000 ms until overridden.
				int delay = mtime * 60 * 1000;
				// Position 5 waits for what is left of the programme playing now.
				if (position == 5) {
					try {
						// The remaining time is added to elapsedRealtime as milliseconds. If the
						// remote call throws, the 60000 ms default stays.
						delay = mAudioServices.getDuration() - mAudioServices.getCurrentDurationPos();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Intent mintent = new Intent("com.calvivio.newradio.action.stop");
				PendingIntent pIntent = PendingIntent.getBroadcast(SetOutActivity.this, 0, mintent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (position == 6) {
					// cancel a pending timed exit
					alarmManager.cancel(pIntent);
				} else {
					// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes
					// the device to send the broadcast.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pIntent);
				}
				finish();
			}
		});
	}
	static Timer mTimer;
	static TimerTask mTimerTask;
	static int ttime = 0;

	/**
	 * The list order is the contract for onItemClick: indices 0–1 are minutes, 2–4 are hours, 5 is
	 * end of programme and 6 is cancel.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("15分钟");
		data.add("30分钟");
		data.add("1个小时");
		data.add("2个小时");
		data.add("3个小时");
		data.add("播放完当前节目后退出");
		data.add("取消定时退出");
		return data;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isNewIntent, kept by BaseActivity, stops a plain resume from rebuilding the list and
		// listeners.
		if (isNewIntent){
			getsaved();
			findViews();
			setListeners();
			init();
			isNewIntent = false;	
		}
	}

	private void setListeners() {
		
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.list);
	}

	private void getsaved() {
		
	}
}

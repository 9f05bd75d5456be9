/*
 * Offers a list of exit timers and, on a tap, schedules or cancels a one-shot alarm, then closes.
 * onCreate binds to EsogAudioPlayService and onDestroy unbinds, so the service proxy is available
 * for the rest-of-programme choice. The views are looked up and the list is built in onResume,
 * only while the inherited isNewIntent flag is set. findViews runs before init there because init
 * uses the list view that findViews assigns.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timed-exit screen: picking a list entry sets an alarm that broadcasts
 * com.calvivio.newradio.action.stop after the chosen delay (the bound player service tells what is
 * left of the programme), or cancels it, then closes this screen.
 */
public class SetTimeActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	ImageView back, type;
	TextView txtname, txtsize;
	LinearLayout set_bg, settop_bg;
	ListView listview;
	SimpleListAdapter adapter;

	String longtime;

	boolean ispause = true;
	Timer timer;
	TimerTask task;
	static Timer mTimer;
	static TimerTask mTimerTask;
	static int ttime = 0;
	Calendar c = null;
	// the player service, which tells what is left of the programme playing
	AutoidPlay mAudioServices;
	/**
	 * mAudioServices is null until onServiceConnected runs, and null again after a disconnect;
	 * only the position 5 choice uses it.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAudioServices = AutoidPlay.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAudioServices = null;
		}
	};

	@Override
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
		txtname.setText("定时退出");

		txtsize = (TextView) findViewById(R.id.txthuancun);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetTimeActivity.this.finish();
			}
		});

		type = (ImageView) findViewById(R.id.imgtype);
		type.setVisibility(View.INVISIBLE);

		// getData() builds a fresh list on each call, and the click handler calls it again, so the
		// adapter and the parsing below see the same seven labels in the same order.
		adapter = new SimpleListAdapter(this, getData());
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showToast("已定时:" + getData().get(position) + "后退出");
				// 前两项以分钟计，其后三项以小时计并换算成分钟
				int mtime = 1;
				if (position <= 1) {
					mtime = Integer.parseInt(getData().get(position).substring(0, 2));
				} else if (position > 1 && position < 5) {
					mtime = Integer.parseInt(getData().get(position).substring(0, 1)) * 60;
				}
				// This converts minutes to milliseconds: 15 gives 900000 and 120 gives 7200000.
				int delay = mtime * 60 * 1000;
				// Position 5 waits for what is left of the programme playing now.
				if (position == 5) {
					try {
						// The difference is used directly as milliseconds; if the remote call
						// throws, delay stays at 60000 from the default mtime of 1.
						delay = mAudioServices.getDuration() - mAudioServices.getCurrentDurationPos();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Intent mintent = new Intent("com.calvivio.newradio.action.stop");

				// The action and request code 0 never change, so the same PendingIntent is
				// returned each time: set() replaces any alarm scheduled earlier and cancel()
				// matches it.
				PendingIntent pIntent = PendingIntent.getBroadcast(
						SetTimeActivity.this, 0, mintent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// Position 6 only cancels and positions 0 to 5 schedule; the toast above is shown
				// for every position.
				if (position == 6) {
					// 取消定时退出
					alarmManager.cancel(pIntent);
				} else {
					// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes
					// the device, so changing the wall clock does not move the exit time.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime() + delay, pIntent);
				}
				// The screen closes after any choice, including cancel.
				SetTimeActivity.this.finish();
			}
		});
	}

	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("15分钟");
		data.add("30分钟");
		data.add("1个小时");
		data.add("2个小时");
		data.add("3个小时");
		data.add("当前节目播放完");
		data.add("取消定时退出");
		return data;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setup runs only while isNewIntent is set and then clears it, so an ordinary resume
		// does not rebuild the adapter or add listeners again.
		if (isNewIntent) {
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

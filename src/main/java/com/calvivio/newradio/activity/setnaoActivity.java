/*
 * Lets the user pick a time and one item from provider rows with Columnid 6, then sets a one-shot
 * wake-up alarm that broadcasts PlayReceuver.TIMER_MESSAGE at that time. The time comes from the
 * on-screen wheel or from a TimePickerDialog; both go through tp_onchangelistener, which writes
 * text_time as H:MM. Tapping a row sets bfname and resid, then requeries and rebuilds the adapter
 * so the check mark moves. The confirm label checks both choices, uses calculateAlarm for the next
 * occurrence, saves name, resid and time in the "naozhong" preferences and finishes.
 */
package com.calvivio.newradio.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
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

import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.SkinHelper;
import com.calvivio.newradio.view.TimePicker;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闹钟设置界面
 */

public class setnaoActivity extends BaseActivity implements View.OnClickListener {
	ImageView types;
	boolean ispause = true;
	TextView text_time, text_wc, txtname,text_xz;
	LinearLayout set_bg, settop_bg;
	String bfname = "";
	ListView listview;
	/**
	 * Owned by this activity: replaced on every row tap and closed in onDestroy.
	 */
	private Cursor ListCursor = null;
	Calendar c = null;
	CustomSimpleAdapter mAdapter;
	Timer timer;
	TimerTask task;
	int type = 0;
	/**
	 * Not restored from preferences, so a row must be tapped in each session before confirming
	 * succeeds.
	 */
	String resid = "";
	static Timer mTimer;
	static TimerTask mTimerTask;
	static int ttime = 0;
	int nhour = 0, nminute = 0;

	private TimePicker tp = null;
	private DisplayMetrics dm;
	String longtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naolist);
		
		set_bg = (LinearLayout) findViewById(R.id.list_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("闹钟设置");
		types = (ImageView) findViewById(R.id.imgtype);
		types.setVisibility(View.INVISIBLE);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back opens SettingActivity and closes this screen.
				Intent mintent = new Intent(setnaoActivity.this,
						SettingActivity.class);
				startActivity(mintent);
				finish();
			}
		});

		// The same preferences are read below to restore the time and name, and are written when
		// the alarm is confirmed.
		SharedPreferences settings = getSharedPreferences("naozhong",
				Context.MODE_PRIVATE);
		listview = (ListView) findViewById(R.id.list);

		text_wc = (TextView) findViewById(R.id.text_wc);
		text_wc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Contant.number = 0;
				// "选择时间" is the label text shown before any time is picked.
				if (text_time.getText() == null
						|| text_time.getText().toString().equals("")||text_time.getText().toString().equals("选择时间")) {
					showToast("请选择播放时间");

				} else {
					if (resid == null || resid.equals("")) {
						showToast("请选择歌曲");
					} else {

						// Request code 0 and flags 0 with an equal intent give the same
						// PendingIntent each time, so AlarmManager.set replaces any alarm set
						// earlier from here.
						Intent mintent = new Intent(PlayReceuver.TIMER_MESSAGE);
						PendingIntent pIntent = PendingIntent
								.getBroadcast(setnaoActivity.this, 0, mintent,
										0);

						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

						// Expects the H:MM text written by tp_onchangelistener, for example "7:05"
						// gives hour 7 and minute 5.
						String[] times = text_time.getText().toString()
								.split(":");

						nhour = Integer.parseInt(times[0]);
						nminute = Integer.parseInt(times[1]);

						c = calculateAlarm(nhour, nminute);

						alarmManager.set(AlarmManager.RTC_WAKEUP,
								c.getTimeInMillis(), pIntent);
						showToast("将在" + text_time.getText().toString() + "播放"
								+ bfname);

						// 保存数据
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("name", bfname);
						editor.putString("resid", resid);
						// The "cname" key stores resid as well.
						editor.putString("cname", resid);
						editor.putString("time", text_time.getText().toString());
						// commit writes the preferences synchronously, so they are saved before
						// finish.
						editor.commit();

						finish();
					}
				}

			}
		});

		text_time = (TextView) findViewById(R.id.text_time);
		text_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 调整时间
				onCreateDialog(2).show();
			}
		});
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tp = ((TimePicker) findViewById(R.id.tp1));
		tp.W = dm.widthPixels;
		tp.setOnChangeListener(tp_onchangelistener);

		// A restored name makes getView check the matching row, and a restored time lets confirm
		// succeed once a row is tapped.
		String time = settings.getString("time", "");
		bfname = settings.getString("name", "");

		if (time != null && !time.equals("")) {
			text_time.setText(time);

		}

		text_xz=(TextView)findViewById(R.id.text_xz);
		text_xz.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		
		ListCursor = getContentResolver().query(
				WeatherContentProvider.PANDECT_CONTENT_URI, null, "Columnid=?",
				new String[] { String.valueOf(6) }, null);
		mAdapter = new CustomSimpleAdapter(this, ListCursor);
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// 点击切换监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor myitem = (Cursor) mAdapter.getItem(position);

				// The "<音乐>" and "<新闻>" tags are removed from the name used in the confirmation
				// toast and in the saved preferences.
				bfname = myitem.getString(myitem.getColumnIndex("Rename"))
						.replace("<音乐>", "").replace("<新闻>", "");
				resid = myitem.getString(myitem.getColumnIndex("Resid"));

				// The list is requeried and a new adapter is set, so every row redraws its check
				// mark against the new bfname; the old cursor goes with the old adapter.
				ListCursor.close();
				ListCursor = getContentResolver().query(
						WeatherContentProvider.PANDECT_CONTENT_URI, null,
						"Columnid=?", new String[] { String.valueOf(6) }, null);
				mAdapter = new CustomSimpleAdapter(setnaoActivity.this,
						ListCursor);
				listview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ListCursor != null) {
			ListCursor.close();
		}
	}

	/**
	 * Dialog 2 (调整时间) sets text_time as the wheel does.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar now = Calendar.getInstance();
		// Every id gets a 24-hour TimePickerDialog; its result goes through the wheel's listener,
		// so both paths format the time the same way.
		return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
				tp_onchangelistener.onChange(hour, minute);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
	}

	/**
	 * 时间调整改变时触发的事件
	 */
	TimePicker.OnChangeListener tp_onchangelistener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int ch, int cm) {
			// Only minutes are zero-padded: 7 and 5 give "7:05", and 17 and 30 give "17:30".
			text_time.setText(ch + ":" + (cm < 10 ? "0" + cm : cm));
		}
	};

	public class CustomSimpleAdapter extends BaseAdapter {
		private Cursor mCursor;
		Context mcontext;
		private LayoutInflater layoutInflater;

		public CustomSimpleAdapter(Context context, Cursor cursor) {
			super();
			mcontext = context;
			mCursor = cursor;
			layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null, closed or empty cursor reports zero rows, so the list shows nothing.
			if (mCursor == null || mCursor.isClosed()
					|| mCursor.getCount() == 0) {
				return 0;
			} else
				return mCursor.getCount();
		}

		/**
		 * A null cursor leaves the current one in place; otherwise the old cursor is closed and
		 * replaced.
		 */
		public void swapCursor(final Cursor newCursor) {
			if (newCursor != null) {
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = newCursor;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the shared cursor moved to that row, which stays valid only until the next
			// move.
			mCursor.moveToPosition(position);
			return mCursor;
		}

		@Override
		public long getItemId(int position) {
			mCursor.moveToPosition(position);
			return mCursor.getLong(mCursor
					.getColumnIndex("_id"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((Activity) mcontext).getLayoutInflater()
						.inflate(R.layout.naolistshow_item, null);
			}

			ImageView img_play = (ImageView) convertView
					.findViewById(R.id.img_play);
			TextView txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			txt_name.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
			TextView txt_number = (TextView) convertView
					.findViewById(R.id.txt_number);
			txt_number.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
			TextView txt_duration = (TextView) convertView
					.findViewById(R.id.txt_duration);
			txt_duration.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
			Cursor myitem = (Cursor) getItem(position);

			String name = myitem.getString(myitem
					.getColumnIndex("Rename"));
			int Duration = myitem
					.getInt(myitem
							.getColumnIndex("Duration"));

			txt_name.setText(name);
			txt_duration.setText("时长：" + timeToString(Duration));
			txt_number.setText("播放："
					+ myitem.getInt(myitem
							.getColumnIndex("number")));

			// Shows the check mark on rows whose Rename equals bfname, and hides it on every other
			// row, including recycled views.
			if (bfname != null && bfname.equals(name)) {
				img_play.setImageResource(R.drawable.listshow_ok);
				img_play.setVisibility(View.VISIBLE);
			} else {
				img_play.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * 歌曲时间格式转换
	 * 
	 * @param duration
	 * @return
	 */
	public String timeToString(int duration) {
		String s = "";
		if (duration < 0) {
			s = "00:00";
		} else {
			StringBuffer sb = new StringBuffer();
			// Milliseconds become mm:ss: 185000 gives 3 minutes and 5 seconds, so "03:05". Minutes
			// above 99 print with more digits.
			long m = duration / 60000;
			sb.append(m < 10 ? "0" + m : m);
			sb.append(":");

			long s1 = duration % 60000 / 1000;
			sb.append(s1 < 10 ? "0" + s1 : s1);
			s = sb.toString();
		}
		return s;
	}

	@Override
	public void onClick(View v) {

	}

	public Calendar calculateAlarm(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// 获取当前时间
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// 比较: 早于当前时间,规划到第二天
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so the alarm fires at the start of the chosen
		// minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

}

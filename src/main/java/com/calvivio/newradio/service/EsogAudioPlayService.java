/*
 * Plays a list of audio items loaded from a content provider through MediaPlayer, lets bound
 * clients control it through the AutoidPlay binder stub, and keeps an ongoing notification with
 * next, play/pause and exit buttons. A client calls addPlayList, loadData turns the matching rows
 * into the mUrls maps, and playList builds a fresh player for mPlayIndex. That player uses the
 * downloaded mp3 or the stored Musavepath and prepares asynchronously; onPrepared then starts it
 * and seeks to the position saved in a ".loc" file. Pausing and destroying write that position
 * back, and each track change sends the listened span to ClearCacheService with cmd 5. Broadcast
 * receivers registered in onCreate handle stop, timer play, phone calls and notification buttons,
 * all working on the shared mUrls, mPlayIndex, mPlayer and time fields.
 */
package com.calvivio.newradio.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.PlayActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此Service作为播放Service，提供AIDL接口.
 * 
 */

public class EsogAudioPlayService extends IntentService {

	/**
	 * Passed to the IntentService constructor, which uses it to name its worker thread.
	 */
	static String name = "EsogAudioPlayService";

	/**
	 * Notification id used both to post the playing notification and to cancel it.
	 */
	public static final int SERVICEID = 5744;

	/**
	 * Action fired by the three notification buttons and the only action bReceiver is registered
	 * for.
	 */
	public static final String ACTION_BUTTON = "com.calvivio.newradio.action.ButtonClick";
	/**
	 * Sent from onPrepared with cmd CMD_PLAYER_READY and the item's duration in milliseconds.
	 */
	public static final String ACTION_RECEIVE_PLAYER_STATUS = "com.calvivio.newradio.action_receive_player_status";
	/**
	 * Present in both the PlayReceiver and nzPlayReceiver filters, but neither onReceive acts on
	 * it; each acts only on its other action.
	 */
	public static final String ACTION_ADDTO_SERVICE_PLAY = "com.calvivio.newradio.action_addto_service_play";
	public static final String ACTION_PLAYACTIVITY = "com.calvivio.newradio.play";//activity 播放事件提醒
	public static final String INTENT_BUTTONID_TAG = "ButtonId"; // 按钮ID
	public static final int BUTTON_NEXT_ID = 1; // 通知栏按钮：下一首
	public static final int BUTTON_PLAY_ID = 2; // 按钮：播放/暂停
	public static final int BUTTON_EXIT_ID = 3; // 通知栏按钮：退出
	public static final int CMD_PLAYER_READY = 0; // 播放器已准备就绪
	public static final int CMD_PLAYER_CHANGED = 1; // 播放器状态已改变

	/**
	 * 1 if the player was playing when a phone event paused it, else 0; read when the call goes
	 * idle to decide whether to resume.
	 */
	int state = 0;

	/**
	 * Set by addPlayList or the timer receiver and passed to PlayActivity as "title_c".
	 */
	String columnname = "";

    /**
     * Chooses the loadData query: 0 selects pandect rows by Columnid, 1 or 2 selects collect rows
     * by _id, 5 (timer play) selects pandect rows by Resid, and any other value selects download
     * rows by _id.
     */
    private int mDataType = 0;    
    
    private int mPlayIndex = 0; // 当前歌曲在播放列表里的位置
    /**
     * Filled in onPrepared from the prepared player.
     */
    private int mDuration = 0; // 歌曲时间全长
    /**
     * Value bound into the "?" of loadData's selection, whatever column that selection names.
     */
    private int mResID = 0;    // 音乐列表的栏目ID
    /**
     * First set by addPlayList, then overwritten by loadData with the Resid of each row that has
     * that column, so the last such row wins.
     */
    private int res=0;
    
    String typec="新闻";

	/**
	 * Updated by the buffering listener set in initPlayer and returned by getBufferingPercent.
	 */
	private int mBufferingPercent = 0;

	long calendar=10;

	/**
	 * Each map holds _id, Columnid, Rename, author, Musavepath, Imgurl, Duration, playduration and
	 * playimage; null before the first loadData and after onDestroy.
	 */
	private List<Map<String, Object>> mUrls = null; // 专辑里的所有歌曲列表对象链表

	private PlayReceiver mPlayReceiver = null; // 负责听取播放事件广播接收对象
	private IncomingCallReceiver mIncomingCallReceiver = null;

	/**
	 * Start of the current listening span as "yyyy-MM-dd HH:mm:ss"; it is sent with each stats
	 * report and then reset to now.
	 */
	String time="";//开始播放时间
	
	/**
	 * Milliseconds reported as listened time in the cmd 5 stats intent.
	 */
	private int playedTime = 0; //收听时长
	
	// 当前播放的矩形框
	private RemoteViews contentView;
	private Notification notification;
	private NotificationManager notificationManager;

	private nzPlayReceiver mnzPlayReceiver = null;
	// 播放引擎
	MediaPlayer mPlayer = null;

	// 播放Service输出AIDL接口，提供相应服务
	AutoidPlay.Stub sub = new AutoidPlay.Stub() {
		
		// The getters below only read the service's fields, so their values change whenever
		// addPlayList, the timer receiver or playback moves the list or index.
		@Override
		public int getDataType() {
			return mDataType;
		}

		// 获得当前歌曲在播放列表中的位置索引
		@Override
		public int getPlayIndex() {
			return mPlayIndex;
		}

		@Override
		public int getDuration() {
			return mDuration;
		}

		@Override
		public boolean toIsPlaying() {
			return EsogAudioPlayService.this.isPlaying();
		}

		@Override
		public void toPause() {
			EsogAudioPlayService.this.pause();
		}

		@Override
		public void toPlay() {
			EsogAudioPlayService.this.play();
		}

		@Override
		public int getCurrentDurationPos() {
			return EsogAudioPlayService.this.getCurrentDuration();
		}

		@Override
		public void toStop() {
			EsogAudioPlayService.this.stop();
		}

		@Override
		public void toSeek(int pos) {
			EsogAudioPlayService.this.seek(pos);
		}

		@Override
		public int getBufferingPercent() {
			return mBufferingPercent;
		}

		// 接受列表页过来的播放列表
		@Override
		public void addPlayList(int dataType, int columnId, int pos, String ctype, String cname, int mres) {
			// Stores every list parameter first, because restPlay's loadData and playList read
			// them; pos is not range-checked here, and playList resets an out-of-range index.
			mPlayIndex = pos;
			mResID=columnId;
			mDataType = dataType;
			typec=ctype;
			EsogAudioPlayService.this.res=mres;
			columnname=cname;
			restPlay();
		}

		@Override
		public String getPlayTitle() {
			// Returns a placeholder until loadData has produced a row for the current index.
			if (mUrls != null && mPlayIndex < mUrls.size())
				return mUrls.get(mPlayIndex).get("Rename").toString();
			else
				return "加载中...";
		}

		@Override
		public String getPlayAuthor() {
			if (mUrls != null && mPlayIndex < mUrls.size())
				return mUrls.get(mPlayIndex).get("author").toString();
			else
				return "楚心";
		}

		@Override
		public void playNext() {
			AudioPlayNext();
		}

		@Override
		public void playPrev() {
			AudioPlayPrev();
		}

		@Override
		public String getPlayImageUrl() {
			// Prefers the "playimage" value and falls back to "Imgurl" when playimage is missing
			// or empty.
			if (mUrls != null && mPlayIndex < mUrls.size()) {
				if (mUrls.get(mPlayIndex).get("playimage") == null
						|| mUrls.get(mPlayIndex).get("playimage").toString().equals("")) {

					return mUrls.get(mPlayIndex).get("Imgurl").toString();
				} else {
					return mUrls.get(mPlayIndex).get("playimage").toString();
				}
			} else
				return "";
		}

		@Override
		public String getDatapath() {
			// Musavepath holds the local mp3 path if that file existed at load time, otherwise the
			// stored column value.
			if (mUrls != null && mPlayIndex < mUrls.size())
				return mUrls.get(mPlayIndex).get("Musavepath").toString();
			else
				return "";

		}

		@Override
		public String columnType() {
			return typec;
		}

		@Override
		public int getResID() {
			return mResID;
		}

		@Override
		public String columnname() {
			return columnname;
		}

		@Override
		public boolean hasPlayJob() {
			// True once loadData has produced at least one row.
			return mUrls != null && mUrls.size() != 0;
		}

		@Override
		public int getRes() {
			return res;
		}

	};

	private MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// A finished item counts its full duration as listened; the report goes out before the
			// index moves so it names the finished item.
			playedTime = mPlayer.getDuration();
            Intent postIntent = new Intent(EsogAudioPlayService.this, ClearCacheService.class);
          	postIntent.putExtra("cmd", 5);
          	postIntent.putExtra("startime", time);
          	postIntent.putExtra("name", mUrls.get(mPlayIndex).get("Rename").toString());
          	postIntent.putExtra("duration", playedTime);
          	startService(postIntent);
          	time = CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
			System.out.println("onCompletion-------------->");
			
			SharedPreferences playtype = getSharedPreferences("playtypes", 0);
		    // Mode 0 advances, mode 1 picks a random index, and any other value, including the -1
		    // default when unset, leaves the index alone so the same item plays again.
		    int playtypes = playtype.getInt("playtypes", -1);
		    
		    if(playtypes==0){
		    	mPlayIndex++;
		    }else if(playtypes==1){
		    	// Truncating Math.random() times the size gives 0..size-1; with 4 items, 0.9 × 4 =
		    	// 3.6 gives index 3.
		    	int num = (int) (Math.random() * mUrls.size());
		    	mPlayIndex = num;
		    }
			
			// With 3 items and sequential mode, index 2 becomes 3, which is past 2, so playback
			// stops instead of wrapping.
			if (mPlayIndex > mUrls.size() - 1) {
				stop();
			} else {
				playList();
			}

		}
	};

	private MediaPlayer.OnPreparedListener onprepare = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// onPrepared does nothing once onDestroy has nulled the list.
			if (mUrls != null) {
				MyLog.d("准备播放！");
				System.out.println("OnPreparedListener-------------->");
				Intent intent = new Intent(
						EsogAudioPlayService.ACTION_RECEIVE_PLAYER_STATUS);
				intent.putExtra("cmd",
						EsogAudioPlayService.CMD_PLAYER_READY);
				intent.putExtra("duration", mp.getDuration());
				sendBroadcast(intent);
				mDuration = mp.getDuration();

				// The resume file is CachePath plus Rename stripped of "<新闻>" and "<音乐>" plus
				// ".loc"; pause and onDestroy write to the same name.
				String name=Contant.CachePath+mUrls.get(mPlayIndex).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", "")+".loc";

				int seekTime = 0;
				if(name != null) {
					// A saved position of 0 plays from the start; any other value is the
					// millisecond position last written.
					seekTime = FileUtility.ReadStructFromFile(name);
				}

				MyLog.d("开始播放！");
				mp.start();
				// Seeks after start; the toast and refreshed notification below appear only when
				// resuming from a saved point.
				mp.seekTo(seekTime);
				if (seekTime > 0) {
					Toast.makeText(EsogAudioPlayService.this, "从"+timeToString(seekTime)+"处开始播放！", Toast.LENGTH_SHORT).show();
					showNotification(); // 自定义的提示信息
				}

			}
		}
	};

	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Skips to the next index and lets playList retry; past the end it wraps to 0 when the
			// list holds more than one item.
			System.out.println("播放错误监听");
			Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
					.show();
			mPlayIndex++;
			playList();
			// Returning true marks the error handled, so MediaPlayer does not go on to call
			// onCompletion.
			return true;
		}
	};

	/**
	 * Returns 0 when there is no player or the player's state rejects getCurrentPosition.
	 */
	public int getCurrentDuration() {
		try {
			if (mPlayer != null)
				return mPlayer.getCurrentPosition();
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * True while playback is paused because of a phone event; cleared when the call ends.
	 */
	boolean callFlag = false;

	public EsogAudioPlayService() {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.d("启动service");
		// Registers four receivers that onDestroy unregisters, so each onCreate must be paired
		// with exactly one onDestroy.
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		mPlayReceiver = new PlayReceiver();
		mnzPlayReceiver=new nzPlayReceiver();
		IntentFilter filter = new IntentFilter(ACTION_ADDTO_SERVICE_PLAY);// 播放事件广播接收
		filter.addAction("com.calvivio.newradio.action.stop");
        registerReceiver(mPlayReceiver, filter);
        
        IntentFilter nzfilter = new IntentFilter(ACTION_ADDTO_SERVICE_PLAY);// 播放事件广播接收
	    nzfilter.addAction("com.calvivio.newradio.action.nzplay");// 定时播放广播
        registerReceiver(mnzPlayReceiver, nzfilter);
        
        // 注册来电去电广播
        IntentFilter callfilter = new IntentFilter("android.intent.action.PHONE_STATE");
        callfilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        mIncomingCallReceiver = new IncomingCallReceiver();
        registerReceiver(mIncomingCallReceiver, callfilter);
		
        // Opens the first listening span at creation.
        time = CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
        
		initButtonReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind-------------->");
		// Binding clients receive the stub and drive all playback through it.
		return sub;
	}

	 @SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
	        super.onDestroy();
	        // For non-timer playback, reports listened time and saves the resume position; any
	        // exception is printed so teardown still unregisters the receivers.
	        if(mDataType!=5){
	        	try{
	        	if(mPlayer!=null){
	        	playedTime = mPlayer.getCurrentPosition();
	    		Intent postIntent = new Intent(this,ClearCacheService.class);
	    		postIntent.putExtra("cmd", 5);//统计收听时长
	    		postIntent.putExtra("startime", time);
	    		postIntent.putExtra("name", mUrls.get(mPlayIndex).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", ""));
	    		postIntent.putExtra("duration", playedTime);
	    		startService(postIntent);
	    		time = CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
	    		
		    		String name = Contant.CachePath+mUrls.get(mPlayIndex).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", "")+".loc";
		    		FileUtility.WriteStructToFile(name, mPlayer.getCurrentPosition());
	        	}
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
	        // a timer-started play (data type 5) lets its player, receivers and notification go too
	        	 stop();
	System.out.println("onDestroy-------------->");
	// bReceiver is the fourth receiver, registered through initButtonReceiver and unregistered
	// last.
	unregisterReceiver(mPlayReceiver);
	unregisterReceiver(mIncomingCallReceiver);
	unregisterReceiver(mnzPlayReceiver);
	if(mUrls!=null)
		mUrls.clear();
	mUrls=null;
	if (notificationManager != null)
		notificationManager.cancel(SERVICEID);
	System.gc();
	unregisterReceiver(bReceiver);
	}

	private void initPlayer() {
		System.out.println("initPlayer-------------->");
		MyLog.d("进入palylist mDataType=" + mDataType);
		// A new player is made for each item, so listeners are attached here every time.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(listener);
		mPlayer.setOnPreparedListener(onprepare);
		mPlayer.setOnErrorListener(onError);
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferingPercent = percent;
			}

		});
	}

	private void restPlay() {
		// Reloads the list before playing, so the index given to addPlayList refers to the new
		// rows.
		loadData();
		playList();
	}

	private void loadData() { 

		Cursor cursor;
		if(mUrls!=null)
		mUrls.clear();
		
		// Replaces the previous list, so getters briefly see an empty list while the query runs.
		mUrls = new ArrayList<Map<String, Object>>();
		if (mDataType == 0) {
			cursor = getContentResolver().query(
					WeatherContentProvider.PANDECT_CONTENT_URI, null,
					"Columnid = ?",
					new String[] { String.valueOf(mResID) }, null);
		} else if(mDataType==1 || mDataType==2){
			cursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"_id = ?",
					new String[] { String.valueOf(mResID) }, null);
		}else if(mDataType==5){
			//定时播放开始
			MyLog.d("定时播放开始");
			cursor = getContentResolver().query(
					WeatherContentProvider.PANDECT_CONTENT_URI, null,
					"Resid = ?",
					new String[] { String.valueOf(mResID) }, null);
		}
		else {
			cursor = getContentResolver().query(
					WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
					"_id = ?",
					new String[] { String.valueOf(mResID) }, null);
		}
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, Object> data = new HashMap<String, Object>();
				String path = Contant.Download;
				String name = cursor.getString(cursor.getColumnIndex("Rename"))
						.replace("<音乐>", "").replace("<新闻>", "");
				// Local copy path, e.g. Rename "<音乐>Song" gives Download + "Song.mp3".
				File files = new File(path + name + ".mp3");
	
				// Only pandect rows carry Resid.
				if (cursor.getColumnIndex("Resid") >= 0)
					res=cursor.getInt(cursor  
						.getColumnIndex("Resid"));
				
				data.put("_id",
						cursor.getInt(cursor
								.getColumnIndex(("_id"))));
				data.put("Columnid",
						cursor.getInt(cursor
								.getColumnIndex(("Columnid"))));
				data.put("Rename",
						cursor.getString(cursor  
								.getColumnIndex("Rename")));
				data.put("author",
						cursor.getString(cursor
								.getColumnIndex(("author"))));
				// The local file is checked only at load time; a file downloaded later is still
				// found by playList's own check.
				if (!files.exists()) {
					data.put("Musavepath", cursor
							.getString(cursor  
									.getColumnIndex(("Musavepath"))));
				} else {
					data.put("Musavepath", path + name + ".mp3");
				}
				data.put("Imgurl", cursor
						.getString(cursor.getColumnIndex(("Imgurl"))));
				data.put("Duration", cursor
						.getLong(cursor
								.getColumnIndex(("Duration"))));
				data.put("playduration",
						cursor.getLong(cursor
								.getColumnIndex(("playduration"))));
				data.put("playimage", cursor
						.getString(cursor.getColumnIndex(("playimage"))));
				mUrls.add(data);
				cursor.moveToNext();
			}
			// The cursor is closed after the loop; a null cursor leaves mUrls empty.
			cursor.close();
			MyLog.d("数据准备完成 开始播放歌曲");
		}
	}

	public void pause() {
		try {

			if (mPlayer == null) {
				System.out.println("mplayer为空");
			} else if (mPlayer != null) {
				System.out.println("mplayer不为空");
				// Writes the position before pausing so the next prepare of this item resumes
				// here.
				String name = Contant.CachePath+mUrls.get(mPlayIndex).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", "")+".loc";
				FileUtility.WriteStructToFile(name, mPlayer.getCurrentPosition());
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Releases the player and nulls it; play() and the notification's play button treat null as
	 * "rebuild from the list".
	 */
	public void stop() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
				
				
			}
		} catch (Exception e) {
			// a player in its error or idle state refuses stop: it is let go all the same
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		try {
			if (mPlayer != null) {
				return mPlayer.isPlaying();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void play() {
		try {
			if (mPlayer == null) {
				// A null player means playback was stopped, so the item at mPlayIndex is rebuilt;
				// a paused one is simply restarted.
				playList(); // stopped: the playlist's programme again
			} else if (!mPlayer.isPlaying()) {
				System.out.println("mplayer------start()");
				mPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	// 跳到指定的播放位置
	public void seek(int pos) {
		try {
			if (mPlayer != null) {
				MyLog.d("audio","pos" + pos);
				mPlayer.seekTo(pos);

			}
		} catch (Exception e) {
		}
	}

	private String getResName(int pos) {
	      // Returns an empty name when pos is outside the list.
	      return  (pos>=0&&pos<=mUrls.size()-1)?mUrls.get(pos).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", ""):"";
	}
	
	// 播放下一首
	@SuppressLint("SimpleDateFormat") 
	public void AudioPlayNext() {
        // The report goes out before the index check, so it is sent and the span reset even when
        // the end-of-list toast returns early.
        playedTime = getCurrentDuration(); // 0 once stopped
        Intent postIntent = new Intent(this,ClearCacheService.class);
  		postIntent.putExtra("cmd", 5);//统计收听时长
  		postIntent.putExtra("startime", time);
  		postIntent.putExtra("name", getResName(mPlayIndex));
  		postIntent.putExtra("duration", playedTime);
  		startService(postIntent);
  		time = CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
        
        SharedPreferences playtype = getSharedPreferences("playtypes", 0);
	    int playtypes = playtype.getInt("playtypes", -1);
	    // Only mode 0 is sequential here; any other mode, including the unset -1, picks a random
	    // index, unlike onCompletion where -1 repeats. With 5 items at index 4, pos 5 exceeds 4,
	    // so the toast shows and the index stays.
	    if(playtypes==0){
		   int pos=mPlayIndex+1;
		   if (pos > mUrls.size() - 1) {
			Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT)
					.show();
			return;
		   }
		   mPlayIndex = pos;
	    }else{
	    	int num = (int) (Math.random() * mUrls.size());
	    	mPlayIndex = num;
	    }
		

		playList();
	}

	// 播放前一首
	@SuppressLint("SimpleDateFormat") 
	public void AudioPlayPrev() {
		playedTime = getCurrentDuration(); // 0 once stopped
        Intent postIntent = new Intent(this,ClearCacheService.class);
 		postIntent.putExtra("cmd", 5);//统计收听时长
 		postIntent.putExtra("startime", time);
 		postIntent.putExtra("name", getResName(mPlayIndex));
 		postIntent.putExtra("duration", playedTime);
 		startService(postIntent);
 		time = CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss");
 		
 		SharedPreferences playtype = getSharedPreferences("playtypes", 0);
	    int playtypes = playtype.getInt("playtypes", -1);
	    // Sequential mode stops at index 0 with a toast; other modes pick a random index as in
	    // AudioPlayNext.
	    if(playtypes==0){
	    	int pos=mPlayIndex-1;
			if (pos < 0) {
				Toast.makeText(this, "已经是第一首了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			mPlayIndex = pos;
	     }else{
	        int num = (int) (Math.random() * mUrls.size());
		    mPlayIndex = num;
	    }
		 playList();
	
	}

	public void playList() {
		MyLog.d("进入palylist mDataType=" + mDataType);
		// a timer-started play (data type 5) is checked once its index has run past the list
		if (mDataType!=5 || mPlayIndex > mUrls.size() - 1) {
			if (mPlayIndex < 0 || mPlayIndex > mUrls.size() - 1) {
				if (mUrls.size() > 0) {
					if (mUrls.size() == 1) {
						return;
					} else {
						mPlayIndex = 0;
					}
				} else {
					MyLog.e("play", "position incorrect");
					return;
				}
			}
		}

		try {
			MyLog.d("准备播放音乐");
			// Drops the old player before creating one, so only one player exists at a time.
			stop();
			initPlayer();
			mPlayer.reset(); 
			Map<String, Object> map = mUrls.get(mPlayIndex);
			String url = Contant.Download
					+ map.get("Rename").toString().replace("<新闻>", "").replace("<音乐>", "")+".mp3";
			
            // A downloaded copy plays without network; otherwise the stored URL is used and a
            // missing network ends the attempt with a toast.
            if(!FileUtility.fileIsExists(url)){
			      url = map.get("Musavepath").toString();
                  if(!HttpUtility.isNetwork(this)){
       			    Toast.makeText(this, "没有可用网络无法播放!",Toast.LENGTH_SHORT).show();
           		    return;
			     }
		   }
			mPlayer.setDataSource(url);
			// Preparation is asynchronous; onPrepared starts playback.
			mPlayer.prepareAsync();

			// Called while preparing, so the notification shows the play icon until another
			// refresh.
			showNotification(); // 自定义的提示信息

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自定义通知条:播放
	 */
	private void showNotification() {
		// Opens PlayActivity with extras describing the current item and list.
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setClass(this, PlayActivity.class);
		it.putExtra("Rename", mUrls.get(mPlayIndex).get("Rename").toString());
		it.putExtra("columntype", typec);
		it.putExtra("datatype", mDataType);
		it.putExtra("resid", mResID);
		it.putExtra("title_c", columnname);
		it.putExtra("title_e", "");
		it.putExtra("position", mPlayIndex);
		it.putExtra("Imgurl", (String) mUrls.get(mPlayIndex).get("playimage"));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_playmusic);
        // Reads mPlayer, so this must run only while a player exists.
        if (!mPlayer.isPlaying()) {
            contentView.setImageViewResource(R.id.img_play, R.drawable.z_play);
        } else {
            contentView.setImageViewResource(R.id.img_play, R.drawable.z_puse);
        }
        contentView.setTextViewText(R.id.txt_name, mUrls.get(mPlayIndex).get("Rename").toString().replace("<新闻>", "").replace("<音乐>", ""));
        contentView.setTextViewText(R.id.txt_autor, mUrls.get(mPlayIndex).get("author").toString());
        
        // One intent is changed for each button; the distinct request codes 1, 2 and 3 keep three
        // separate PendingIntents, and FLAG_UPDATE_CURRENT puts each button's id extra in place.
        Intent buttonIntent = new Intent(ACTION_BUTTON);
        
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_ID);
        PendingIntent intent_next = PendingIntent.getBroadcast(this, BUTTON_NEXT_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.img_next, intent_next);
        
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PLAY_ID);
        PendingIntent intent_play = PendingIntent.getBroadcast(this, BUTTON_PLAY_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.img_play, intent_play);
        
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_EXIT_ID);
        PendingIntent intent_exit = PendingIntent.getBroadcast(this, BUTTON_EXIT_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.img_exit, intent_exit);

        builder.setContent(contentView)
            .setContentIntent(
        PendingIntent.getActivity(this,
            0, it,
            PendingIntent.FLAG_UPDATE_CURRENT))
            .setWhen(System.currentTimeMillis())
            .setTicker(getResources().getString(R.string.app_name) + "正在播放")
            .setOngoing(true).setSmallIcon(R.drawable.ic_launcher);

            // Ongoing, so the user cannot swipe the notification away.
            Notification notification = builder.getNotification();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(SERVICEID, notification);
	}

	/**
	 * 通知栏按钮广播接收器
	 */
	public ButtonBroadcastReceiver bReceiver;
	
	/*
	 * 初始化按钮监听
	 */
	public void initButtonReceiver() {
		// Called from onCreate; the receiver is unregistered in onDestroy.
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		registerReceiver(bReceiver, intentFilter);
	}

	/**
	 * Notification广播接收器：负责按钮.播放等的绑定，以及时的修改自定义的样式状态
	 * 
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_BUTTON)) {
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				switch (buttonId) {
				case BUTTON_NEXT_ID:
					AudioPlayNext();
					break;
				case BUTTON_PLAY_ID:
					// Toggles playback, then redraws the notification so the play/pause icon
					// matches the new state.
					if (mPlayer == null) {
						play(); // stopped: the playlist's programme again
					} else if (!mPlayer.isPlaying()) {
						mPlayer.start();
					} else {
						mPlayer.pause();
					}
					showNotification();
					break;
				case BUTTON_EXIT_ID:
					if (notificationManager != null) {
						notificationManager.cancel(SERVICEID);
					}
					// Exit cancels the notification and calls ActivityManager's exit.
					ActivityManager.getInstance().exit();
					break;
				}
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread; with "nplaytype" 1 it sets up the storage paths
		// and broadcasts the timer action that this service's nzPlayReceiver handles. Any other
		// value does nothing.
		int nplaytype=intent.getIntExtra("nplaytype", 0); 
		if(nplaytype==1){
		getpath();
		Intent intents=new Intent();
		intents.setAction("com.calvivio.newradio.action.nzplay");
		getApplicationContext().sendBroadcast(intents);
		}
	}

	class PlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("onReceive---------->");
			// Stops the player and removes the notification; the list and index are kept, so
			// play() can restart the same item.
			if (intent.getAction().equals("com.calvivio.newradio.action.stop")) {
					stop();
					if (notificationManager != null) notificationManager.cancel(SERVICEID);
			}
		}
	}

	/**
	 * 来电去电时暂停播放及通话结束后恢复播放的处理
	 * 
	 *
	 */
	class IncomingCallReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// Call states are read from TelephonyManager rather than from the broadcast extras.
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				TelephonyManager telephonymanager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephonymanager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:

					// 通话结束：若是电话导致的暂停且之前正在播放，则恢复播放 (a stop during the call leaves no player to resume)
					if (callFlag) {					
						callFlag = false;
						// Resumes only if playback was running before the call and the player
						// still exists.
						if (state == 1 && mPlayer != null) {
							play();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 记录播放状态，暂停播放器，并标记由电话事件导致暂停
					// (a call already flagged, rung or outgoing, keeps the state it recorded)
					if (isPlaying()) { 
						state = 1;
					} else if (!callFlag) {
						state = 0;
					}
					pause();
					callFlag = true; 
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					//来电：记录播放状态并暂停
					if(isPlaying()){
						state=1;
					}else{
						state=0;
					}
					pause();
					callFlag = true;
					break;
				}
			} else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				// An outgoing call records state, pauses and sets the flag the same way.
				state = isPlaying() ? 1 : 0;
				pause();
				callFlag = true;
			}
		}
	}

	 
	 class nzPlayReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("onReceive---------->");
				if (intent.getAction().equals("com.calvivio.newradio.action.nzplay")) {
					MyLog.d("进入Receiver 准备播放歌曲");
					SharedPreferences nz = getSharedPreferences("naozhong", Context.MODE_PRIVATE);
                    // parseInt needs a numeric resid stored in the "naozhong" preferences;
                    // anything else makes it throw.
                    String resid=nz.getString("resid", "");
                    
					// Sets the same list parameters as addPlayList, starting at index 0 with type
					// 5, then loads and plays.
					mPlayIndex = 0;
					mResID=Integer.parseInt(resid);
					mDataType = 5;
					typec="音乐";
					res=Integer.parseInt(resid);
					columnname="音乐心旅途";
					
					 loadData();
					 MyLog.d("进入Receiver 准备播放歌曲 mDataType="+mDataType);
					 playList();

				}
			}
		}
	 
	 @SuppressLint("SdCardPath") 
		public void getpath(){
		    String SDPATH=null;
		    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ // 判断SD卡是否存在
		    	
		    	if(FileUtility.fileIsExists("/udisk/")){
		    		SDPATH="/udisk/";
		    	}else{
		    	    if(FileUtility.fileIsExists(Environment.getExternalStorageDirectory().getAbsolutePath())){
		    	    SDPATH=Environment.getExternalStorageDirectory().getAbsolutePath();
		    	    }
		    	}  	
		    }else{//如果SD卡存在
		    SDPATH=Environment.getExternalStorageDirectory().getAbsolutePath();
		    }
		    // Sets the three shared directories and creates them; loadData, playList and the
		    // ".loc" resume files all read Contant.Download or Contant.CachePath.
		    Contant.Download=SDPATH+"/com.calvivio.newradio/download/";//下载到本地目录
		    FileUtility.makeDirs(Contant.Download);
		    
		    Contant.CachePath=SDPATH+"/com.calvivio.newradio/cache/";
			FileUtility.makeDirs(Contant.CachePath);
						
			Contant.PathDownload = SDPATH+"/com.calvivio.newradio/songs/";
			FileUtility.makeDirs(Contant.PathDownload);
		 }
	 
		 
	 /**
	  * Formats milliseconds as mm:ss; 83500 gives 1 minute and 23 seconds, "01:23"; minutes are
	  * not capped, so 6000000 gives "100:00"; negatives give "00:00".
	  */
	 public String timeToString(int i) {
	        if (i < 0) {
	        	return "00:00";
	        }
	        return new StringBuffer()
	        .append(i / 60000 < 10 ? ("0" + i / 60000) : i / 60000)
	        .append(":")
	        .append(i % 60000 / 1000 < 10 ? ("0" + i % 60000 / 1000)
	                : i % 60000 / 1000).toString();
		}
}

/*
 * Launch screen that starts the download, push and playback services on each resume and runs
 * NewRadioAppRunOnceInit once on a background thread, whose result messages to mHandler decide
 * where to go next. When the "first" preference is true it shows the login layout with a footprint
 * animation: loadAnim posts to myHandler every 500 ms to light six icons in turn and then clear
 * them. Otherwise it shows a swipeable guide built by initView, with setPoint marking the current
 * page. The back key clears isLogin and onDestroy clears flag, which make the two handlers drop
 * later messages.
 */
package com.calvivio.newradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.component.download.DownloadSettings;
import com.calbedor.jtools.CommonKeeper;
import com.calbedor.tools.android.MyLog;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.activity.CMainActivity;
import com.calvivio.newradio.adapter.ViewPagerAdapter;
import com.calvivio.newradio.push.NewRadioPushService;
import com.calvivio.newradio.service.EsogAudioPlayService;
import com.calvivio.newradio.service.NewRadioDownloadService;
import com.calvivio.newradio.thread.NewRadioAppRunOnceInit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序启动页
 */
public class ECFSplash extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager pager;
	private ViewPagerAdapter adapter;
	GestureDetector mGestureDetector;
	TextView tv;
	/**
	 * Keeps loadAnim looping and lets myHandler update icons; onDestroy clears it, so the loop
	 * ends after its current sleep and queued messages are ignored.
	 */
	private boolean flag = true;
	/**
	 * Cleared by the back key; while false, mHandler returns before its switch, so the init result
	 * can no longer open another screen or a dialog.
	 */
	private boolean isLogin = true;
	private ImageView[] imgIcons;
	/**
	 * Number of footprint icons; it matches the six load_paint views looked up in onCreate and
	 * bounds the loops in loadAnim and reset.
	 */
	private int count = 6;
	private final int EDIT_TYPE_SELECTED = 1;
	private final int EDIT_TYPE_NO_SELECTED = 2;
	private final int EDIT_TYPE_CLEAR = 3;
	
	private NewRadioAppRunOnceInit initApp;
	
	public Handler myHandler;
	
	AlertDialog disclaimerdialog = null;
	
	/* 是否是离线模式 */
	private boolean mIsOffline = false;
	
	private boolean isShowDisclaimer = false;
	
	boolean canGo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.LOG = Contant.debug;
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		DownloadSettings.ThreadCount = 1;
		MobclickAgent.setDebugMode(MyLog.LOG);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
		
		// 非首次使用时显示登录界面，首次使用时显示引导页
		if (getSharedPreferences("first", 0).getBoolean("first", false)) {
			setContentView(R.layout.login);
			loadAnim.start();
		} else {
			first = true;
			setContentView(R.layout.viewpager_start);
			initView();
			setPoint(true);
		}
		
		int id = getIntent().getIntExtra("id", 0);
		
		MyLog.d("runv", "id="+id);
		// imgIcons is filled after loadAnim has started; this works because myHandler runs on the
		// main thread and can only handle the thread's first message after onCreate returns.
		imgIcons = new ImageView[count];
		imgIcons[0] = (ImageView)findViewById(R.id.load_paint01);
		imgIcons[1] = (ImageView)findViewById(R.id.load_paint02);
		imgIcons[2] = (ImageView)findViewById(R.id.load_paint03);
		imgIcons[3] = (ImageView)findViewById(R.id.load_paint04);
		imgIcons[4] = (ImageView)findViewById(R.id.load_paint05);
		imgIcons[5] = (ImageView)findViewById(R.id.load_paint06);
		
	}

	/**
	 * Reports every touch that reaches the activity as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * Runs on every resume; the services are started again each time, but init starts the
	 * background job only once.
	 */
	protected void onResume(){
		super.onResume();
		toNetwork();
		CommonKeeper.checkNet(this, -1);
	}

	private void toNetwork() {
		
		/* 下载服务 */
		Intent downServiceIntent = new Intent(getApplicationContext(),NewRadioDownloadService.class);
		startService(downServiceIntent);
		ActivityManager.getInstance().add(downServiceIntent);
		Intent pushService = new Intent(getApplicationContext(),NewRadioPushService.class);
		startService(pushService);
		/* 播放服务 */
		Intent playServiceIntent = new Intent(getApplicationContext(),EsogAudioPlayService.class);
		playServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(playServiceIntent);

		init(mIsOffline);
	}
	
	private void init(boolean isOffline) {
		// initApp also acts as the started marker: once it is set, later resumes do not start a
		// second init thread.
		if(initApp == null) {
			initApp = new NewRadioAppRunOnceInit(this,mHandler);
			Thread thread = new Thread(initApp);
			thread.start();
		}
	}
	
	

	/**
	 * Receives the init job's result: what 0 moves on to the next screen, while 1 and 2 show a
	 * dialog (title_ConNoSDCardError or title_ConError) whose OK button finishes this activity;
	 * other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isLogin) {
				return ;	//返回不需要跳转
			}
			switch (msg.what) {
			case 0:
				if(!first){//判断是否第一次使用
					// A non-empty value under Contant.LoginKey in Contant.LoginPref routes to
					// Splash; an empty or missing value (default "") goes straight to
					// CMainActivity with the in_dan/out_dan transition.
					String pic = SharePreferenceHelper.getSharepreferenceString(ECFSplash.this, Contant.LoginPref, Contant.LoginKey, "");
					if(pic.length() > 0){	
						Intent intent = new Intent(ECFSplash.this,Splash.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(ECFSplash.this, CMainActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.in_dan,R.anim.out_dan);
					}
				}
				break;
			case 1:
				new AlertDialog.Builder(ECFSplash.this).setTitle(R.string.title_ConNoSDCardError).setMessage(R.string.content_ConNoSDCardError)
				.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogSD, int whichSD) {
						dialogSD.dismiss();
						finish();
					}
				}).create().show();	
				return;
			case 2:
				new AlertDialog.Builder(ECFSplash.this).setTitle(R.string.title_ConError).setMessage(R.string.content_ConError)
				.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogSD, int whichSD) {
						dialogSD.dismiss();
						finish();
					}
				}).create().show();
				return;
			}
		}
	};
	
	//对返回键进行监听
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the back key changes state, and the key is still passed to super, so the
			// default back handling runs as well.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				isLogin = false;
				break;

			default:
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		flag = false;
	}

	private List<View> views;// 存放要显示图标的逻辑视图
	// 当前引导页
	private int currentId = 0;
	// 存放引导图片ID
	private int[] imageViewResourceId = new int[] {R.drawable.i1, R.drawable.i2,
			R.drawable.i4};
	private boolean first = false;
	private ImageView[] point;// 图片按钮数组
	 /** 初始化界面 **/
	private void initView() {		
		pager = (ViewPager) findViewById(R.id.vp);
		// 定义一个布局填充器
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		views = new ArrayList<View>();// 将要分页显示的View装入数组中
		// 填充ImageView
		for (int i = 0; i < imageViewResourceId.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(imageViewResourceId[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);// 完全填充
			views.add(iv);
		}
		View view = inflater.inflate(R.layout.last_guide, null);
		views.add(view);
		adapter = new ViewPagerAdapter(views, this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}
	
	/**
	 * 当滑动状态改变时，调用
	 * */
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * 当当前页面被滑动时调用
	 * **/
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * 当新的页面被选中时调用
	 * */
	public void onPageSelected(int position) {
		
		// currentId is read by setPoint to choose which indicator dot gets the focused image.
		currentId = position;
		if(position == 4){
			setPoint(false);
		}else{
			setPoint(true);
		}
		
	}
	/**
	 * 设置指示点是否显示
	 * @param isok true表示显示，false表示不显示
	 */
	private void setPoint(boolean isok){
		LinearLayout ll = (LinearLayout)findViewById(R.id.viewpager_ll);
		if(isok){
			ll.setVisibility(View.VISIBLE);
			// The point array is rebuilt from the layout's children on each call, so the dot count
			// follows the layout; e.g. with currentId 2, child 2 gets point_focus and every other
			// child gets point_normal.
			point = new ImageView[ll.getChildCount()];
			for (int i = 0; i < ll.getChildCount(); i++) {// 循环对Point[]进行初始化
				if (currentId == i) {// 第一次进来默认是第一页
					point[i] = (ImageView) ll.getChildAt(i);// 获取到LinearLayout中的子对象
					point[i].setImageResource(R.drawable.point_focus);// 获取图片
				} else {
					// 同理获取到子对象，并为子对象初始化非选中状态的图片
					point[i] = (ImageView) ll.getChildAt(i);
					point[i].setImageResource(R.drawable.point_normal);
				}
			}
		}else{
			ll.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * One cycle posts SELECTED for icons 0 to 5 at 500 ms steps, then CLEAR: the sixth icon lights
	 * at 2.5 s, all are cleared at 3 s, and the cycle restarts every 3.5 s until flag is cleared.
	 */
	private Thread loadAnim = new Thread() {
		// 档初始化加载画面时，需要显示出相应的等待画面
		public void run() {
			while (flag) {
				for (int i = 0; i < count; i++) {
					Message selected = new Message();
					selected.what = EDIT_TYPE_SELECTED;// 标记图片被选择
					selected.arg1 = i;
					ECFSplash.this.myHandler.sendMessage(selected);
					SystemClock.sleep(500L);
				}
				Message clear = new Message();
				clear.what = EDIT_TYPE_CLEAR;// 清除标记
				ECFSplash.this.myHandler.sendMessage(clear);
				SystemClock.sleep(500L);
			}
		}
	};
	// 用于对图片的标记处理
	{
		// Assigned in an instance initializer, so it exists before onCreate starts loadAnim. It is
		// created during construction on the main thread, so its icon changes run there.
		this.myHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Messages still queued when the activity is destroyed are dropped here.
				if(!flag) {
					return ;
				}
				switch (msg.what) {
				case EDIT_TYPE_SELECTED:
					ECFSplash.this.imgIcons[msg.arg1]
							.setBackgroundResource(R.drawable.load_footprint);// 当前位置图标的背景设置为选中状态
					break;
				case EDIT_TYPE_NO_SELECTED:
					ECFSplash.this.imgIcons[msg.arg1]
							.setBackgroundResource(R.drawable.load_step);// 当前位置图标的背景设置为非选中状态
					break;
				case EDIT_TYPE_CLEAR:
					reset();
					break;
				}
			}
		};
	}
	// 放回所有的图片
	public void reset() {
		for (int i = 0; i < count; i++)
			this.imgIcons[i].setBackgroundResource(R.drawable.load_step);
	}
}

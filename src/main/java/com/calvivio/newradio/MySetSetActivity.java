/*
 * Settings page with an audio-download switch, an exit-timer row and a skin row. On the first
 * resume with isNewIntent set, it looks up the views, then reads the timer minutes and the skin
 * name from the Intent, falling back to a default or to the private "set" SharedPreferences. It
 * then reads the saved download state and skins the page. The switch toggles between open and
 * close, writing the value under set_down and tracking the next action in flag. The timer and skin
 * rows each start another screen with a title bundle and then finish this one.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.tools.android.MyLog;
import com.calvivio.newradio.activity.SetTimeActivity;
import com.calvivio.newradio.utils.SkinHelper;

/**
 * 设置界面
 */
public class MySetSetActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Page background and item rows, given skin backgrounds in init.
	 */
	LinearLayout whole_bg, set_le1, set_le2;
	TextView textview1, textview2, textview3, textview4, textview5, textview6, textview7;
	RelativeLayout set_re1;
	/**
	 * Tappable text rows: the timer row shows longtime followed by 分钟, and the skin row shows the
	 * skin name set in getsaved.
	 */
	TextView set_exittime,set_type;

	private ImageView image2, image3;
	ImageButton set_gallery;

	/**
	 * Assigned only by the switch's close branch; the open branch uses a local variable of the
	 * same name.
	 */
	SharedPreferences sharedPreferences;

	String title_c;
	String title_e;
	/**
	 * Next action of the switch: true means the next tap turns downloads on, false means it turns
	 * them off. init derives it from set_down.
	 */
	Boolean flag = true;
	
	/**
	 * Saved download state, "open" or "close", read from preferences in getsaved.
	 */
	String set_down;
	
	/**
	 * Timer minutes as text. getsaved always leaves exactly two characters here, either cut from
	 * the extra or the default "30".
	 */
	String longtime;

	/*********************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myset_set);
	}

	// 初始化方法
	private void init() {
		// 头标签
		initHead(3);

		// 内容背景
		close.setVisibility(View.GONE);
		columnlist.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		line.setBackgroundResource(SkinHelper.line);// 头下面的线
		whole_bg.setBackgroundResource(SkinHelper.middle_bg);// 第二层背景

		textview1.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview2.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview3.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview4.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview5.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview6.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
	
		set_le1.setBackgroundResource(SkinHelper.item_bg);
		set_le2.setBackgroundResource(SkinHelper.item_bg);
		set_re1.setBackgroundResource(SkinHelper.item_bg);
		
		image2.setBackgroundResource(SkinHelper.set_set_image2);
		image3.setBackgroundResource(SkinHelper.set_set_image2);
		
		// 标题
		e_title.setVisibility(View.GONE);
		// The header shows title_e, not title_c.
		c_title.setText(title_e);
		c_title.setTextSize(20);
		
		//手机下载开关
		if(set_down.equals("open"))
		{
			// Open state: the icon shows on, and the next tap closes.
			set_gallery.setBackgroundResource(SkinHelper.set_set_open);
			flag = false;
		}
		else
		{
			// Any set_down other than "open", including "close", lands here, so the next tap
			// switches downloads on.
			set_gallery.setBackgroundResource(SkinHelper.set_set_close);
			flag = true;
		}
		
		// For example, a longtime of "45" shows 45分钟, and without a usable extra the row shows
		// 30分钟.
		set_exittime.setText(longtime+"分钟");
		set_exittime.setTextColor(getResources().getColor(SkinHelper.title_textcolor));//颜色
		
		set_type.setTextColor(getResources().getColor(SkinHelper.title_textcolor));//颜色
	}
	// end

	/*********************************************************************************************************/

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After starting the timer screen this activity finishes, which removes it from the back
		// stack.
		case R.id.set_exittime: // 定时设置
			Intent mintent = new Intent(MySetSetActivity.this,
					SetTimeActivity.class);
			Bundle bundle_time = new Bundle();
			bundle_time.putString("title", "定时设置");
			bundle_time.putString("title_c", "选择时间");
			bundle_time.putString("title_e", "Choice Time");
			mintent.putExtras(bundle_time);
			startActivity(mintent);
			finish();
			break;
		case R.id.set_type: // 皮肤设置
			Intent mintent_type = new Intent(MySetSetActivity.this,
					MySet_SetTypeActivity.class);
			Bundle bundle_type = new Bundle();
			bundle_type.putString("title", "皮肤设置");
			bundle_type.putString("title_c", "Choice Time");
			bundle_type.putString("title_e", "选择颜色");
			mintent_type.putExtras(bundle_type);
			startActivity(mintent_type);
			finish();
			break;
		case R.id.set_gallery: // 开关
			// flag true: show the open icon, persist "open", then flip flag so the next tap
			// closes.
			if (flag) {
				
				set_gallery.setBackgroundResource(SkinHelper.set_set_open);
				SharedPreferences sharedPreferences = this.getSharedPreferences("set", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("set_down", "open");
				// commit writes synchronously before the toast appears; its boolean result is not
				// checked.
				editor.commit();
				
				flag = false;
				showToast("音频下载功能已开启");
			} else {
				
				
				// Mirror of the open branch, persisting "close" and re-arming flag.
				set_gallery.setBackgroundResource(SkinHelper.set_set_close);
				sharedPreferences = this.getSharedPreferences("set", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("set_down", "close");
				editor.commit();
				flag = true;
				showToast("音频下载功能已关闭");
			}
			break;
		}

	}

	// end

	/*********************************************************************************************************/

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// findViews must come before getsaved here, because getsaved writes to set_type; in the
		// reverse order set_type would still be null.
		if (isNewIntent) {
			findViews();
			getsaved();
			setListeners();
			init();
			isNewIntent = false;
		}

	}

	/*********************************************************************************************************/

	// 设置事件监听器
	private void setListeners() {
		// Only these three views react to taps.
		set_gallery.setOnClickListener(this);
		set_exittime.setOnClickListener(this);
		set_type.setOnClickListener(this);
	}

	/*********************************************************************************************************/

	// 初始化控件
	private void findViews() {
		
		whole_bg = (LinearLayout)findViewById(R.id.set_set_whole_bg);
		
		textview1 = (TextView) findViewById(R.id.set_textview1);
		textview2 = (TextView) findViewById(R.id.set_textview2);
		textview3 = (TextView) findViewById(R.id.set_textview3);
		textview4 = (TextView) findViewById(R.id.set_textview4);
		textview5 = (TextView) findViewById(R.id.set_textview5);
		textview6 = (TextView) findViewById(R.id.set_textview6);
		
		set_le1 = (LinearLayout)findViewById(R.id.set_le1);
		set_le2 = (LinearLayout)findViewById(R.id.set_le2);
		set_re1 = (RelativeLayout)findViewById(R.id.set_re1);
		
		image2 = (ImageView)findViewById(R.id.set_imag2);
		image3 = (ImageView)findViewById(R.id.set_imag3);

		set_gallery = (ImageButton) findViewById(R.id.set_gallery);
		set_exittime = (TextView) findViewById(R.id.set_exittime);
		set_type = (TextView) findViewById(R.id.set_type);

	}

	// 获取参数
	private void getsaved() {
		Intent intent = getIntent();
		
		title_c = intent.getStringExtra("title_c");
		title_e = intent.getStringExtra("title_e");
		
		try {
			
			// A missing extra makes getStringExtra return null, so toString throws and the catch
			// sets the default.
			String time = getIntent().getStringExtra("time_quit").toString();
			
			MyLog.d("test",time);
			
			// Keeps the first two characters, for example "15分钟" gives "15". A value shorter than
			// two characters throws and also falls back to "30".
			longtime = time.substring(0, 2);
			
		} catch (Exception e) {
			longtime = "30";
		}
		
		try {
			
			// A missing type extra throws in the same way, and the label then comes from the saved
			// preference.
			String type = getIntent().getStringExtra("type").toString();
			
			set_type.setText(type);
			
		} catch (Exception e) {
			
			SharedPreferences shared_type = this.getSharedPreferences("set", MODE_PRIVATE);
			
			// The stored skin key defaults to black when unset. Exactly "black" is labelled 黑色,
			// and every other value is labelled 红色.
			String type_shared = shared_type.getString("type", "black");
			
			String	type = "";
			
			if(type_shared.equals("black"))
			{
				type = "黑色";
			}
			else {
				type = "红色";
			}
			set_type.setText(type);
		}
		
		try {
			// With no saved value the result is "close", so the switch starts in the off state.
			set_down = this.getSharedPreferences("set", MODE_PRIVATE).getString("set_down", "close");// 关闭是close,打开是open
		} catch (Exception e) {

		}

	}
}

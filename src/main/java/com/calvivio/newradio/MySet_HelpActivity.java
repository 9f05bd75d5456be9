/*
 * Shows a fixed help text under a skinned header, using the same run-once setup on resume as the
 * other settings screens: extras, then views, then init.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.newradio.utils.SkinHelper;

//设置中帮助里面的帮助
public class MySet_HelpActivity extends BaseActivity{
	TextView mcontent;
	String title_c;
	String title_e;
	/**
	 * Background container, found in findViews under the myhelp_bg id.
	 */
	LinearLayout whole_bg;
	
	/****************************重载*****************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
	/****************************初始化*****************************/
	
	private void init() {
		// init needs whole_bg and mcontent, which findViews assigns before this call.
		initHead(3);
		close.setVisibility(View.GONE);
		columnlist.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		line.setBackgroundResource(SkinHelper.line);
		
		whole_bg.setBackgroundResource(SkinHelper.middle_bg);
		
		e_title.setVisibility(View.GONE);
		// The header shows title_e; the help menu sends 帮助 in that extra.
		c_title.setText(title_e);
		c_title.setTextSize(20);
		
		line.setBackgroundResource(SkinHelper.line);
		// The help text is built in code as one string, with each item starting on a new line
		// after \n.
		mcontent.setText(".选择栏目直观方便.只需要在调频区波动选择即可。\n"
				+ ".新闻歌曲随时切换\n"
				+ ".新闻和歌曲只要喜欢点击收藏就可以保存，以后想听直接到收藏中去找。\n"
				+ ".多种收听模式。开车的时候，手机声音太小？马上切换到车载模式，直接连接车载功放。\n"
				+ ".定时睡眠功能，设定好事件，躺在床上享受听广播的乐趣，定时自动关闭，不用再半夜起床退出程序！\n");

		
		
	}
	/****************************事件*****************************/
	
	@Override
	protected void onResume() {
		super.onResume();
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
		whole_bg = (LinearLayout)findViewById(R.id.myhelp_bg);
		
		mcontent = (TextView) findViewById(R.id.help_content);
	}

	private void getsaved() {
		Intent intent = getIntent();
		this.title_c = intent.getStringExtra("title_c");
		this.title_e = intent.getStringExtra("title_e");
	}
	
}

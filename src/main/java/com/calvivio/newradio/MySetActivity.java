/*
 * Shows the settings menu: four rows open the global settings screen, a plain-text share sheet,
 * the help menu and the downloads screen. onCreate only sets the layout. On the first onResume
 * with isNewIntent set, the screen reads the title extras, looks up the views, attaches this
 * activity as the click listener and applies the current SkinHelper colours and backgrounds, in
 * that order. onClick maps the tapped row's id to an Intent and starts it, adding a
 * title_e/title_c pair that the target screen reads for its header.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.newradio.activity.SettingActivity;
import com.calvivio.newradio.utils.SkinHelper;

//设置
public class MySetActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Header text, read from the launching Intent by getsaved and shown by init.
	 */
	String title_c;
	String title_e;
	/**
	 * Row containers; their view ids select the branch in onClick, so taps do nothing until
	 * setListeners has run.
	 */
	RelativeLayout set, share, help,download;
	ImageView set_love, set_share, set_help,set_download;
	/**
	 * Two labels per row; init recolours both with the skin's title colour.
	 */
	TextView set_setup_e, set_setup_c, set_setshare_c, set_setshare_e,
			set_sethelp_e, set_sethelp_c,set_download_e,set_download_c;
	LinearLayout set_set_bg;
	
	/****************************重载*****************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myset);
	}
	/****************************初始化*****************************/
	
	private void init() {
		// init dereferences every view field, so it must run after findViews. Only c_title stays
		// visible in the header, showing title_c at 20sp, while the close button and column list
		// are hidden.
		initHead(3);
		e_title.setVisibility(View.GONE);
		c_title.setText(title_c);
		c_title.setTextSize(20);
		close.setVisibility(View.GONE);
		columnlist.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		line.setBackgroundResource(SkinHelper.line);
		
		set_set_bg.setBackgroundResource(SkinHelper.middle_bg);
		
		
		// Each row follows the same pattern: the item background, the skin title colour on both of
		// its labels, then its own icon from SkinHelper.
		set.setBackgroundResource(SkinHelper.item_bg);
		set_setup_e.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_setup_c.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_love.setBackgroundResource(SkinHelper.set_love);

		share.setBackgroundResource(SkinHelper.item_bg);
		set_setshare_e.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_setshare_c.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_share.setBackgroundResource(SkinHelper.set_share);

		help.setBackgroundResource(SkinHelper.item_bg);
		set_sethelp_e.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_sethelp_c.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_help.setBackgroundResource(SkinHelper.set_help);
		
		download.setBackgroundResource(SkinHelper.item_bg);
		set_download_e.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_download_c.setTextColor(getResources().getColor(
				SkinHelper.title_textcolor));
		set_download.setBackgroundResource(SkinHelper.set_download);

	}
	/****************************事件*****************************/
	@Override
	public void onClick(View v) {
		Intent mintent = null;
		// Only the four row ids registered in setListeners reach this switch.
		switch (v.getId()) {
		case R.id.set_set:// 全局设置
			// Explicit targets get a title pair that their own getsaved reads; here it is FUNCTION
			// and 设置.
			mintent = new Intent(this, SettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title_e", "FUNCTION");
			bundle.putString("title_c", "设置");
			mintent.putExtras(bundle);
			break;
		case R.id.set_share:// 分享
			// An implicit intent: the system offers the apps that accept a plain-text send,
			// instead of a named target class.
			mintent = new Intent(Intent.ACTION_SEND);
			mintent.setType("text/plain");
			// 新建文档多次分享
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			// 设置分享的主题
			mintent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			// 分享的内容
			mintent.putExtra(Intent.EXTRA_TEXT, Contant.ShareUrl);
			break;
		case R.id.set_help://帮助
			// MySetHelpActivity shows title_c (帮助) in its header.
			mintent = new Intent(this, MySetHelpActivity.class);
			Bundle bundle_help = new Bundle();
			bundle_help.putString("title_e", "FUNCTION");
			bundle_help.putString("title_c", "帮助");
			mintent.putExtras(bundle_help);
			break;
		case R.id.set_download://我的下载
			// The downloads screen gets its own title pair, not this screen's.
			mintent = new Intent(this, MyDownloads.class);
			Bundle bundle_download = new Bundle();
			bundle_download.putString("title_e", "My New.Radio");
			bundle_download.putString("title_c", "我的New.Radio");
			mintent.putExtras(bundle_download);
			break;
		}
		// One start call serves all branches, because each case only builds the Intent. The
		// activity is not finished, so Back returns to this menu.
		startActivity(mintent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs only while isNewIntent is true and clears the flag afterwards. Later resumes,
		// such as returning from a launched screen, keep the existing views and skin until the
		// flag is set again.
		if (isNewIntent) {
			// getsaved only reads extras, so it may run before findViews; init needs the results
			// of both.
			getsaved();
			findViews();
			setListeners();
			init();
			isNewIntent = false;
		}
	}
	// 设置事件监听器
	private void setListeners() {
		set.setOnClickListener(this);
		help.setOnClickListener(this);
		share.setOnClickListener(this);
		download.setOnClickListener(this);
	}
	
	private void findViews() {
		// Each cast must match the widget type in the myset layout; a different type throws
		// ClassCastException here.
		set_set_bg = (LinearLayout)findViewById(R.id.set_set_bg);
		
		set = (RelativeLayout) findViewById(R.id.set_set);
		set_setup_e = (TextView) findViewById(R.id.set_setup_e);
		set_setup_c = (TextView) findViewById(R.id.set_setup_c);
		set_setshare_c = (TextView) findViewById(R.id.set_setshare_c);
		set_setshare_e = (TextView) findViewById(R.id.set_setshare_e);
		set_love = (ImageView) findViewById(R.id.set_love_icon);
		

		share = (RelativeLayout) findViewById(R.id.set_share);
		help = (RelativeLayout) findViewById(R.id.set_help);

		set_share = (ImageView) findViewById(R.id.set_share_icon);
		set_sethelp_e = (TextView) findViewById(R.id.set_sethelp_e);
		set_sethelp_c = (TextView) findViewById(R.id.set_sethelp_c);
		set_help = (ImageView) findViewById(R.id.set_help_icon);
		
		download = (RelativeLayout)findViewById(R.id.set_download);
		set_download_e = (TextView)findViewById(R.id.set_download_e);
		set_download_c = (TextView)findViewById(R.id.set_download_c);
		set_download = (ImageView)findViewById(R.id.set_download_icon);
	}

	// 获取保存的参数信息
	private void getsaved() {
		// getStringExtra returns null for a missing key, and that null is what init passes to the
		// header.
		Intent intent = getIntent();
		this.title_c = intent.getStringExtra("title_c");
		this.title_e = intent.getStringExtra("title_e");
	}
}

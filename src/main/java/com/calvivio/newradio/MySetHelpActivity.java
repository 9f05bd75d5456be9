/*
 * Shows the help menu, whose four rows open the help text, the feedback screen, a plain-text share
 * sheet and the history screen. It uses the same lifecycle as the settings menu: the layout in
 * onCreate, then on the first resume with isNewIntent set it reads the extras, looks up the views,
 * attaches listeners and applies the skin, after which the flag is cleared. onClick builds either
 * an explicit Intent carrying a title_c/title_e pair or a share Intent, then starts it.
 */
package com.calvivio.newradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.newradio.activity.SetFeedbackActivity;
import com.calvivio.newradio.utils.SkinHelper;

//设置的帮助
public class MySetHelpActivity extends BaseActivity implements View.OnClickListener {
	String title_c;
	String title_e;

	/**
	 * Row containers whose view ids select the branch in onClick.
	 */
	RelativeLayout set_help_help, set_help_feedback, set_help_friends,
			set_help_history;
	/**
	 * All eight labels get the same skin title colour in init; their numbers follow the layout ids
	 * help_textview1 to help_textview8.
	 */
	TextView textview1, textview2, textview3, textview4, textview5, textview6,
			textview7, textview8;
	/**
	 * Per-row icons, each taking its own SkinHelper drawable.
	 */
	ImageView imageview1,imageview2,imageview3,imageview4;
	LinearLayout help_bg;

	/****************************重载*****************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhelp);
	}
	/****************************初始化*****************************/
	
	private void init() {
		// Every field used below is assigned in findViews, which onResume calls before init.
		initHead(3);
		close.setVisibility(View.GONE);
		columnlist.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		line.setBackgroundResource(SkinHelper.line);
		
		e_title.setVisibility(View.GONE);
		// The header shows title_c, as the settings screen that opens this one does.
		c_title.setText(title_c);
		c_title.setTextSize(20);
		
		
		help_bg.setBackgroundResource(SkinHelper.middle_bg);
		
		set_help_help.setBackgroundResource(SkinHelper.item_bg);
		set_help_feedback.setBackgroundResource(SkinHelper.item_bg);
		set_help_friends.setBackgroundResource(SkinHelper.item_bg);
		set_help_history.setBackgroundResource(SkinHelper.item_bg);
	
		// getColor resolves the skin's colour id at this moment, so a later skin change shows only
		// when init runs again.
		textview1.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview2.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview3.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview4.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview5.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview6.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview7.setTextColor(getResources().getColor(SkinHelper.title_textcolor));
		textview8.setTextColor(getResources().getColor(SkinHelper.title_textcolor));

		imageview1.setBackgroundResource(SkinHelper.help_image1);
		imageview2.setBackgroundResource(SkinHelper.help_image2);
		imageview3.setBackgroundResource(SkinHelper.help_image3);
		imageview4.setBackgroundResource(SkinHelper.help_image4);
	}
	/****************************事件*****************************/
	@Override
	public void onClick(View v) {
		Intent mintent = null;
		switch (v.getId()) {
		// MySet_HelpActivity puts title_e in its header, so this pair makes it show 帮助.
		case R.id.set_help_help:
			mintent = new Intent(MySetHelpActivity.this,
					MySet_HelpActivity.class);
			Bundle bundle_help = new Bundle();
			bundle_help.putString("title_c", "HELP");
			bundle_help.putString("title_e", "帮助");
			mintent.putExtras(bundle_help);
			break;
		// SetFeedbackActivity receives title_c HELP and title_e 在线反馈; which of the two it displays
		// is up to that class.
		case R.id.set_help_feedback:
			mintent = new Intent(MySetHelpActivity.this,
					SetFeedbackActivity.class);
			Bundle bundle_online = new Bundle();
			bundle_online.putString("title_c", "HELP");
			bundle_online.putString("title_e", "在线反馈");
			mintent.putExtras(bundle_online);
			break;
		case R.id.set_help_friends:
			// 创建Intent对象
			mintent = new Intent(Intent.ACTION_SEND);
			// Same share setup as in the settings menu, except that EXTRA_SUBJECT is 推荐好友.
			mintent.setType("text/plain");
			// 新建文档多次分享
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			// 设置分享的主题
			mintent.putExtra(Intent.EXTRA_SUBJECT, "推荐好友");
			// 分享的内容
			mintent.putExtra(Intent.EXTRA_TEXT, Contant.ShareUrl);
			break;
		case R.id.set_help_history:
			// The history screen gets title_e 历史浏览; title_c is HELP in every explicit branch of
			// this switch.
			mintent = new Intent(MySetHelpActivity.this,
					MySet_Help_HistoryActivity.class);
			Bundle bundle_history = new Bundle();
			bundle_history.putString("title_c", "HELP");
			bundle_history.putString("title_e", "历史浏览");
			mintent.putExtras(bundle_history);
			break;
		}
		// Started without finishing this activity, so Back returns to the help menu.
		startActivity(mintent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the one-time setup; clearing isNewIntent stops it from repeating when the user
		// comes back from a row's screen.
		if (isNewIntent) {
			getsaved();
			findViews();
			setListeners();
			init();
			isNewIntent = false;
		}
	}
	
	private void setListeners() {
		set_help_help.setOnClickListener(this);
		set_help_feedback.setOnClickListener(this);
		set_help_friends.setOnClickListener(this);
		set_help_history.setOnClickListener(this);
	}
	
	private void findViews() {
		// Each cast must match the widget type in the myhelp layout, or it throws
		// ClassCastException.
		help_bg = (LinearLayout)findViewById(R.id.help_bg);
		
		set_help_help = (RelativeLayout) findViewById(R.id.set_help_help);
		set_help_feedback = (RelativeLayout) findViewById(R.id.set_help_feedback);
		set_help_friends = (RelativeLayout) findViewById(R.id.set_help_friends);
		set_help_history = (RelativeLayout) findViewById(R.id.set_help_history);

		textview1 = (TextView) findViewById(R.id.help_textview1);
		textview2 = (TextView) findViewById(R.id.help_textview2);
		textview3 = (TextView) findViewById(R.id.help_textview3);
		textview4 = (TextView) findViewById(R.id.help_textview4);
		textview5 = (TextView) findViewById(R.id.help_textview5);
		textview6 = (TextView) findViewById(R.id.help_textview6);
		textview7 = (TextView) findViewById(R.id.help_textview7);
		textview8 = (TextView) findViewById(R.id.help_textview8);
		
		imageview1 = (ImageView)findViewById(R.id.help_image1);
		imageview2 = (ImageView)findViewById(R.id.help_image2);
		imageview3 = (ImageView)findViewById(R.id.help_image3);
		imageview4 = (ImageView)findViewById(R.id.help_image4);
	}
	
	private void getsaved() {
		Intent intent = getIntent();
		// title_e is stored, but init only puts title_c on screen.
		this.title_c = intent.getStringExtra("title_c");
		this.title_e = intent.getStringExtra("title_e");
	}
}

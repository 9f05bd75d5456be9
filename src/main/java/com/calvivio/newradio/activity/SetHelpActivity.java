/*
 * Static help screen. It sets the title, hides the type icon, lets the back button finish, and
 * fills help_content with fixed text.
 */
package com.calvivio.newradio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.R;

public class SetHelpActivity extends BaseActivity {
	ImageView back;
	TextView txtname;
	TextView txtsize;
	ImageView type;
	TextView mcontent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sethelp);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("帮助说明");
		txtsize = (TextView) findViewById(R.id.txthuancun);
		mcontent = (TextView) findViewById(R.id.help_content);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type = (ImageView) findViewById(R.id.imgtype);
		type.setVisibility(View.INVISIBLE);
		// Each point begins with "." and ends with "\n", so every point shows on its own line.
		mcontent.setText(".选择栏目直观方便.只需要在调频区波动选择即可。\n.新闻歌曲随时切换\n.新闻和歌曲只要喜欢点击收藏就可以保存，以后想听直接到收藏中去找。\n.多种收听模式。开车的时候，手机声音太小？马上切换到车载模式，直接连接车载功放。\n.定时睡眠功能，设定好事件，躺在床上享受听广播的乐趣，定时自动关闭，不用再半夜起床退出程序！\n");
	}

	
}

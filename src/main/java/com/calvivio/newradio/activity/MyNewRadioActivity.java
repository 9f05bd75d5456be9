/*
 * Shows, for one of two categories, how many items are downloaded, still downloading, collected
 * and liked, and opens the list screen behind each count. onResume first checks unfinished
 * download rows against disk. Then, while the base class flag isNewIntent is set, it calls into,
 * which binds the views, applies SkinHelper resources, wires the listeners and fills the counts
 * through dows. dows writes into TextViews that into looks up, so into must run before it. The
 * shared type field drives the count filters and is passed on to every list screen.
 */
package com.calvivio.newradio.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.android.CheckUpdateThread;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.WeatherContentProvider;
import com.calvivio.newradio.utils.SkinHelper;

import java.io.File;

/** 
 * @Description: 我的电台(个人中心)
 */
public class MyNewRadioActivity extends BaseActivity {
	LinearLayout settop_bg;// 头部背景色
	LinearLayout set_bg;// 背景色
	ImageView imgshouchang, imgxiazai, imgxihuan;
	// 收藏、下载、喜欢的图标
	ImageView imageView5, imageView6, imageView7, imageView8;
	// 分割线的定义
	TextView txtwodeshouchang, txtwodexiaiza, txtwodexihuan, txtxihuans,
			txtyixiazai, txtzzxiazai, txtyihshoucnag;
	TextView txt_dnumber;// 下载条数
	TextView ttxt_downumber;// 下载中条数
	TextView txt_cnumber;// 收藏条数
	TextView txt_lnumber;// 喜欢条数
	ImageView img_music, img_news;
	/**
	 * Each cursor lives only inside one dows call and is closed before it returns.
	 */
	Cursor dCursor;// 下载条数
	Cursor dowCursor;// 正在下载条数
	Cursor cCursor;// 收藏条数
	Cursor lCursor;// 喜欢条数

	CheckUpdateThread update = null;
	AlertDialog disclaimerdialog = null;
	/**
	 * Written by the two tab listeners and read by dows and by the extras sent to the list
	 * screens; it keeps its value across into calls.
	 */
	int type = 0;// 起始值:0:音乐1:新闻

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up later, in into, which onResume calls.
		setContentView(R.layout.my_newradio);
	}

	/**
	 * Runs four queries and shows only their row counts. type 0 limits every query to Columnid 6,
	 * and any other value counts every other Columnid, so the two tabs split the rows between
	 * them. It needs into to have assigned the four count TextViews first.
	 */
	public void dows(int type) {
		if (type == 0) {
			// A download counts as finished when its process text is exactly "100%" or empty. For
			// example, rows with process "100%", "40%" and "0%" give 1 here and 2 in the next
			// query.
			dCursor = getContentResolver()
					.query(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
							null,
							"Columnid =?  and ( process= ?  or  process='' )",
							new String[] { "6", "100%" }, null);
			dowCursor = getContentResolver().query(
					WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
					"Columnid =? and process!= ?", new String[] { "6", "100%" },
					null);
			// In the collect table, type 1 rows are counted as collections and type 3 rows as
			// likes.
			cCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid =?  and type=? ", new String[] { "6", "1", },
					null);
			lCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid =? and type=? ", new String[] { "6", "3", }, null);
		} else {
			dCursor = getContentResolver()
					.query(WeatherContentProvider.DOWNLOAD_CONTENT_URI,
							null,
							"Columnid !=?  and ( process= ?  or  process='' )",
							new String[] { "6", "100%" }, null);
			dowCursor = getContentResolver().query(
					WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
					"Columnid !=? and process!= ?", new String[] { "6", "100%" },
					null);
			cCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid !=?  and type=? ", new String[] { "6", "1", },
					null);
			lCursor = getContentResolver().query(
					WeatherContentProvider.COLLECT_CONTENT_URI, null,
					"Columnid !=? and type=? ", new String[] { "6", "3", }, null);
		}
		txt_cnumber.setText(String.valueOf(cCursor.getCount()));
		txt_dnumber.setText(String.valueOf(dCursor.getCount()));
		txt_lnumber.setText(String.valueOf(lCursor.getCount()));
		ttxt_downumber.setText(String.valueOf(dowCursor.getCount()));
		// only the counts are read
		cCursor.close();
		dCursor.close();
		lCursor.close();
		dowCursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before counts are shown, each row not yet at "100%" is checked against disk, newest _id
		// first, so a file that finished outside the app is counted as downloaded.
		Cursor mDownloadCursor = getContentResolver().query(
				WeatherContentProvider.DOWNLOAD_CONTENT_URI, null,
				" process!= ? ", new String[] { "100%" }, "_id desc");
		if (mDownloadCursor != null) {
			if (mDownloadCursor.moveToFirst()) {
				while (!mDownloadCursor.isAfterLast()) {
					// String.valueOf turns a null Rename into the text "null" instead of throwing.
					String name = String.valueOf(mDownloadCursor
							.getString(mDownloadCursor
									.getColumnIndex("Rename")));
					// The file name is Rename with the tags "<音乐>" and "<新闻>" removed, plus
					// ".mp3". For example, Rename "<音乐>abc" maps to Contant.Download + "abc.mp3".
					File file = new File(
							Contant.Download
									+ name.replace("<音乐>", "")
											.replace("<新闻>", "") + ".mp3");
					if (file.exists()) {
						// 修改数据库里面的进度条信息
						ContentValues values = new ContentValues();
						values.put("process", "100%");
						// The match is on the full Rename, tags included, so every row carrying
						// that exact name is marked finished.
						getContentResolver().update(
								WeatherContentProvider.DOWNLOAD_CONTENT_URI,
								values, "Rename=?", new String[] { name });
					}
					mDownloadCursor.moveToNext();
				}
			}
			mDownloadCursor.close();
		}

		// View setup runs once per new intent; clearing the flag makes later resumes skip it.
		if (isNewIntent) {
			into();
			isNewIntent = false;
		}

	}

	/**
	 * Looks up every view, applies the current skin, wires the tab, back and list listeners, and
	 * ends with dows so the counts appear on first show.
	 */
	public void into() {
		set_bg = (LinearLayout) findViewById(R.id.l_my);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		imgshouchang = (ImageView) findViewById(R.id.imgshouchang);
		imgshouchang.setBackgroundResource(SkinHelper.my_collect);
		imgxiazai = (ImageView) findViewById(R.id.imgxiazai);
		imgxiazai.setBackgroundResource(SkinHelper.my_collect);
		imgxihuan = (ImageView) findViewById(R.id.imgxihuan);
		imgxihuan.setBackgroundResource(SkinHelper.my_collect);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView5.setBackgroundResource(SkinHelper.jiange);
		imageView6 = (ImageView) findViewById(R.id.imageView9);
		imageView6.setBackgroundResource(SkinHelper.jiange);
		imageView7 = (ImageView) findViewById(R.id.imageView7);
		imageView7.setBackgroundResource(SkinHelper.jiange);
		imageView8 = (ImageView) findViewById(R.id.imageView8);
		imageView8.setBackgroundResource(SkinHelper.jiange);
		txtyihshoucnag = (TextView) findViewById(R.id.txtyihshoucnag);
		txtyihshoucnag.setTextColor(getResources().getColor(
				SkinHelper.set_txt_bg));
		txtyixiazai = (TextView) findViewById(R.id.txtyixiazai);
		txtyixiazai.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txtzzxiazai = (TextView) findViewById(R.id.txtzzxiazai);
		txtzzxiazai.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txtxihuans = (TextView) findViewById(R.id.txtxihuans);
		txtxihuans.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txtwodexihuan = (TextView) findViewById(R.id.txtwodexihuan);
		txtwodexihuan.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txtwodexiaiza = (TextView) findViewById(R.id.txtwodexiaiza);
		txtwodexiaiza.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txtwodeshouchang = (TextView) findViewById(R.id.txtwodeshouchang);
		txtwodeshouchang.setTextColor(getResources().getColor(
				SkinHelper.set_txt_bg));
		txt_cnumber = (TextView) findViewById(R.id.txt_cnumber);
		txt_cnumber.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		txt_dnumber = (TextView) findViewById(R.id.txt_dnumber);
		txt_dnumber.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		ttxt_downumber = (TextView) findViewById(R.id.ttxt_downumber);
		ttxt_downumber.setTextColor(getResources().getColor(
				SkinHelper.set_txt_bg));
		txt_lnumber = (TextView) findViewById(R.id.txt_lnumber);
		txt_lnumber.setTextColor(getResources()
				.getColor(SkinHelper.set_txt_bg));
		img_music = (ImageView) findViewById(R.id.img_music);
		img_news = (ImageView) findViewById(R.id.img_news);

		final View music = findViewById(R.id.music);
		final View news = findViewById(R.id.news);
		// The resource my_news marks whichever tab is selected and my_music the other one, both
		// here and in the two listeners below.
		if (type == 0) {
			music.setBackgroundResource(SkinHelper.my_news);
			news.setBackgroundResource(SkinHelper.my_music);
		} else {
			music.setBackgroundResource(SkinHelper.my_music);
			news.setBackgroundResource(SkinHelper.my_news);
		}
		music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is set before dows, so the counts and any list screen opened next use the
				// same category.
				type = 0;
				music.setBackgroundResource(SkinHelper.my_news);
				news.setBackgroundResource(SkinHelper.my_music);
				dows(type);
			}
		});

		news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				music.setBackgroundResource(SkinHelper.my_music);
				news.setBackgroundResource(SkinHelper.my_news);
				dows(type);
			}
		});

		// back is not declared in this class; it is assigned here.
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving goes forward to CMainActivity and finishes this screen.
				Intent mintent = new Intent(MyNewRadioActivity.this,
						CMainActivity.class);
				startActivity(mintent);
				finish();
			}
		});

		View collect = findViewById(R.id.collect);// 收藏
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadioActivity.this,
						MyNewRadio_CollectionActivity.class);
				mintent.putExtra("type", type);
				startActivity(mintent);
			}
		});

		View down = findViewById(R.id.down);// 已下载
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadioActivity.this,
						MyNewRadio_DownActivity.class);
				mintent.putExtra("type", type);
				startActivity(mintent);
			}
		});

		View downing = findViewById(R.id.downing);// 正在下载
		downing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadioActivity.this,
						MyNewRadio_DowningActivity.class);
				// The downloading screen gets the category under the key "dowtype", not "type".
				mintent.putExtra("dowtype", type);
				startActivity(mintent);
			}
		});

		View xihuan = findViewById(R.id.xihuan);// 喜欢
		xihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(MyNewRadioActivity.this,
						MyNewRadio_LikeActivity.class);
				mintent.putExtra("type", type);
				startActivity(mintent);
			}
		});
		// Counts are filled last, after the TextViews they write into have been found.
		dows(type);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key does the same as the on-screen back button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent mintent = new Intent(MyNewRadioActivity.this,
					CMainActivity.class);
			startActivity(mintent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

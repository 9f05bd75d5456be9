/*
 * Shows the settings menu: each row opens another screen, shows a dialog, starts an update check
 * or opens a store page. onCreate first calls into(), which paints every label and icon from the
 * static SkinHelper fields. It then wires the rows and fills the cache-size label by summing file
 * sizes under Contant.CachePath. onResume calls into() again while the inherited isNewIntent flag
 * is set, so it re-reads the current SkinHelper values. Both the title-bar back image and the
 * hardware back key start CMainActivity and finish this screen.
 */
package com.calvivio.newradio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.CheckUpdateThread;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.Contant;
import com.calvivio.newradio.MySet_SetTypeActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity {

	ImageView back, type,imgtuisong,imghuanc,imgdafen,imgbanben,imyijian,imgnao,imgfenxiang,imgyanse;
	TextView txtname, txtsize;
	/**
	 * update and disclaimerdialog hold the latest update thread and cache dialog; each tap
	 * replaces the held one with a new instance.
	 */
	CheckUpdateThread update = null;
	AlertDialog disclaimerdialog = null;
	LinearLayout set_bg, settop_bg;
	TextView txttuisong,txtqchuancum,txtdafen,txtbanebn,txtyyijian,txttuichu,txtfenxiang,txtyanse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// into() looks up views by id, so it must follow setContentView; it only sets colors and
		// backgrounds, so the listeners wired below do not depend on it.
		into();
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("设置");

		txtsize = (TextView) findViewById(R.id.txthuancun);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(SettingActivity.this,
						CMainActivity.class);
				startActivity(mintent);
				SettingActivity.this.finish();
			}
		});

		type = (ImageView) findViewById(R.id.imgtype);
		type.setVisibility(View.INVISIBLE);

	
		View tuisong = findViewById(R.id.l_tuisong);
		tuisong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(SettingActivity.this,
						SetPushActivity.class);
				startActivity(mintent);
			}
		});

		View huancun = findViewById(R.id.l_huancun);
		huancun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is assigned from create() before show(), so by the time either button
				// is pressed its listener can dismiss the dialog through the field.
				disclaimerdialog = new AlertDialog.Builder(SettingActivity.this)
						.setTitle("是否确定清除缓存！")
						.setMessage("您是否确定清除所有缓存！")
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new AlertDialog.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (disclaimerdialog != null) {
											disclaimerdialog.dismiss();
										}
										// After deleting, the label is read back through
										// FileUtility rather than getFileSize, so its format
										// differs from onCreate's: the check below expects an "MB"
										// suffix, while FormatFileSize writes "M".
										FileUtility.delDir(Contant.CachePath,
												false);
										String size = FileUtility
												.getFileSizeMB(Contant.CachePath);
										// If the MB reading is null or exactly "0.0MB", the label
										// shows the KB reading of Contant.CachePath instead.
										if (size == null
												|| size.equals("0.0MB")) {
											size = FileUtility
													.getFileSizeKB(Contant.CachePath);
										}
										txtsize.setText(size);
										showToast("缓存已清除！");
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new AlertDialog.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (disclaimerdialog != null) {
											disclaimerdialog.dismiss();
										}
									}
								}).create();
				disclaimerdialog.show();
			}

		});

		View dafen = findViewById(R.id.l_dafen);
		dafen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: scheme hands the URI to whichever installed app handles it, opening
				// the listing for this package id.
				intent.setData(Uri.parse("market://details?id=com.calvivio.newradio"));
				startActivity(intent);
			}
		});

		View banben = findViewById(R.id.l_banben);
		banben.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap makes and starts a new thread; setUpdateNotify(true) is applied before
				// start().
				update = new CheckUpdateThread(SettingActivity.this,
						com.calbedor.tools.Contant.HostUrl, com.calbedor.tools.Contant.UpdateAppPage,Contant.Download);
				update.setUpdateNotify(true);
				update.start();
			}
		});

		View fank = findViewById(R.id.l_fank);
		fank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(SettingActivity.this,
						SetFeedbackActivity.class);
				startActivity(mintent);
			}
		});

		View tuichu = findViewById(R.id.l_tuichu);
		tuichu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(SettingActivity.this,
						setnaoActivity.class);
				startActivity(mintent);
			}
		});

		View fenxiang = findViewById(R.id.l_fenxiang);
		fenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		View huanfu = findViewById(R.id.l_huanfu);
		huanfu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(SettingActivity.this,MySet_SetTypeActivity.class);
				// Three string extras go in one Bundle under the keys title, title_c and title_e.
				Bundle bundle=new Bundle();
				bundle.putString("title", "皮肤设置");
				bundle.putString("title_c", "Choice Time");
				bundle.putString("title_e", "选择颜色");
				mintent.putExtras(bundle);
				startActivity(mintent);
			}
		});

		// If the walk throws, size stays 0 and the label reads "0.00B".
		long size = 0;
		File f = new File(Contant.CachePath);
		try {
			size = getFileSize(f);
		} catch (Exception e) {
			e.printStackTrace();
		}


		txtsize.setText(FormatFileSize(size));

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			into();
			isNewIntent = false;
		}
	}
	
	public void into(){
		txttuisong = (TextView) findViewById(R.id.txttuisong);
		txttuisong.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtqchuancum = (TextView) findViewById(R.id.txtqchuancum);
		txtqchuancum.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtdafen = (TextView) findViewById(R.id.txtdafen);
		txtdafen.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtbanebn = (TextView) findViewById(R.id.txtbanebn);
		txtbanebn.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtyyijian = (TextView) findViewById(R.id.txtyyijian);
		txtyyijian.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txttuichu = (TextView) findViewById(R.id.txttuichu);
		txttuichu.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtfenxiang = (TextView) findViewById(R.id.txtfenxiang);
		txtfenxiang.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtyanse = (TextView) findViewById(R.id.txtyanse);
		txtyanse.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		imgtuisong = (ImageView) findViewById(R.id.imgtuisong);
		imgtuisong.setBackgroundResource(SkinHelper.tuisong);
		imghuanc = (ImageView) findViewById(R.id.imghuanc);
		imghuanc.setBackgroundResource(SkinHelper.huanc);
		imgdafen = (ImageView) findViewById(R.id.imgdafen);
		imgdafen.setBackgroundResource(SkinHelper.dafen);
		imgbanben = (ImageView) findViewById(R.id.imgbanben);
		imgbanben.setBackgroundResource(SkinHelper.banben);
		imyijian = (ImageView) findViewById(R.id.imyijian);
		imyijian.setBackgroundResource(SkinHelper.yijian);
		imgnao = (ImageView) findViewById(R.id.imgtuichu);
		imgnao.setBackgroundResource(SkinHelper.nao);
		imgfenxiang = (ImageView) findViewById(R.id.imgfenxiang);
		imgfenxiang.setBackgroundResource(SkinHelper.fenxiang);
		imgyanse = (ImageView) findViewById(R.id.imgyanse);
		imgyanse.setBackgroundResource(SkinHelper.yanse);
		set_bg = (LinearLayout) findViewById(R.id.set_bg);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
	}

	/**
	 * Sums sizes by walking the FileUtility.getFilelist result for the path: directories recurse
	 * and files add length(). Example: a folder holding a 1000-byte file and a subfolder with a
	 * 536-byte file gives 1536. Any exception from the listing passes up to the caller.
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		// 获取该目录下的所有文件或者文件夹的File数组
		File[] flist = FileUtility.getFilelist(f.getPath());
		for (int i = 0; i < flist.length; i++) {
			// 如果是文件夹，递归获取该文件夹下的文件的大小
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				// 如果是文件，直接累加
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Picks the unit by size band, divides by 1024, 1024² or 1024³, and formats with two decimals.
	 * Example: 1023 gives "1023.00B", 1536 gives "1.50K" and 5242880 gives "5.00M".
	 */
	public String FormatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	// 取得文件大小
	public long getFileSizes(File f) throws Exception {
		// When the file exists, the size returned is available() from a newly opened stream;
		// otherwise an empty file is created at that path and 0 is returned.
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			s = fis.available();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// After CMainActivity is started and this screen finishes, the back-key event still goes
		// on to super, as every other key does.
		case KeyEvent.KEYCODE_BACK: // 返回键
			Intent mintent = new Intent(SettingActivity.this,
					CMainActivity.class);
			
			startActivity(mintent);
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}

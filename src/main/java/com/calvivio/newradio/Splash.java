package com.calvivio.newradio;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.newradio.activity.CMainActivity;

/**
 * 开机画面: shows the start picture the init thread saved (loginpic/pic), then opens the home screen.
 */
public class Splash extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log2);
		String pic = SharePreferenceHelper.getSharepreferenceString(this, Contant.LoginPref, Contant.LoginKey, "");
		((ImageView) findViewById(R.id.log)).setImageBitmap(BitmapFactory.decodeFile(pic));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back during the wait closes the app instead.
				if (!isFinishing()) {
					startActivity(new Intent(Splash.this, CMainActivity.class));
					finish();
					overridePendingTransition(R.anim.in_dan, R.anim.out_dan);
				}
			}
		}, 2000);
	}
}

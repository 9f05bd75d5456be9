/*
 * Shows three on/off switches whose states are stored as ints under the keys xitong, xihuan and
 * bendi in the private "push" preferences. onCreate reads each key, treating a missing key as 0,
 * and picks the kai or guan image for it. It then wires all three images to one shared ll_OnClick.
 * Each tap reads the preferences again, flips the tapped key between 0 and 1, swaps its image and
 * commits, so the next tap works from the stored value.
 */
package com.calvivio.newradio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

public class SetPushActivity extends BaseActivity {
	
	/**
	 * xt, xh and bd show the states of xitong, xihuan and bendi; the click handler changes the
	 * image and the stored value together so the two stay in step.
	 */
	ImageView back, type, xt, xh, bd;
	TextView txtname, txtsize,mcontent;
	//标题
	TextView txttixin,txtjiemu,txtbendi;
	LinearLayout set_bg, settop_bg;
	/**
	 * One listener instance serves all three switches and tells them apart by view id.
	 */
	ll_OnClick click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_push);

		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("帮助说明");

		txtsize = (TextView) findViewById(R.id.txthuancun);
		mcontent=(TextView) findViewById(R.id.help_content);
		set_bg = (LinearLayout) findViewById(R.id.l_push);
		set_bg.setBackgroundResource(SkinHelper.set_bg);
		//标题
		txttixin = (TextView) findViewById(R.id.txttixin);
		txttixin.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtjiemu = (TextView) findViewById(R.id.txtjiemu);
		txtjiemu.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		txtbendi = (TextView) findViewById(R.id.txtbendi);
		txtbendi.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		click = new ll_OnClick();

		// The click handler opens the same "push" file again, so the name and the three key
		// strings must match in both places.
		SharedPreferences settings = getSharedPreferences("push",
				Context.MODE_PRIVATE);
		int xitong = settings.getInt("xitong", 0);
		int xihuan = settings.getInt("xihuan", 0);
		int bendi = settings.getInt("bendi", 0);

		xt = (ImageView) findViewById(R.id.img_xt);
		xt.setOnClickListener(click);

		xh = (ImageView) findViewById(R.id.image_xh);
		xh.setOnClickListener(click);

		bd = (ImageView) findViewById(R.id.img_bd);
		bd.setOnClickListener(click);

		// Only a stored 0 shows the off image; any other value shows on.
		if (xitong == 0) {
			xt.setImageResource(R.drawable.guan);

		} else {
			xt.setImageResource(R.drawable.kai);

		}

		if (xihuan == 0) {
			xh.setImageResource(R.drawable.guan);
		} else {
			xh.setImageResource(R.drawable.kai);
		}

		if (bendi == 0) {
			bd.setImageResource(R.drawable.guan);
		} else {
			bd.setImageResource(R.drawable.kai);
		}

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetPushActivity.this.finish();
			}
		});

		type = (ImageView) findViewById(R.id.imgtype);
		// INVISIBLE hides the title-bar type icon but keeps its space in the layout.
		type.setVisibility(View.INVISIBLE);
	}

	class ll_OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The values are read again on each tap rather than kept from onCreate, so a toggle
			// always starts from what is currently stored.
			SharedPreferences settings = getSharedPreferences("push",
					Context.MODE_PRIVATE);
			int xitong = settings.getInt("xitong", 0);
			int xihuan = settings.getInt("xihuan", 0);
			int bendi = settings.getInt("bendi", 0);
			int resid = v.getId();
			// 1 开，0 关
			switch (resid) {
			case R.id.img_xt:
				// Example: a stored 0 becomes 1 and shows kai; a stored 1, or any other non-zero
				// value, becomes 0 and shows guan.
				if (xitong == 0) {
					xitong = 1;
					xt.setImageResource(R.drawable.kai);
				} else {
					xitong = 0;
					xt.setImageResource(R.drawable.guan);
				}
				Editor editor = settings.edit();
				editor.putInt("xitong", xitong);
				// commit() writes synchronously before the handler returns, and each case writes
				// only its own key.
				editor.commit();
				break;
			case R.id.image_xh:
				if (xihuan == 0) {
					xihuan = 1;
					xh.setImageResource(R.drawable.kai);
				} else {
					xihuan = 0;
					xh.setImageResource(R.drawable.guan);
				}

				Editor editor1 = settings.edit();
				editor1.putInt("xihuan", xihuan);
				editor1.commit();
				break;
			case R.id.img_bd:
				if (bendi == 0) {
					bendi = 1;
					bd.setImageResource(R.drawable.kai);
				} else {
					bendi = 0;
					bd.setImageResource(R.drawable.guan);
				}

				Editor editor2 = settings.edit();
				editor2.putInt("bendi", bendi);
				editor2.commit();
				break;
			}
		}
	}
}

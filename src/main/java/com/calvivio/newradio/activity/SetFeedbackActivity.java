/*
 * Feedback form with a content field and a contact field. Tapping the submit view shows a progress
 * dialog, then a background thread gathers the device ids and the package name and version. The
 * thread joins the two fields and sends everything through HttpHelper.submitFeedback. It then
 * posts to mHandler, which on the main thread dismisses the dialog, clears both fields and shows a
 * thank-you toast.
 */
package com.calvivio.newradio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.android.CommonHelper;
import com.calvivio.newradio.BaseActivity;
import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.HttpHelper;
import com.calvivio.newradio.utils.SkinHelper;

public class SetFeedbackActivity extends BaseActivity implements View.OnClickListener {
	ImageView back;
	TextView txtname;
	TextView txtsize;
	ImageView type;
	String mid,imei,packagename,versionname,content;
	EditText nr,yj;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setfeedback);
		LinearLayout lay = (LinearLayout) findViewById(R.id.l_setf);
		lay.setBackgroundResource(SkinHelper.set_bg);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("意见反馈");
		txtsize = (TextView) findViewById(R.id.textView1);
		txtsize.setTextColor(getResources().getColor(SkinHelper.set_txt_bg));
		nr = (EditText)findViewById(R.id.edit_nr);
		nr.setBackgroundResource(SkinHelper.set_bg);
		yj = (EditText) findViewById(R.id.edit_yx);
		yj.setBackgroundResource(SkinHelper.set_bg);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type = (ImageView) findViewById(R.id.imgtype);
		type.setVisibility(View.INVISIBLE);
		View tuisong = findViewById(R.id.l_tijiao);
		tuisong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog comes first so that progress exists when the handler later dismisses
				// it.
				showDialog();
				new Thread(){
					public void run() {
						mid = CommonHelper.getMid(mContext);
						imei = CommonHelper.getMidNotSecret(mContext);
						packagename = CommonHelper.getPackageInfo(mContext).packageName;
						versionname = CommonHelper.getPackageInfo(mContext).versionName;
						// The contact text is wrapped in parentheses after the content, for
						// example "hello" and "a@b" give "hello(a@b)".
						content = nr.getText().toString()+(new StringBuilder("(")).append(yj.getText().toString()+(new StringBuilder(")"))).toString();
						
						System.out.println("packagename--------->"+packagename);
						System.out.println("versionname--------->"+versionname);
						System.out.println("content--------->"+content);
						HttpHelper .submitFeedback(mid,imei,packagename, versionname,content);
						// The message's what value is not read; any message ends the submission on
						// the UI side.
						mHandler.sendEmptyMessage(0);
					}
				}.start();
				
			
			}
		});
	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * This is built on the main thread with the activity, so handleMessage runs there and may
	 * touch views posted from the worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.dismiss();
			nr.setText("");
			yj.setText("");
			showToast("感谢您的宝贵建议！");
		}
	};
}

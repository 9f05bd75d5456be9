/*
 * Shows the skin names in a list, and a tap stores the skin key at the same index under the news
 * skin preference. It then calls SkinHelper.initSkin and closes the screen with a toast naming the
 * choice. The page background is taken from SkinHelper.set_bg as currently loaded.
 */
package com.calvivio.newradio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.adapter.SimpleListAdapter;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 皮肤设置: the two skins; the one picked is stored (set/type) and loaded, so screens opened
 * afterwards wear it.
 */
public class MySet_SetTypeActivity extends BaseActivity {
	/**
	 * skins and names are parallel by index: position 1 stores "red" and toasts 红色, so any new
	 * skin needs an entry at the same index in both.
	 */
	String[] skins = { "black", "red" };
	List<String> names = Arrays.asList("黑色", "红色");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settime);
		findViewById(R.id.list_bg).setBackgroundResource(SkinHelper.set_bg);
		((TextView) findViewById(R.id.txtname)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.imgtype).setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(new SimpleListAdapter(this, names));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key is written before initSkin runs, so the stored value is already the new
				// choice when the skin is loaded.
				SharePreferenceHelper.setSharepreferenceString(mContext, Contant.NewsPref,
						Contant.NewsSkinPrefKey, skins[position]);
				SkinHelper.initSkin(mContext);
				showToast("已换为" + names.get(position));
				finish();
			}
		});
	}
}

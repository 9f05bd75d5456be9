/*
 * Serves a fixed list of ready-made views as pages. instantiateItem adds the view for a position
 * to the pager and returns that same view as the page key. isViewFromObject then matches the key
 * by identity, and destroyItem removes the view again. Only the last page gets a listener, on its
 * guide_start_app button.
 */
package com.calvivio.newradio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvivio.newradio.R;
import com.calvivio.newradio.activity.CMainActivity;

import java.util.List;

/**
 * 引导页适配器。The last page's guide_start_app button records that the guide was seen and
 * opens the home screen.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = views.get(position);
		((ViewPager) container).addView(view, 0);
		// The listener is set each time the last page is instantiated, replacing the one set
		// before.
		if (position == views.size() - 1) {
			view.findViewById(R.id.guide_start_app).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录已看过引导页，之后启动不再显示
					SharedPreferences.Editor editor = activity.getSharedPreferences("first", 0).edit();
					editor.putBoolean("first", true);
					editor.commit();
					activity.startActivity(new Intent(activity, CMainActivity.class));
					// The guide activity finishes, so Back from the home screen does not return to
					// it.
					activity.finish();
				}
			});
		}
		return view;
	}
}

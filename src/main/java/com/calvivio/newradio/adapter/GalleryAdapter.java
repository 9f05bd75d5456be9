/*
 * Feeds a looping image banner from a cursor. With two or more rows, getCount reports
 * Integer.MAX_VALUE, and getItem, getItemId and getRealPos fold a position back onto a row with
 * modulo, so the strip can scroll without end. getView inflates or reuses a gallery_image view,
 * sizes it to the screen width by a third of that width, and asks ImageLoader for the row's
 * Imgurl. swapCursor replaces the shared cursor. getTitle, getItem and getItemId each move that
 * one cursor, so the row getItem returns stays current only until the next such call.
 */
package com.calvivio.newradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.MyLog;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.R;

import java.util.ArrayList;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {
	protected ArrayList<Map<String, Object>> listData;
	protected Cursor mCursor = null;
	protected Context con;
	protected DisplayMetrics dm;
	String imgHead = null;

	public GalleryAdapter(Cursor cursor, Context con) {
		mCursor = cursor;
		this.con = con;
		dm = new DisplayMetrics();
		((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
		SharedPreferences settings = con.getSharedPreferences("data", 0);
		imgHead = "http://" + settings.getString("sitedomain", "");

	}

	/**
	 * A null cursor is ignored and the current one stays open. Otherwise the old cursor is closed
	 * before the new one takes its place, so callers must not keep using it.
	 */
	public void swapCursor(Cursor cursor) {
		if (cursor != null) {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = cursor;

		}
	}

	public String getTitle(int pos) {
		if (mCursor.isClosed()) {
			return "";
		}
		mCursor.moveToPosition(pos);
		String title = mCursor.getString(mCursor.getColumnIndex("Rename"));
		return title;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCursor != null && !mCursor.isClosed()) {
			// One row stays at 1 so a single banner does not repeat, and zero rows give an empty
			// strip.
			if (mCursor.getCount() == 1) {
				count = 1;
			} else if (mCursor.getCount() == 0) {
				count = 0;
			} else {
				count = Integer.MAX_VALUE;
			}

		}
		return count;
	}

	public int getDataCount() {
		int count = 0;
		if (mCursor != null && !mCursor.isClosed()) {
			count = mCursor.getCount();
		}
		return count;
	}

	/**
	 * Maps a virtual position to a row index: 12 with 5 rows gives 2. A result of -1 means there
	 * is no data.
	 */
	public int getRealPos(int position) {
		int s = getDataCount();
		if (s == 0) {
			return -1;
		}
		return position % s;
	}

	@Override
	public Object getItem(int position) {
		if (mCursor.isClosed()) {
			return null;
		}
		int pos = position % mCursor.getCount();

		mCursor.moveToPosition(pos);
		return mCursor;
	}

	@Override
	public long getItemId(int position) {
		if (mCursor.isClosed()) {
			return -1;
		}
		int pos = position % mCursor.getCount();

		mCursor.moveToPosition(pos);
		return mCursor.getLong(mCursor.getColumnIndex("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		View rootView;
		if (convertView == null) {
			convertView = ((Activity) con).getLayoutInflater().inflate(
					R.layout.gallery_image, null);
			holder = new GridHolder();
			holder.childImg = (ImageView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		rootView = convertView;
		// Banner height is a third of the screen width, so 1080 pixels wide gives 360 high.
		int height = dm.widthPixels / 3;

		holder.childImg.setMinimumWidth(dm.widthPixels);
		holder.childImg.setMinimumHeight(height);
		holder.childImg.setBackgroundResource(R.drawable.ress_bg);
		Cursor cur = (Cursor) getItem(position);
		if (cur == null) {
			return null;
		}
		final String imageUrl = cur
				.getString(cur.getColumnIndex("Imgurl"));

		if (imageUrl != null && imageUrl.length() > 0) {
			// The URL tag lets the load callback find this view only while it still carries the
			// same URL.
			holder.childImg.setTag(imageUrl);
			int width = dm.widthPixels;
			int h = width / 3;
			MyLog.d("runv","height="+h);
			if (imageUrl != null && !imageUrl.equals("")) {
				holder.childImg.setTag(imageUrl);
				Drawable imgDrawable = ImageLoader.getInstance().loadData(
						imageUrl,
						new AsyncLoader.LoadDataCallback<Drawable>() {
							@Override
							public void dataLoaded(String key,
									Drawable imageDrawable) {
								ImageView imageViewByTag = (ImageView) rootView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							}
						}, width,h);
				if (imgDrawable != null) {
					holder.childImg.setImageDrawable(imgDrawable);
				}
			}
		}
		return convertView;
	}

	class GridHolder {
		ImageView childImg;
	}
}

/*
 * Shows cursor rows as list items, each made of a picture and a caption. getView inflates
 * list_item only when no recycled view is given and keeps its children in a ViewHolder. The
 * caption comes from the Rename column with two bracketed tags removed. The picture comes from the
 * Imgurl column through the shared ImageLoader and is sized to the screen width read into dm at
 * construction. getItem and getItemId both move the one shared cursor.
 */
package com.calvivio.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;
import com.calvivio.newradio.R;
import com.calvivio.newradio.dao.MyCollectionDataBase;

public class ListAdapter extends BaseAdapter {
	String sign = "normal";
	private Cursor mCursor;

	private Context context;

	private LayoutInflater inflater;

	ProgressDialog mProgressDialog;

	MyCollectionDataBase db;
	int mposition;
	protected DisplayMetrics dm;
	ImageView list_delete;

	/**
	 * context must be an Activity, because the constructor casts it to read the screen size and
	 * getView casts it again to inflate rows.
	 */
	public ListAdapter(Context context, Cursor cursor) {
		System.out.println("进来了listadapter");
		mCursor = cursor;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProgressDialog = new ProgressDialog(context, R.style.dialog);
		dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public ListAdapter(Context context, Cursor cursor, String sign) {
		mCursor = cursor;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sign = sign;
		mProgressDialog = new ProgressDialog(context, R.style.dialog);
		dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		// A null, closed or empty cursor yields 0; otherwise the row count, e.g. 1 for one row and
		// 7 for seven.
		if (null == mCursor || mCursor.isClosed() || mCursor.getCount() == 0) {
			return 0;
		} else if (mCursor.getCount() == 1) {
			
			return 1;
		} else {
			return mCursor.getCount();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the cursor itself, positioned at the row, so what it shows changes as soon as
		// another position is moved to.
		mCursor.moveToPosition(position);
		return mCursor;
	}

	/**
	 * Swap in a new Cursor and close the old one.
	 */
	public void swapCursor(Cursor cursor) {
		// A null argument is ignored; otherwise the old cursor is closed before it is replaced.
		if (cursor != null) {
			if (mCursor != null)
				mCursor.close();
			mCursor = cursor;
		}
	}

	/**
	 * get the item ID
	 */
	@Override
	public long getItemId(int position) {
		// Make sure the cursor is at the correct position (in case the
		// system has already moved on to a different position).
		mCursor.moveToPosition(position);
		// The cursor must have an _id column.
		return mCursor.getLong(mCursor.getColumnIndex("_id"));
	}

	class ViewHolder {
		TextView imgtxt;

		ImageView childImg;
		LinearLayout column_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Records only the last position asked for.
		mposition = position;
		final ViewHolder holder;
		String imageUrl;
		if (convertView == null) {
			LayoutInflater inflter = ((Activity) context).getLayoutInflater();
			convertView = inflter.inflate(R.layout.list_item, null);

			holder = new ViewHolder();
			holder.column_item=(LinearLayout)convertView.findViewById(R.id.column_item);
			holder.childImg = (ImageView) convertView.findViewById(R.id.liImg);
			holder.imgtxt = (TextView) convertView.findViewById(R.id.text_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every bind sets the minimum size to the full screen width and the imageheight dimension,
		// so a row keeps its size before its picture arrives.
		int height=(int) context.getResources().getDimension(R.dimen.imageheight);
		holder.childImg.setMinimumWidth(dm.widthPixels);
		holder.childImg.setMinimumHeight(height);
		final View v = convertView;
		// With no rows the view shows the pv drawable as background and an empty caption.
		if (null == mCursor || mCursor.getCount() == 0) {
			holder.childImg.setBackgroundResource(R.drawable.pv);
			holder.imgtxt.setText("");
		} else {
			Cursor myitem = (Cursor) getItem(position);
			imageUrl = myitem.getString(myitem.getColumnIndex("Imgurl"));
			String name = myitem.getString(myitem.getColumnIndex("Rename"))
					.replace("<音乐>", "").replace("<新闻>", "");
			holder.imgtxt.setText(name);
			// A recycled row shows nothing of its last record: no picture, and no tag that a late
			// load for that record could find.
			holder.childImg.setTag(imageUrl);
			holder.childImg.setImageDrawable(null);
			if (imageUrl != null && !imageUrl.equals("")) {
				holder.childImg.setTag(imageUrl);
				final int width = dm.widthPixels;
				final int height1 = holder.childImg.getHeight();
				if (imageUrl != null && !imageUrl.equals("")) {
					holder.childImg.setTag(imageUrl);
					Drawable cacheDrawable = ImageLoader
							.getInstance()
							.loadData(
									imageUrl,
									new AsyncLoader.LoadDataCallback<Drawable>() {
										@Override
										public void dataLoaded(String dataKey,
												Drawable data) {
											// findViewWithTag compares tags with equals, so the
											// image is set only if a view in this row still
											// carries this URL. A row since rebound to another
											// record carries another tag and is left alone.
											ImageView iv = (ImageView) v
													.findViewWithTag(imageUrl);
											if (iv != null && data != null) {
												iv.setImageDrawable(data);
											}
										}
									}, width, height1);
					// Without a cached drawable, the image view stays empty until the callback
					// arrives.
					if (cacheDrawable != null) {
						holder.childImg.setImageDrawable(cacheDrawable);
					}
				}
			}
		}
		return convertView;
	}


}

/*
 * Lists cursor rows as single text rows, each showing the cname column in the skin's play-bottom
 * text color. getView inflates a fresh music_title_item view on every call and ignores
 * convertView. getItem and getItemId move the one shared cursor and wrap the position by the row
 * count.
 */
package com.calvivio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

public class MyRadioAdapter extends BaseAdapter {
	private Cursor mCursor;

	private Context context;

	private LayoutInflater inflater;

	ProgressDialog mProgressDialog;

	public MyRadioAdapter(Context context, Cursor cursor) {
		mCursor = cursor;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProgressDialog = new ProgressDialog(context, R.style.dialog);
	}

	@Override
	public int getCount() {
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
		// The modulo keeps any position within the rows; for example, with 3 rows position 4 reads
		// row 1. The cursor must not be empty here, since a modulo by zero throws
		// ArithmeticException.
		position = position % mCursor.getCount();
		mCursor.moveToPosition(position);
		return mCursor;
	}

	/**
	 * Swap in a new Cursor and close the old one.
	 */
	public void swapCursor(Cursor cursor) {
		// A null argument is ignored; otherwise the old cursor is closed and replaced.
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
		position = position % mCursor.getCount();
		mCursor.moveToPosition(position);
		return mCursor.getLong(mCursor.getColumnIndex("_id"));
	}
	class ViewHolder{
		TextView radio_title;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on each call, so recycled views are never reused.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.music_title_item, null);
		holder.radio_title = (TextView)convertView.findViewById(R.id.radio_title);
		Cursor cur = (Cursor) getItem(position);
		holder.radio_title.setText(cur.getString(cur.getColumnIndex("cname")));
		holder.radio_title.setTextColor(context.getResources().getColor(SkinHelper.play_bottom_textcolor));
		return convertView;
	}

}

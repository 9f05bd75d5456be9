/*
 * Shows a list of strings, one list_item_1 row each, with the string as title and the second text
 * hidden. Each call to getView inflates a fresh row, ignoring convertView, and applies the skin's
 * background and text colors from SkinHelper.
 */
package com.calvivio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.newradio.R;
import com.calvivio.newradio.utils.SkinHelper;

import java.util.List;

public class SimpleListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	 private List<String> list;

	ProgressDialog mProgressDialog;

	public SimpleListAdapter(Context context, List<String> list) {
		System.out.println("myAdapter----->list--->" + list);
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProgressDialog = new ProgressDialog(context, R.style.dialog);
	}

	@Override
	public int getCount() {
		// list must not be null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}



	/**
	 * get the item ID
	 */
	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own, so the position serves as the id.
		return position;
	}

	class ViewHolder {

		TextView news_title;
		
		TextView news_longtime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.list_item_1, null);
		holder.news_title = (TextView)convertView.findViewById(R.id.news_title);
		holder.news_longtime = (TextView)convertView.findViewById(R.id.news_longtime);
		// The background goes on the title's parent, so the layout needs news_title to sit
		// directly in a LinearLayout.
		LinearLayout lay = (LinearLayout)holder.news_title.getParent();
		lay.setBackgroundResource(SkinHelper.set_bg);
		holder.news_longtime.setTextColor(context.getResources().getColor(SkinHelper.set_txt_bg));
		holder.news_title.setTextColor(context.getResources().getColor(SkinHelper.list_title_color));
		holder.news_longtime.setVisibility(View.GONE);
		holder.news_title.setText(list.get(position));
		return convertView;
	}
}

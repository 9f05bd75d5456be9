/*
 * Adds adapter views directly as children of a LinearLayout and forwards their clicks to an
 * AdapterView-style item listener.
 */
package com.calbedor.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A strip that adds one child per adapter item (no recycling). setAdapter appends, so callers
 * clear it with removeAllViews first.
 */
public class CustomGalleryByLinearlayout extends LinearLayout {
	private AdapterView.OnItemClickListener onItemClickListener;

	public CustomGalleryByLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convertView is passed, so the adapter builds a fresh view for every item.
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after setAdapter still
					// receives clicks. The parent argument is null because no AdapterView exists.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, child, position,
								adapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}

/*
 * Presents pages in a ViewPager from two sources joined end to end: the maps of a list, then the
 * rows of a cursor. Each page is inflated from one layout and kept in a map keyed by position. It
 * is bound by copying the value under each key in flag into the view whose id sits at the same
 * index of ItemIDs. Image views get their picture through the shared ImageLoader, and taps go to
 * the listener with the page position and the current cursor.
 */
package com.calbedor.widget.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideshowViewPagerAdapter extends PagerAdapter {
	/**
	 * A weak reference does not keep the context from being collected; pages are inflated through
	 * get().
	 */
	private WeakReference<Context> context;
	protected List<? extends Map<String, ?>> dataSource;
	protected Cursor cursor;
	/**
	 * Map keys or cursor column names, parallel to ItemIDs: flag[i] is shown in the view with id
	 * ItemIDs[i], so ItemIDs needs at least as many entries as flag.
	 */
	protected String[] flag;
	protected int[] ItemIDs;
	protected int layoutID;
	protected SlideshowViewPagerClickListener viewPagerClickListener;
	protected int imgWidth;
	protected int imgHeight;
	
	/**
	 * Entries are never removed in destroyItem, so a page that comes back into range reuses its
	 * earlier view and is bound again.
	 */
	private HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();
	
	/**
	 * Leaves cursor null and imgWidth and imgHeight at 0, so pages come only from the list.
	 */
	public SlideshowViewPagerAdapter(Context ct, List<? extends Map<String, ?>> data,
			int res, String[] from, int[] to, SlideshowViewPagerClickListener l) {
		context = new WeakReference<Context>(ct);
		dataSource = data;
		cursor = null;
		layoutID = res;
		flag = from;
		ItemIDs = to;
		viewPagerClickListener = l;
	}
	
	public SlideshowViewPagerAdapter(Context ct, List<? extends Map<String, ?>> data,
			Cursor cr, int res, String[] from, int[] to, int width, int height, SlideshowViewPagerClickListener l) {
		context = new WeakReference<Context>(ct);
		dataSource = data;
		cursor = cr;
		layoutID = res;
		flag = from;
		ItemIDs = to;
		viewPagerClickListener = l;
		imgWidth = width;
		imgHeight = height;
	}

	public SlideshowViewPagerAdapter(Context ct, Cursor cr,
			int res, String[] from, int[] to, int width, int height, SlideshowViewPagerClickListener l) {
		context = new WeakReference<Context>(ct);
		cursor = cr;
		dataSource = null;
		layoutID = res;
		flag = from;
		ItemIDs = to;
		viewPagerClickListener = l;
		imgWidth = width;
		imgHeight = height;
	}
	
	/**
	 * A null argument is ignored and the current cursor is kept; otherwise the old cursor is
	 * closed before the new one takes its place.
	 */
	public void swapCursor(Cursor cr) {
		if (cr != null) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = cr;
		}
	}

	@Override
	public int getCount() {
		// Sums both sources. For example, a list of 2 maps and a cursor of 3 rows give 5 pages; an
		// absent source adds nothing.
		int count = 0;
		if (dataSource == null && cursor == null) {
			count = 0;
		} else {
			if (dataSource != null) {
				count += dataSource.size();
			}
			if (cursor != null) {
				count += cursor.getCount();
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View HomepageWelcome = (View) object;
		// Only direct children are checked; their drawables are dropped before the view leaves the
		// pager.
		if (HomepageWelcome instanceof ViewGroup) {
			ViewGroup viewgroup = (ViewGroup) HomepageWelcome;
			int cCount = viewgroup.getChildCount();
			for (int i = 0; i < cCount; i++) {
				View v = viewgroup.getChildAt(i);
				if (v instanceof ImageView) {
					((ImageView)v).setImageDrawable(null);
				}
			}
		}
		
		((ViewPager)container).removeView(HomepageWelcome);
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {
		View v = null;
		if (mHashMap.containsKey(position)) {
			v = mHashMap.get(position);
		} else if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(layoutID, null);
			mHashMap.put(position, v);
		}
		((ViewPager) container).addView(v);
		if (v != null) {
			// The list's pages come first, then one page for each of the cursor's rows.
			int listSize = dataSource == null ? 0 : dataSource.size();
			if (position < listSize) {
				bindView(v, position);
			} else {
				// For example, with 2 maps in the list, position 3 binds cursor row 1.
				bindWithDB(v, position - listSize);
			}
		}
		// The position is fixed when the page is instantiated, while the listener field is read at
		// tap time; with no listener a tap does nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (viewPagerClickListener != null) {
					viewPagerClickListener.onViewClick(view, position, cursor);
				}
			}
		});
		return v;
	}
	
	private void bindView(View v, int position) {
		Map<String, ?> item = dataSource.get(position);
		for (int i = 0;i < flag.length;i++) {
			Object data = item.get(flag[i]);
			View itemv = v.findViewById(ItemIDs[i]);
			// A missing or null map value is shown as an empty string; views that are neither
			// ImageView nor TextView, or are not found, are skipped.
			String value = data == null ? "" : data.toString();
			if (itemv instanceof ImageView) {
				setImageView((ImageView)itemv, value);
			} else if (itemv instanceof TextView){
				setViewText((TextView)itemv, value);
			}
		}
	}
	
	private void bindWithDB(View v, int position) {
		// The cursor is moved first so every column read below comes from that row; the shared
		// cursor is left there afterwards.
		cursor.moveToPosition(position);
		for (int i = 0;i < flag.length;i++) {
			String value = cursor.getString(cursor.getColumnIndex(flag[i]));
			View itemv = v.findViewById(ItemIDs[i]);
			if (itemv instanceof ImageView) {
				setImageView((ImageView)itemv, value);
			} else if (itemv instanceof TextView){
				setViewText((TextView)itemv, value);
			}
		}
	}

	private void setImageView(final ImageView v, String value) {
		// The tag records which key this view is waiting for, so a late callback for an older key
		// is dropped once the view has been bound to another value.
		v.setTag(value);
		Drawable imageDrawable = ImageLoader.getInstance().loadData(value,
				new AsyncLoader.LoadDataCallback<Drawable>() {
					@Override
					public void dataLoaded(String key, Drawable data) {
						Object tag = v.getTag();
						if (tag != null) {
							if (tag.toString().equals(key) && data != null) {
								v.setVisibility(View.VISIBLE);
								v.setImageDrawable(data);
							}
						}
					}
				}, imgWidth, imgHeight);

		// loadData can return a drawable at once; it is applied only if the tag still matches,
		// otherwise the view waits for the callback.
		if (v.getTag() != null) {
			if (v.getTag().toString().equals(value)
					&& imageDrawable != null) {
				v.setVisibility(View.VISIBLE);
				v.setImageDrawable(imageDrawable);
			}
		}
	}
	
	public void setViewText(TextView v, String value) {
		v.setText(value);
	}
	
	/**
	 * Receives the tapped page, its position across both sources, and the adapter's cursor, which
	 * is null when pages come only from the list.
	 */
	public interface SlideshowViewPagerClickListener {
		public void onViewClick(View v, int position, Cursor cursor);
	}
}

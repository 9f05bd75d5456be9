package com.calbedor.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.calvivio.newradio.R;

/**
 * A banner gallery that moves on to the next item every animtimes ms while auto scroll is on.
 */
public class MyGallery extends Gallery {
	private int animtimes = 3000;

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			int next = getSelectedItemPosition() + 1;
			if (next < getCount()) {
				setSelection(next);
			}
			postDelayed(this, animtimes);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyGallery);
		animtimes = a.getInt(R.styleable.MyGallery_animtimes, animtimes);
		a.recycle();
	}

	public void setAnimTimes(int animtimes) {
		this.animtimes = animtimes;
	}

	/**
	 * Selects the item at position, then moves one item on every animtimes ms.
	 */
	public void startAutoScroll(int position) {
		removeCallbacks(scrollRunnable);
		if (position < getCount()) {
			setSelection(position);
		}
		postDelayed(scrollRunnable, animtimes);
	}

	public void stopAutoScroll() {
		removeCallbacks(scrollRunnable);
	}
}

/*
 * Lets a wrapped AdapterView load more when it is pulled up past its end. The footer is appended
 * after the inflated children. An upward drag larger than the touch slop is intercepted once the
 * list's last item is fully shown. This view then scrolls itself by half the finger's travel to
 * reveal the footer. The state moves from PULL_TO_REFRESH to RELEASE_TO_REFRESH once the footer is
 * fully shown, and to REFRESHING on release. REFRESHING pins the footer, ignores touches and
 * blocks interception until onFooterRefreshComplete resets it.
 */
package com.calvivio.newradio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载更多：wraps a list (its AdapterView child, laid out with match_parent height). Pulling up
 * past the list's end shows a footer below it; releasing once the footer is fully shown calls
 * OnFooterRefreshListener.onFooterRefresh until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private AdapterView<?> mAdapterView;
	private TextView mFooterView;
	private int mFooterViewHeight;
	private int mFooterState = PULL_TO_REFRESH;
	private int mLastMotionY;
	private int mTouchSlop;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The footer height is 50 dp in pixels, for example 100 px at density 2. The same value is
		// the scroll needed to arm a load.
		mFooterViewHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("上拉加载更多");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several AdapterView children, the last one is the one watched.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// The footer sits below the list, out of sight until the view scrolls up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw Y is used, so a drag counts when the finger moved up more than the slop since
			// the down event.
			if (mLastMotionY - y > mTouchSlop && isListEnd()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a load is running, touches are not consumed, so the user cannot drag the footer.
		if (mFooterState == REFRESHING) {
			return false;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's movement, never below the list's end.
			int scrollY = Math.max(0, getScrollY() - (y - mLastMotionY) / 2);
			scrollTo(0, scrollY);
			mLastMotionY = y;
			if (scrollY >= mFooterViewHeight) {
				mFooterState = RELEASE_TO_REFRESH;
				mFooterView.setText("松开加载更多");
			} else {
				mFooterState = PULL_TO_REFRESH;
				mFooterView.setText("上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with the footer fully shown pins the scroll at the footer height and
			// notifies the listener; any other release snaps back to 0.
			if (mFooterState == RELEASE_TO_REFRESH) {
				mFooterState = REFRESHING;
				mFooterView.setText("加载中...");
				scrollTo(0, mFooterViewHeight);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}

	/**
	 * True when the list's last item is shown in full (or the list is empty).
	 */
	private boolean isListEnd() {
		// Returns false while refreshing, so no new drag is intercepted during a load.
		if (mAdapterView == null || mFooterState == REFRESHING) {
			return false;
		}
		View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// A list with no children counts as being at its end.
		if (lastChild == null) {
			return true;
		}
		// The last adapter position must be on screen and its bottom must sit inside the list's
		// bottom padding.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * The listener's owner must call this when loading ends, or the view stays in REFRESHING and
	 * ignores every later drag.
	 */
	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		mFooterView.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}

/*
 * Tracks one vertical pull per gesture. A touch that starts at the top of the list, or reaches it
 * during the drag, records its Y. On release, a pull longer than PULL_DISTANCE fires the listener
 * once. mRefreshing then blocks further refreshes, and every event still goes to ListView so
 * normal scrolling is kept.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：停在顶部时下拉超过一定距离再松手，回调OnRefreshListener，
 * onRefreshComplete之后才能再次刷新。不加头部视图，getAdapter仍是设置的adapter。
 */
public class RefreshListView extends ListView {
	/** 下拉多少像素后松手才刷新 */
	private static final int PULL_DISTANCE = 80;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	/**
	 * -1 means no pull is being tracked; any value at or above 0 is the start point.
	 */
	private float mStartY = -1;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	public void toBottom() {
		if (getCount() > 0) {
			setSelection(getCount() - 1);
		}
	}

	public boolean isAtBottom() {
		return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	private boolean isAtTop() {
		// The first row's top must not sit above the top padding, so a partly scrolled first row
		// does not count as the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that begins mid-list starts counting only once the list has scrolled back to
			// its top.
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pull from 100 released at 190 measures 90 and refreshes; released at 180 it
			// measures exactly 80 and does not.
			if (mStartY >= 0 && ev.getY() - mStartY > PULL_DISTANCE && !mRefreshing && mListener != null) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}

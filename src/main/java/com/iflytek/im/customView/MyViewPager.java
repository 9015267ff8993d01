/*
 * ViewPager whose swiping can be switched off with setCanScroll, and whose adapter can be set
 * together with a first page.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的ViewPager，并可在设置adapter时指定起始页
 */
public class MyViewPager extends ViewPager {
	private boolean mCanScroll = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	public void setAdapter(PagerAdapter adapter, int startPosition) {
		setAdapter(adapter);
		// Passing false jumps straight to the page without the scroll animation.
		setCurrentItem(startPosition, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the short-circuit skips the superclass. The pager then neither
		// intercepts nor handles touches, and its children still receive them.
		return mCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCanScroll && super.onTouchEvent(ev);
	}
}

/*
 * Hands touch interception to ViewPager unchanged, except that an IllegalArgumentException thrown
 * from it is dropped.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：缩放图片时多指触摸可能让ViewPager抛出IllegalArgumentException，这里忽略它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child view, so the zoomed image keeps the
			// gesture and the pager does not take it.
			return false;
		}
	}
}

/*
 * FragmentTabHost that keeps the FragmentManager passed to setup, so a tab's fragment can be
 * looked up by tag later.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * FragmentTabHost，可按标签取到它的Fragment
 */
public class MyFragmentTabHost extends FragmentTabHost {
	private FragmentManager mManager;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		mManager = manager;
	}

	/** 标签对应的Fragment，尚未添加时为null */
	public Fragment getFragmentByTag(String tag) {
		// Queued transactions run first, so a fragment the tab host has just added is found. setup
		// must have been called, because mManager is null before it.
		mManager.executePendingTransactions();
		return mManager.findFragmentByTag(tag);
	}
}

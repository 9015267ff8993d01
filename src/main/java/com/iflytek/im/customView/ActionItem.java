/*
 * One quick-action menu entry: an id, a title and an icon, all fixed at construction.
 */
package com.iflytek.im.customView;

import android.graphics.drawable.Drawable;

/**
 * QuickAction中的一项
 */
public class ActionItem {
	private int mActionId;
	private String mTitle;
	private Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}

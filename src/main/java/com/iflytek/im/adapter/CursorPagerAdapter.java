/*
 * Pages through a Cursor in a ViewPager, one row per page; changeCursor swaps the data and forces
 * every page to be rebuilt.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以游标为数据的PagerAdapter：每页一行，newView建页，bindView填页
 */
public abstract class CursorPagerAdapter extends PagerAdapter {
	private Context mContext;
	private Cursor mCursor;

	public CursorPagerAdapter(Context context, Cursor cursor, int flags) {
		mContext = context;
		mCursor = cursor;
	}

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	public abstract void bindView(View view, Context context, Cursor cursor);

	public Cursor getCursor() {
		return mCursor;
	}

	/** 换游标并关闭旧的 */
	public void changeCursor(Cursor cursor) {
		// Passing the current cursor does nothing, so it is never closed while still in use.
		if (cursor == mCursor) {
			return;
		}
		Cursor old = mCursor;
		mCursor = cursor;
		// The old cursor is closed only after the switch and notify, so any page built from here
		// on reads the new one.
		notifyDataSetChanged();
		if (old != null) {
			old.close();
		}
	}

	@Override
	public int getCount() {
		// A null cursor gives zero pages.
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged,
		// so no page keeps a row of an old cursor.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The move comes first because newView and bindView read the cursor's current row.
		mCursor.moveToPosition(position);
		View view = newView(mContext, mCursor, container);
		bindView(view, mContext, mCursor);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

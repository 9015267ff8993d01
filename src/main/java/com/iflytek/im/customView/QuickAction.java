/*
 * Popup menu shown under an anchor view and built by adding items one at a time. The constructor
 * inflates the container and lays it out vertically or horizontally. addActionItem inflates one
 * row per item, numbers it in insertion order, and wires its click to close the window and report
 * to the listener. show drops the window below the anchor. The listener is read at click time, so
 * it may be set before or after items are added.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 锚定在一个控件下方的弹出菜单，orientation为1时竖排，否则横排
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mTracks;
	private OnActionItemClickListener mListener;
	/**
	 * The next position to hand out; the first item added gets 0.
	 */
	private int mCount;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		mTracks = (LinearLayout) root.findViewById(R.id.tracks);
		mTracks.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A fully transparent background together with outside touches lets a tap outside the
		// popup dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// The parent is passed only for layout params; the row is attached explicitly by addView
		// further down.
		View view = LayoutInflater.from(mContext).inflate(R.layout.action_item_vertical, mTracks, false);
		((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
		// Captured per row, so the third item added always reports pos 2.
		final int pos = mCount++;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback, so the listener already sees it
				// closed.
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
			}
		});
		mTracks.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}

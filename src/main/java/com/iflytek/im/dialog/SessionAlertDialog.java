/*
 * Long-press menu for a session row with two actions, delete and the message-top toggle. Each
 * action is reported to the listener before the dialog closes. The second label depends on the
 * flag passed to newInstance.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 会话页面长按对话框
 */
public class SessionAlertDialog extends MyDialogFragment implements View.OnClickListener {

	/**
	 * Static, so every instance shares it: the last newInstance call decides the label for all of
	 * them, and the no-argument constructor leaves the previous value in place.
	 */
	private static boolean mIsMessageTop = false;
	private OnClickListener mListener = null;

	public interface OnClickListener {
		void onDeleteSession(View v);

		void onMessageTop(View v);
	}

	public SessionAlertDialog() {
	}

	private SessionAlertDialog(boolean isMessageTop) {
		mIsMessageTop = isMessageTop;
	}

	/** 创建 */
	public static SessionAlertDialog newInstance(boolean isMessageTop) {
		return new SessionAlertDialog(isMessageTop);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity act = getActivity();
		Dialog dialog = new Dialog(act, R.style.common_dialog_style);

		// Unlike the other dialogs, a touch outside closes this one without calling the listener.
		dialog.setCanceledOnTouchOutside(true);

		View convertView = LayoutInflater.from(act).inflate(R.layout.session_longclick_dialog, null);
		TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_content1);
		tv_delete.setOnClickListener(this);

		TextView tv_message_top = (TextView) convertView.findViewById(R.id.tv_content2);
		// true shows the cancel_top_chat label and false the top_chat label. Both cases go to
		// onMessageTop, which must check the current state itself.
		if (mIsMessageTop) {
			tv_message_top.setText(getString(R.string.cancel_top_chat));
		} else {
			tv_message_top.setText(getString(R.string.top_chat));
		}
		tv_message_top.setOnClickListener(this);

		dialog.setContentView(convertView);
		return dialog;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		mListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_content1) {
			if (mListener != null) {
				mListener.onDeleteSession(v);
			}
			dismiss();
		} else if (id == R.id.tv_content2) {
			if (mListener != null) {
				mListener.onMessageTop(v);
			}
			dismiss();
		}
	}
}

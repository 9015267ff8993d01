/*
 * Shows a text message with a confirm button and, unless onlyConfirm was called, a second button.
 * Either button reports to the listener and then closes the dialog. The message resource id
 * travels in the fragment arguments: newInstance writes it, onCreate reads it back, and
 * onCreateDialog then uses it.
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
 * 提示对话框
 */
public class ConfirmDialog extends MyDialogFragment implements View.OnClickListener {

	/**
	 * String resource id passed to TextView.setText, so it must name a string resource.
	 */
	private int mContentId = -1;
	/**
	 * Kept only in this field, not in the arguments, so onlyConfirm must be called before the
	 * dialog is built.
	 */
	private boolean mOnlyConfirm = false;
	private OnClickListener mListener = null;

	public interface OnClickListener {
		void onLeftClick(View v);

		void onRightClick(View v);
	}

	public ConfirmDialog() {
	}

	private ConfirmDialog(int contentId) {
		Bundle args = new Bundle();
		args.putInt("content_id", contentId);
		setArguments(args);
	}

	/** 创建 */
	public static ConfirmDialog newInstance(int contentId) {
		return new ConfirmDialog(contentId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentId = getArguments().getInt("content_id");
	}

	public ConfirmDialog onlyConfirm() {
		mOnlyConfirm = true;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		Activity act = getActivity();
		Dialog dialog = new Dialog(act, R.style.common_dialog_style);
		dialog.setCanceledOnTouchOutside(false);

		View convertView = LayoutInflater.from(act).inflate(R.layout.dialog_confirm, null);
		TextView right = (TextView) convertView.findViewById(R.id.dialog_btn_right);
		// Only the right button's label is set in code; the left button keeps the label from the
		// layout.
		right.setText(R.string.ensure);
		right.setOnClickListener(this);
		if (mOnlyConfirm) {
			// The hidden button gets no click listener, so onLeftClick is never called in this
			// mode.
			convertView.findViewById(R.id.dialog_btn_left).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.dialog_btn_left).setOnClickListener(this);
		}

		TextView contentView = (TextView) convertView.findViewById(R.id.confirm_content);
		contentView.setText(mContentId);

		dialog.setContentView(convertView);
		return dialog;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		mListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_btn_left) {
			if (mListener != null) {
				mListener.onLeftClick(v);
			}
			dismiss();
		} else if (id == R.id.dialog_btn_right) {
			if (mListener != null) {
				mListener.onRightClick(v);
			}
			dismiss();
		}
	}
}

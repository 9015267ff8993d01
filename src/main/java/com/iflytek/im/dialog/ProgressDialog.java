/*
 * Shows a progress message with no buttons. Its string resource id comes from the fragment
 * arguments written by newInstance. Touches outside are ignored, and nothing here dismisses it, so
 * the caller must close it.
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
 * 进度框
 */
public class ProgressDialog extends MyDialogFragment {

	private int mContentId = -1;

	public ProgressDialog() {
	}

	private ProgressDialog(int contentId) {
		Bundle args = new Bundle();
		args.putInt("content_id", contentId);
		setArguments(args);
	}

	/** 创建 */
	public static ProgressDialog newInstance(int contentId) {
		return new ProgressDialog(contentId);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Read here rather than in onCreate, so the arguments must be set before the dialog is
		// first built.
		mContentId = getArguments().getInt("content_id");

		Activity act = getActivity();
		Dialog dialog = new Dialog(act, R.style.common_dialog_style);
		dialog.setCanceledOnTouchOutside(false);

		View convertView = LayoutInflater.from(act).inflate(R.layout.dialog_progress, null);

		TextView content = (TextView) convertView.findViewById(R.id.progress_content);
		content.setText(mContentId);

		dialog.setContentView(convertView);
		return dialog;
	}
}

/*
 * Shows the recording hint dialog and switches its icon, level image and label between the
 * recording, release-to-cancel and too-short states. showRecordingDialog builds a fresh Dialog
 * each time and starts it in the recording state. The other state methods and updateVoiceLevel
 * only change the views found there, and do nothing unless that dialog is showing. dismissDialog
 * closes it and drops the reference, so the next recording needs showRecordingDialog again.
 */
package com.iflytek.im.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 录音时的提示框：录音中、松开取消、时间太短
 */
public class DialogManager {
	/**
	 * Level images in ascending order; updateVoiceLevel picks index level minus 1.
	 */
	private static final int[] LEVELS = {R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4, R.drawable.v5,
			R.drawable.v6, R.drawable.v7, R.drawable.v8, R.drawable.v9};
	private final Context mContext;
	private Dialog mDialog;
	private ImageView mIcon, mVoice;
	private TextView mLabel;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
		mDialog.setContentView(view);
		mIcon = (ImageView) view.findViewById(R.id.id_recorder_dialog_icon);
		mVoice = (ImageView) view.findViewById(R.id.id_recorder_dialog_voice);
		mLabel = (TextView) view.findViewById(R.id.id_recorder_dialog_label);
		mDialog.show();
		recording();
	}

	private boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void recording() {
		if (isShowing()) {
			mIcon.setImageResource(R.drawable.recorder);
			mVoice.setVisibility(View.VISIBLE);
			mLabel.setText(R.string.str_move_up_cancel);
		}
	}

	public void wantToCancel() {
		if (isShowing()) {
			mIcon.setImageResource(R.drawable.cancel);
			mVoice.setVisibility(View.GONE);
			mLabel.setText(R.string.str_press_up_cancel);
		}
	}

	public void tooShort() {
		if (isShowing()) {
			mIcon.setImageResource(R.drawable.voice_to_short);
			mVoice.setVisibility(View.GONE);
			mLabel.setText(R.string.str_time_too_short);
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so isShowing stays false until the next
		// showRecordingDialog.
		mDialog = null;
	}

	/** level为1到9 */
	public void updateVoiceLevel(int level) {
		if (isShowing()) {
			// The level is clamped to 1..9 before indexing: level 0 shows LEVELS[0], level 12
			// shows LEVELS[8] and level 5 shows LEVELS[4].
			mVoice.setImageResource(LEVELS[Math.min(Math.max(level, 1), 9) - 1]);
		}
	}
}

/*
 * Bottom-anchored menu offering camera, album and cancel choices when setting a photo. Each choice
 * calls the matching listener method and then dismisses. It takes no arguments, so newInstance and
 * the default constructor build the same dialog.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 设置头像时的选项对话框
 */
public class SetPhotoDialog extends MyDialogFragment implements View.OnClickListener {

	private OnClickListener mListener = null;

	public interface OnClickListener {
		void onCameraClick(View v);
		void onPhotoClick(View v);
		void onCancelClick(View v);
	}

	/** 创建 */
	public static SetPhotoDialog newInstance() {
		return new SetPhotoDialog();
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
		// A tap outside does nothing here, so the cancel row is the way to close it that the
		// listener sees.
		dialog.setCanceledOnTouchOutside(false);
		
		View convertView = LayoutInflater.from(act).inflate(R.layout.alertdialog, null);
		Window window = dialog.getWindow(); 
		WindowManager.LayoutParams wmlp = window.getAttributes(); 
		// Setting Gravity.BOTTOM on the window's layout params moves the dialog from the default
		// centre to the bottom edge.
		wmlp.gravity = Gravity.BOTTOM; 
		window.setAttributes(wmlp);
		
		TextView tv_camera = (TextView) convertView.findViewById(R.id.tv_content1);
		tv_camera.setOnClickListener(this);
		
		TextView tv_photo = (TextView) convertView.findViewById(R.id.tv_content2);
		tv_photo.setOnClickListener(this);
		
		TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_content3);
		tv_cancel.setOnClickListener(this);
		
		dialog.setContentView(convertView);
		return dialog;
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		mListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three rows fall through with no effect.
		int id = v.getId();
		if (id == R.id.tv_content1) {  // 拍照
			if (mListener != null) {
				mListener.onCameraClick(v);
			}
			dismiss();
		} else if (id == R.id.tv_content2) {  // 从相册选取
			if (mListener != null) {
				mListener.onPhotoClick(v);
			}
			dismiss();
		} else if (id == R.id.tv_content3) { // 取消
			// Cancel still notifies the listener. Dismiss comes after the callback in every
			// branch, so a listener that throws leaves the dialog open.
			if (mListener != null) {
				mListener.onCancelClick(v);
			}
			dismiss();
		}
	}
}

/*
 * Shows short toasts. Error and notice toasts are built the same way, and the hook toast differs
 * only by a leading check mark.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：错误、通知和成功（前面打勾）三种样式
 */
public class ToastUtil {

	public static void showErrorToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showNoticeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showHookToast(Context context, String text) {
		// A null text shows just the check mark, not the word null.
		Toast.makeText(context, "\u2713 " + (text == null ? "" : text), Toast.LENGTH_SHORT).show();
	}

	/** 预先建好提示用的Toast（首次显示不再等待） */
	public static void createNoticeToast(Context context) {
		Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
}

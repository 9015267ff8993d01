/*
 * Static view helpers: showing and hiding the soft keyboard, a simulated delete key, dp-to-pixel
 * conversion, screen width, compound icons, and resource ids looked up by reflection.
 */
package com.iflytek.im.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 界面工具：软键盘、尺寸换算、复合图标、按名字取资源id
 */
public class ViewUtils {

	/** 收起当前获得焦点的视图的软键盘 */
	public static void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			// Nothing is hidden when no view has focus.
			forceHideKeyBoard(activity, focus);
		}
	}

	public static void forceHideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(Context context, View view) {
		// The view gets focus first because the input method is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 在输入框里按一次删除键 */
	public static void performEditorDEL(EditText editText) {
		// A down event and an up event make this act like one real key press, removing the
		// selection or the character before the cursor.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	public static int dipToPixel(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 20 dp at density 1.5 is 30, and 20 dp at 1.33 is
		// 26.6, which becomes 27.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 设置文字四周的图标，图标按自身大小显示 */
	public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
		view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	/** 按类名（如 com.iflytek.im.R$drawable）和字段名取资源id，找不到时为0 */
	public static int reflectGetResouceId(String className, String name) {
		try {
			// getInt(null) reads a static field; a missing class, a missing field or a non-int
			// field all end in 0.
			return Class.forName(className).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}

/*
 * Caches the display width and height in pixels in static fields and queries the window manager on
 * the first request for each. A value of -1 marks a size not yet read. Once read, the same number
 * is returned for the rest of the process, so later display changes are not reflected.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtil {
	private static int width = -1;
	private static int height = -1;

	public static int getWidth(Context context) {
		if (width > 0) {
			return width;
		} else {
			return refreshWidth(context);
		}
	}

	public static int getHeight(Context context) {
		if (height > 0) {
			return height;
		} else {
			return refreshHeight(context);
		}
	}

	private static int refreshWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	private static int refreshHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		return height;
	}
}

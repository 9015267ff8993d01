/*
 * Reports whether the device runs API level 16 (Jelly Bean) or newer.
 */
package com.iflytek.im.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class AndroidVersion {

	public static boolean isJellyBeanOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}

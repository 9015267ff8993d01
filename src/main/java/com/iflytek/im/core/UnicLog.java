/*
 * Thin wrapper over android.util.Log: the level methods turn null messages into the text "null",
 * and mine logs its caller's location under the fixed TAG.
 */
package com.iflytek.im.core;

import android.util.Log;

/**
 * IM 日志
 */
public class UnicLog {

	private static final String TAG = "UnicIM";

	public static boolean DEBUG = false;

	/** 打出调用者的类与方法 */
	public static void mine() {
		// Element 0 is mine itself and element 1 the method that called it; the length check
		// guards a short trace.
		StackTraceElement[] st = new Throwable().getStackTrace();
		if (st.length > 1) {
			Log.d(TAG, st[1].getClassName() + "." + st[1].getMethodName() + ":" + st[1].getLineNumber());
		}
	}

	public static void cat(String msg) {
		// String.valueOf turns a null message into "null" instead of passing null to Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}

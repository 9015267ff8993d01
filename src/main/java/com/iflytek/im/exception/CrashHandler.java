/*
 * Singleton uncaught-exception handler. init records the log directory and installs this handler
 * as the default, keeping the one it replaces. Each crash writes its stack trace to a .log file
 * named by the current time in that directory. The exception is then passed on to the earlier
 * handler.
 */
package com.iflytek.im.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入日志目录, 然后交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler sInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefault;
	private String mLogDir;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context, String logDir) {
		mLogDir = logDir;
		// The check stops a second init from saving this handler as its own predecessor, which
		// would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefault = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(mLogDir);
			dir.mkdirs();
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// Write errors are only logged, so the earlier handler still runs; this includes the
			// null directory left when init was never called.
			Log.e("CrashHandler", "write crash log", e);
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}

/*
 * Logs the user out in three steps: it posts STARTED to a main-looper Handler, clears the current
 * user info and stops the core service, then logs out of the XMPP connection. Finally a separate
 * thread stops the executor pool and posts FINISHED. The key is constant, so all logouts share one
 * key.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.application.IMApplication;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.taskLoader.UnicExecutorPool;

public class Logout implements Runnable, KeyGenerator {

	public static final int STARTED = 2001;
	public static final int FINISHED = 2002;
	
	private static final String TAG = Logout.class.getSimpleName();
	
	private Handler mHandler = null;

	public Logout(Handler.Callback callback) {
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public String genKey() {
		return TAG;
	}

	@Override
	public void run() {
		// The service is stopped and the user info cleared before the XMPP logout.
		showDialogAndstopService();
		XMPPConnectionController.getInstance().logout();
		// A new thread stops the pool, so run returns without waiting. FINISHED is posted only
		// after UnicExecutorPool.stop returns.
		new Thread() {
			@Override
			public void run() {
				UnicExecutorPool.stop();
				dismissDialogAndNotify();
			}
		}.start();
	}

	private void dismissDialogAndNotify() {
		mHandler.sendEmptyMessage(FINISHED);
	}

	private void showDialogAndstopService() {
		mHandler.sendEmptyMessage(STARTED);
		CoreConfig.clearCurrentInfo();
		Intent intent = new Intent("com.iflytek.im.core_service");
		intent.setPackage(IMApplication.iafContext.getPackageName());
		IMApplication.iafContext.stopService(intent);
	}
}

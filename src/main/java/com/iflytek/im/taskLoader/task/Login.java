/*
 * Runs the login sequence on a worker thread: prepare in the constructor, then connect, login,
 * load groups and load the profile. Each failing step sets a result code and disconnects, and
 * later steps are skipped. STARTED is posted first and the final code last, both to a main-looper
 * Handler. The core service is started only when every step succeeded.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.application.IMApplication;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;

/**
 * 登录流程
 * 1、请求connect
 * 2、发起login
 * 3、成功后载入群资料和个人属性
 * 4、失败时disconnect
 * 5、成功后启动Service
 */
public class Login implements Runnable, KeyGenerator {
	
	private static final String TAG = Login.class.getSimpleName();

	/**
	 * Non-negative codes come from the login call; the negative codes below mark which stage
	 * failed.
	 */
	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
	public static final int HAS_LOGINED = 2;

	public static final int UNCONNECTED = -1;
	public static final int UNAUTHORIZED = -2;
	public static final int GROUP_FAILED = -3;
	public static final int PROFILE_FAILED = -4;

	/**
	 * Posted before any network work so the caller can show progress.
	 */
	public static final int STARTED = 999;
	
	private Handler mHandler = null;

	private String mKeepHost;
	private String mKeepAddress;

	/**
	 * prepare runs on the constructing thread, before run. Host and file address are kept for
	 * switchUser after login.
	 */
	public Login(MyConnectionConfiguration XMPPConfig, Handler.Callback callback) {
		XMPPConnectionController.getInstance().prepare(XMPPConfig);
		mKeepHost = XMPPConfig.getXMPPHost();
		mKeepAddress = XMPPConfig.getFileAddress();
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(STARTED);
		// Stays UNCONNECTED when connect fails, so the caller can tell a connection failure from a
		// login failure.
		int resultCode = UNCONNECTED;
		if (XMPPConnectionController.getInstance().connect()) {// 连接上
			resultCode = XMPPConnectionController.getInstance().login();
		}
		// Anything below SUCCESS (FAILED or a negative code) disconnects. HAS_LOGINED (2) takes
		// the success path.
		if (resultCode < SUCCESS) {
			XMPPConnectionController.getInstance().disconnect();
		} else {
			String user = XMPPConnectionController.getInstance().getUser();
			String userName = MyXMPPStringUtils.parseLocalpart(user);
			CoreConfig.switchUser(mKeepHost, userName, mKeepAddress);
			UnicLog.cat("用户：" + user + " 登录!");

			LoadMyGroup loadMyGroups = new LoadMyGroup();
			// The profile is loaded only after groups succeed. Either failure overwrites
			// resultCode with its own negative code and disconnects.
			boolean successForLoadGroup = loadMyGroups.load();
			if (successForLoadGroup) {
				LoadProfile loadMyProfile = new LoadProfile();
				boolean successForLoadProfile = loadMyProfile.load();
				if (!successForLoadProfile) {
					resultCode = PROFILE_FAILED;
					XMPPConnectionController.getInstance().disconnect();
				}

			} else {
				resultCode = GROUP_FAILED;
				XMPPConnectionController.getInstance().disconnect();
			}

		}

		// Reached with 1 or 2 only when login, groups and profile all succeeded.
		if (resultCode >= 1) {
			Intent intent = new Intent("com.iflytek.im.core_service");
			intent.setPackage(IMApplication.iafContext.getPackageName());
			IMApplication.iafContext.startService(intent);
		}
		
		// Always sent, after STARTED, with the final code.
		mHandler.sendEmptyMessage(resultCode);

	}

	@Override
	public String genKey() {
		return TAG;
	}
}

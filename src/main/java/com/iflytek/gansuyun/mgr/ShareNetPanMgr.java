/*
 * Lazily created singleton with a private constructor; it holds only a log tag and offers no
 * operations.
 */
package com.iflytek.gansuyun.mgr;

public class ShareNetPanMgr {

	private static final String TAG = "ShareNetPanMgr";

	private static ShareNetPanMgr mShareNetPanMgr;

	private ShareNetPanMgr() {

	}

	public static ShareNetPanMgr getInstance() {

		if (mShareNetPanMgr == null) {

			mShareNetPanMgr = new ShareNetPanMgr();

		}

		return mShareNetPanMgr;
	}

}

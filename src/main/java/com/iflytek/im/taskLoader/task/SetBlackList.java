/*
 * Adds or removes a contact on the server blacklist, then mirrors the change in the contact's
 * stored relation. setBlackList sends an IQBlackList and reads the server's success flag. run then
 * writes the relation only after a confirmed success and reports SETOK or SETFAIL to a main-looper
 * Handler.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.smack.user.IQBlackList;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;

import java.lang.ref.WeakReference;

public class SetBlackList implements Runnable, KeyGenerator {
	/**
	 * SETOK means both the server and the local update were done; SETFAIL covers a server failure
	 * or a lost context.
	 */
	public static final int SETOK = 10088;
	public static final int SETFAIL = 10089;

	private static final String TAG = SetBlackList.class.getSimpleName();
	
	private WeakReference<Context> mContextRef = null;
	private Handler mHandler;
	private String mBlackListId;

	private int mType;

	public SetBlackList(Context context, String blackListId, int type, Handler.Callback callback) {
		mBlackListId = MyXMPPStringUtils.completeStandardJid(blackListId);
		mType = type;
		// The application context is stored, held weakly.
		mContextRef = new WeakReference<Context>(context.getApplicationContext());
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public String genKey() {
		// The key is per target jid, so requests for different contacts are distinct.
		return TAG + mBlackListId;
	}

	/**
	 * Returns false on a null reply; otherwise it returns the flag reported by the server.
	 */
	private boolean setBlackList(int type) {
		boolean isSuccess = false;

		IQBlackList detailPacket = new IQBlackList(mBlackListId, type);
		IQBlackList detailResultPacket = (IQBlackList) XMPPConnectionController.getInstance()
				.sendIQAndReply(detailPacket);
		if (detailResultPacket != null) {
			isSuccess = detailResultPacket.getBlackResult();
		}
		return isSuccess;
	}

	@Override
	public void run() {
		boolean isSuccess = setBlackList(mType);

		if (!isSuccess) {
			mHandler.sendEmptyMessage(SETFAIL);
		} else {
			Context context = mContextRef.get();
			ContactHelper helper = new ContactHelper(context);
			// If the context is gone, SETFAIL is sent even though the server already applied the
			// change, and the local relation stays as before.
			if (context == null) {
				mHandler.sendEmptyMessage(SETFAIL);
				return;
			}

			// 1：加入黑名单，2：移出黑名单
			if (mType == 1) {
				helper.updateRelation(mBlackListId, 0);
			} else if (mType == 2) {
				helper.updateRelation(mBlackListId, 1);
			}

			mHandler.obtainMessage(SETOK).sendToTarget();
		}
	}
}

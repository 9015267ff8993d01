/*
 * Fetches one participant's profile from the server on a worker thread, merges it with the locally
 * stored contact row, saves it and reports back to the main thread. run calls loadUserDetail to
 * send the IQ and unwrap the reply. It then reads the local row through ContactHelper before
 * createOrUpdate, so the locally kept relationship and remark name survive the save. Results go
 * through a main-looper Handler as LOADNULL, or as LOADOVER with the merged object.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.im.config.UserConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;

public class LoadUserDetail implements Runnable, KeyGenerator {
	
	private static final String TAG = LoadUserDetail.class.getSimpleName();

	/**
	 * LOADNULL is sent with no payload when no usable detail arrives or the context is gone;
	 * LOADOVER carries the merged UserDetailVO as the message obj.
	 */
	public static final int LOADNULL = 10188;
	public static final int LOADOVER = 10087;
	
	/**
	 * Held weakly so a queued task does not keep the caller alive; if it has been collected, run
	 * reports LOADNULL and saves nothing.
	 */
	private WeakReference<Context> mContextRef = null;
	private String mParticipantId;
	private Handler mHandler;

	public LoadUserDetail(Context context, String participantId, Handler.Callback callback) {
		mContextRef = new WeakReference<Context>(context);
		// Normalized once here, so genKey and the outgoing IQ use the same form of the ID.
		mParticipantId = MyXMPPStringUtils.completeStandardJid(participantId);
		// Bound to the main looper, so the callback always runs on the UI thread whichever thread
		// runs this task.
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public String genKey() {
		// The key is per participant, so loads for two different users stay distinct while a
		// repeated load for the same user yields the same key.
		return TAG + mParticipantId;
	}

	private UserDetailVO loadUserDetail() {
		UserDetailVO userDetailVO = null;
		IQUserDetail detailPacket = new IQUserDetail(mParticipantId);
		IQ detailResultPacket = XMPPConnectionController.getInstance().sendIQAndReply(detailPacket);
		// Any reply that is not an IQUserDetail, including a null reply, ends up as a null result.
		if (detailResultPacket instanceof IQUserDetail) {
			detailPacket = (IQUserDetail) detailResultPacket;
		} else {
			detailPacket = null;
		}
		if (detailPacket != null) {
			userDetailVO = detailPacket.getUserDetailContent();
		}
		return userDetailVO;
	}

	@Override
	public void run() {
		UserDetailVO userDetailVO = loadUserDetail();
		// An empty user name is treated like a missing reply, because that name becomes the jid
		// under which the row is stored.
		if (userDetailVO == null  || TextUtils.isEmpty(userDetailVO.getUserName())) {
			mHandler.sendEmptyMessage(LOADNULL);
		} else {
			Context context = mContextRef.get();
			if (context == null) {
				mHandler.sendEmptyMessage(LOADNULL);
			} else {
				String jid = userDetailVO.getUserName();
				// 黑名单为0；否则沿用本地关系，本地没有时为2；自己为5
				ContactHelper helper = new ContactHelper(context);
				UserDetailVO localUserDetailVO = helper.query(jid);
				if (userDetailVO.isBlackList()) {
					userDetailVO.setRelationship(0);
				} else {
					userDetailVO.setRelationship(localUserDetailVO == null ? 2 : localUserDetailVO.getRelationship().intValue());
				}
				// The remark name is always replaced: the local one if a row exists, otherwise
				// null.
				userDetailVO.setMarkName(localUserDetailVO == null ? null : localUserDetailVO.getMarkName());
				
				userDetailVO.setJid(jid);
				helper.createOrUpdate(userDetailVO);
				if (MyXMPPStringUtils.isMyself(jid)) {
					UserConfig.setAcceptAsk(userDetailVO.getAcceptAsk());
					UserConfig.setMyInfoUpdateTime(System.currentTimeMillis());
					// This runs after createOrUpdate, so for the own account the relationship just
					// saved is overwritten with 5.
					helper.updateRelation(jid, 5);
				}
				// The helper is released only after its last use, before the result is posted.
				helper.recycle();
				mHandler.obtainMessage(LOADOVER, userDetailVO).sendToTarget();
			}
		}
	}
}

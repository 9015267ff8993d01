/*
 * Updates one field of the user's own profile on the server and mirrors it locally. The
 * UserDetailVO passed in is serialized whole to JSON with Gson and sent in an IQUserDetail. The
 * reply's isOpSuccess decides success. run then picks one branch by which field of the request is
 * non-null, checking nick, then acceptAsk, then photo, and posts the matching OK or FAIL code to a
 * main-looper Handler.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import org.jivesoftware.smack.packet.IQ;

public class SetMyDetail implements Runnable, KeyGenerator {

	/**
	 * Each field has its own OK and FAIL code, so the callback can tell which change finished.
	 */
	public static final int SET_NICK_OK = 100190;
	public static final int SET_ACCEPT_ASK_OK = 100191;
	public static final int SET_PHOTO_OK = 100192;

	public static final int SET_NICK_FAIL = 100193;
	public static final int SET_ACCEPT_ASK_FAIL = 100194;
	public static final int SET_PHOTO_FAIL = 100195;

	private static final String TAG = SetMyDetail.class.getSimpleName();

	private String mJid;
	/**
	 * Held as a strong reference, unlike the other tasks, and only null-checked before local
	 * writes.
	 */
	private Context mContext;
	private UserDetailVO myDetail;
	
	private Handler mHandler;


	public SetMyDetail(Context context, String jid, UserDetailVO userDetailVO, Handler.Callback callback) {
		mJid = MyXMPPStringUtils.completeStandardJid(jid);
		myDetail = userDetailVO;
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	@Override
	public String genKey() {
		return TAG + mJid;
	}

	/**
	 * A reply that is not an IQUserDetail, or no reply, gives null, which every branch in run
	 * treats as failure.
	 */
	private UserDetailVO setDetail(UserDetailVO userdetailvo) {
		UserDetailVO userDetailVO = null;
		Gson g = new Gson();
		String actionBody = g.toJson(userdetailvo);
		IQUserDetail detailPacket = new IQUserDetail(mJid, actionBody);
		IQ detailResultPacket = XMPPConnectionController.getInstance().sendIQAndReply(detailPacket);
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
		UserDetailVO userDetailVO = setDetail(myDetail);// 修改的东西在里面(修改后的内容)

		// Only the first non-null field among nick, acceptAsk and photo is acted on. If all three
		// are null, no message is posted at all.
		if (myDetail.getNick() != null) {
			// Success needs a reply, a true isOpSuccess and a non-null context. Missing any one of
			// them sends the FAIL code.
			if (userDetailVO != null && userDetailVO.isOpSuccess() && mContext != null) {
				ContactHelper helper = new ContactHelper(mContext);
				helper.updateNickName(mJid, myDetail.getNick());
				// An empty nick falls back to the real name as the remark name and session title.
				// For example, nick "" with name "A" shows "A"; nick "B" shows "B".
				if (TextUtils.isEmpty(myDetail.getNick())) {
					helper.updateMarkName(mJid, myDetail.getName());
					SessionHelper.getInstance().updateParticipantName(myDetail.getName(), mJid);
				} else {
					helper.updateMarkName(mJid, myDetail.getNick());
					SessionHelper.getInstance().updateParticipantName(myDetail.getNick(), mJid);
				}
				helper.recycle();
				mHandler.obtainMessage(SET_NICK_OK).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(SET_NICK_FAIL);
			}
		} else if (myDetail.getAcceptAsk() != null) {
			if (userDetailVO != null && userDetailVO.isOpSuccess() && mContext != null) {
				// On success, the accept-ask setting is stored only in UserConfig; no database row
				// is touched.
				UserConfig.setAcceptAsk(myDetail.getAcceptAsk());
				mHandler.obtainMessage(SET_ACCEPT_ASK_OK).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(SET_ACCEPT_ASK_FAIL);
			}
		} else if (myDetail.getPhoto() != null) {
			if (userDetailVO != null && userDetailVO.isOpSuccess() && mContext != null) {
				ContactHelper helper = new ContactHelper(mContext);
				// The stored photo comes from the server reply, not the request. A reply without a
				// photo leaves the local photo unchanged but still reports SET_PHOTO_OK.
				if (userDetailVO.getPhoto() != null) {
					helper.updatePhoto(mJid, userDetailVO.getPhoto());
				}
				helper.recycle();
				mHandler.obtainMessage(SET_PHOTO_OK).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(SET_PHOTO_FAIL);
			}
		}
	}
}

/*
 * Fetches the signed-in user's own details with an IQUserDetail request for the connection's bare
 * JID, writes them to the contact table and updates UserConfig. load is package-visible and is
 * called directly by LoadGroupAndMe. run wraps it and posts SUCCESS or FAILED only when a callback
 * was given.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.application.IMApplication;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

/**
 * 从云端获取自己的详情
 */
public class LoadProfile implements Runnable, KeyGenerator {

	public static final int FAILED = 12112;
	
	public static final int SUCCESS = 12113;
	
	private static final String TAG = LoadProfile.class.getSimpleName();

	private Handler mHandler = null;

	public LoadProfile(Handler.Callback callback) {
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * Leaves mHandler null, so run posts nothing.
	 */
	public LoadProfile() {
		
	}
	
	@Override
	public String genKey() {
		return TAG;
	}

	/**
	 * 返回是否成功吧
	 * @return 是否成功
	 */
	boolean load()
	{
		boolean success = false;
		String user = XMPPConnectionController.getInstance().getUser();
		// Parsing the bare JID drops the resource from the connection's full user id.
		String bareJid = XmppStringUtils.parseBareJid(user);
		
		IQUserDetail packet = new IQUserDetail(bareJid);
		IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
		
		if(iq != null && iq instanceof IQUserDetail)
		{
			IQUserDetail detail = (IQUserDetail)iq;
			// 更新本地数据
			UserDetailVO vo = detail.getUserDetailContent();
			
			// Success requires both an IQUserDetail reply and non-null content.
			if(vo != null)
			{
				success = true;
				ContactHelper contactHelper = new ContactHelper(IMApplication.iafContext);
				// The stored jid is the local part of the bare JID, and the relationship is set to
				// 5 before createOrUpdate.
				vo.setJid(MyXMPPStringUtils.parseLocalpart(bareJid));
				vo.setRelationship(5);
				contactHelper.createOrUpdate(vo);
				contactHelper.recycle();
				// The update time and accept-ask flag are only written after the contact row is
				// stored.
				UserConfig.setMyInfoUpdateTime(System.currentTimeMillis());
				UserConfig.setAcceptAsk(vo.getAcceptAsk());
			}
		}

		return success;
	}
	
	@Override
	public void run() {
		boolean ret = load();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ret?SUCCESS:FAILED);
		}

	}

}

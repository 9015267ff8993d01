/*
 * Sends a read receipt to a participant, then updates that participant's local session. The stanza
 * is a Message carrying a ReadReceipt extension. The session step depends on local data: the
 * unread count is cleared, or the whole session is deleted. A group counts as unknown when it has
 * no local row. A contact is judged by its stored relation.
 */
package com.iflytek.im.taskLoader.task;

import com.iflytek.im.application.IMApplication;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.receipts.ReadReceipt;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupVO;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

public class SendReadRecepit implements Runnable, KeyGenerator {
	
	private static final String TAG = SendReadRecepit.class.getSimpleName();
	
	private String mReadParticipantId;
	private int mParticipantType;

	/**
	 * participantType 2 means a group; any other value is handled as a single contact.
	 */
	public SendReadRecepit(String readParticipantId, int participantType) {
		mReadParticipantId = readParticipantId;
		mParticipantType = participantType;
	}

	@Override
	public String genKey() {
		// The key is per participant, so receipts for different chats are distinct.
		return TAG + mReadParticipantId;
	}

	@Override
	public void run() {
		// Only the stanza uses the completed jid. The database lookups below use the ID as given.
		String jid = MyXMPPStringUtils.completeStandardJid(mReadParticipantId);
		Message msg = new Message(jid);
		ReadReceipt readReceipt = new ReadReceipt();
		msg.addExtension(readReceipt);
		try {
			XMPPConnectionController.getInstance().sendStanza(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		
		// true clears unread messages, false deletes the session. Example: a contact with relation
		// 2 has its session deleted; one with relation 0 or 1 has its unread count cleared. A
		// group with no local row has its session deleted.
		boolean shouldDeleteSession = true;
		if (mParticipantType == 2) {// 群组
			TeamHelper helper = new TeamHelper(IMApplication.iafContext);
			GroupVO mGroupVO = helper.queryGroupVO(mReadParticipantId);
			if (mGroupVO == null) {
				shouldDeleteSession = false;
			}
			helper.recycle();
		} else {
			ContactHelper helper = new ContactHelper(IMApplication.iafContext);
			int relation = helper.getRelation(mReadParticipantId);
			if (relation > 1) {
				shouldDeleteSession = false;
			}
			helper.recycle();
		}
		if (shouldDeleteSession) {
			SessionHelper.getInstance().clearUnReadMsg(mReadParticipantId);
		} else {
			SessionHelper.getInstance().deleteSession(mReadParticipantId);
		}
	}
}

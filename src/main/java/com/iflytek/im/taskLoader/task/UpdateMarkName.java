/*
 * Sets a remark name for a contact by sending a roster set IQ. The item carries the contact's jid
 * and the new name. Only when the reply is of type result are the local contact row and the
 * session title updated. No callback exists, so the caller gets no report of success or failure.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class UpdateMarkName implements Runnable, KeyGenerator {
	private static final String TAG = UpdateMarkName.class.getSimpleName();
	
	private WeakReference<Context> mContextRef = null;
	private String mUpdateParticipantId;
	private String mUpdateMarkName;

	public UpdateMarkName(Context context, String updateParticipantId, String markName) {
		mUpdateParticipantId = MyXMPPStringUtils.completeStandardJid(updateParticipantId);
		mUpdateMarkName = markName;
		// The application context is stored, held weakly.
		mContextRef = new WeakReference<Context>(context.getApplicationContext());
	}

	@Override
	public String genKey() {
		// The key is per contact, so updates for different contacts stay distinct.
		return TAG + mUpdateParticipantId;
	}

	@Override
	public void run() {
		Context context = mContextRef.get();
		if (context == null) {
			// If the context is gone, no request is sent.
			return;
		}
		ContactHelper helper = new ContactHelper(context);
		RosterPacket rp = new RosterPacket();
		rp.setType(IQ.Type.set);
		// The remark name travels as the roster item's name for that jid.
		rp.addRosterItem(new RosterPacket.Item(mUpdateParticipantId, mUpdateMarkName));
		IQ resultPacket = XMPPConnectionController.getInstance().sendIQAndReply(rp);
		// A null reply or any type other than result leaves local data untouched.
		if (resultPacket != null) {
			IQ.Type type = resultPacket.getType();
			if (type == IQ.Type.result) {
				// Exceptions from the local writes are only printed. If the contact update throws,
				// the session title update is skipped.
				try {
					helper.updateMarkName(mUpdateParticipantId, mUpdateMarkName);
					SessionHelper.getInstance().updateParticipantName(mUpdateMarkName, mUpdateParticipantId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

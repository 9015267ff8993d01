/*
 * Renames a group on the server and, if the server confirms, in the local team table. It sends a
 * set IQ of operate type 3 with the completed group code and the new name, and blocks for the
 * reply. There is no callback, so failures leave no trace besides the unchanged local name.
 */
package com.iflytek.im.taskLoader.task;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupOperateVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;

public class ModifyGroupName implements Runnable, KeyGenerator {
	
	private static final String TAG = ModifyGroupName.class.getSimpleName();

	private WeakReference<FragmentActivity> mContextRef = null;
	private String mTeamId;
	private String mGroupName;

	public ModifyGroupName(FragmentActivity context, String teamId, String groupName) {
		mContextRef = new WeakReference<FragmentActivity>(context);
		mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
		mGroupName = groupName;
	}

	@Override
	public String genKey() {
		// The key is the same for every rename, whatever group or name.
		return TAG;
	}

	@Override
	public void run() {
	    FragmentActivity ctx = mContextRef.get();
	    // If the activity has been collected, no request is sent at all.
	    if (ctx == null) {
	    	return;
	    }
		GroupOperate resOne = null;

		GroupOperate qp = new GroupOperate();
		qp.setType(IQ.Type.set);
		GroupOperateVO ip = new GroupOperateVO();
		ip.setType(3);// 修改群名称
		ip.setGroupCode(mTeamId);
		ip.setGroupName(mGroupName);
		qp.setGroupOperateVO(ip);
	    resOne = (GroupOperate) XMPPConnectionController.getInstance().sendIQAndReply(qp);
		// A null reply leaves the local name untouched. Only a result of "1" updates the team row.
		if (resOne != null) {
			String opResult = resOne.getResult();
			/**
			 * 成功返回1
			 */
			if (!TextUtils.isEmpty(opResult) && "1".equals(opResult)) {
				TeamHelper teamHelper = new TeamHelper(ctx);
				teamHelper.updateGroupName(mTeamId, mGroupName);
				teamHelper.recycle();
			}
		}
	}
}

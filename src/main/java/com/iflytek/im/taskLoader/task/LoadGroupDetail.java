/*
 * Fetches one group's details from the server with a get-type GroupOperate IQ, parses the JSON
 * result into a GroupVO, stores it through TeamHelper and posts it to the callback on the main
 * looper. The constructor completes the team id once with MyXMPPStringUtils.completeGroupId, and
 * that completed id drives both the request and the task key.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupOperateVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

/*
 * 加载群信息的详细信息，包括数据库和网络
 */
public class LoadGroupDetail implements Runnable, KeyGenerator {
	
	public static final int LOADOVER = 10099;
	
	public static final int LOADNULL = 10100;
	
	private static final String TAG = LoadGroupDetail.class.getSimpleName();
	
	// 要读取详细信息的群ID，这个必须指定
	private String mTeamId;
	
	// map to the activity which calls to load contact detail
	private WeakReference<Context> mContextRef = null;
	
	// task handler
	private Handler mHandler;
	
	private TeamHelper mTeamHelper;
	
	public LoadGroupDetail(Context context, String teamId, Handler.Callback publicCallback)
	{
		mContextRef = new WeakReference<Context>(context);
		mTeamId = MyXMPPStringUtils.completeGroupId(teamId);
		mHandler = new Handler(Looper.getMainLooper(), publicCallback);
		mTeamHelper = new TeamHelper(context);
	}

	@Override
	public String genKey() {
		// Including the team id gives loads of different groups distinct keys, while two loads of
		// the same group share one key.
		return TAG + mTeamId;
	}


	/**
	 * Returns null when there is no reply, when the reply is not a GroupOperate, when the result
	 * is empty or the literal text "null", or when any exception is thrown, including a JSON parse
	 * error. Otherwise it returns the parsed group after writing it to the database with the false
	 * flag.
	 */
	private GroupVO loadGroupDetail()
	{
		GroupVO groupVO = null;
		String bareJid = XmppStringUtils.parseBareJid(mTeamId);
		GroupOperate packet = new GroupOperate();
		packet.setType(IQ.Type.get);
		
		GroupOperateVO operateVO = new GroupOperateVO();
		operateVO.setGroupCode(bareJid);
		packet.setGroupOperateVO(operateVO);
		try {
			IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
			if(iq != null && iq instanceof GroupOperate)
			{
				GroupOperate groupOperate = (GroupOperate)iq;
				String result = groupOperate.getResult();
				// The literal string "null" is treated the same as an empty result, so Gson never
				// parses it.
				if(!(TextUtils.isEmpty(result) || "null".equals(result)))
				{
					Gson gson = new Gson();
					groupVO = gson.fromJson(result, GroupVO.class);
					//重要，插入数据库
					mTeamHelper.insert(groupVO,false);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupVO;
	}
	
	@Override
	public void run() {
		GroupVO vo = loadGroupDetail();
		if (vo == null) {
			mHandler.sendEmptyMessage(LOADNULL);
		} else {
			// If the context reference has been cleared, LOADNULL is posted even though the group
			// was loaded and has already been written to the database.
			Context c = mContextRef.get();
			if (c == null) {
				mHandler.sendEmptyMessage(LOADNULL);
			} else {
				// The GroupVO travels as the message obj of LOADOVER.
				mHandler.obtainMessage(LOADOVER, vo).sendToTarget();
			}
		}
	}


}

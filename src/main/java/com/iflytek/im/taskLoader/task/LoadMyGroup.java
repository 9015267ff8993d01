/*
 * Fetches the user's group list with a ListGroup IQ and replaces the local group table with it.
 * load runs on the calling thread and is package-visible, so LoadGroupAndMe calls it directly. run
 * wraps it and posts SUCCESS or FAILED on the main looper only when a callback was given.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.application.IMApplication;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.ListGroup;
import com.iflytek.im.taskLoader.KeyGenerator;

import org.jivesoftware.smack.packet.IQ;

/**
 * 从云端获取群列表
 */
public class LoadMyGroup implements Runnable, KeyGenerator {

	public static final int FAILED = 11112;
	
	public static final int SUCCESS = 11113;
	
	private static final String TAG = LoadMyGroup.class.getSimpleName();

	private Handler mHandler = null;

	public LoadMyGroup(Handler.Callback callback) {
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * Leaves mHandler null, which suits direct load calls; run then posts nothing.
	 */
	public LoadMyGroup() {
		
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
		ListGroup packet = new ListGroup();
		IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
		// Any non-null reply counts as success, and deleteAll runs before the insert, so local
		// groups missing from the reply are removed.
		if (iq != null) {
			success = true;
			ListGroup list = (ListGroup) iq;
			TeamHelper helper = new TeamHelper(IMApplication.iafContext);
			helper.deleteAll();
			helper.quickInsert(list.getListGroup());
			helper.recycle();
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

/*
 * Runs two blocking loads in order on the calling thread, first the group list through
 * LoadMyGroup.load and then the user's own profile through LoadProfile.load. It reports one result
 * code to the callback on the main looper. The profile request is only sent after the group load
 * succeeds, so a group failure ends the run with LOAD_GROUP_FAIL.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.taskLoader.KeyGenerator;

import java.lang.ref.WeakReference;

/*
 * 起来之后，加载所有我的群组和个人信息
 */
public class LoadGroupAndMe implements Runnable, KeyGenerator {
	
	public static final int LOAD_OVER = 11111;
	
	public static final int LOAD_GROUP_FAIL = 11112;
	
	public static final int LOAD_ME_FAIL = 11113;
	
	private static final String TAG = LoadGroupAndMe.class.getSimpleName();
	
	// map to the activity which calls to load contact detail
	private WeakReference<Context> mContextRef = null;
	
	// task handler
	private Handler mHandler;
	
	public LoadGroupAndMe(Handler.Callback publicCallback) {
		mHandler = new Handler(Looper.getMainLooper(), publicCallback);
	}

	@Override
	public String genKey() {
		// The key is the class name alone, so every instance shares one key.
		return TAG;
	}

	@Override
	public void run() {
		LoadMyGroup myGroupTask = new LoadMyGroup();
		boolean getGroup = myGroupTask.load();
		if(!getGroup)
		{
			mHandler.sendEmptyMessage(LOAD_GROUP_FAIL);
			return;
		}
		else
		{
			LoadProfile getProfileTask = new LoadProfile();
			boolean getMe = getProfileTask.load();
			if(!getMe)
			{
				mHandler.sendEmptyMessage(LOAD_ME_FAIL);
				return;
			}
			else
			{
				//都获取成功了
				mHandler.sendEmptyMessage(LOAD_OVER);
				return;
			}
		}
	}

}

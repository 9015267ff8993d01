/*
 * Base activity that finishes itself when the app-local ACTION_KICKOUT broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy. Each resume also resets
 * CoreService's contact and message counters and cancels notification id 1.
 */
package com.iflytek.im.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.im.service.CoreService;

public class KickOutActivity extends BaseActivity{
	
	public static final String ACTION_KICKOUT="com.iflytek.im.kickout";
	
	private class KickOutBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_KICKOUT.equals(action)){
				kickOut();
			}
		}
	}
	
	private BroadcastReceiver mKickOutReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
		filter.addAction(KickOutActivity.ACTION_KICKOUT);
		mKickOutReceiver=new KickOutBroadcast();
		LocalBroadcastManager.getInstance(this).registerReceiver(mKickOutReceiver,filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//清除通知栏中通知对象
		CoreService.mContactCount=0;
		CoreService.mMessageCount=0;
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mKickOutReceiver);
		mKickOutReceiver=null;
		super.onDestroy();
	}
	
	/**
	 * Hook run on kick-out; subclasses override it, as MainActivity does to show a toast and log
	 * out.
	 */
	protected void kickOut(){
		finish();
	}
}

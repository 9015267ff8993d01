/*
 * Base activity that finishes itself when a local ACTION_RELEASE broadcast arrives. onCreate
 * registers the receiver with LocalBroadcastManager and onDestroy unregisters it, so the receiver
 * lives only as long as the activity. The receiver calls kickOut, which this class overrides to
 * finish.
 */
package com.iflytek.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * @description 联系人相关页面基类
 * 
 */
public class RelationActivity extends KickOutActivity  {

    private BroadcastReceiver mKickOutReceiver;
    public static final String ACTION_RELEASE = "com.iflytek.im.release";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RELEASE);
        mKickOutReceiver = new RelationReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mKickOutReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so later release broadcasts no longer reach this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mKickOutReceiver);
        mKickOutReceiver = null;
        super.onDestroy();
    }

    // 退出登录页面
    @Override
    protected void kickOut() {
        finish();

    }

    private class RelationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_RELEASE.equals(action)) {
                kickOut();
            }
        }
    }

    
}

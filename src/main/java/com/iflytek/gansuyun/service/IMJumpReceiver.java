/*
 * Reacts to a broadcast by opening MyDynamicActivity and passing along its key_user_account string
 * extra unchanged.
 */
package com.iflytek.gansuyun.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.gansuyun.views.MyDynamicActivity;

/**
 * Opens the dynamic page of the user account carried by the broadcast.
 */
public class IMJumpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent dynamicIntent = new Intent(context, MyDynamicActivity.class);
        dynamicIntent.putExtra("key_user_account", intent.getStringExtra("key_user_account"));
        // A receiver's context is not an activity, so starting an activity from it needs the
        // new-task flag.
        dynamicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dynamicIntent);
    }
}

/*
 * Listens for the com.iflytek.im.showmain broadcast and then opens the main screen through
 * MainActivity.launch, passing 0 as the second argument; any other action is ignored.
 */
package com.iflytek.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.im.activity.MainActivity;

/**初始化聊天主界面
 */
public class ShowMainReceiver extends BroadcastReceiver {

    public static final String ACTION_SHOW_MAIN = "com.iflytek.im.showmain";

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (ACTION_SHOW_MAIN.equals(action)) {
            MainActivity.launch(context, 0);
        }
    }
}

package com.iflytek.im.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.taskLoader.task.SendReadRecepit;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.fragment.SettingFragment;
import com.iflytek.im.service.CoreService;

import android.widget.TabHost;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class MainActivityTest {

    /** Robolectric's own TabHost and TabSpec shadows put the tab views outside the TabWidget; this one lets the real TabHost run. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    /**
     * With a chat's and a group's messages waiting, the notification's broadcast opens the stand-alone main screen, whose header searches the sessions and starts a group chat; its settings tab shows my
     * detail, saves a new nickname and the accept-requests switch on the server, uploads a cropped
     * avatar to the file server, and logs out.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    @Test
    public void showMainSettingsAndLogout() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        XMPPTCPConnection peer = peer(FRIEND, FRIEND_PASS);
        for (String[] to : new String[][]{{ME + "@xmpp.example", "chat", FRIEND}, {"room100@conference.xmpp.example", "groupchat", "room100"}}) {
            Message hello = new Message(to[0], Message.Type.fromString(to[1]));
            hello.setBody("{\"mimeType\":0,\"content\":\"在吗\"}");
            peer.sendStanza(hello);
            await(() -> query(APP + "session", "content", "_participantid=?", to[2]) != null);
        }
        peer.disconnect();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notes).getNotification(1) != null && shadowOf(shadowOf(notes).getNotification(1).contentIntent).isBroadcast());
        shadowOf(notes).getNotification(1).contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Screens.open(MainActivity.class, started);
        main.findViewById(R.id.main_search_container).performClick();
        assertEquals(152, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("search_token", 0));
        main.findViewById(R.id.head_operate).performClick();
        android.view.ViewGroup tracks = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
        tracks.getChildAt(1).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PickMemberActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(99, pick.getIntExtra("extra_max_size", 0));
        ((com.iflytek.im.customView.MyFragmentTabHost) main.findViewById(R.id.main_navigator)).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SettingFragment setting = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("tag_" + R.drawable.main_navigator_setting_selector);
        assertNotNull(setting);
        TextView name = (TextView) setting.getView().findViewById(R.id.my_name);
        await(() -> "张研".equals(name.getText().toString()));

        EditText nick = (EditText) setting.getView().findViewById(R.id.my_nickname);
        nick.setText("研研");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "研研".equals(query(APP + "contact", "nickname", "jid=?", ME)));

        int accept = UserConfig.getAcceptAsk();
        setting.getView().findViewById(R.id.add_check).performClick();
        await(() -> UserConfig.getAcceptAsk() != accept);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        setting.getView().findViewById(R.id.my_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_photo");
        dialog.getDialog().findViewById(R.id.tv_content2).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bundle extras = new Bundle();
        extras.putParcelable("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(extras));
        await(() -> query(APP + "contact", "photo", "jid=?", ME) != null && !query(APP + "contact", "photo", "jid=?", ME).isEmpty());

        // Read, as leaving the chat would mark it, so the server keeps no unread messages for later tests.
        new SendReadRecepit(FRIEND, 1).run();
        setting.getView().findViewById(R.id.setting_exit_btn).performClick();
        await(main::isFinishing);
        assertFalse(XMPPConnectionController.hasLogined());
        service.destroy();
    }
}

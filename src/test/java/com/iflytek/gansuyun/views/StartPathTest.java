/*
 * Walks the whole start path in one test, because each stage depends on the state the previous one
 * left: the login flag, the saved account row, the session and the IM connection. AppDriver
 * launches screens and follows them to whatever activity they start next. The @After closes its
 * screens, any logged-in IM session and the XMPP server's data, so later tests begin fresh. Toasts
 * raised without a request are read at once; toasts that follow a server reply are polled.
 */
package com.iflytek.gansuyun.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.db.DBUserManager;
import com.iflytek.gansuyun.fragments.ApplicationFragment;
import com.iflytek.gansuyun.fragments.DynamicFragment;
import com.iflytek.gansuyun.fragments.IMFragment;
import com.iflytek.gansuyun.fragments.MeFragment;
import com.iflytek.gansuyun.fragments.ResourcesFragment;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.taskLoader.UnicExecutorPool;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.List;

/** The start: splash, login with its messages, home with five tabs, auto-login, kick-out (with a chat open), logout. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Polls for up to 10 s until the latest toast equals the text, for messages that arrive only
     * after a server reply.
     */
    private static boolean toast(AppDriver d, String text) {
        return d.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    /**
     * The driver's progress output goes into a buffer that is never read, so the test run stays
     * quiet.
     */
    private final AppDriver d = new AppDriver(new PrintStream(new java.io.ByteArrayOutputStream()));

    /** No screen, service or session of this test is left to hear the next test's events or to take its user's session. */
    @After
    public void close() throws Exception {
        d.close();
        // Logout runs only when a session is still logged in, as after a test that stopped early.
        if (XMPPConnectionController.hasLogined()) XMPPConnectionController.getInstance().logout();
        standin.xmpp.XmppServer.start().reset();
    }

    @Test
    public void splashLoginHomeAutoLoginKickOutLogout() throws Exception {
        AppDriver.servers();
        // an account flag left without an account (a dropped table) leads to the login screen
        prefs().edit().putBoolean("IsLogined", true).commit();
        // With the flag set but no account row saved, the splash must still land on the login
        // screen within 3 s.
        Activity login = d.follow(d.launch(StartPageView.class, null), 3000);
        assertTrue(login instanceof LoginActivity);

        AppDriver.login(login, "", "");
        // Empty fields are refused without a request, so the toast is already there and no wait is
        // needed.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        AppDriver.login(login, "cy_liteacher", "wrong");
        assertTrue(toast(d, "密码错误"));
        // After a refused login the button is enabled again, so the next attempt can be made.
        assertTrue(login.findViewById(R.id.login_button_login).isEnabled());
        AppDriver.login(login, "nobody", "x");
        assertTrue(toast(d, "用户名不存在"));
        // None of the failed attempts may have started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        AppDriver.login(login, "cy_liteacher", "ls123456");
        Activity home = d.follow(login, 20000);
        assertTrue(home instanceof HomepageView);
        assertTrue(prefs().getBoolean("IsLogined", false));
        // A successful login saves exactly one account row, holding the login and the password as
        // typed.
        List<UserInfo> saved = DBUserManager.getInstance().query();
        assertEquals(1, saved.size());
        assertEquals("cy_liteacher", saved.get(0).getLogin());
        assertEquals("ls123456", saved.get(0).getPassword());
        assertEquals("老师", GlobalInfoCache.getInstance().getUserInfo().getRole());
        List<Fragment> pages = d.tabs((FragmentActivity) home);
        Class<?>[] kinds = {DynamicFragment.class, IMFragment.class, ResourcesFragment.class, ApplicationFragment.class, MeFragment.class};
        // The tabs come back in display order, and each is checked against the fragment class
        // expected at its index.
        for (int i = 0; i < kinds.length; i++) assertTrue(kinds[i].isInstance(pages.get(i)));

        // leaving with two back presses; the next start logs in by itself
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two back presses are sent, and only after the second must the home screen be finishing.
        assertTrue(home.isFinishing());
        // Clearing the cached user makes the relaunch below show that auto-login restores it from
        // saved data.
        GlobalInfoCache.getInstance().setUserInfo(null);
        home = d.follow(d.launch(StartPageView.class, null), 20000);
        assertTrue(home instanceof HomepageView);
        // The uid confirms that the auto-login restored the same account.
        assertEquals("1002", GlobalInfoCache.getInstance().getUserInfo().getUid());

        // a second login of the same user elsewhere sends this one back to the login screen; an open chat closes too, and
        // its end after the logout finds the chat manager it used
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(home, ChatActivity.class)
                .putExtra("key_jid", "cy_zhangyan").putExtra("key_name", "张研").putExtra("key_type", 1)).setup();
        // A second client logs in with the same account and resource, and that second login is
        // what sends the app back to the login screen.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("files.example").setPort(20).setServiceName("xmpp.example").setResource("Android")
                .setUsernameAndPassword("cy_liteacher", "ls123456")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        other.connect().login();
        // The following happens before the other client disconnects, so the kick-out takes effect
        // while it is still online.
        login = d.follow(home, 10000);
        other.disconnect();
        assertTrue(login instanceof LoginActivity);
        assertEquals("用户在另一个终端登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("IsLogined", true));
        // The app's logout must both end the session and release the Logout key in the pool; this
        // is checked within 5 s.
        assertTrue(d.await(() -> !XMPPConnectionController.hasLogined() && !UnicExecutorPool.getInstance().isIng("Logout"), 5000));
        assertTrue(chat.get().isFinishing());
        // The chat is taken through the rest of its lifecycle only after the logout, and this
        // teardown must not throw.
        chat.pause().stop().destroy();

        // the saved account is offered in the drop-down
        login.findViewById(R.id.login_editext_check_more).performClick();
        ListView accounts = (ListView) login.findViewById(R.id.login_list_name);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        assertEquals(1, accounts.getAdapter().getCount());
        // Choosing the saved account hides the list; the login that follows succeeds with only the
        // values this choice put in the form.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        assertEquals(View.GONE, accounts.getVisibility());
        login.findViewById(R.id.login_button_login).performClick();
        assertTrue(d.follow(login, 20000) instanceof HomepageView);

        // logout from the settings
        Activity settings = d.launch(SettingActivity.class, null);
        // Logout from settings leads to the login screen within 5 s and clears the flag. The IM
        // session may end a little later, hence the separate wait.
        settings.findViewById(R.id.setting_logout).performClick();
        login = d.follow(settings, 5000);
        assertTrue(login instanceof LoginActivity);
        assertFalse(prefs().getBoolean("IsLogined", true));
        assertTrue(d.await(() -> !XMPPConnectionController.hasLogined(), 5000));

        // deleting the saved account from the drop-down
        login.findViewById(R.id.login_editext_check_more).performClick();
        accounts = (ListView) login.findViewById(R.id.login_list_name);
        // The delete button lives inside the row view, so the row is built from the adapter to
        // reach it. Deleting the only account hides the list and empties the table.
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.login_user_delete).performClick();
        assertEquals(View.GONE, accounts.getVisibility());
        assertTrue(DBUserManager.getInstance().query().isEmpty());
    }
}

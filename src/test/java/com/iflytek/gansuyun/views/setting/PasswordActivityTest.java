/*
 * Logs a user in through the real login screen, then submits the password form with a series of
 * invalid entries, a wrong old password and finally a valid change. Local checks answer at once
 * with a toast. The wrong old password is refused by the server and leaves the stored password
 * alone. A successful change logs the app out to the login screen. The @After restores the stored
 * password and deletes saved accounts, since the change writes into shared server data and the
 * login saves an account row.
 */
package com.iflytek.gansuyun.views.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;
import com.iflytek.gansuyun.db.DBUserManager;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.AppDriver;
import com.iflytek.gansuyun.views.HomepageView;
import com.iflytek.gansuyun.views.LoginActivity;
import com.iflytek.im.controller.XMPPConnectionController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.xmpp.XmppServer;

/**
 * J10: each check of the password form, the server's refusal of a wrong old password, and the change itself, which
 * ends the IM session; the next login takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private final AppDriver d = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @After
    public void close() throws Exception {
        d.close();
        // Logout runs only when a session survived, as after a test that stopped early.
        if (XMPPConnectionController.hasLogined()) XMPPConnectionController.getInstance().logout();
        XmppServer.start().reset();
        // Puts back the password the test logs in with, undoing the change even when the test
        // stopped early.
        SignedIn.stored("cy_wangxue").addProperty("password", "xs123456");
        // Logins save account rows to the local table; removing them keeps a later test's login
        // screen from offering them.
        for (UserInfo saved : DBUserManager.getInstance().query()) DBUserManager.getInstance().delete(saved);
    }

    /**
     * Fills all three fields and presses confirm; the caller then reads the toast or waits for
     * what follows.
     */
    private static void submit(PasswordActivity a, String old, String now, String again) {
        ((EditText) a.findViewById(R.id.password_old)).setText(old);
        ((EditText) a.findViewById(R.id.password_new)).setText(now);
        ((EditText) a.findViewById(R.id.password_renew)).setText(again);
        a.findViewById(R.id.password_sure).performClick();
    }

    @Test
    public void checksThenChangesTheStoredPassword() throws Exception {
        AppDriver.servers();
        Activity login = d.launch(LoginActivity.class, null);
        AppDriver.login(login, "cy_wangxue", "xs123456");
        assertTrue(d.follow(login, 20000) instanceof HomepageView);
        PasswordActivity a = d.launch(PasswordActivity.class, null);
        // Each row holds the old, new and repeated password and the toast expected; each row
        // breaks one rule while keeping the others.
        String[][] mistakes = {
                {"", "abcdef", "abcdef", "请输入原始密码"},
                {"xs123456", "abc", "abc", "密码最少为6位"},
                {"xs123456", "abcdef", "abc", "请重复新密码"},
                {"xs123456", "abcdef", "abcdeg", "两次输入的密码不匹配"},
                {"xs123456", "xs123456", "xs123456", "新密码不能与旧密码相同"}};
        for (String[] m : mistakes) {
            submit(a, m[0], m[1], m[2]);
            // These refusals come without a server call, so the toast can be read at once.
            assertEquals(m[3], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed change with the wrong old password reaches the server, which refuses it;
        // the stored password stays the same and no screen is started.
        submit(a, "wrong1", "newpass1", "newpass1");
        assertTrue(SignedIn.await(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("xs123456", SignedIn.stored("cy_wangxue").get("password").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());

        submit(a, "xs123456", "newpass1", "newpass1");
        // A successful change leads to the login screen within 10 s, with the stored password
        // replaced, the login flag cleared and the IM session ended.
        login = d.follow(a, 10000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("newpass1", SignedIn.stored("cy_wangxue").get("password").getAsString());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getBoolean("IsLogined", true));
        assertTrue(d.await(() -> !XMPPConnectionController.hasLogined(), 5000));
        // Logging in with the new password shows that the server took it.
        AppDriver.login(login, "cy_wangxue", "newpass1");
        assertTrue(d.follow(login, 20000) instanceof HomepageView);
    }
}

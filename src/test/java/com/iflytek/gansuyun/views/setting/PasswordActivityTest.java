package com.iflytek.gansuyun.views.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10: each check of the password form, the server's refusal of a wrong old password, and the change itself. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private static void submit(PasswordActivity a, String old, String now, String again) {
        ((EditText) a.findViewById(R.id.password_old)).setText(old);
        ((EditText) a.findViewById(R.id.password_new)).setText(now);
        ((EditText) a.findViewById(R.id.password_renew)).setText(again);
        a.findViewById(R.id.password_sure).performClick();
    }

    @Test
    public void checksThenChangesTheStoredPassword() throws Exception {
        SignedIn.as("cy_wangxue");
        try {
            run();
        } finally {
            SignedIn.stored("cy_wangxue").addProperty("password", "xs123456");
        }
    }

    private void run() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putBoolean("IsLogined", true).commit();
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        String[][] mistakes = {
                {"", "abcdef", "abcdef", "请输入原始密码"},
                {"xs123456", "abc", "abc", "密码最少为6位"},
                {"xs123456", "abcdef", "abc", "请重复新密码"},
                {"xs123456", "abcdef", "abcdeg", "两次输入的密码不匹配"},
                {"xs123456", "xs123456", "xs123456", "新密码不能与旧密码相同"}};
        for (String[] m : mistakes) {
            submit(a, m[0], m[1], m[2]);
            assertEquals(m[3], ShadowToast.getTextOfLatestToast());
        }
        submit(a, "wrong1", "newpass1", "newpass1");
        assertTrue(SignedIn.await(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("xs123456", SignedIn.stored("cy_wangxue").get("password").getAsString());
        assertNull(shadowOf(a).getNextStartedActivity());

        submit(a, "xs123456", "newpass1", "newpass1");
        assertTrue(SignedIn.await(a::isFinishing, 10000));
        assertEquals("newpass1", SignedIn.stored("cy_wangxue").get("password").getAsString());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.iflytek.gansuyun.views.LoginActivity", next.getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getBoolean("IsLogined", true));
    }
}

/*
 * Fetches the name-lookup and login replies from the WebServer started before the class, using the
 * application's own async HTTP client, and checks how JsonUtil parses them. converUname yields the
 * account, login yields a LoginInfo, and getUserInfo yields the user held in its data. The get
 * helper blocks the test thread, idling the Robolectric main looper between short sleeps so the
 * client's callbacks can run and fill a one-element result array.
 */
package com.iflytek.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.LoginInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.web.WebServer;

/** The login calls as LoginActivity makes them: convert the typed name, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilLoginTest {

    /**
     * Started once, before both tests.
     */
    @BeforeClass
    public static void server() throws Exception {
        WebServer.start();
    }

    /**
     * Sends a GET with one parameter, or two when key2 is not null. It returns the body decoded as
     * UTF-8, or "failure " plus the status code on failure, or null when no callback ran in time.
     */
    private static String get(String url, String key, String value, String key2, String value2) throws Exception {
        RequestParams params = new RequestParams();
        params.put(key, value);
        if (key2 != null) params.put(key2, value2);
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals but must hand its result back.
        final String[] out = new String[1];
        EduApplication app = (EduApplication) RuntimeEnvironment.getApplication();
        app.getClient().get(app, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                out[0] = new String(bytes, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                out[0] = "failure " + i;
            }
        });
        // 500 rounds of 10 ms give about five seconds. Each round runs whatever is queued on the
        // main looper, which lets the handler's callbacks run.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    private static String convert(String name) throws Exception {
        // converUname reads the account from the lookup reply; for an unknown name it gives the
        // empty string, as the second test asserts.
        return JsonUtil.converUname(get("http://edu.example/cloud/index.php?app=changyan&mod=Homepage&act=getUserCycoreLogin", "login", name, null, null));
    }

    private static LoginInfo login(String account, String password) throws Exception {
        return JsonUtil.login(get("http://edu.example:9101/EduSNS/login?", "account", account, "password", password));
    }

    @Test
    public void loginWithConvertedName() throws Exception {
        String account = convert("cy_liteacher");
        assertEquals("cy_liteacher", account);
        LoginInfo info = login(account, "ls123456");
        assertEquals("success", info.getMsg());
        assertEquals(200, info.getStatus());
        UserInfo user = JsonUtil.getUserInfo(info.getData());
        assertNotNull(user);
        assertEquals("1002", user.getUid());
        assertEquals("老师", user.getRole());
        assertEquals("李老师", user.getUname());
        assertEquals("班主任", user.getUser_position());
        assertEquals("一级教师", user.getUser_title());
    }

    @Test
    public void wrongPasswordAndUnknownName() throws Exception {
        LoginInfo info = login(convert("cy_wangxue"), "wrong");
        assertNotEquals("success", info.getMsg());
        assertNotEquals(200, info.getStatus());
        assertEquals("密码错误", info.getMsg());
        assertEquals("", convert("nobody"));
        // a student's null position and title read as empty
        assertEquals("", JsonUtil.getUserInfo(login("cy_wangxue", "xs123456").getData()).getUser_position());
        // A reply that is not JSON gives null instead of throwing.
        assertNull(JsonUtil.login("<html>"));
    }
}

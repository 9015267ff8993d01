/*
 * Fetches a user record from the test web server by login name and puts it into GlobalInfoCache as
 * the signed-in user. It also runs Robolectric's main looper while waiting for a condition.
 */
package com.iflytek.gansuyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.web.ShellApi;
import standin.web.WebServer;

/** Test support of the settings part: the stand-in server, a user signed in as the login screen does it, waiting. */
public final class SignedIn {

    public static WebServer server() throws Exception {
        return WebServer.start();
    }

    /** The stored user whose name, as typed at the login screen, is this. */
    public static JsonObject stored(String login) throws Exception {
        // Makes two lookups: the server data's convertName object maps the typed login to an
        // account, and ShellApi.user finds the stored user whose account field holds that value.
        // An unknown login fails with a NullPointerException.
        return ShellApi.user(server(), "account", server().data.getAsJsonObject("convertName").get(login).getAsString());
    }

    /** Caches the stored user as the login screen does after a successful login. */
    public static UserInfo as(String login) throws Exception {
        JsonObject u = stored(login);
        UserInfo user = new UserInfo();
        user.setLogin(login);
        // The converted account goes into convertLogin, not the typed login, and the record's
        // avatar field fills avatar_middle.
        user.setConvertLogin(text(u, "account"));
        user.setPassword(text(u, "password"));
        user.setUid(text(u, "uid"));
        user.setCyuid(text(u, "cyuid"));
        user.setUname(text(u, "name"));
        user.setRole(text(u, "role"));
        user.setSex(text(u, "sex"));
        user.setSchool(text(u, "school"));
        user.setLocation(text(u, "location"));
        user.setSubject(text(u, "subject"));
        user.setGrade(text(u, "grade"));
        user.setIntro(text(u, "intro"));
        user.setSpace_name(text(u, "space_name"));
        user.setUser_position(text(u, "user_position"));
        user.setUser_title(text(u, "user_title"));
        user.setAvatar_middle(text(u, "avatar"));
        GlobalInfoCache.getInstance().setUserInfo(user);
        return user;
    }

    private static String text(JsonObject o, String key) {
        // Missing keys and JSON nulls both become "", so every field is set to a string.
        return o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier done, long millis) {
        // Each round sleeps 10 ms of real time so background threads can progress, then moves the
        // main looper on by 10 ms of fake time. With millis 500 there are at most 50 rounds, and a
        // condition that is already true returns at once.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }
}

/*
 * Runs the app the way a user would, from the launcher screen. It starts the test servers, looks
 * up a user chosen by the user system property, and follows the screens from the splash to the
 * login. It then logs in, follows on to the home screen and prints its tabs, writing each step to
 * standard output through the driver.
 */
package com.iflytek.gansuyun.views;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * The start command (README): starts the stand-ins of stubs/, runs the app from its launcher under Robolectric,
 * logs in with a user of stubs/data/users.json (-Duser=login, default the teacher) and prints each screen it reaches,
 * ending on the home screen's five tabs. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.servers();
        // The lookup falls back to the teacher account when no user property is given.
        JsonObject user = AppDriver.user(System.getProperty("user", "cy_liteacher"));
        AppDriver d = new AppDriver(System.out);
        // The splash gets 3 s to move on to the login screen.
        Activity login = d.follow(d.launch(StartPageView.class, null), 3000);
        d.out.println("   logging in as " + user.get("login").getAsString() + " (" + user.get("role").getAsString() + ")");
        AppDriver.login(login, user.get("login").getAsString(), user.get("password").getAsString());
        // The login then gets 20 s to reach home, since it waits on server replies.
        Activity home = d.follow(login, 20000);
        d.tabs((FragmentActivity) home);
    }
}

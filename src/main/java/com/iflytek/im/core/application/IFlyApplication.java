/*
 * Application subclass that, on creation, publishes the application context in a static field and
 * initializes the Preferences singleton.
 */
package com.iflytek.im.core.application;

import android.app.Application;
import android.content.Context;

import com.iflytek.im.core.util.Preferences;

public class IFlyApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static Context iafContext;

    @Override
    public void onCreate() {
        super.onCreate();
        iafContext = getApplicationContext();
        Preferences.getInstance().init(this);
    }

}

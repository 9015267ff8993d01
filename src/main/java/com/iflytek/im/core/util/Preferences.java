/*
 * Singleton that holds the current XMPP host and username and opens SharedPreferences files scoped
 * to them: one per user, named by host and username, one per host, and one global. init must
 * supply a Context before any of the three getters is used, and CoreConfig.switchUser sets the
 * host and user.
 */
package com.iflytek.im.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储用户信息
 * 
 */
public class Preferences {
    private static final String GLOBAL_PREFS = "iflytek_im";

    private static Preferences instance = new Preferences();
    private Context mContext;
    private String mUsername;
    private String mXMPPHost;

    public void init(final Context context) {
        this.mContext = context;
    }

    public static Preferences getInstance() {
        return instance;
    }

    /**
     * Switch user
     */
    void switchUser(final String xmppHost, final String username) {
        this.mXMPPHost = xmppHost;
        this.mUsername = username;
    }

    String userName() {
        return mUsername;
    }

    boolean isInit() {
        return mContext != null;
    }

    String getProfileName() {
        // Host "hostA" with user "alice" gives "hostA_alice"; with nothing set it gives
        // "null_null".
        return wrapHost() + "_" + mUsername;
    }

    public SharedPreferences getUserPreference() {
        return mContext.getSharedPreferences(getProfileName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Get preference for current server connection
     */
    public SharedPreferences getServerPreference() {
        return mContext.getSharedPreferences(wrapHost(), Context.MODE_PRIVATE);
    }

    /**
     * Get preference for global user
     */
    public SharedPreferences getGlobalPreferences() {
        return mContext.getSharedPreferences(GLOBAL_PREFS,
                Context.MODE_PRIVATE);
    }

    private String wrapHost() {
        return mXMPPHost;
    }
}

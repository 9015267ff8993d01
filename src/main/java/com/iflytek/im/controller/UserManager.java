/*
 * Keeps one lazily created shared instance bound to the controller's context and connection.
 * destroy drops the connection and resets the singleton, so the next getInstanceFor builds a new
 * one. It registers no listeners.
 */
package com.iflytek.im.controller;

import android.content.Context;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IController;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 用户逻辑管理
 *
 */
public class UserManager implements IController {
    private static UserManager sInstance = null;
    private Context mContext;
    private XMPPConnection mConnection;

    private UserManager(Context context, XMPPConnection connection) {
        mContext = context;
        mConnection = connection;
        UnicLog.mine();
    }

    /**
     * Not synchronized; later calls return the first instance whatever controller they pass.
     */
    public static UserManager getInstanceFor(XMPPConnectionController controller) {
        if (sInstance == null) {
            sInstance = new UserManager(controller.getContext(), controller.connection());
        }
        return sInstance;
    }

    @Override
    public void destroy() {
        if (mConnection != null) {
            mConnection = null;
        }
        sInstance = null;
        UnicLog.mine();
    }

}

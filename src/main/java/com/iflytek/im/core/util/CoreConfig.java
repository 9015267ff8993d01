/*
 * Static entry point for the signed-in user's session. switchUser stores the host and username in
 * the Preferences singleton and keeps the file server address here. The other methods work out
 * login state, the profile name and per-user storage folders from that state, and NonTextUtils
 * reads FileAddress directly to build download URLs.
 */
package com.iflytek.im.core.util;

import android.text.TextUtils;

import com.iflytek.im.core.constants.IFlyIMConstant;

public class CoreConfig {

    static String FileAddress;

    public static boolean isTransferWifiOnly() {
        return false;
    }

    public static void switchUser(String host, String username,
                                  String fileAddress) {
        Preferences.getInstance().switchUser(host, username);
        FileAddress = fileAddress;
    }

    /**
     * Clears only the host and username; FileAddress keeps its last value.
     */
    public static void clearCurrentInfo(){
        Preferences.getInstance().switchUser(null, null);
    }

    public static String myPureJid() {
        return Preferences.getInstance().userName();
    }

    public static boolean isLogined() {
        return Preferences.getInstance().isInit()
                && !TextUtils.isEmpty(myPureJid());
    }

    public static String getProfileName() {
        return Preferences.getInstance().getProfileName();
    }

    private static String getDir() {
        return String.format(IFlyIMConstant.USER_PATH, Preferences.getInstance().getProfileName());
    }

    public static String getVoiceDir() {
        return getDir() + "voice/";
    }

    public static String getFileDir() {
        return getDir() + "recv_file/";
    }

    public static String getImageDir() {
        return getDir() + "img/";
    }

}

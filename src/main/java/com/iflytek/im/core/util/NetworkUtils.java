/*
 * Answers connectivity questions from the ConnectivityManager's active network.
 */
package com.iflytek.im.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnectedToLocalNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        // True for any connected active network, whatever its type; false when none is active.
        return info != null && info.isConnected();
    }

    /**
     * 是否在移动数据网络上
     */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeInfo(context);
        // Checks only the type, so an active mobile network counts even when it is not yet
        // connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; both callers then return
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

/*
 * Provides two independent helpers: a file name taken from a URL, and whether an active network is
 * connected.
 */
package com.ralvazo.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and URL helpers of the downloader.
 */
public class NetworkUtils {

	/** The last path segment of the URL, without its query. */
	public static String getFileNameFromUrl(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

/*
 * Builds address strings for non-text messages: download URLs under the file server address held
 * in CoreConfig, file Uris for local copies, and the names of the full and middle-sized forms of
 * an image. These forms differ only by a "_thumbnail" or "_middle" tag placed just before the
 * extension.
 */
package com.iflytek.im.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;

import java.io.File;

/**
 * 非文本消息时的辅助信息
 * 
 */
public class NonTextUtils {

    private static final String TAG = NonTextUtils.class.getSimpleName();

    /**
     * 获取消息网络文件地址
     */
    public static String requestFileUri(String absFilePath) {
        if (TextUtils.isEmpty(absFilePath)) {
            UnicLog.cat("requestFileUri Get nil");
            return null;
        }
        if(!absFilePath.startsWith("http://"))
        	absFilePath = "http://" + CoreConfig.FileAddress + "/" + absFilePath;
        return absFilePath;
    }
    
	public static String requestLocalUri(String localFile) {
		String uri = null;
		if (TextUtils.isEmpty(localFile)) {
			UnicLog.cat("requestLocalUri Get nil");
			return uri;
		}

		File file = new File(localFile);
		if (file.exists()) {
			uri = Uri.fromFile(file).toString();
			// Decoding undoes the percent-escaping added by Uri.fromFile, so a space in the path
			// stays a space.
			uri = Uri.decode(uri);
		}
		return uri;
	}

    /**
     * Returns a new builder on each call, so callers can append to it without affecting one
     * another.
     */
    public static StringBuilder baseUpUri() {
        return new StringBuilder("http://"
                + CoreConfig.FileAddress + "/file-web/rest/file/");
    }

    /**
     * 返回大图
     */
    public static String parseHDUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            UnicLog.w(TAG, "parseHDUri but uri is nil.");
            return uri;
        }
        final int index = uri.lastIndexOf(".");
        if (index < 0) {
            UnicLog.w(TAG, "parseHDUri but index not fixed:" + uri);
        } else {
            final String sub = uri.substring(0, index);
            if (sub.endsWith("_thumbnail")) {
                // "a_thumbnail.jpg" gives "a.jpg" and "a_middle.jpg" gives "a.jpg"; a name with no
                // dot is logged and returned unchanged.
                uri = uri.replace("_thumbnail", "");
            } else if (sub.endsWith("_middle")) {
                uri = uri.replace("_middle", "");
            }
        }
        return uri;
    }

    /**
     * 返回中图
     */
    public static String parseMDUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            UnicLog.w(TAG, "parseMDUri but uri is nil.");
            return uri;
        }

        final int index = uri.lastIndexOf(".");
        if (index < 0) {
            UnicLog.w(TAG, "parseMDUri but index not fixed:" + uri);
        } else {
            final String sub = uri.substring(0, index);
            if (sub.endsWith("_thumbnail")) {
                uri = uri.replace("_thumbnail", "_middle");
            } else if (!sub.endsWith("_middle")) {
                // An untagged name gets "_middle" before its extension, so "a.jpg" becomes
                // "a_middle.jpg"; a name already tagged "_middle" is left as it is.
                uri = uri.replace(sub, sub + "_middle");
            }
        }
        return uri;
    }
}

// Stand-in of the maker's framework class com.iflytek.android.framework.util.StringUtils (not served by any
// registry): only the members the app calls.
package com.iflytek.android.framework.util;

public class StringUtils {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}

// Stand-in of the maker's SDK class com.iflytek.androidsdk.util.StringUtil (not served by any registry):
// only the members the app calls; both take null.
package com.iflytek.androidsdk.util;

public class StringUtil {

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isSameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

// Stand-in of the maker's SDK class com.iflytek.androidsdk.util.CharUtil (not served by any registry):
// only the members the app calls.
package com.iflytek.androidsdk.util;

public class CharUtil {

    /** True for a CJK unified ideograph (U+4E00 to U+9FA5). */
    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}

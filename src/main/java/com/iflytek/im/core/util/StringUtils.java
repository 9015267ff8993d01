/*
 * Small string helpers for group names, file extensions, case, Chinese detection and SQLite LIKE
 * escaping.
 */
package com.iflytek.im.core.util;

import java.io.File;
import java.util.Locale;

public class StringUtils {

    /**
     * 未命名群的默认名, 如 "群聊(3人)"
     */
    public static String defaultGroupName(int memberCount) {
        return defaultGroupName(String.valueOf(memberCount));
    }

    public static String defaultGroupName(String memberCount) {
        return "群聊(" + memberCount + "人)";
    }

    /**
     * 文件扩展名, 没有时为空串
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot: "a.tar.gz" gives "gz", while "README" and "name."
        // both give "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
    /**
     * 转小写, null 时为空串
     */
    public static String toLowerCase(String str) {
        // Locale.ENGLISH keeps the case mapping the same whatever the device locale is.
        return str == null ? "" : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 是否含有汉字
     */
    public static boolean containsChinese(String str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Checks the range U+4E00 to U+9FA5 of common CJK ideographs; ideographs outside
                // it are not counted.
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 转义 like 里的通配符 % 和 _ 以及转义字符本身, 与 escape() 一起用
     */
    public static String escapeForSqlite(String str) {
        // The slash is doubled first; done later, it would also double the slashes just added.
        // Example: "5%_a/b" becomes "5/%/_a//b".
        return str.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }

    /**
     * 接在 "like ?" 之后, 声明 escapeForSqlite 用的转义字符
     */
    public static String escape() {
        return " escape '/'";
    }
}

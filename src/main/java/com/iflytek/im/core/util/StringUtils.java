package com.iflytek.im.core.util;

import java.io.File;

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
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}

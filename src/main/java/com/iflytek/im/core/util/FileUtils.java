/*
 * Helpers for local files: readable sizes, splitting a path at its last separator, creating parent
 * folders, picking a free file name, the MD5 of file contents, and turning a content or file Uri
 * into a path. renameFileIfNeed relies on makeDirs, which relies on getFolderName, and both
 * getFileMD5 overloads share one reading loop. The size formatter keeps its unit counter in a
 * static field that each public call resets.
 */
package com.iflytek.im.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtils {

    private static final char[] STORAGE_UNIT = { 'B', 'K', 'M', 'G', 'T' };
    /**
     * Counts how many times the recursive getProperStorage has divided by 1024 and indexes
     * STORAGE_UNIT; the public overload resets it first.
     */
    private static int sUnitIndex = 0;
    private static DecimalFormat keep2Decimal = new DecimalFormat(".##");

    /**
     * @return 支持的最大字节单位为TB
     */
    public static String getProperStorage(long byteStorage) {
        sUnitIndex = 0;
        float space = getProperStorage((float) byteStorage);
        // Example: 1536 bytes is divided once to 1.5 and gives "1.5K". 1048576 is divided once to
        // 1024, which is not above 1024, so it gives "1024K". Zero or negative input gives "0B".
        return space > 0 ? keep2Decimal.format(space) + STORAGE_UNIT[sUnitIndex]
                : "0" + STORAGE_UNIT[sUnitIndex];
    }

    public static String getFolderName(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            final int filePosi = filePath.lastIndexOf(File.separator);
            // "a/b.jpg" gives "a", a name with no separator gives "", and null or empty input
            // comes back as it was.
            filePath = (filePosi == -1) ? "" : filePath.substring(0, filePosi);
        }
        return filePath;
    }

    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        // A bare file name has no folder part, so this returns false without creating anything; an
        // existing directory counts as success.
        if (StringUtils.isEmpty(folderName))
            return false;
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder
                .mkdirs();
    }

    /**
     * 去重命名
     */
    public static String renameFileIfNeed(String filePath) {
        String newPath = "";
        if (TextUtils.isEmpty(filePath)) {
            return newPath;
        }
        // 创建目录
        if (!makeDirs(filePath)) {
            // Also empty when the parent folders cannot be made, which includes a path with no
            // separator.
            return newPath;
        }
        //重命名
        String preffix = "";
        String subffix = "";
        // Splits at the last dot of the file name so the counter goes before the extension: "a/b.jpg" becomes
        // "a/b[1].jpg", then "a/b[2].jpg".
        if (filePath.lastIndexOf(".") > filePath.lastIndexOf(File.separator)) {
            preffix = filePath.substring(0, filePath.lastIndexOf("."));
            subffix = filePath.substring(filePath.lastIndexOf("."));
        } else {
            // There is no dot after the last separator, even if a folder name has one, so the
            // counter goes at the end: "x.d/b" becomes "x.d/b[1]".
            preffix = filePath;
        }

        File file = new File(filePath);
        int i = 0;
        String temp;
        // The path itself is checked first, so an unused path comes back unchanged apart from
        // being made absolute.
        while (file.exists()) {
            i++;
            temp = preffix + "[" + i + "]" + subffix;
            file = new File(temp);
        }
        newPath = file.getAbsolutePath();
        return newPath;
    }

    private static float getProperStorage(float byteStorage) {
        if (byteStorage > 1024) {
            byteStorage /= 1024;
            sUnitIndex++;
            byteStorage = getProperStorage(byteStorage);
        }
        return byteStorage;
    }

    /**
     * 计算文件MD5
     *
     * @param file
     *            文件
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            try {
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Gives null on a read failure; the finally block closes the stream in both cases.
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // Signum 1 makes the digest positive, and toString(16) drops leading zeros, so a digest
        // that starts with a zero byte gives fewer than 32 hex digits.
        return bigInt.toString(16);
    }

    /**
     * 文件是否为空文件
     *
     */
    public static boolean isEmptyFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // An empty path, a missing file and a zero-length file all count as empty.
            return !file.exists() || file.length() <= 0;
        } else {
            return true;
        }
    }

    /**
     * 获取文件MD5值
     *
     * @param filePath
     *            文件路径
     */
    public static String getFileMD5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        return getFileMD5(file);
    }

    /**
     * 根据 Uri获取实际路径
     */
    public static String getPath(final Context context, final Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // Any exception in the query or column lookup gives null; a query with no rows
                // falls through to the null at the end.
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {//file:///开头的uri
            return uri.getPath();
        }
        return null;
    }

    public static String getFileName(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            final int filePosi = filePath.lastIndexOf(File.separator);
            if (filePosi != -1) {
                // Keeps the text after the last separator: "a/b.jpg" gives "b.jpg", and a path
                // with no separator is returned whole.
                filePath = filePath.substring(filePosi + 1);
            }
        }
        return filePath;
    }
}

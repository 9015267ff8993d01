/*
 * Orders NetDiskFile items with directories before files, then by name. Names are walked one
 * character at a time: where both characters are ones CharUtil.isChinese accepts, they compare by
 * the first character of PYUtil.getPYIndexStr; a Chinese character sorts after any other; all
 * remaining characters compare by char code.
 */
package com.iflytek.gansuyun.utilities;

import com.iflytek.androidsdk.util.CharUtil;
import com.iflytek.androidsdk.util.PYUtil;
import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.file.NetDiskFile;

import java.util.Comparator;

public class SortByAscii implements Comparator {    
    @Override
    public int compare(Object object1, Object object2) {
        int result = -1;
        NetDiskFile cloud1 = (NetDiskFile) object1;
        NetDiskFile cloud2 = (NetDiskFile) object2;

        if (cloud2.isDir && !cloud1.isDir) {
            return 1;
        } else if (cloud1.isDir && !cloud2.isDir) {
            return -1;
        }      
        
        // An empty first name returns -1 without checking the second.
        if (StringUtil.isEmptyString(cloud1.name)) {
        	result = -1;
        } else {
            if (StringUtil.isEmptyString(cloud2.name)) {
            	result = 1;
            } else {
                if (StringUtil.isSameString(cloud1.name, cloud2.name)) {
                	result = 0;
                } else {
                	result = compare(cloud1.name, cloud2.name, 0);
                }
            }
        }
        return result;
    }
    
    private int compare(String s, String t, int m) {
        // Once s is used up, a longer t sorts after it ("ab" before "abc"); if both end,
        // String.compareTo decides, which separates two Chinese characters whose PYUtil results
        // share a first character.
        if (m >= s.length()) {
            return m >= t.length() ? s.compareTo(t) : -1;
        }
        if (m >= t.length()) {
            return 1;
        }

        char c_s = s.charAt(m);
        char c_t = t.charAt(m);

        if (CharUtil.isChinese(c_s) && CharUtil.isChinese(c_t)) {
            String str_s = String.valueOf(c_s);
            String str_t = String.valueOf(c_t);

            c_s = PYUtil.getPYIndexStr(str_s, true).charAt(0);
            c_t = PYUtil.getPYIndexStr(str_t, true).charAt(0);

            if (c_s < c_t) {
                return -1;
            } else if (c_s > c_t) {
                return 1;
            } else {
                return compare(s, t, m + 1);
            }
        } else if (CharUtil.isChinese(c_s)) {
            return 1;
        } else if (CharUtil.isChinese(c_t)) {
            return -1;
        } else {
            // Plain char-code order, so "B" sorts before "a".
            if (c_s < c_t) {
                return -1;
            } else if (c_s > c_t) {
                return 1;
            } else {
                return compare(s, t, m + 1);
            }
        }
    }
}

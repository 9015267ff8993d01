/*
 * Comparator placing directories before files and, within each group, larger createTime values
 * first; equal times compare as 0. Both arguments must be NetDiskFile or the cast throws.
 */
package com.iflytek.gansuyun.utilities;

import com.iflytek.gansuyun.file.NetDiskFile;

import java.util.Comparator;

public class SortByCreateTime implements Comparator {    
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

        // The inverted result gives descending order, e.g. 200 sorts before 100.
        if (cloud1.createTime < cloud2.createTime) {
        	result =  1;
        } else if (cloud1.createTime > cloud2.createTime) {
        	result =  -1;
        } else {
        	result =  0;
        }
        
        return result;
    }
}

/*
 * Static slot for group image options; it starts null and nothing here sets it.
 */
package com.iflytek.im.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DrawableCache {

    public static DisplayImageOptions sDefaultGroupOptions;
}

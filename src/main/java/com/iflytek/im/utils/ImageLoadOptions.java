/*
 * Creates a new set of image options on each call. It shows a placeholder while loading and
 * load_failed for an empty URI or an error. It caches in memory and on disk, scales to the exact
 * target size, respects EXIF orientation, and decodes to RGB_565, which uses two bytes per pixel
 * and has no alpha.
 */
package com.iflytek.im.utils;

import android.graphics.Bitmap;

import com.iflytek.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoadOptions {
    public static DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.load_failed)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
}

/*
 * Runs one-time setup when the application process starts: loads the emoticon map, installs a
 * crash handler that writes under a "Crash/" folder in the log directory, and configures the
 * global image loader.
 */
package com.iflytek.im.application;

import android.content.Context;
import android.graphics.Bitmap;

import com.iflytek.im.R;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.constants.IFlyIMConstant;
import com.iflytek.im.exception.CrashHandler;
import com.iflytek.im.utils.EmoUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class IMApplication extends IFlyApplication
{

    @Override
    public void onCreate()
    {
        // The base application's setup runs first, before any of the helpers below.
        super.onCreate();
        EmoUtils.initEmotionMAP(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this, IFlyIMConstant.LOG_DIR+"Crash/");
        this.initDrawableCache();
        this.initImageLoader(this);
    }

    private void initDrawableCache()
    {
    }

    private void initImageLoader(Context context)
    {
        // The same placeholder image is used while loading, for an empty URI and on failure;
        // RGB_565 uses less memory per pixel than ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.men).showImageForEmptyUri(R.drawable.men).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.men).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Loader threads run two steps below normal priority, the disk cache is capped at 50 MB
        // under MD5-named files, and LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }
}

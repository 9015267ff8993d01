/*
 * Runs IMApplication's startup first, then keeps the application context in a static field and
 * creates one AsyncHttpClient shared by every caller of getClient. Each option method builds a new
 * DisplayImageOptions object per call. They all use the same placeholder drawable from the IM
 * module's resources and RGB_565 bitmaps, which take two bytes per pixel and have no alpha.
 */
package com.iflytek.gansuyun.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.iflytek.im.R;
import com.iflytek.im.application.IMApplication;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 应用程序：在IM的初始化（表情、图片加载器）之后，提供共用的网络客户端和图片显示选项
 */
public class EduApplication extends IMApplication {
	/**
	 * Null until onCreate has run, so getContext must not be relied on before the application is
	 * created.
	 */
	private static Context context;
	private AsyncHttpClient client;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		client = new AsyncHttpClient();
	}

	public static Context getContext() {
		return context;
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	/** 网络缩略图 */
	public DisplayImageOptions getOptionsForThumb() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.men)
				.showImageForEmptyUri(R.drawable.men).showImageOnFail(R.drawable.men)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 本地图片（file://）缩略图，不写磁盘缓存 */
	public DisplayImageOptions getLocalOptionsForThumb() {
		// Disk caching is off because the source is already a local file. considerExifParams
		// applies the photo's stored orientation.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.men)
				.showImageForEmptyUri(R.drawable.men).showImageOnFail(R.drawable.men)
				.cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 圆形头像 */
	public DisplayImageOptions getOptionsForCircleAvatar() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.men)
				.showImageForEmptyUri(R.drawable.men).showImageOnFail(R.drawable.men)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 加载失败时显示占位图 */
	public static DisplayImageOptions getOptionsForFail() {
		// Static, so it can be used without the application instance. It sets no loading
		// placeholder, only the empty-address and failure ones.
		return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.men)
				.showImageOnFail(R.drawable.men).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}

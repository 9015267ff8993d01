/*
 * Sets an icon for a local file on an ImageView: first the type icon for its extension, taken from
 * the path or from the name when the path is null, then, for images, the picture itself over it.
 */
package com.iflytek.gansuyun.file;

import android.content.Context;
import android.widget.ImageView;

import com.iflytek.utilities.scansdcard.SDCardOperateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Icons of local files: a picture shows itself, other files the icon of their type.
 */
public class IFileIconHelper {
	private static IFileIconHelper sInstance;

	private IFileIconHelper() {
	}

	public static synchronized IFileIconHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new IFileIconHelper();
		}
		return sInstance;
	}

	public void setIcon(IFileInfo fileInfo, ImageView imageView) {
		String ext = SDCardOperateUtil.getFileExtension(fileInfo.path != null ? fileInfo.path : fileInfo.name);
		SDCardOperateUtil.setResTypeIcon(ext, imageView);
		// The picture is loaded only if the image loader was initialized; otherwise the type icon
		// stays.
		if (IFileUtils.checkIsImage(fileInfo.path) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage("file://" + fileInfo.path, imageView);
		}
	}
}

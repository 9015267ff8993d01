/*
 * Names the download folder under the external storage and reports whether that storage is
 * mounted, whether it is writable and how much space is free.
 */
package com.ralvazo.downloader.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * The download folder on the external storage and its state.
 */
public class StorageUtils {
	/**
	 * Computed once when the class loads. It ends with '/', so file names can be appended
	 * directly.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/iflytek/download/com.iflytek.jiangxiyun/";

	public static void mkdir() throws IOException {
		File file = new File(FILE_ROOT);
		// An existing folder is accepted. The IOException comes only when mkdirs fails, for
		// example because a plain file already has that path.
		if (!file.isDirectory() && !file.mkdirs()) {
			throw new IOException("cannot create " + FILE_ROOT);
		}
	}

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}

	/** Free bytes on the external storage. */
	public static long getAvailableStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}

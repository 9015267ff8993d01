/*
 * Checks that the path names an existing regular file, then starts a view intent whose type comes
 * from SDCardOperateUtil.getMIMEType.
 */
package com.iflytek.gansuyun.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens a local file with the app that views its type.
 */
public class OpenFileUtil {

	/**
	 * @throws FileNotFoundException if the file is not there
	 * @throws android.content.ActivityNotFoundException if no app opens its type
	 */
	public static void openFile(String path, Context context) throws FileNotFoundException {
		File file = new File(path);
		// isFile is false for directories as well as for missing paths, so both throw.
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), SDCardOperateUtil.getMIMEType(path));
		context.startActivity(intent);
	}
}

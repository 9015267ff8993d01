/*
 * Maps a file name's lowercase extension to a viewer intent through MimeUtils, and to an icon
 * resource through fixed extension tests.
 */
package com.iflytek.im.utils;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.gansuyun.file.MimeUtils;
import com.iflytek.im.R;

import java.io.File;
import java.util.Locale;

/**
 * Opening a received file: the viewer intent and the icon by its extension.
 */
public class OpenFile {

	private static String extension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int index = fileName.lastIndexOf('.');
		// Takes the text after the last dot, lowercased: "Report.DOCX" gives "docx", while a name
		// with no dot, or null, gives "".
		return index < 0 ? "" : fileName.substring(index + 1).toLowerCase(Locale.US);
	}

	/** An ACTION_VIEW intent for the file, or null if its type is unknown. */
	public static Intent getFileIntent(String path) {
		String type = MimeUtils.guessMimeTypeFromExtension(extension(path));
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}

	public static int getFileIcon(String fileName) {
		String ext = extension(fileName);
		if ("pdf".equals(ext)) {
			return R.drawable.icon_pdf;
		} else if ("txt".equals(ext)) {
			return R.drawable.icon_txt;
		} else if (ext.startsWith("doc")) {
			return R.drawable.icon_doc;
		} else if (ext.startsWith("xls")) {
			return R.drawable.icon_xls;
		}
		return R.drawable.icon_other;
	}
}

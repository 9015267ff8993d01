/*
 * Maps names to extensions, MIME types, type groups and icons, and walks the external storage for
 * pictures. getImages starts a recursive scan that gathers each folder's images into a list of its
 * own and adds up their count. Extensions are compared in lower case throughout, so "PHOTO.JPG"
 * counts as a jpg.
 */
package com.iflytek.utilities.scansdcard;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ImageView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.file.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File types, icons and the pictures of the external storage.
 */
public class SDCardOperateUtil {
	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/** The extension of a path or name, lower case, without its dot; "" if it has none. */
	public static String getFileExtension(String path) {
		if (path == null) {
			return "";
		}
		// Only the last path segment is searched, so a dot in a folder name is ignored: "a.b/file"
		// gives "", while "x/pic.Tar.GZ" gives "gz".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index + 1).toLowerCase();
	}

	/** The MIME type of a name or URL, "*" + "/*" if unknown. */
	public static String getMIMEType(String name) {
		String type = MimeUtils.guessMimeTypeFromExtension(getFileExtension(name));
		// A name without an extension, or with one MimeUtils does not know, falls back to the
		// wildcard type.
		return type == null ? "*/*" : type;
	}

	/** "img", "audio", "video", "doc", "excel", "ppt", ... of an extension (see {@link CardType}). */
	public static String getFileType(String extension) {
		return CardType.getFileType(extension == null ? null : extension.toLowerCase());
	}

	public static void setResTypeIcon(String extension, ImageView imageView) {
		String ext = extension == null ? "" : extension.toLowerCase();
		String type = getFileType(ext);
		int icon;
		// pdf and txt have icons of their own and are checked before the type groups. Anything
		// unmatched, including an empty extension, gets the generic icon.
		if ("pdf".equals(ext)) {
			icon = R.drawable.icon_pdf;
		} else if ("txt".equals(ext)) {
			icon = R.drawable.icon_txt;
		} else if (CardType.CARD_TYPE_DOC.equals(type)) {
			icon = R.drawable.icon_doc;
		} else if (CardType.CARD_TYPE_EXCEL.equals(type)) {
			icon = R.drawable.icon_xls;
		} else if (CardType.CARD_TYPE_PPT.equals(type)) {
			icon = R.drawable.icon_ppt;
		} else if (CardType.CARD_TYPE_IMG.equals(type)) {
			icon = R.drawable.icon_img;
		} else if (CardType.CARD_TYPE_AUDIO.equals(type)) {
			icon = R.drawable.icon_audio;
		} else if (CardType.CARD_TYPE_VIDEO.equals(type)) {
			icon = R.drawable.icon_video;
		} else {
			icon = R.drawable.icon_other;
		}
		imageView.setImageResource(icon);
	}

	/** Asks the media scanner to look at the external storage again. */
	public static void allScan(Context context) {
		MediaScannerConnection.scanFile(context,
				new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
	}

	/**
	 * The pictures of the external storage, one list per folder, under the key of the number of
	 * pictures found.
	 */
	public static Map<Integer, ArrayList<ArrayList<LocalFileModel>>> getImages(Context context) {
		ArrayList<ArrayList<LocalFileModel>> folders = new ArrayList<ArrayList<LocalFileModel>>();
		// The whole tree is walked on the calling thread before anything is returned, and the
		// count covers every folder.
		int count = scan(Environment.getExternalStorageDirectory(), folders);
		Map<Integer, ArrayList<ArrayList<LocalFileModel>>> map = new LinkedHashMap<Integer, ArrayList<ArrayList<LocalFileModel>>>();
		// The map always holds exactly one entry: the total picture count, mapped to the folder
		// lists.
		map.put(count, folders);
		return map;
	}

	private static int scan(File dir, ArrayList<ArrayList<LocalFileModel>> folders) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be listed, and such a folder adds nothing.
		if (files == null) {
			return 0;
		}
		int count = 0;
		ArrayList<LocalFileModel> images = new ArrayList<LocalFileModel>();
		for (File f : files) {
			if (f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				// Subfolders are scanned before this folder's list is added, so deeper folders
				// come first. For example, a root with 2 pictures and one subfolder with 3 yields
				// [sub(3), root(2)] and a total of 5.
				count += scan(f, folders);
			} else if (isImage(f.getName())) {
				images.add(new LocalFileModel(f.getAbsolutePath()));
			}
		}
		// Folders without pictures add no empty list.
		if (!images.isEmpty()) {
			folders.add(images);
		}
		return count + images.size();
	}

	/**
	 * The extension must equal a listed one exactly, so "x.jpg.bak" is not an image.
	 */
	private static boolean isImage(String name) {
		String ext = getFileExtension(name);
		for (String e : IMAGE_EXTENSIONS) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Maps file extensions to MIME types through a fixed table built once when the class loads. Lookup
 * lower-cases the extension, so PDF and pdf give the same type.
 */
package com.iflytek.gansuyun.file;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types of the file extensions the app opens.
 */
public final class MimeUtils {
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		// Entries alternate extension then type, so the array must keep an even length for the
		// loop below.
		String[] pairs = { "txt", "text/plain", "htm", "text/html", "html", "text/html", "xml", "text/xml",
				"pdf", "application/pdf", "doc", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"xls", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"ppt", "application/vnd.ms-powerpoint",
				"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"zip", "application/zip", "rar", "application/x-rar-compressed",
				"apk", "application/vnd.android.package-archive", "swf", "application/x-shockwave-flash",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"mp3", "audio/mpeg", "wav", "audio/x-wav", "wma", "audio/x-ms-wma", "ogg", "audio/ogg",
				"amr", "audio/amr", "mid", "audio/midi", "midi", "audio/midi", "ape", "audio/ape",
				"mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "wmv", "video/x-ms-wmv",
				"rmvb", "video/vnd.rn-realvideo", "mkv", "video/x-matroska", "flv", "video/x-flv",
				"mpeg", "video/mpeg", "mpg", "video/mpeg", "mov", "video/quicktime", "asf", "video/x-ms-asf" };
		// i steps by two: pairs[0] is the key and pairs[1] its value, then pairs[2] and pairs[3],
		// and so on. A repeated extension would keep the last type given for it.
		for (int i = 0; i < pairs.length; i += 2) {
			TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	private MimeUtils() {
	}

	/** The type of an extension (without its dot), or null if unknown. */
	public static String guessMimeTypeFromExtension(String extension) {
		// A null extension returns null without touching the map. Keys have no leading dot, so
		// .pdf finds nothing.
		return extension == null ? null : TYPES.get(extension.toLowerCase());
	}
}

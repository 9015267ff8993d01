/*
 * Shared names, date patterns, extensions and the 1024-pixel long-side cap that ImageUtil uses to
 * build storage paths and to scale saved images.
 */
package com.iflytek.im.utils;

public class SysCode {

	public static final String IMAGE_FIlE = "image.jpg";
	public static final String ROOT_FILE = "iFlytek_IM";
	public static final String DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss";
	public static final String RECORD_NAME = "record";
	public static final String RECORD_FORMAT = ".aac";
	public static final String IMAGE_FORMAT = ".jpg";
	public static final String DEAFULTFORMAT = "yyyyMMddHHmmss";
	public static final int MAXWIDTH = 1024;
}

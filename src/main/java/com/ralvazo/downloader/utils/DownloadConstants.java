/*
 * Shared constants for the downloader: two action strings, and five integer download states
 * running from downloading (0) to failed (4).
 */
package com.ralvazo.downloader.utils;

public class DownloadConstants {
	public static final String SERVICE_ACTION = "com.ralvazo.downloader.service.DownloadService";
	public static final String RECEIVER_ACTION = "com.ralvazo.downloader.receiver";

	/** 下载中 */
	public static final int STATUS_DOWNLOADING = 0;
	/** 新建状态、未下载 */
	public static final int STATUS_DEFAULT = 1;
	/** 下载暂停 */
	public static final int STATUS_PAUSE = 2;
	/** 下载完成 */
	public static final int STATUS_COMPLETE = 3;
	/** 下载失败 */
	public static final int STATUS_DOWNLOAD_FAILED = 4;
}

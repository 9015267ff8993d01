/*
 * Error codes for download failures, stored as strings "100" through "103".
 */
package com.ralvazo.downloader.utils;

public class StatusCode {
	/**
	 * 已存在
	 */
	public final static String ERROR_FILE_EXIST = "100";
	/**
	 * url错误
	 */
	public final static String ERROR_URL = "101";
	/**
	 * 内存读写错误
	 */
	public final static String ERROR_NOMEMORY = "102";
	/**
	 * 下载中断，如断网
	 */
	public final static String ERROR_DOWNLOAD_INTERRUPT = "103";
}

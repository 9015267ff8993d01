/*
 * Checked exception whose message carries a short error code string.
 */
package com.ralvazo.downloader.error;

public class DownloadException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public DownloadException(String errorCode) {
		super(errorCode);
	}
}

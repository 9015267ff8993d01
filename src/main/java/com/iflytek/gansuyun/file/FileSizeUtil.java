/*
 * Formats byte counts in the largest unit whose 1024 step the size has reached, with two decimals;
 * for example, 1536 gives 1.50KB.
 */
package com.iflytek.gansuyun.file;

import java.text.DecimalFormat;

/**
 * Human-readable file sizes and transfer speeds.
 */
public class FileSizeUtil {

	/** Bytes as B, KB, MB or GB with two decimals. */
	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** A speed given in bytes per millisecond, shown per second. */
	public static String formatNetSpeed(long bytesPerMs) {
		// Bytes per millisecond times 1000 gives bytes per second, so 2 becomes 2000, shown as
		// 1.95KB/s.
		return formetFileSize(bytesPerMs * 1000) + "/s";
	}
}

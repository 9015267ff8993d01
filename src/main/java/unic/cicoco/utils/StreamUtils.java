package unic.cicoco.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Closes quietly; a null stream is skipped.
	 */
	public static void close(Closeable closeable) {
		if (null == closeable) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

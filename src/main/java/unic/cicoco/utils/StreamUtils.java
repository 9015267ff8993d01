/*
 * Closes any Closeable quietly: only IOException is swallowed, and other exceptions still
 * propagate.
 */
package unic.cicoco.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * 关闭流, 忽略 null 与异常
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

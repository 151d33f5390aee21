/*
 * Null-tolerant helpers that close or flush a stream and log any failure instead of rethrowing it.
 * This lets them sit in finally blocks without replacing the exception already in flight.
 */
package app.util;

import java.io.IOException;
import java.io.OutputStream;

import app.log.ContentCatcherLog;

public class IOUtils {
    /**
     * Accepts any AutoCloseable, so readers, writers and streams can all be passed.
     */
    public static void closeStream(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                ContentCatcherLog.error("IOUtils", "[closeStream] Exception ".concat(String.valueOf(e)));
            }
        }
    }

    public static void flushStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                ContentCatcherLog.error("IOUtils", "[flushStream] Exception ".concat(String.valueOf(e)));
            }
        }
    }
}

/*
 * Closes any AutoCloseable, ignoring null and logging rather than throwing a failure from close.
 */
package app.util3;

import app.log.ContentCatcherLog;

public class IOUtils {
    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                ContentCatcherLog.error("ContentCatcher-IOUtils", "[closeStream] Exception " + e);
            }
        }
    }
}

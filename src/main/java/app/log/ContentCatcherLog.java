/*
 * Log wrapper that prefixes every tag with "ContentCatcher-" and forwards to VLog, with debug
 * output gated by a system property.
 */
package app.log;

import app.util3.SystemPropertiesUtils;

import vivo.util.VLog;

public class ContentCatcherLog {

    private static final boolean debugEnabled;

    private static final boolean debugConfigured;

    static {
        // Read once when the class loads: only the exact value "yes" enables debug, and an unset
        // property defaults to "no", so later changes have no effect on the loaded class.
        debugConfigured = "yes".equals(SystemPropertiesUtils.getSystemProperty("vivo.contentcatcher.debug.ctrl", "no"));
        debugEnabled = debugConfigured;


    }
    public static void info(String tag, String msg) {
        VLog.i("ContentCatcher-" + tag, msg);
    }

    public static void error(String tag, String msg) {
        VLog.e("ContentCatcher-" + tag, msg);
    }

    public static void warn(String tag, String msg) {
        VLog.w("ContentCatcher-" + tag, msg);
    }


    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        VLog.w("ContentCatcher-" + tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            VLog.d("ContentCatcher-" + tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        VLog.e("ContentCatcher-" + tag, msg, tr);
    }

    /**
     * Discards the message without logging it.
     */
    public static void ignore(String tag, String msg) {
    }

    public static void verbose(String tag, String msg) {
        VLog.v("ContentCatcher-" + tag, msg);
    }
}

/*
 * Sends a page JS exception as an index-5 report under subtype 10107_5 and reason 10107_5_1,
 * logging the call first and delegating to AppErrorReporter.report.
 */
package reporter;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;

/**
 * 页面JS执行异常上报
 */
public class GenericErrorReporter {

    private static final String TAG = "FFPMGenericErrorReporter";

    public static void reportJsException(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportJsException],executed");
        AppErrorReporter.report(context, componentName, message, "10107_5", "10107_5_1");
    }
}

/*
 * Sends remote bc error codes under subtype 10107_4, with reason _1 from reportIgnoreBc, _2 from
 * reportUrlBc and _3 from reportTwoBc. Each method logs its call and reuses
 * AppErrorReporter.report, so all of them go out as index-5 reports.
 */
package reporter;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;

/**
 * 远端返回的bc错误码上报，都记录到 10107_4 中
 */
public class ErrorCodeReporter {

    private static final String TAG = "FFPMErrorCodeReporter";

    public static void reportIgnoreBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportIgnoreBc],executed");
        AppErrorReporter.report(context, componentName, message, "10107_4", "10107_4_1");
    }

    public static void reportUrlBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportUrlBc],executed");
        AppErrorReporter.report(context, componentName, message, "10107_4", "10107_4_2");
    }

    public static void reportTwoBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportTwoBc],executed");
        AppErrorReporter.report(context, componentName, message, "10107_4", "10107_4_3");
    }
}

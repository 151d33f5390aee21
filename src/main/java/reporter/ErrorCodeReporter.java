package reporter;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 远端返回的bc错误码上报，都记录到 10107_4 中
 */
public class ErrorCodeReporter {

    private static final String TAG = "FFPMErrorCodeReporter";

    public static void reportIgnoreBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportIgnoreBc],executed");
        report(context, componentName, message, "10107_4_1");
    }

    public static void reportUrlBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportUrlBc],executed");
        report(context, componentName, message, "10107_4_2");
    }

    public static void reportTwoBc(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportTwoBc],executed");
        report(context, componentName, message, "10107_4_3");
    }

    private static void report(Context context, ComponentName componentName, String message, String reason) {
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams).report("10107_4", reason, 2, 1);
    }
}

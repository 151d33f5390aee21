/*
 * Sends image-service failures as index-5 reports under subtype 10107_3, with reason 10107_3_1 for
 * a dead binder and 10107_3_2 for an exception. The sibling error-code and JS reporters reuse the
 * same report method with their own codes, and each public method logs its call before delegating.
 */
package reporter;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 图片服务异常上报，都记录到 10107_3 中
 */
public class AppErrorReporter {

    private static final String TAG = "FFPMAppErrorReporter";

    /**
     * 图片服务Binder死亡
     */
    public static void reportImageServiceBinderDead(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportImageServiceBinderDead],executed");
        report(context, componentName, message, "10107_3", "10107_3_1");
    }

    /**
     * 图片服务异常
     */
    public static void reportImageServiceException(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportImageServiceException],executed");
        report(context, componentName, message, "10107_3", "10107_3_2");
    }

    /**
     * The reports of this package: index 5 (component and error message) under subType and reason.
     */
    static void report(Context context, ComponentName componentName, String message, String subType, String reason) {
        // The caller's message is stored in the params' subType field, while the subType argument
        // goes to report below together with reason.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(message)
                .build();
        // Index 5 selects ErrorComponentDescriber in ReportClient, so every report from this
        // package shares one message layout.
        ReportClient.create(5, reportParams).report(subType, reason, 2, 1);
    }
}

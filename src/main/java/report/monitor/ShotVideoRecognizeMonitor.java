/*
 * Reports failures in screenshot recognition: recognition itself, click callbacks, and getting or
 * parsing JS data. Every method sets context, component, subtype, message and reason on the params
 * and sends type 10107_21, told apart by reason codes 10107_21_1 to 10107_21_4.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 截屏识别翻译监控
 *
 */
public class ShotVideoRecognizeMonitor {

    private static final String TAG = "FFPMShotVideoRecognizeMonitor";

    /**
     * 识别失败
     */
    public static void reportRecognizeFail(Context context, ComponentName componentName, String message, String type, String reason) {
        // Unlike the other three methods, this one writes no debug log before reporting.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(type)
                .setComponent(componentName)
                .setMessage(message)
                .setReason(reason)
                .build();
        // type becomes the params subtype and reason the params reason; the report-level reason
        // stays 10107_21_1.
        ReportClient.create(8, reportParams)
                .report("10107_21",
                        "10107_21_1",
                        2, 1);
    }

    /**
     * 点击回调失败
     */
    public static void reportRecognizeCallBackFail(Context context, ComponentName componentName, String message, String type, String reason) {
        ContentCatcherLog.debug(TAG, "[reportRecognizeCallBackFail],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(type)
                .setComponent(componentName)
                .setMessage(message)
                .setReason(reason)
                .build();
        // Same mapping as reportRecognizeFail, with reason 10107_21_2 for a failed click callback.
        ReportClient.create(8, reportParams)
                .report("10107_21",
                        "10107_21_2",
                        2, 1);
    }

    /**
     * 获取JS数据失败
     */
    public static void reportGetJsDataError(Context context, ComponentName componentName, String requestPackage, String message, String videoType) {
        ContentCatcherLog.debug(TAG, "[reportGetJsDataError],executed");
        // The mapping shifts here: message becomes the subtype, requestPackage the params message
        // and videoType the params reason.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(message)
                .setComponent(componentName)
                .setMessage(requestPackage)
                .setReason(videoType)
                .build();
        // Reason 10107_21_3 marks a failure to get the JS data, as opposed to parsing it.
        ReportClient.create(8, reportParams)
                .report("10107_21",
                        "10107_21_3",
                        2, 1);
    }

    /**
     * 解析JS数据失败
     */
    public static void reportParseJsDataError(Context context, ComponentName componentName, String requestPackage, String message, String videoType) {
        ContentCatcherLog.debug(TAG, "[reportParseJsDataError],executed");
        // Same field mapping as reportGetJsDataError; only reason 10107_21_4 and the log text
        // differ.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(message)
                .setComponent(componentName)
                .setMessage(requestPackage)
                .setReason(videoType)
                .build();
        ReportClient.create(8, reportParams)
                .report("10107_21",
                        "10107_21_4",
                        2, 1);
    }
}

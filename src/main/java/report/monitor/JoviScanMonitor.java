/*
 * Reports failures in a scan flow: getting a goods URL, getting the goods image and getting a
 * screenshot UUID, all under report type 10107_20 with the component attached.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class JoviScanMonitor {

    private static final String TAG = "FFPMJOVIScanMonitor";

    /**
     * 获取商品的url
     *
     * @param context       上下文
     * @param componentName 应用的组件名
     */
    public static void reportGetGoodsURL(Context context, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportGetGoodsURLFail],executed");
        // No subtype is set for the URL case; only context and component travel, with reason
        // 10107_20_1.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .build();
        // ReportClient.create gets 1 here but 5 in the two methods that also set a subtype.
        ReportClient.create(1, reportParams)
                .report("10107_20", "10107_20_1",
                        2, 1);
    }

    /**
     * 获取商品的照片
     *
     * @param context     上下文
     * @param componentName 应用的组件名
     * @param type        错误类型
     */
    public static void reportGetImage(Context context, ComponentName componentName, String type) {
        ContentCatcherLog.debug(TAG, "[reportGetImageFail],executed");
        // The error type string becomes the subtype, and reason 10107_20_2 marks the image case.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(type)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_20", "10107_20_2",
                        2, 1);
    }

    /**
     * 获取截图的uuid
     *
     * @param context       上下文
     * @param componentName 应用的组件名
     * @param type          错误类型
     */
    public static void reportCaptureUuid(Context context, ComponentName componentName, String type) {
        ContentCatcherLog.debug(TAG, "[reportCaptureUuidFail],executed");
        // Same params as the image case; reason 10107_20_3 keeps the UUID failure apart.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(type)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_20", "10107_20_3",
                        2, 1);
    }
}

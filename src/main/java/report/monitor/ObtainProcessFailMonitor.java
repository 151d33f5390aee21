/*
 * Reports failures to obtain a process ID, with and without a version code, both sending context,
 * type as subtype and component under type 10107_18.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 获取进程号失败
 *
 */
public class ObtainProcessFailMonitor {

    private static final String TAG = "FFPMObtainProcessFailMonitor";

    /**
     * 带VCode获取进程号失败
     */
    public static void reportObtainProcessWithVCode(Context context, String type, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportObtainProcessWithVCodeFail],executed");
        // Reason 10107_18_1 marks the lookup that used a version code.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(type)
                .setComponent(componentName)
                .build();
        // type is the caller's failure category and lands in the params subtype, not the report
        // reason.
        ReportClient.create(5, reportParams)
                .report("10107_18", "10107_18_1",
                        2, 1);
    }
    
    /**
     * 不带VCode获取进程号失败
     */
    public static void reportObtainProcessWithoutVCode(Context context, String type, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportObtainProcessWithoutVCodeFail],executed");
        // Same params as the version-code variant; reason 10107_18_2 is the only difference
        // besides the log text.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(type)
                .setComponent(componentName)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_18", "10107_18_2",
                        2, 1);
    }
}

/*
 * Sends a report when activity info is empty, tagging it with the caller's context and subtype and
 * fixed report codes.
 */
package report.monitor;

import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class ActivityInfoMonitor {

    private static final String TAG = "FFPMActivityInfoMonitor";

    /**
     * 活动信息为空
     */
    public static void reportEmptyActivityInfo(Context context, String subType) {
        ContentCatcherLog.debug(TAG, "[reportEmptyActivityInfoFail],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(subType)
                .build();
        // The four arguments sit in the same positions as Reporter.report's subType, reason,
        // dispatcherIndex and timeout.
        ReportClient.create(4, reportParams)
                .report("10107_17",
                        "10107_17_1", 2, 1);
    }

}

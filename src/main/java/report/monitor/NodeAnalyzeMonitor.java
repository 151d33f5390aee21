/*
 * Reports a crash in the node-analysis layer, sending only the caller's subtype under type
 * 10107_25 and reason 10107_25_1.
 */
package report.monitor;

import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * NodeAnalyze层Crash监控
 *
 */
public class NodeAnalyzeMonitor {

    private static final String TAG = "FFPMNodeAnalyzeMonitor";

    /**
     * NodeAnalyze层Crash
     *
     * @param subType 子类型
     */
    public static void reportCatcherNodeAnalyzeCrash(String subType) {
        ContentCatcherLog.debug(TAG, "[reportCatcherNodeAnalyzeCrash],executed");
        // Context and component are not set, so only the subtype describes the crash.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder().setSubType(subType).build();
        ReportClient.create(4, reportParams).report("10107_25", "10107_25_1",
                2, 1);
    }
}

/*
 * Reports a crash that happened while registering with the clipboard, carrying only the caller's
 * subtype.
 */
package report.monitor;

import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 剪切板监控
 *
 */
public class ClipBoardMonitor {

    private static final String TAG = "FFPMClipBoardMonitor";

    /**
     * Clipboard register时发生Crash
     */
    public static void reportClipboardRegisterCrash(String subType) {
        ContentCatcherLog.debug(TAG, "[reportClipboardRegisterCrash] start");
        // No context or component is set, so the built params hold null for those fields.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_26", "10107_26_1",
                        2, 1);
    }
}

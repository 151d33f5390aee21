/*
 * Reports stability events of the persistent component: ANR events and failures to start the
 * daemon service, both under type 10107_9 with the event string as subtype.
 */
package report.monitor;

import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class PersistentStabilityMonitor {

    private static final String TAG = "FFPMPersistentStabilityMonitor";

    /**
     * ANR事件
     */
    public static void reportPersistentANR(String anrEvent, Context context) {
        // The full ANR event text is logged before sending, so it also appears in the debug log.
        ContentCatcherLog.debug(TAG, "[reportPersistentANR],message:" + anrEvent);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(anrEvent)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_9",
                        "10107_9_1",
                        2, 1);
    }

    /**
     * 启动异常
     */
    public static void reportPersistentStartDaemonServiceFail(String crashEvent, Context context) {
        ContentCatcherLog.debug(TAG, "[reportPersistentStartDaemonServiceFail],message:" + crashEvent);
        // The event string comes first and the context second, unlike most monitors; reason
        // 10107_9_2 marks a daemon start failure.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(crashEvent)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_9",
                        "10107_9_2",
                        2, 1);
    }
}

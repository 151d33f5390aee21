/*
 * Two reporters for catcher failures that both send under 10107_12 with the caller's reason, so
 * only the caller-supplied reason string distinguishes the two cases in the report; type goes to
 * the params subtype and message to the params message.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class CatcherJoviMonitor {

    private static final String TAG = "FFPMCatcherJoviMonitor";

    /**
     * 返回错误
     */
    public static void reportCatcherResetCursor(Context context, String message, ComponentName componentName, String reason, String type) {
        ContentCatcherLog.debug(TAG, "[reportCatcherResetCursorFail], reason:" + reason);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setMessage(message)
                .setContext(context)
                .setComponent(componentName)
                .setSubType(type)
                .build();
        // reason is the report-level reason here, while type becomes the params subtype; a null
        // reason is passed straight through with no check.
        ReportClient.create(6, reportParams).report("10107_12", reason,
                2, 1);
    }
    
    /**
     * 取回控件的值
     */
    public static void reportCatcherValue(Context context, String message, ComponentName componentName, String reason, String type) {
        ContentCatcherLog.debug(TAG, "[reportCatcherValueFail], reason:" + reason);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setMessage(message)
                .setContext(context)
                .setComponent(componentName)
                .setSubType(type)
                .build();
        // Identical payload and codes to reportCatcherResetCursor; only the debug log text
        // differs.
        ReportClient.create(6, reportParams).report("10107_12", reason,
                2, 1);
    }
    
}

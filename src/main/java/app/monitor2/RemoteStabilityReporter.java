/*
 * Sends a single report whose ReportParams carry the caller's Context, ComponentName and subType,
 * after logging a debug line.
 */
package app.monitor2;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import report.params.ReportParams;
import report.client.ReportClient;

public class RemoteStabilityReporter {

    public static void reportRemoteJe(Context context, ComponentName componentName, String subType) {
        ContentCatcherLog.debug("FFPMReasonRemoteStabilityMonitor", "[reportRemoteJE]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(subType)
                .build();
        // Passes 5 as the first argument to ReportClient.create, where the other reporters pass 4.
        ReportClient.create(5, reportParams)
                .report("10107_14", "10107_14_1", 2, 1);
    }

}

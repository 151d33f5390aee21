/*
 * Sends one report per call, logging a debug line first and then building ReportParams that carry
 * only the given subType; the two methods differ only in their log text and the second report key.
 */
package app.monitor2;

import app.log.ContentCatcherLog;
import report.params.ReportParams;
import report.client.ReportClient;

public class InterfaceReflectReporter {

    public static void reportInterfaceActivityTaskManager(String subType) {
        ContentCatcherLog.debug("FFPMReasonInterfaceReflectMonitor", "[reportCatcherInterfaceActivityTaskManager]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        // The client type and report keys are fixed per method; only subType varies between calls.
        ReportClient.create(4, reportParams)
                .report("10107_15", "10107_15_1", 2, 1);
    }

    public static void reportInterfaceDeviceState(String subType) {
        ContentCatcherLog.debug("FFPMReasonInterfaceReflectMonitor", "[reportCatcherInterfaceDeviceState]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_15", "10107_15_2", 2, 1);
    }

}

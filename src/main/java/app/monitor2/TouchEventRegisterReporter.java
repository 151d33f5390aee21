/*
 * Sends one of three reports, each built from ReportParams holding only the given subType; the
 * methods differ only in log text and the second report key. Logging goes through android.util.Log
 * directly rather than ContentCatcherLog as in the other reporters.
 */
package app.monitor2;

import android.util.Log;

import report.params.ReportParams;
import report.client.ReportClient;

public class TouchEventRegisterReporter {

    public static void reportTouchEventRegisterCrash(String subType) {
        Log.d("FFPMReasonTouchEventRegisterMonitor", "[reportTouchEventRegisterCrash]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        // All three methods share the first key and the fixed trailing arguments.
        ReportClient.create(4, reportParams)
                .report("10107_16", "10107_16_1", 2, 1);
    }

    public static void reportTouchEventUnregisterCrash(String subType) {
        Log.d("FFPMReasonTouchEventRegisterMonitor", "[reportTouchEventUnRegisterCrash]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_16", "10107_16_2", 2, 1);
    }

    public static void reportTouchEventRetryRegisterCrash(String subType) {
        Log.d("FFPMReasonTouchEventRegisterMonitor", "[reportTouchEventRetryRegisterCrash]," + "executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(subType)
                .build();
        // Only the final segment of the second key distinguishes this report from the other two.
        ReportClient.create(4, reportParams)
                .report("10107_16", "10107_16_3", 2, 1);
    }

}

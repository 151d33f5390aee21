/*
 * Reports misuse of the IDL interface: calls above the expected frequency and calls without
 * permission, both under report type 10107_19 with context and message set.
 */
package report.monitor;

import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * IDL总开关加固
 *
 */
public class IdlStubControlFailMonitor {

    private static final String TAG = "FFPMAIDLStubControlFailMonitor";

    /**
     * 接口被应用调用的次数超过正常阈值
     */
    public static void reportInterfaceUseFrequency(Context context, String message) {
        ContentCatcherLog.debug(TAG, "[reportInterfaceUseFrequency],executed");
        // The caller's message is sent as the params message, and reason 10107_19_2 marks the
        // frequency case.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setMessage(message)
                .build();
        ReportClient.create(7, reportParams)
                .report("10107_19",
                        "10107_19_2", 2, 1);
    }

    /**
     * 接口调用无权限
     */
    public static void reportNoPermission(Context context, String interfaceName) {
        ContentCatcherLog.debug(TAG, "[reportNoPermissionFail],executed");
        // The interface name is carried in the message field; reason 10107_19_1 marks the
        // permission case.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setMessage(interfaceName)
                .setContext(context)
                .build();
        ReportClient.create(7, reportParams)
                .report("10107_19",
                        "10107_19_1", 2, 1);
    }
}

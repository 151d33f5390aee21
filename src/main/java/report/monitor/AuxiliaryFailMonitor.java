/*
 * Reports a failed auxiliary operation for a given app component, building params from context,
 * subtype and component and sending them under fixed codes 10107_22 and 10107_22_1.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import report.client.ReportClient;
import report.params.ReportParams;

public class AuxiliaryFailMonitor {

    /**
     * 辅助失败统计
     */
    public static void reportAuxiliaryFailure(Context context, ComponentName componentName, String subType) {
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(subType)
                .setComponent(componentName)
                .build();
        // No debug log is written here, unlike most other monitors.
        ReportClient.create(5, reportParams)
                .report("10107_22",
                        "10107_22_1",
                        2, 1);

    }
}

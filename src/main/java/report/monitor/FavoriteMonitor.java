/*
 * Reports failures in the favorites flow: starting the service from a two-finger gesture and
 * parsing the incoming intent action, both under report type 10107_6.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class FavoriteMonitor {

    private static final String TAG = "FFPMFavoriteMonitor";

    /**
     * 双指启动服务失败
     */
    public static void reportFavoriteDoubleFingerStartService(Context context, String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportFavoriteDoubleFingerStartServiceFail],errorMsg:" + errorMsg);
        // The params carry only errorMsg as subtype, with reason 10107_6_1.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_6", "10107_6_1",
                        2, 1);
    }

    /**
     * 收藏分发服务解析Action失败
     */
    public static void reportFavoriteParseIntent(Context context, ComponentName componentName, String action) {
        ContentCatcherLog.debug(TAG, "[reportFavoriteParseIntentFail]");
        // The intent action goes into the message field, not the subtype, and is paired with the
        // component and context under reason 10107_6_5.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setMessage(action)
                .build();
        ReportClient.create(3, reportParams)
                .report("10107_6", "10107_6_5",
                        2, 1);
    }

}

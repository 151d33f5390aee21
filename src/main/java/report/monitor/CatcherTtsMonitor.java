/*
 * Reports failures to fetch TTS content, either raw or processed, from a given component. Both
 * methods build the same params, with the error message as subtype and the caller's message and
 * component attached, and differ only in the reason code: 10107_10_1 for raw content and
 * 10107_10_2 for processed.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

public class CatcherTtsMonitor {

    private static final String TAG = "FFPMCatcherTtsMonitor";

    /**
     * 获取处理后的TTS内容失败
     *
     * @param context context
     * @param message message
     * @param componentName componentName
     * @param errorMsg 错误信息
     */
    public static void reportCatcherProcessedTtsContent(Context context, String message, ComponentName componentName, String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportCatcherProcessedTtsContentFail], errorMsg:" + errorMsg);
        // errorMsg goes into the params subtype; the report-level reason is the fixed 10107_10_2
        // code.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .setMessage(message)
                .setContext(context)
                .setComponent(componentName)
                .build();
        ReportClient.create(6, reportParams)
                .report("10107_10", "10107_10_2",
                        2, 1);
    }
    
    /**
     * 获取TTS内容失败
     *
     * @param context context
     * @param message message
     * @param componentName componentName
     * @param errorMsg 错误信息
     */
    public static void reportCatcherTts(Context context, String message, ComponentName componentName, String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportCatcherTtsFail], errorMsg:" + errorMsg);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .setMessage(message)
                .setContext(context)
                .setComponent(componentName)
                .build();
        // Same construction as the processed variant; only the reason code 10107_10_1 changes.
        ReportClient.create(6, reportParams)
                .report("10107_10", "10107_10_1",
                        2, 1);
    }
    
}

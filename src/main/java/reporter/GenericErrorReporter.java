package reporter;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 页面JS执行异常上报
 */
public class GenericErrorReporter {

    private static final String TAG = "FFPMGenericErrorReporter";

    public static void reportJsException(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportJsException],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams).report("10107_5", "10107_5_1", 2, 1);
    }
}

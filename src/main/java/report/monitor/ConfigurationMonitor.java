/*
 * Reports configuration failures, mainly reading bundled or local JS files and handling the
 * persisted config. Each method logs, puts its string argument into the params subtype and sends
 * it with report type 10107_7 and its own reason code, and the reason code is what tells the six
 * cases apart.
 */
package report.monitor;

import android.content.Context;
import app.log.ContentCatcherLog;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 配置异常监控，主要监控本地JS资源读取
 *
 */
public class ConfigurationMonitor {

    private static final String TAG = "FFPMConfigurationMonitor";

    /**
     * 从Assets文件中读JS文件失败时
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public static void reportReadJSFromAssets(Context context, String fileName) {
        ContentCatcherLog.debug(TAG, "[reportCatcherProcessReadJSFromAssets_Fail], the fileName is " + fileName);
        // The file name becomes the subtype, and reason 10107_7_4 marks an assets read as opposed
        // to 10107_7_5 for a file read.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(fileName)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_4",
                        2, 1);
    }

    /**
     * 从本地JS文件读取失败时
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public static void reportReadJSFromFile(Context context, String fileName) {
        ContentCatcherLog.debug(TAG, "[reportCatcherProcessReadJSFromFileFail], the fileName is " + fileName);
        // Same shape as reportReadJSFromAssets but sent with reason 10107_7_5.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(fileName)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_5",
                        2, 1);
    }

    /**
     * 获取配置实例发生错误
     *
     * @param errorMsg 错误信息
     */
    public static void reportGetClassInstance(String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportGetClassInstanceFail]," + "the errorMsg is " + errorMsg);
        // Reason 10107_7_10 marks a failure to get the config class instance; errorMsg is the only
        // detail sent.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_10",
                        2, 1);
    }

    /**
     * 持久化配置文件解析失败
     *
     * @param errorMsg 错误信息
     */
    public static void reportPersistConfigParse(String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportPersistConfigParseFail]," + "the errorMsg is " + errorMsg);
        // 10107_7_9 is for parse failures of the persisted config; a version read failure uses
        // 10107_7_8 instead.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_9",
                        2, 1);
    }

    /**
     * 读取持久化配置文件的版本发生异常
     *
     * @param errorMsg 错误信息
     */
    public static void reportPersistConfigReadVersion(String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportPersistConfigReadVersionFail]," + "the errorMsg is " + errorMsg);
        // Separate reason 10107_7_8 lets a version-read failure be counted apart from a parse
        // failure.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorMsg)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_8",
                        2, 1);
    }


    /**
     * 本地保存配置失败
     *
     * @param errorStack 错误堆栈
     */
    public static void reportSaveConfigurationLocal(String errorStack) {
        ContentCatcherLog.debug(TAG, "[reportSaveConfigurationLocalFail], the errorStack is " + errorStack);
        // The whole error stack string is sent as the subtype with no truncation here.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(errorStack)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_7", "10107_7_3",
                        2, 1);
    }


}

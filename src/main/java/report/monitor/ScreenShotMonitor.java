/*
 * Reports screenshot failures: trigger failures, saving or copying another app's screenshot,
 * nonstandard saves, failed pre-checks and failures of the system screenshot component. All
 * methods send report type 10107_8; two of them look up the current component themselves instead
 * of taking it as an argument, and one of those lets the caller choose the reason code.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * 所有截屏错误都记录到 10107_8 中
 */
public class ScreenShotMonitor {

    private static final String TAG = "FFPMScreenShotMonitor";

    /**
     * 截屏触发失败
     *
     * @param context       上下文
     * @param componentName 组件名
     */
    public static void reportEvveVelStartScreenshot(Context context, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportEvveVelStartScreenshotFail],executed");
        // Only context and component travel; reason 10107_8_1 marks a failed trigger.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setComponent(componentName)
                .build();
        ReportClient.create(1, reportParams)
                .report("10107_8", "10107_8_1",
                        2, 1);
    }


    /**
     * 截图工具，其他应用的截图保存失败
     *
     * @param context       上下文
     * @param subType       子类型
     * @param componentName 应用的组件名
     */
    public static void reportOtherPureScreenShotPictureSaveFail(Context context, ComponentName componentName, String subType) {
        ContentCatcherLog.debug(TAG, "[reportOtherPureScreenShotPictureSaveFail],executed");
        // subType goes into the params subtype, with reason 10107_8_4 for a failed save.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(subType)
                .setComponent(componentName)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_8", "10107_8_4",
                        2, 1);
    }


    /**
     * 保存图片时不规范
     */
    public static void reportEvveVelSaveScreenShotPicture(String message) {
        ContentCatcherLog.debug(TAG, "[reportEvveVelSaveScreenShotPictureFail],executed");
        // Only the message, as subtype, is sent; reason 10107_8_2.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setSubType(message)
                .build();
        ReportClient.create(4, reportParams)
                .report("10107_8", "10107_8_2",
                        2, 1);
    }

    /**
     * 异常下提示用户保存图片失败
     *
     * @param context       上下文
     * @param componentName 应用的组件名
     * @param subType       子类型
     */
    public static void reportOtherPureScreenShotPictureCopyFail(Context context, ComponentName componentName, String subType) {
        ContentCatcherLog.debug(TAG, "[reportOtherPureScreenShotPictureCopyFail],executed");
        // Same shape as the save failure, but reason 10107_8_7 marks a failed copy.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setContext(context)
                .setSubType(subType)
                .setComponent(componentName)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_8", "10107_8_7",
                        2, 1);
    }

    /**
     * 截图前置检查没有通过
     *
     * @param context 上下文
     * @param subType 子类型
     * @param curPkg  当前包名
     */
    public static void reportScreenshotFailByPara(Context context, String subType, String curPkg) {
        // The component is looked up here rather than passed in, and no null check follows, so
        // whatever getCurComponentName returns is logged and passed into the params.
        ComponentName componentName = PackageUtils.getCurComponentName(context);
        ContentCatcherLog.debug(TAG, "[reportScreenshotFailByPara],executed,componentName:" + componentName);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setMessage(curPkg)
                .build();
        // The caller's subType is used as the report reason, not as a params subtype, so the
        // pre-check failure kind picks the reason code; curPkg travels as the message.
        ReportClient.create(3, reportParams)
                .report("10107_8", subType,
                        2, 1);
    }

    /**
     * 使用原生截图组件截屏失败时
     *
     * @param context 上下文
     * @param subType 子类型
     * @param curPkg  当前包名
     */
    public static void reportUseSystemScreenshotFail(Context context, String subType, String curPkg) {
        ComponentName componentName = PackageUtils.getCurComponentName(context);
        // A missing component is replaced by one with empty package and class names, so the log
        // line and the params never hold a null component.
        if (componentName == null) {
            componentName = new ComponentName("", "");
        }
        ContentCatcherLog.debug(TAG, "[reportUseSystemScreenshotFail],executed,componentName:" + componentName);
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(subType)
                .setMessage(curPkg)
                .build();
        // Reason is fixed at 10107_8_8 here, while subType, unlike in reportScreenshotFailByPara,
        // is stored in the params.
        ReportClient.create(6, reportParams)
                .report("10107_8", "10107_8_8", 2, 1);
    }
    
}

/*
 * Reports bad results from remote calls into other apps, such as gallery paths, pages and rects,
 * notes content, content ID generation, download, upload, event handling and live-link enabling.
 * Every method logs and sends report type 10107_2 with its own reason code from 10107_2_1 to
 * 10107_2_10; most put the caller's detail string in the params subtype. Three methods first read
 * the target package's version code and report only at or above a threshold, so older versions of
 * that app produce nothing but the debug log.
 */
package report.monitor;

import android.content.ComponentName;
import android.content.Context;
import app.log.ContentCatcherLog;
import app.util3.PackageUtils;
import app.util3.SystemUtils;
import report.client.ReportClient;
import report.params.ReportParams;

/**
 * IDL接口返回值异常
 *
 */
public class InterfaceReflectMonitor {

    private static final String TAG = "FFPMInterfaceReflectMonitor";

    /**
     * 远程调用gallery图片路径失败
     */
    public static void reportRemoteGalleryFilePath(Context context, ComponentName componentName, String filePathOrUri) {
        ContentCatcherLog.debug(TAG, "[reportRemoteGalleryFilePath],executed");
        // filePathOrUri is sent as the subtype, so the failing path or URI itself appears in the
        // report under reason 10107_2_2.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(filePathOrUri)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_2",
                        2, 1);
    }

    /**
     * 远程调用gallery返回的页面信息错误
     */
    public static void reportRemoteGalleryPhotoPage(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportRemoteGalleryPhotoPage],executed");
        // For the photo page case the caller's message is the subtype and the reason is 10107_2_1.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_1",
                        2, 1);
    }

    /**
     * 远程调用gallery返回的图片位置错误，仅在应用版本号不低于8000201时上报
     */
    public static void reportRemoteGalleryPhotoRect(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportRemoteGalleryPhotoRect],executed");
        // componentName must be non-null here: its package name is read before anything else, and
        // a null would throw before any report.
        long versionCode = PackageUtils.getVersionCodeByPackage(context, componentName.getPackageName());
        // Threshold check, e.g. version 8000200 reports nothing while 8000201 and above send
        // reason 10107_2_3.
        if (versionCode >= 8000201) {
            ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                    .setComponent(componentName)
                    .setContext(context)
                    .setSubType(message)
                    .build();
            // Params are built only inside the gate, so a skipped call also skips the builder
            // work.
            ReportClient.create(5, reportParams)
                    .report("10107_2", "10107_2_3",
                            2, 1);
        }
    }

    /**
     * 远程调用Notes获取内容错误，仅在应用版本号不低于6850时上报
     */
    public static void reportRemoteNotesGetContent(Context context, ComponentName componentName, String errorMsg) {
        ContentCatcherLog.debug(TAG, "[reportRemoteNotesGetContent],executed");
        // Same non-null requirement on componentName as in reportRemoteGalleryPhotoRect.
        long versionCode = PackageUtils.getVersionCodeByPackage(context, componentName.getPackageName());
        // Same gate with a lower bar: 6849 is dropped, 6850 reports under 10107_2_4.
        if (versionCode >= 6850) {
            ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                    .setComponent(componentName)
                    .setSubType(errorMsg)
                    .setContext(context)
                    .build();
            ReportClient.create(5, reportParams)
                    .report("10107_2", "10107_2_4",
                            2, 1);
        }
    }

    /**
     * 远程调用Notes获取内容位置错误，按设备类型区分版本号门槛
     */
    public static void reportRemoteNotesGetContentRect(Context context, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportRemoteNotesGetContentRect],executed");
        // The version is read on every call, even when the device check then rejects it.
        long versionCode = PackageUtils.getVersionCodeByPackage(context, componentName.getPackageName());
        // Device-dependent gate: a phone needs at least 10000 and a tablet at least 7250, so a
        // tablet at 8000 reports while a phone at 8000 does not, and a device that is neither
        // never reports.
        if ((SystemUtils.isPhone() && versionCode >= 10000) ||
                (SystemUtils.isTablet() && versionCode >= 7250)) {
            // Only component and context are set; the caller supplies no detail string for this
            // case.
            ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                    .setComponent(componentName)
                    .setContext(context)
                    .build();
            ReportClient.create(1, reportParams)
                    .report("10107_2", "10107_2_5",
                            2, 1);
        }
    }

    /**
     * 远程调用生成内容ID失败
     */
    public static void reportGenContentId(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportGenContentId],executed");
        // message becomes the subtype under reason 10107_2_6.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_6",
                        2, 1);
    }

    /**
     * 远程调用下载任务失败
     */
    public static void reportHandleDownloadTask(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportHandleDownloadTask],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(message)
                .build();
        // Download, upload and event handling share this exact shape and differ only in reasons
        // 10107_2_7, 10107_2_8 and 10107_2_9.
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_7",
                        2, 1);
    }

    /**
     * 远程调用上传任务失败
     */
    public static void reportHandleUploadTask(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportHandleUploadTask],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_8",
                        2, 1);
    }

    /**
     * 远程调用事件处理失败
     */
    public static void reportHandleEvent(Context context, ComponentName componentName, String message) {
        ContentCatcherLog.debug(TAG, "[reportHandleEvent],executed");
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .setSubType(message)
                .build();
        ReportClient.create(5, reportParams)
                .report("10107_2", "10107_2_9",
                        2, 1);
    }

    /**
     * 远程调用开启直播链接失败
     */
    public static void reportEnableLiveUrl(Context context, ComponentName componentName) {
        ContentCatcherLog.debug(TAG, "[reportEnableLiveUrl],executed");
        // Like the notes rect case, only component and context are set, with reason 10107_2_10.
        ReportParams reportParams = new ReportParams.ReportParamsBuilder()
                .setComponent(componentName)
                .setContext(context)
                .build();
        ReportClient.create(1, reportParams)
                .report("10107_2", "10107_2_10",
                        2, 1);
    }
}

/*
 * Pure-screenshot grab process that requests grabProcessType 5 and, when the result arrives,
 * copies a fixed grabbed image file to a destination path. The destination comes from the caller's
 * bundle key bitmapSavePath, with a fixed default when that key is missing. The outcome of the
 * copy decides whether success or failure is reported. The failure override runs the base handling
 * first and then sends the failure message to the matching screenshot monitor event.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util.FileUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import report.monitor.ScreenShotMonitor;

public class DumpPureScreenShotProcess extends BaseProcess {

    private static final String TAG = "DumpPureScreenShotProcess";
    private static final String PARAM_BITMAP_SAVE_PATH = "bitmapSavePath";
    /**
     * Default destination, used only when the caller's bundle gives no path.
     */
    private static final String BITMAP_SAVE_PATH = "/storage/emulated/0/Android/data/com.vivo.evvevel/cache/ShareCache/pure_screenshot_img.jpg";

    public DumpPureScreenShotProcess(Context context, String requestPackageName,
                                     ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        grabBundle.putInt("grabProcessType", 5);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        String bitmapSavePath = null;
        if (null != mBundle) {
            bitmapSavePath = mBundle.getString(PARAM_BITMAP_SAVE_PATH);
        }
        // A missing task bundle or an empty or missing path is recorded as a start event and
        // replaced by the default path.
        if (TextUtils.isEmpty(bitmapSavePath)) {
            ScreenShotMonitor.reportEvveVelStartScreenshot(getContext(), getComponentName());
            bitmapSavePath = BITMAP_SAVE_PATH;
        }
        // The boolean from copyFile decides the outcome. On false, the source path is stored as
        // the exception text so the monitor report names the file that could not be copied.
        boolean result = FileUtils.copyFile("/sdcard/Android/data/com.vivo.contentcatcher/grabimage/screenshot.image", bitmapSavePath);
        if (result) {
            reportCatcherSucceed(grabBundle);
        } else {
            grabBundle.putString("failure_message", "dump_screen_shot_copy_evvevel_failure");
            grabBundle.putString("failure_exception", "/sdcard/Android/data/com.vivo.contentcatcher/grabimage/screenshot.image");
            reportCatcherFailed(grabBundle);
        }
    }

    @Override
    public void reportCatcherFailed(Bundle grabBundle) {
        super.reportCatcherFailed(grabBundle);
        String msg = grabBundle.getString("failure_message", "");
        String exception = grabBundle.getString("failure_exception", "");
        // getString with a default never returns null here, so the switch cannot fail on a missing
        // message. Each of the three known messages maps to one monitor report; anything else,
        // including an empty message, only logs a warning.
        switch (msg) {
            case "dump_screen_shot_save_failure":
                ScreenShotMonitor.reportOtherPureScreenShotPictureSaveFail(getContext(), getComponentName(), exception);
                break;
            case "dump_screen_shot_copy_failure":
                ScreenShotMonitor.reportOtherPureScreenShotPictureCopyFail(getContext(), getComponentName(), exception);
                break;
            case "dump_screen_shot_copy_evvevel_failure":
                ScreenShotMonitor.reportEvveVelSaveScreenShotPicture(exception);
                break;
            default:
                ContentCatcherLog.warn(TAG, "[reportCatcherFailed] unknown errorMsg : " + msg);
        }
    }
}

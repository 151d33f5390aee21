/*
 * Receives the parse result of a one-finger press and, while the press is still active, sends it
 * to the EvveVel service as text, image or screenshot. EvveVelExecutor creates one instance per
 * press and hands it to the parse process as its listener. onCallback filters the result, drops
 * image and screenshot results EvveVel cannot handle, builds the JSON payload in createIntent and
 * passes it to ShopUrlManager. cancel clears the longPressing flag that onCallback reads and sends
 * a cancel message, so later results are dropped.
 */
package com.vivo.contentcatcher.feature.evvevel.gesture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.server.IContentCatcherListener;

import evvevel.config.EvveVelConfig;
import app.log.ContentCatcherLog;
import app.stats.RequestReporter;
import shop.url.ShopUrlManager;
import app.util2.EvveVelHelper;
import evvevel.EvveVelLongPressEvent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述:单指手势回调监听.<br>
 */

public class SingleFingerMonitor extends IContentCatcherListener.Stub implements EvveVelMonitor {
    private static final String TAG = "EvveVelResultSingleFinger";

    /**
     * Read in onCallback for the component whose names go into the payload; it must be non-null.
     */
    private ActivityInfo activityInfo;
    private Context context;

    /**
     * Supplies press_trigger_time in the payload and message_tag in the cancel message.
     */
    private EvveVelLongPressEvent pressEvent;
    /**
     * Wall-clock construction time from System.currentTimeMillis, not the uptime used for
     * message_tag.
     */
    private Long startTime;
    /**
     * Only cancel sets this false, and nothing sets it back, so one cancel drops every later
     * result on this instance.
     */
    private boolean longPressing = true;

    public SingleFingerMonitor(final Context appContext, ActivityInfo activityInfo,
                               EvveVelLongPressEvent pressEvent) {
        this.context = appContext;
        this.activityInfo = activityInfo;
        this.pressEvent = pressEvent;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public Long getStartTime() {
        return startTime;
    }

    @Override
    public synchronized void cancel() {
        longPressing = false;
        notifyCancel(context,pressEvent.trigger);
    }

    @Override
    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    @Override
    public synchronized boolean isLongPressing() {
        return longPressing;
    }

    @Override
    public void onCallback(Bundle bundle) throws RemoteException {
        // A null bundle reads as succeed=false and needTakeScreenShot=false, so it always returns
        // at the first check below and never reaches bundle.putString.
        final boolean succeed = bundle == null ? false : bundle.getBoolean("succeed");
        final String content = bundle == null ? null : bundle.getString("content");
        final boolean needTakeScreenShot = bundle == null ? false
                : bundle.getBoolean("needTakeScreenShot");
        final boolean imageSaved = bundle == null ? false : bundle.getBoolean("imageSaved");
        // Unlike the two-finger monitor, the result is filtered first and the component checked
        // afterwards; activityInfo itself must be non-null.
        ComponentName componentName = activityInfo.getComponentName();
        // && binds tighter than ||: the call ends when no screenshot is needed and either the grab
        // failed or there is neither content nor a saved image. For example, succeed=true, content
        // empty, imageSaved=true continues as type 2.
        if ((!succeed || TextUtils.isEmpty(content) && !imageSaved) && !needTakeScreenShot) {
            return;
        }

        if (componentName == null || TextUtils.isEmpty(componentName.getPackageName())
                || TextUtils.isEmpty(componentName.getClassName())) {
            ContentCatcherLog.warn(TAG, "[onCallback] illegal parameter!");
            return;
        }

        // 1: 文字, 2: 图片, 3: 截屏
        int type;
        // A saved image wins over a screenshot request; type 1 is reached only with succeed true
        // and non-empty content.
        if (imageSaved) {
            type = 2;
        } else if (needTakeScreenShot) {
            type = 3;
        } else {
            type = 1;
        }

        // Image and screenshot results are dropped only when EvveVel supports neither image
        // analysis nor vision; either one is enough. Text results skip this check.
        if ((type == 2 || type == 3)
                && !EvveVelHelper.isImageAnalysisSupported(context)
                && !EvveVelHelper.isVisionSupported(context)) {
            ContentCatcherLog.warn(TAG, "[onCallback] EvveVel don't support image!");
            return;
        }

        // The flag is read once; a cancel arriving after this check does not stop the request
        // being built.
        if (isLongPressing()) {
            // A random UUID plus the current millis. It is stored in the bundle so that
            // createIntent and startEvveVelServiceForGesture carry the same id.
            String requestId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            bundle.putString("request_id", requestId);
            Intent intent = createIntent(componentName, type, bundle);
            ShopUrlManager.getInstance(context).startEvveVelServiceForGesture(this, intent, bundle, "1");
        } else {
            ContentCatcherLog.warn(TAG, "[onCallback] EvveVel mIsLongPressing is false!");
        }
    }

    /**
     * 构造拉起VTouch的Intent.<br>
     */
    private Intent createIntent(ComponentName componentName, int requestType, Bundle bundle) {
        // On a JSONException the text_content extra is never added, but the intent is still
        // returned and used.
        Intent intent = new Intent("com.vivo.evvevel.main.service");
        intent.setPackage("com.vivo.evvevel");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", requestType);
            jsonObj.put("protocol_version", 1);
            // Uptime at build time, whereas notifyCancel tags its message with pressEvent.trigger.
            jsonObj.put("message_tag", SystemClock.uptimeMillis());
            jsonObj.put("press_trigger_time", pressEvent.trigger);
            jsonObj.put("background_package_name", componentName.getPackageName());
            jsonObj.put("background_class_name", componentName.getClassName());
            // Single point keys; a missing key reads as 0.
            jsonObj.put("press_point_x", bundle.getInt("pointX"));
            jsonObj.put("press_point_y", bundle.getInt("pointY"));
            jsonObj.put("request_id",
                    bundle.getString("request_id"));
            jsonObj.put("use_pure_screenShot",
                    bundle.getBoolean("usePureScreenShot"));
            // A null value from the bundle removes its key rather than writing null, as
            // JSONObject.put does. Type 3 gets no fields beyond the common ones.
            if (requestType == 1) {
                jsonObj.put("chunk_content", bundle.getString("chunk_content"));
                jsonObj.put("catcher_content", bundle.getString("content"));
                jsonObj.put("content_rect", bundle.getString("content_rect"));
                jsonObj.put("window_type", bundle.getInt("windowType"));
                jsonObj.put("window_rect", bundle.getParcelable("windowRect"));
            } else if (requestType == 2) {
                // An empty or missing imageUrl falls back to the fixed grab path under a different
                // key, so exactly one of the two keys is written.
                String savedImagePath = bundle.getString("imageUrl");
                if (TextUtils.isEmpty(savedImagePath)) {
                    jsonObj.put("saved_image_path", EvveVelConfig.GRAB_IMAGE_PATH);
                } else {
                    jsonObj.put("saved_image_url", savedImagePath);
                }
                jsonObj.put("saved_gallery_path", bundle.getString("gallery_path"));
                jsonObj.put("widget_class_name", bundle.getString("widget_class_name"));
                jsonObj.put("image_rect", bundle.getString("imageRect"));
                jsonObj.put("image_scale_type", bundle.getString("imageScaleType"));
            }

            String textContent = jsonObj.toString();
            ContentCatcherLog.info(TAG, "[createSingleStartEvveVelIntent] textContent is "
                    + textContent);

            intent.putExtra("text_content", textContent);
        } catch (JSONException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[createSingleStartEvveVelIntent]"
                    + " onParseContent", e);
        }

        return intent;
    }

    /**
     * Reads the EvveVel app's grab protocol version from its manifest meta-data and, from version
     * 2 on, starts its control service with a message tagged by pressTime, then reports the
     * request. Each failure in either step is logged and swallowed, so cancel never throws from
     * here.
     */
    public void notifyCancel(final Context appContext, long pressTime){
        // Stays 1 when the EvveVel package is missing or has no meta-data, because the failed
        // lookup is caught below.
        int grabProtocolVerson = 1;
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    "com.vivo.evvevel", 128);
            Bundle metaDatas = applicationInfo.metaData;
            // A null metaData bundle throws here and is caught below, leaving the version at 1.
            grabProtocolVerson = metaDatas.getInt("com.vivo.touchscan.grabprotocolversion", 1);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[tellEvveVelAnalysisShouldCancel] exception: ", e);
        }

        // Cancel messages are only sent from protocol version 2 upward, so an older EvveVel gets
        // none.
        if (grabProtocolVerson < 2) {
            ContentCatcherLog.debug(TAG, "[tellEvveVelAnalysisShouldCancel] version do not match!");
            return;
        }

        try {
            // pressTime is the pressEvent.trigger that cancel passes in.
            long messageTag = pressTime;
            ContentCatcherLog.info(TAG, "[tellEvveVelAnalysisShouldCancel] messageTag is " + messageTag);
            Intent intent = new Intent("com.vivo.evvevel.main.service.control");
            intent.setPackage("com.vivo.evvevel");
            JSONObject json = new JSONObject();
            json.put("message_tag", messageTag);
            intent.putExtra("text_content", json.toString());
            appContext.startService(intent);
            // Reached only when startService returned without throwing; reported with code 3,
            // where the two-finger monitor uses 4.
            RequestReporter.reportRequestFromTask("3",
                    "default-evvevel-start", "default_evveVel_start", appContext);
        } catch (Throwable throwable) {
            ContentCatcherLog.error(TAG, "[tellEvveVelAnalysisShouldCancel]"
                    + " throwable is " + throwable);
        }
    }
}

/*
 * Receives the parse result of a two-finger selection gesture and, while the gesture is still
 * active, turns it into a service request for the EvveVel package. EvveVelExecutor creates one
 * instance per gesture with both press points and hands it to the parse process as its listener.
 * onCallback sorts the result into text, image or screenshot, builds the JSON payload in
 * createIntent and passes intent and bundle to ShopUrlManager. cancel clears the longPressing flag
 * that onCallback reads and sends a cancel message, so a result arriving after a cancel is
 * dropped.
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
import evvevel.EvveVelDoublePressEvent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述:双指划词的解析回调<br>
 */

public class DoubleFingerMonitor extends IContentCatcherListener.Stub implements EvveVelMonitor {
    private static final String TAG = "EvveVelResultDoubleFinger";

    /**
     * Application context handed in by the executor; used by ShopUrlManager and by the package
     * lookup and service start in notifyCancel.
     */
    private Context context;

    private ActivityInfo activityInfo;
    /**
     * Supplies press_trigger_time in the request payload and message_tag in the cancel message;
     * both createIntent and cancel read its trigger field directly, so it must not be null.
     */
    private EvveVelDoublePressEvent pressEvent;
    /**
     * Wall-clock time from System.currentTimeMillis at construction, a different clock from the
     * uptime used for message_tag in createIntent.
     */
    private Long startTime;
    /**
     * Starts true and only cancel sets it false; nothing sets it back, so after one cancel every
     * later onCallback on this instance logs and returns.
     */
    private boolean longPressing = true;

    public DoubleFingerMonitor(final Context appContext, ActivityInfo activityInfo,
                               EvveVelDoublePressEvent pressEvent) {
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
        // activityInfo is dereferenced before any check, so it must be non-null; a missing
        // component, or one with an empty package or class name, ends the call because both names
        // go into the payload.
        ComponentName componentName = activityInfo.getComponentName();
        if (bundle == null || componentName == null
                || TextUtils.isEmpty(componentName.getPackageName())
                || TextUtils.isEmpty(componentName.getClassName())) {
            ContentCatcherLog.warn(TAG, "[onCallback] illegal parameter!");
            return;
        }

        final String content = bundle.getString("content");
        final boolean succeed = bundle.getBoolean("succeed");
        final boolean needTakeScreenShot = bundle.getBoolean("needTakeScreenShot");
        final boolean imageSaved = bundle.getBoolean("imageSaved");
        // && binds tighter than ||, so this reads: (not succeeded, or no content and no saved
        // image) and no screenshot needed. A screenshot request always goes on, even when succeed
        // is false: succeed=false, needTakeScreenShot=true continues as type 3, while succeed=true
        // with empty content and imageSaved=false stops here.
        if ((!succeed || TextUtils.isEmpty(content) && !imageSaved) && !needTakeScreenShot) {
            return;
        }

        // 1: 文字, 2: 图片, 3: 截屏
        int type;
        // A saved image wins over a screenshot request, so imageSaved=true with
        // needTakeScreenShot=true gives type 2. Type 1 is reached only when the check above has
        // proved succeed is true and content is non-empty.
        if (imageSaved) {
            type = 2;
        } else if (needTakeScreenShot) {
            type = 3;
        } else {
            type = 1;
        }

        // The flag is read once; a cancel that arrives after this check does not stop the request
        // already being built.
        if (isLongPressing()) {
            // A random UUID plus the current millis. It is written into the bundle so that
            // createIntent and startEvveVelServiceForGesture see the same id.
            String requestId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            bundle.putString("request_id", requestId);
            Intent intent = createIntent(componentName, type, bundle);
            ShopUrlManager.getInstance(context).startEvveVelServiceForGesture(this, intent, bundle, "2");
        } else {
            ContentCatcherLog.warn(TAG, "[onCallback] EvveVel mIsLongPressing is false!");
        }
    }

    private Intent createIntent(ComponentName componentName, int requestType, Bundle bundle) {
        // If any put below throws JSONException, text_content is never added, yet the intent is
        // still returned and used.
        Intent intent = new Intent("com.vivo.evvevel.main.service");
        intent.setPackage("com.vivo.evvevel");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", requestType);
            jsonObj.put("protocol_version", 1);
            // The uptime at the moment of building, whereas notifyCancel tags its message with
            // pressEvent.trigger.
            jsonObj.put("message_tag", SystemClock.uptimeMillis());
            jsonObj.put("press_trigger_time", pressEvent.trigger);
            jsonObj.put("background_package_name", componentName.getPackageName());
            jsonObj.put("background_class_name", componentName.getClassName());
            // A missing point key reads as 0 through Bundle.getInt.
            jsonObj.put("press_point_x1", bundle.getInt("pointX1"));
            jsonObj.put("press_point_y1", bundle.getInt("pointY1"));
            jsonObj.put("press_point_x2", bundle.getInt("pointX2"));
            jsonObj.put("press_point_y2", bundle.getInt("pointY2"));
            jsonObj.put("request_id",
                    bundle.getString("request_id"));
            jsonObj.put("use_pure_screenShot",
                    bundle.getBoolean("usePureScreenShot"));

            if (requestType == 1) {
                // A null value, such as an absent chunk_content, removes the key instead of
                // writing null, since that is what JSONObject.put does with null.
                jsonObj.put("chunk_content", bundle.getString("chunk_content"));
                jsonObj.put("catcher_content", bundle.getString("content"));
                jsonObj.put("content_rect", bundle.getString("content_rect"));
                jsonObj.put("window_type", bundle.getInt("windowType"));
                jsonObj.put("window_rect", bundle.getParcelable("windowRect"));
            } else if (requestType == 2) {
                String savedImagePath = bundle.getString("imageUrl");
                // An empty or missing imageUrl falls back to the fixed grab path under a different
                // key, so exactly one of saved_image_path and saved_image_url is written.
                if (TextUtils.isEmpty(savedImagePath)) {
                    jsonObj.put("saved_image_path", EvveVelConfig.GRAB_IMAGE_PATH);
                } else {
                    jsonObj.put("saved_image_url", savedImagePath);
                }
                jsonObj.put("saved_gallery_path", bundle.getString("gallery_path"));
                jsonObj.put("widget_class_name", bundle.getString("widget_class_name"));
                jsonObj.put("image_rect", bundle.getString("imageRect"));
                jsonObj.put("image_scale_type", bundle.getString("imageScaleType"));
            } else {
                // Type 3 adds only the screenshot rect, and only when the bundle holds that key.
                if (bundle.containsKey("screenShotRect")) {
                    jsonObj.put("screenshot_rect", bundle.getString("screenShotRect"));
                }
            }
            String textContent = jsonObj.toString();
            intent.putExtra("text_content", textContent);
            ContentCatcherLog.info(TAG, "[createDoubleStartEvveVelIntent] textContent is " + textContent);
        } catch (JSONException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[createDoubleStartEvveVelIntent] onParseContent", e);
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
        // Stays 1 when the EvveVel package is missing or has no meta-data. A null metaData bundle
        // throws, and the throw is caught below.
        int grabProtocolVerson = 1;
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    "com.vivo.evvevel", 128);
            Bundle metaDatas = applicationInfo.metaData;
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
            // Reached only when startService returned without throwing, so a failed start is not
            // reported.
            RequestReporter.reportRequestFromTask("4",
                    "default-evvevel-start", "default_evveVel_start", appContext);
        } catch (Throwable throwable) {
            ContentCatcherLog.error(TAG, "[tellEvveVelAnalysisShouldCancel]"
                    + " throwable is " + throwable);
        }
    }
}

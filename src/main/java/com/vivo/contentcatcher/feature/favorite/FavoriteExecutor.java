/*
 * Handles bridge posters on the CoreWorker thread and routes them by event type. Types 8, 9, 13
 * and 14 record the top component and pass the poster's intent to a FavoriteTriggerDoubleFingers
 * that is created once and reused. Type 11 sends the activity's names and the favorite settings to
 * the catcher provider's "onFavoriteActivityEnter" method. Type 12 sends the activity's names to
 * two top-activity methods on the same provider. Any other type is logged and dropped. Each
 * provider call is followed by a request report, and any failure is logged rather than thrown.
 */
package com.vivo.contentcatcher.feature.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.contentcatcher.common.bridge.BridgeFavorite;
import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.RequestReporter;
import app.util3.StringUtils;
import app.util2.ResultCodeMapper;
import common.CoreWorker;

public class FavoriteExecutor implements IExecutor {

    private static final String TAG = "FavoriteExecutor";
    /**
     * Set to the application context in onCreate; a posted task that finds it null returns at
     * once, so posters that arrive before onCreate are dropped.
     */
    private Context mContext;
    /**
     * Created on the first start event and kept, so its bindings, messenger and pending intent
     * carry over from one event to the next.
     */
    private FavoriteTriggerDoubleFingers mFavoriteTriggerDoubleFingers;
    /**
     * Provider that receives both the activity-enter call and the top-activity calls.
     */
    private static final Uri FAVORITE_URI = Uri.parse("content://vivo.content.catcher.touch");

    @Override
    public void onCreate(Context context) {
        // The application context is kept so that this executor's lifetime is not tied to whatever
        // context the caller passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleBridgePoster(final BridgePoster poster) {
        // All work runs later on the worker, so handleBridgePoster returns without waiting and the
        // poster is read inside the task.
        CoreWorker.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                final Context context = mContext;
                if (context == null) {
                    ContentCatcherLog.warn(TAG, "[handleBridgePoster] context is null!");
                    return;
                }
                int eventType = poster.getEventType();
                ContentCatcherLog.debug(TAG, "[handleBridgePoster] eventType:" + eventType);
                // event types 8, 9, 13 and 14 start the favorite catcher service
                if (eventType == 8
                        || eventType == 9
                        || eventType == 13
                        || eventType == 14) {
                    // The top component is recorded before the intent is checked, so a poster with
                    // a null intent is still recorded.
                    VCodeHelper.recordTopComponent(ResultCodeMapper.toResultCode(eventType), context);
                    Intent intent = poster.getIntent();
                    if (intent == null) {
                        ContentCatcherLog.warn(TAG, "[handleBridgePoster] intent is null!");
                        return;
                    }
                    if (mFavoriteTriggerDoubleFingers == null) {
                        mFavoriteTriggerDoubleFingers = new FavoriteTriggerDoubleFingers(context);
                    }
                    mFavoriteTriggerDoubleFingers.startFavoriteCatcherService(intent);
                } else if (eventType == 11) {
                    ComponentName componentName = poster.getComponentName();
                    // The component is recorded under "23" before the null check; the same code is
                    // reported after a successful provider call.
                    VCodeHelper.recordComponent("23", componentName);
                    if (componentName == null) {
                        ContentCatcherLog.warn(TAG, "[handleBridgePoster] componentName is null!");
                        return;
                    }
                    BridgeFavorite bridgeFavorite = poster.getBridgeFavorite();
                    if (bridgeFavorite == null) {
                        ContentCatcherLog.warn(TAG, "[handleBridgePoster] bridgeFavorite is null!");
                        return;
                    }
                    distributeActivityMonitorChangedEvent(context, componentName, bridgeFavorite);
                } else if (eventType == 12) {
                    ComponentName componentName = poster.getComponentName();
                    // The component is recorded under "24", matching the code reported in
                    // distributeTopActivityChangedEvent.
                    VCodeHelper.recordComponent("24", componentName);
                    if (componentName == null) {
                        ContentCatcherLog.warn(TAG, "[handleBridgePoster] componentName is null!");
                        return;
                    }
                    distributeTopActivityChangedEvent(context, componentName);
                }
            }
        });
    }

    /**
     * Copies the component's names and every BridgeFavorite field into one Bundle, joining the two
     * list fields with commas, and hands the Bundle to the provider in a single call.
     */
    private void distributeActivityMonitorChangedEvent(Context context, ComponentName componentName,
                                                       BridgeFavorite bridgeFavorite) {
        try {
            Bundle params = new Bundle();
            params.putParcelable("componentName", componentName);
            params.putString("className", componentName.getClassName());
            params.putString("packageName", componentName.getPackageName());
            params.putInt("activityType", bridgeFavorite.getActivityType());
            params.putString("type", bridgeFavorite.getType());
            params.putString("typeHint", bridgeFavorite.getTypeHint());
            params.putString("toastConfirmText", bridgeFavorite.getToastConfirmText());
            params.putString("toastCancelText", bridgeFavorite.getToastCancelText());
            params.putString("eventType", bridgeFavorite.getEventType());
            params.putString("iconName", bridgeFavorite.getIconName());
            params.putString("viewText", bridgeFavorite.getViewText());
            params.putString("contentDescription", StringUtils.joinList(bridgeFavorite.getContentDescription(), ","));
            params.putString("activityNameList", StringUtils.joinList(bridgeFavorite.getActivityNameList(), ","));
            // No arg string is passed; the provider reads everything from params.
            context.getContentResolver().call(FAVORITE_URI, "onFavoriteActivityEnter", null, params);
            ContentCatcherLog.info(TAG, "[distributeActivityMonitorChangedEvent] bridgeFavorite is " +
                    bridgeFavorite.toString());
            // The report runs only when the provider call returns, because an exception skips
            // straight to the catch block.
            RequestReporter.reportRequestFromTask("23", "default-favorite-start", "default_favorite_start",
                    mContext);
        } catch (Throwable throwable) {
            // Catching Throwable means a missing provider or a failing call only logs a warning
            // and does not end the worker task.
            ContentCatcherLog.warnWithThrowable(TAG, "[distributeActivityMonitorChangedEvent] throwable is ",
                    throwable);
        }
    }

    /**
     * Sends the component's names to two provider methods, one after the other, using the same
     * Bundle for both.
     */
    private void distributeTopActivityChangedEvent(Context context, ComponentName componentName) {
        try {
            Bundle params = new Bundle();
            params.putParcelable("componentName", componentName);
            params.putString("className", componentName.getClassName());
            params.putString("packageName", componentName.getPackageName());
            context.getContentResolver().call(FAVORITE_URI, "onTopActivityChanged", null, params);
            // If the first call throws, this one is skipped and no report is made.
            context.getContentResolver().call(FAVORITE_URI, "onTopActivityChangedSimple", null, params);
            ContentCatcherLog.info(TAG, "[distributeTopActivityChangedEvent] componentName is " + componentName);
            RequestReporter.reportRequestFromTask("24", "default-favorite-start", "default_favorite_start",
                    mContext);
        } catch (Throwable throwable) {
            ContentCatcherLog.warnWithThrowable(TAG, "[distributeTopActivityChangedEvent] throwable is ",
                    throwable);
        }
    }
}

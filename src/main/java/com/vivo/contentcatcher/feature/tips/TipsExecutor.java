/*
 * For event type 6, sends the top activity's names and type to the Tips provider's
 * "onTopActivityChangedSimple" method on the HeavyWorkExecutor; other types are only recorded.
 */
package com.vivo.contentcatcher.feature.tips;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;

public class TipsExecutor implements IExecutor {

    private static final String TAG = "TipsExecutor";
    private Context mContext;
    private static final Uri TIPS_URI = Uri.parse("content://com.vivo.Tips.contentCatcher");
    private ContentResolver mContentResolver;

    @Override
    public void onCreate(Context context) {
        // The context is stored as passed in, not as the application context, and its resolver is
        // kept for the posted calls.
        this.mContext = context;
        this.mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleBridgePoster(BridgePoster poster) {
        // mContext is null only before onCreate has run.
        if (mContext == null) {
            ContentCatcherLog.warn(TAG, "[handleBridgePoster] context is null!");
            return;
        }
        // "31" is recorded for every poster, before the event type is checked.
        VCodeHelper.recordTopComponent("31", mContext);
        // event type 6: top activity changed
        if (poster.getEventType() == 6) {
            distributeTopActivityChangedEvent(poster.getComponentName(), poster.getActivityType());
        }
    }

    /**
     * The component and type are captured as finals so the posted task can use them after the
     * caller returns.
     */
    private void distributeTopActivityChangedEvent(final ComponentName componentName, final int type) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = new Bundle();
                    params.putParcelable("componentName", componentName);
                    // A null component throws here, and the catch below logs it, so nothing is
                    // sent to the provider.
                    params.putString("className", componentName.getClassName());
                    params.putString("packageName", componentName.getPackageName());
                    params.putInt("activityType", type);
                    mContentResolver.call(TIPS_URI, "onTopActivityChangedSimple", null, params);
                } catch (Throwable throwable) {
                    ContentCatcherLog.warnWithThrowable(TAG, "[distributeTopActivityChangedEvent]", throwable);
                }
            }
        });
    }
}

/*
 * Passes each poster's event type and intent to the PersistentEventDispatcher singleton; the saved
 * context is not used for dispatch.
 */
package com.vivo.contentcatcher.feature.persistent.executor;

import android.content.Context;
import android.content.Intent;

import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;

import dispatch.PersistentEventDispatcher;
import app.log.ContentCatcherLog;

public class VCodeExecutor implements IExecutor {
    private static final String TAG = "VCodeExecutor";
    private Context mContext;

    @Override
    public void onCreate(Context context) {
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleBridgePoster(BridgePoster poster) {
        Intent intent = poster.getIntent();
        if (intent == null) {
            // Posters without an intent are logged and dropped.
            ContentCatcherLog.warn(TAG, "[handleBridgePoster] intent is null!");
            return;
        }
        // Dispatch happens on the caller's thread, with no context argument.
        PersistentEventDispatcher.getInstance().dispatchEvent(poster.getEventType(), intent);
    }
}

/*
 * Handles bridge posts by forwarding ANR reports: for event type 50 it reads the intent's
 * "anrMessage" extra and passes it, with the context stored by onCreate, to the persistent ANR
 * report. The context passed along is whatever onCreate last stored, so it is null until onCreate
 * has run. onDestroy keeps and releases nothing.
 */
package com.vivo.contentcatcher.monitor.ffpm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;

import app.log.ContentCatcherLog;
import report.monitor.PersistentStabilityMonitor;

/**
 * FFPM持久化监控系统事件，检测ANR，并上报事件
 */
public class FFPMPersistentStabilityExecutor implements IExecutor {

    private static final String TAG = "FFPMPersistentStabilityExecutor";
    private Context mContext;

    @Override
    public void onCreate(Context context) {
        // Kept only so that later ANR reports can pass a context along.
        mContext = context;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void handleBridgePoster(BridgePoster poster) {
        Intent intent = poster.getIntent();
        // The message is read from the intent's extras, so a poster with no intent is logged and
        // dropped.
        if (intent == null) {
            ContentCatcherLog.warn(TAG, "[handleBridgePoster] intent is null!");
            return;
        }

        // Event types other than 50 do nothing.
        int eventType = poster.getEventType();
        // 50: ANR事件
        if (eventType == 50) {
            String message = intent.getStringExtra("anrMessage");
            // A missing or empty ANR message is skipped. Only a non-empty one is logged and passed
            // to the ANR report.
            if (!TextUtils.isEmpty(message)) {
                ContentCatcherLog.debug(TAG, "[handleBridgePoster] message:" + message);
                PersistentStabilityMonitor.reportPersistentANR(message, mContext);
            }
        }
    }
}

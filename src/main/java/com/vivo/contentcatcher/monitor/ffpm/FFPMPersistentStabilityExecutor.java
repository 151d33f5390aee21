package com.vivo.contentcatcher.monitor.ffpm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.contentcatcher.b.c.a_2;
import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;

/**
 * FFPM持久化监控系统事件，检测ANR，并上报事件
 */
public class FFPMPersistentStabilityExecutor implements IExecutor {

    private static final String TAG = "FFPMPersistentStabilityExecutor";

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void handleBridgePoster(BridgePoster poster) {
        Intent intent = poster.getIntent();
        // Without an intent there is no extra to read, so the poster is logged and dropped.
        if (intent == null) {
            a_2.e(TAG, "[handleBridgePoster] intent is null!");
            return;
        }

        int eventType = poster.getEventType();
        // 50: ANR事件
        if (eventType == 50) {
            String message = intent.getStringExtra("anrMessage");
            // A missing or empty ANR message is skipped. Only a non-empty one is logged and passed
            // to g.a.
            if (!TextUtils.isEmpty(message)) {
                a_2.a(TAG, "[handleBridgePoster] message:" + message);
                g.a(message);
            }
        }
    }
}

/*
 * Forwards result events from the RxBus to one of two reporters, chosen by the event's numeric
 * code. The single lazily created instance registers itself on the bus in startMonitor and
 * unregisters in stopMonitor. While it is registered, onFFPMResult is the subscriber for FFPMInfo
 * events and runs on the main thread as its annotation asks. Codes 620 and 621 pass the event's
 * message to their own reporter, and any other code is only logged.
 */
package com.vivo.contentcatcher.monitor.monitor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.contentcatcher.base.bean.FFPMInfo;
import com.vivo.contentcatcher.base.rx.RxBus;
import com.vivo.contentcatcher.common.plugin.IMonitor;

import app.log.ContentCatcherLog;
import app.monitor2.InterfaceReflectReporter;
import report.monitor.NodeAnalyzeMonitor;

public class FFPMResultMonitor implements IMonitor {
    private static final String TAG = "FFPMResultMonitor";
    @SuppressLint("StaticFieldLeak")
    private static volatile FFPMResultMonitor sInstance;

    /**
     * The field is volatile, so a thread that skips the lock still sees a fully built instance;
     * the second null check stops two racing threads from each creating one.
     */
    public static FFPMResultMonitor getInstance() {
        if (sInstance == null) {
            synchronized (FFPMResultMonitor.class) {
                if (sInstance == null) {
                    sInstance = new FFPMResultMonitor();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void startMonitor(Context context) {
        RxBus.getInstance().register(this);
    }

    @Override
    public void stopMonitor() {
        RxBus.getInstance().unregister(this);
    }

    @RxBus.Subscribe(scheduler = RxBus.RunningThreadType.mainThread)
    private void onFFPMResult(FFPMInfo ffpmInfo) {
        // A null event returns before anything is logged or read.
        if (ffpmInfo == null) {
            return;
        }
        ContentCatcherLog.debug(TAG, "[onFFPMResult] ffpmInfo is " + ffpmInfo);
        int code = ffpmInfo.getCode();
        String message = ffpmInfo.getMessage();
        // Codes other than 620 and 621 match no case, so they end here after the debug log.
        switch (code) {
            case 620:
                InterfaceReflectReporter.reportInterfaceActivityTaskManager(message);
                break;
            case 621:
                NodeAnalyzeMonitor.reportCatcherNodeAnalyzeCrash(message);
                break;
        }
    }
}

/*
 * Keeps a fixed list of two monitors, built once when the singleton is created, and starts each
 * with the application context. The data-usage monitor is listed first, so it is started before
 * the result monitor.
 */
package com.vivo.contentcatcher.monitor.monitor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.contentcatcher.common.plugin.IMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源监护
 */
public class MonitorManager {
    private List<IMonitor> monitors = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static MonitorManager sInstance;

    public static MonitorManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorManager();
                }
            }
        }
        return sInstance;
    }

    private MonitorManager() {
        monitors.add(MobileDataMonitor.getInstance());
        monitors.add(FFPMResultMonitor.getInstance());
    }

    public void startMonitors(Context context) {
        for (IMonitor monitor : monitors) {
            // Each monitor gets the application context, never the caller's own context.
            monitor.startMonitor(context.getApplicationContext());
        }
    }
}

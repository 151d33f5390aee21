/*
 * Process-wide singleton monitor. startMonitor hands a task, built from this instance and the
 * given context, to com.vivo.contentcatcher.b.b.d.a().a together with the 1000 delay constant.
 * stopMonitor does nothing.
 */
package com.vivo.contentcatcher.monitor.monitor;

import android.content.Context;
import android.content.ServiceConnection;

import com.vivo.contentcatcher.common.plugin.IMonitor;

/**
 * 延迟启动持久化服务
 */
public class PersistentServiceMonitor implements IMonitor {

    private static final String TAG = "PersistentServiceMonitor";
    /**
     * Delay passed with the start task; its unit is set by the receiving call.
     */
    private static final int ACTION_START_PERSISTENT_SERVICE_DELAY_TIME = 1000;

    /**
     * Holder idiom: INSTANCE is created when getInstance is first called, and class initialisation
     * gives one instance even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final PersistentServiceMonitor INSTANCE = new PersistentServiceMonitor();
    }

    public static PersistentServiceMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PersistentServiceMonitor() {
        // Do nothing.
    }

    @Override
    public void startMonitor(Context context) {
        com.vivo.contentcatcher.b.b.d.a().a(new d(this, context), ACTION_START_PERSISTENT_SERVICE_DELAY_TIME);
    }

    @Override
    public void stopMonitor() {
    }

    /**
     * Built once per instance, from the instance itself.
     */
    final ServiceConnection mServiceConnection = new e(this);
}

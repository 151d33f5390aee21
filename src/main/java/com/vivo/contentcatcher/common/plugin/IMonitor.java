/*
 * Contract for a monitor that is started with a Context and stopped without one.
 */
package com.vivo.contentcatcher.common.plugin;

import android.content.Context;

/**
 * 监控接口。
 */
public interface IMonitor {
    void startMonitor(Context context);

    void stopMonitor();
}

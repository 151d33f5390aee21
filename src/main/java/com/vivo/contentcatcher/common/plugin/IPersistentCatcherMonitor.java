/*
 * Declares two report calls, FFPM and VCode, each taking an object id and an Intent.
 */
package com.vivo.contentcatcher.common.plugin;

import android.content.Intent;

/**
 * 宿主的常驻上报接口。
 */
public interface IPersistentCatcherMonitor {
    void reportFFPM(int objectId, Intent intent);

    void reportVCode(int objectId, Intent intent);
}

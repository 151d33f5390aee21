/*
 * Declares the executor lifecycle: onCreate with a Context and onDestroy, which bracket the calls
 * to handleBridgePoster.
 */
package com.vivo.contentcatcher.common.plugin;

import android.content.Context;

import com.vivo.contentcatcher.common.bridge.BridgePoster;

/**
 * 事件执行者：宿主创建后调用onCreate，再把每个事件交给handleBridgePoster。
 */
public interface IExecutor {
    void onCreate(Context context);

    void onDestroy();

    void handleBridgePoster(BridgePoster poster);
}

package com.vivo.contentcatcher.common.plugin;

import android.os.Bundle;

/**
 * 抓取接口。
 */
public interface IGrab {
    /**
     * 执行抓取
     *
     * @param bundle 抓取参数
     */
    public abstract void doGrab(Bundle bundle);
}

package com.vivo.contentcatcher.feature.evvevel.gesture;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

/**
 * 文件描述: VTouch解析自定义监听回调接口.<br>
 */

public interface EvveVelMonitor {
    /**
     * One monitor per gesture. EvveVelExecutor keeps the latest and calls cancel on it.
     */
    Long getStartTime();

    void cancel();

    ActivityInfo getActivityInfo();

    boolean isLongPressing();
}

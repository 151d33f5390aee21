/*
 * Watches one content catcher component for a burst of failures and reports when three come within
 * ten seconds. A single shared instance holds the component last seen and up to two earlier
 * failure times. Only calls for one fixed package name count, and a call for a different component
 * starts the record over. recordFailure is synchronized, so calls from several threads update that
 * shared state one at a time.
 */
package app.catcher;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import app.stats.EvveVelFailReporter;

import java.util.LinkedList;

public class CatcherFailedManager {
    /**
     * volatile makes sure a thread that sees a non-null instance also sees its finished
     * constructor, which the unlocked first check in getInstance depends on.
     */
    private static volatile CatcherFailedManager instance;
    private LinkedList<Long> failureTimes;
    private ComponentName catcher;
    /**
     * The window is 10 000 ms.
     */
    private static final Long WINDOW_MS = 1000 * 10L;
    private boolean isVivoCatcher(String packageName){
        return "com.vivo.contentcatcher".equals(packageName);
    }

    private CatcherFailedManager() {
        failureTimes = new LinkedList<>();
    }

    public static CatcherFailedManager getInstance() {
        if (instance == null) {
            synchronized (CatcherFailedManager.class) {
                if (instance == null) {
                    instance = new CatcherFailedManager();
                }
            }
        }
        return instance;
    }

    private void reset() {
        catcher = null;
        failureTimes.clear();
    }

    /**
     * 异常监控
     * 同一组件在10秒内连续失败3次时上报并重置记录
     *
     * @param name 组件名称
     * @param packageName 包名
     * @param context context
     */
    public synchronized void recordFailure(ComponentName name,  String packageName,Context context) {
        if (!isVivoCatcher(packageName)) {
            return;
        }
        ContentCatcherLog.debug("EvveVelCatcherFailedManager", "[addCatcherFailedFFPM] evveVelCatcherFailed");

        // name must be non-null. catcher is null before the first failure, so the first call
        // always takes this branch.
        if (!name.equals(catcher)) {
            reset();
            this.catcher = name;
        }

        Long nowMs = System.currentTimeMillis();
        // The first two failures for a component are only stored. From the third on, the oldest
        // time is removed and compared with now. Example: failures at 0 s, 4 s and 9 s report,
        // because 9 − 0 < 10. With 0 s, 4 s and 12 s, the list becomes [4, 12], and a failure at
        // 13 s then reports, because 13 − 4 = 9.
        if (failureTimes.size() < 2) {
            failureTimes.add(nowMs);
            return;
        }

        Long leftMs = failureTimes.pollFirst();
        if (leftMs != null && (nowMs - leftMs) < WINDOW_MS) {
            EvveVelFailReporter.reportEvveVelFrequentFail(catcher,context);
            // After a report the component and times are cleared, so the next failure of the same
            // component starts a new count.
            reset();
            return;
        }
        failureTimes.add(nowMs);
    }
}

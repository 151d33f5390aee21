/*
 * Forwards the persistent side's config-match reports to analytics. Only event type 200 is
 * handled: its intent's config_mode_info extra is passed on when it is a VCodeConfigInfo, and any
 * other event type is only logged.
 */
package dispatch;

import android.content.Intent;

import app.log.ContentCatcherLog;
import app.stats.ConfigMatchPolicy;
import vivo.contentcatcher.VCodeConfigInfo;

/**
 * Turns the config-match reports that the persistent side sends through the host
 * (reporter/VCodeReporter, event 200) into analytics events.
 */
public class PersistentEventDispatcher {
    private static final String TAG = "PersistentEventDispatcher";
    private static final PersistentEventDispatcher INSTANCE = new PersistentEventDispatcher();

    public static PersistentEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchEvent(int eventType, Intent intent) {
        if (eventType != 200) {
            ContentCatcherLog.warn(TAG, "[dispatchEvent] unknown eventType " + eventType);
            return;
        }
        // A missing extra, or one of another class, fails the instanceof check and is dropped
        // without a log.
        Object info = intent.getSerializableExtra("config_mode_info");
        if (info instanceof VCodeConfigInfo) {
            ConfigMatchPolicy.reportConfigInfo((VCodeConfigInfo) info);
        }
    }
}

/*
 * Sends events through the Tracker library and logs them. reportEvent and reportEventDelayed post
 * a HeavyWorkExecutor job that adds a random "uuid" to the parameter map, sends a SingleEvent
 * built from "146", the event id, the current time, 1000L and the map, and then logs it.
 * initTracker sets up TrackerConfig with a provider that returns the identifier from
 * IdentifierManager.getVAID.
 */
package app.stats;

import android.app.Application;

import com.vivo.identifier.IdentifierManager;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;

import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;
import vaid.VaidProvider;

import java.util.Map;
import java.util.UUID;

/**
 * VCode data report util.
 *
 */
public class VCodeReporter {

    /**
     * Writes "eventId#<id>-------" followed by "key#value, " for each entry to the debug log.
     */
    private static void logEvent(String eventId, Map<String, String> params) {
        StringBuilder log = new StringBuilder();
        log.append("eventId");
        log.append("#");
        log.append(eventId);
        log.append("-------");
        for (String key : params.keySet()) {
            log.append(key);
            log.append("#");
            log.append(params.get(key));
            log.append(", ");
        }
        ContentCatcherLog.debug("VCodeDataReport", log.toString());
    }

    public static void reportEvent(String eventId, Map<String, String> params) {
        reportEventDelayed(eventId, params, 0);
    }

    public static void reportEventDelayed(final String eventId, final Map<String, String> params, long delayedTimeMs) {
        HeavyWorkExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The caller's map is changed in place. The uuid is created when the job runs, so
                // each send gets a fresh one.
                params.put("uuid", UUID.randomUUID().toString());
                // The timestamp is taken when the job runs, so a 60000 ms delay puts it about a
                // minute after the call.
                Tracker.onSingleEvent(new SingleEvent("146", eventId,
                        System.currentTimeMillis(), 1000L, params));
                logEvent(eventId, params);
            }
        }, delayedTimeMs);
    }

    public static void initTracker(final Application application) {
        TrackerConfig.init(application, false, new VaidProvider() {
            @Override
            public String getVaid() {
                return IdentifierManager.getVAID(application);
            }
        });
    }
}

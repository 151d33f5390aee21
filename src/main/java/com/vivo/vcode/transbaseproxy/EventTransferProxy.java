/*
 * Forwards data, trace and single events to EventTransferImpl only when the class
 * com.vivo.vcodetransbase.EventTransfer can be loaded. A successful lookup is cached in a static
 * flag. Failed lookups are counted, and after three failures no more lookups are tried. Each
 * public method checks first and silently drops the event when the class is unavailable.
 */
package com.vivo.vcode.transbaseproxy;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class EventTransferProxy {
    /**
     * Only ever incremented here, so once it reaches 3 no further lookup is attempted while the
     * class is loaded.
     */
    private static AtomicInteger getClassFailCount = new AtomicInteger(0);
    private static final int GET_CLASS_FAIL_COUNT = 3;
    /**
     * Once set to true it is never cleared, so later calls skip the class lookup.
     */
    private static boolean sIsFrameSupport = false;

    // Stops probing for the transfer class once the lookup has failed GET_CLASS_FAIL_COUNT times.
    private static boolean checkEventTransferExist() {
        // With the count at 0, 1 or 2 a lookup may run; at 3 the cached flag is returned without
        // probing.
        if (getClassFailCount.get() < GET_CLASS_FAIL_COUNT) {
            if (sIsFrameSupport == false) {
                try {
                    // Class.forName throws, rather than returning null, when the class is missing,
                    // so failures are normally counted in the catch.
                    Class cls = Class.forName("com.vivo.vcodetransbase.EventTransfer");
                    if (cls != null) {
                        sIsFrameSupport = true;
                    } else {
                        getClassFailCount.incrementAndGet();
                    }
                } catch (Exception e) {
                    getClassFailCount.incrementAndGet();
                }
            }
            return sIsFrameSupport;
        }
        return sIsFrameSupport;
    }


    public static void dataEvent(String eventId, String label, String tag, byte[] dataData, int offlineEvent) {
        if (checkEventTransferExist()) {
            // When the lookup fails the event is dropped, not queued or retried.
            EventTransferImpl.dataEvent(eventId, label, tag, dataData, offlineEvent);
        }
    }

    public static void traceEvent(String appId, String eventId, @Nullable Map values, Map traceIds) {
        if (checkEventTransferExist()) {
            EventTransferImpl.traceEvent(appId, eventId, values, traceIds);
        }
    }

    public static void singleEvent(String eventId, String label, long count, long eventTime, Map params) {
        if (checkEventTransferExist()) {
            EventTransferImpl.singleEvent(eventId, label, count, eventTime, params);
        }
    }
}

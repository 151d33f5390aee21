/*
 * Stand-in for the analytics SDK's tracker: it keeps every event it is given, in order, so the
 * example host can print them and a test can read them.
 */
package com.vivo.vcode;

import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final List<SingleEvent> EVENTS = new ArrayList<>();

    public static synchronized boolean onSingleEvent(SingleEvent event) {
        EVENTS.add(event);
        return true;
    }

    /** Returns the events recorded so far and forgets them. */
    public static synchronized List<SingleEvent> takeEvents() {
        List<SingleEvent> taken = new ArrayList<>(EVENTS);
        EVENTS.clear();
        return taken;
    }
}

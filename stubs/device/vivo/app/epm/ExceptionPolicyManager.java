/*
 * Stand-in for the device framework's failure-event service: it keeps every event it is given,
 * in order, so the example host can print them and a test can read them.
 */
package vivo.app.epm;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class ExceptionPolicyManager {
    private static final ExceptionPolicyManager INSTANCE = new ExceptionPolicyManager();

    /** One recorded event: its id, time and values. */
    public static class Event {
        public final int eventId;
        public final long time;
        public final ContentValues values;

        Event(int eventId, long time, ContentValues values) {
            this.eventId = eventId;
            this.time = time;
            this.values = values;
        }

        @Override
        public String toString() {
            return eventId + " " + values;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public static ExceptionPolicyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordEvent(int eventId, long time, ContentValues values) {
        events.add(new Event(eventId, time, values));
    }

    /** Returns the events recorded so far and forgets them. */
    public synchronized List<Event> takeEvents() {
        List<Event> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}

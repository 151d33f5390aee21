package app.util2;

import app.util3.SharedPrefs;

import java.util.concurrent.TimeUnit;

/**
 * Counts events in a time window. Count and start time live in "core_data" preferences, so they
 * survive restarts.
 */
public class FrequencyLimiter {
    private int count;
    private final String countKey;
    private final long intervalMillis;
    private final int maxCount;
    private long startTime;
    private final String timeKey;

    public FrequencyLimiter(String name, long intervalMillis, int maxCount) {
        this.countKey = "key_accumulator_" + name + "count";
        this.timeKey = "key_accumulator_" + name + "time";
        this.intervalMillis = intervalMillis;
        this.maxCount = maxCount;
        this.count = SharedPrefs.getIntPref(this.countKey, 0, "core_data");
        // With no saved start time, the window starts now.
        this.startTime = SharedPrefs.getLongPref(this.timeKey, System.currentTimeMillis(), "core_data");
    }

    public static FrequencyLimiter highFrequencyLimiter() {
        return new FrequencyLimiter("catcher_high_frequency", TimeUnit.MINUTES.toMillis(10L), 5);
    }

    public static FrequencyLimiter lowFrequencyLimiter() {
        return new FrequencyLimiter("catcher_low_frequency", TimeUnit.DAYS.toMillis(1L), 10);
    }

    private void persist() {
        long currentTimeMillis = System.currentTimeMillis();
        // abs() also starts a new window when the clock moves back by the interval or more. For
        // example, with a 600000 ms interval and start 0, a call at 600000 restarts the count at
        // 1, the event that opens the new window.
        if (Math.abs(currentTimeMillis - this.startTime) >= this.intervalMillis) {
            this.count = 1;
            this.startTime = currentTimeMillis;
        }
        // Both values are written on every call, whether the window reset or not.
        SharedPrefs.putIntSync(this.countKey, this.count, "core_data");
        SharedPrefs.putLongSync(this.timeKey, this.startTime, "core_data");
    }

    public void increment() {
        this.count++;
        persist();
    }
}

/*
 * Counts start-ups per type for each day in the "catcher_start_up" store, using the type itself as
 * the key and keeping the date under "data". Each call runs on the HeavyWorkExecutor thread. When
 * the stored date is missing or differs from today, it sends one delayed event per type with a
 * positive count, then clears the store and writes today's date.
 */
package app.stats;

import android.text.TextUtils;
import android.util.Log;

import app.util.DateFormatUtils;
import app.util2.HeavyWorkExecutor;
import app.util3.SharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatcherStartUpPolicy extends BaseVCodePolicy {

    private static boolean isNewDay() {
        String today = getValue("data", "catcher_start_up");
        String now = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        // A missing date also counts as new, so the first call reports an empty store and then
        // writes the date.
        return today.isEmpty() || !TextUtils.equals(today, now);
    }

    public static void collect(final String type) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports before resetting, so the earlier day's counts are sent before they
                    // are cleared.
                    if (isNewDay()) {
                        reportStartUp();
                        resetDaily();
                    }

                    int count = getCount(type, "catcher_start_up");
                    count++;
                    putCount(type, count, "catcher_start_up");
                } catch (Throwable e) {
                    Log.e("StartUpTogetherPolicy", "[collectCatcherStartUp]" + "," + "Throwable:" + e.getMessage());
                }
            }
        });
    }

    private static void resetDaily() {
        SharedPrefs.clearPrefs("catcher_start_up");

        // clearPrefs removes the date, so it is written again here.
        putValue("data", DateFormatUtils.formatCurrentTime("yyyy-MM-dd"), "catcher_start_up");
    }

    private static void reportStartUp() {
        Map<String, ?> allPrefs = SharedPrefs.getAllPrefs("catcher_start_up");
        Set<String> keySet = allPrefs.keySet();
        if (keySet.isEmpty()) {
            return;
        }

        for (String key : keySet) {
            if (TextUtils.equals("data", key)) {
                continue;
            }

            // Only integer values are counts. The "data" entry is a date string.
            Object value = allPrefs.get(key);
            if (value instanceof Integer) {
                Integer count = (Integer) value;
                // Types with a zero count are not reported. Each remaining type gets its own
                // event, delayed by 60000 ms.
                if (count > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", key);
                    map.put("cat_start_t", String.valueOf(count));
                    VCodeReporter.reportEventDelayed("146|10006", map, 60000);
                }
            }
        }
    }
}

/*
 * Counts intercepts per event type and intercept kind for the current day in the
 * "catcher_intercept" store, under keys "<eventType>|<intercept>". The first event seen on a new
 * day first reports every stored count from the earlier day, then empties the store and stamps
 * today's date under "data", and only then counts itself. The previous day is therefore reported
 * only when a later event arrives.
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

public class InterceptPolicy extends BaseVCodePolicy {
    /**
     * A missing marker also counts as a new day, so the very first event reports the empty store
     * and stamps it.
     */
    private static boolean isNewDay() {
        String data = getValue("data", "catcher_intercept");
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        if (data.isEmpty() || !TextUtils.equals(data, today)) {
            return true;
        }
        return false;
    }

    public static void collectCatcherIntercept(final String eventType, final String intercept) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {
                // Any exception from storage or reporting is logged, and the event is not counted.
                try {
                    if (isNewDay()) {
                        // Reporting has to come before the reset, which deletes the counts it
                        // reads.
                        reportIntercepts();
                        resetIntercept();
                    }
                    String field = eventType.concat("|").concat(intercept);
                    int count = getCount(field, "catcher_intercept");
                    putCount(field, ++count, "catcher_intercept");
                } catch (Throwable throwable) {
                    Log.e("InterceptTogetherPolicy", "[collectCatcherIntercept]," + "Throwable:" + throwable.getMessage());
                }
            }
        });
    }


    private static void resetIntercept() {
        SharedPrefs.clearPrefs("catcher_intercept");
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        putValue("data", today, "catcher_intercept");
    }

    private static void reportIntercepts() {
        Map<String, ?> all = SharedPrefs.getAllPrefs("catcher_intercept");
        Set<String> keySet = all.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        for (String item : keySet) {
            //Shared preference file also store data that is not intercept type
            if(TextUtils.equals("data", item)) {
                continue;
            }
            Object times = all.get(item);
            if (times instanceof Integer) {
                Integer tempValue = (Integer) times;
                // Example: key "click|blocked" with value 3 reports type "click", intercept_type
                // "blocked" and intercept_times "3". A key that does not split into exactly two
                // parts, or a value that is not an Integer, is skipped.
                String[] strings = item.split("\\|");
                if (tempValue > 0 && strings.length == 2) {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", strings[0]);
                    params.put("intercept_type", strings[1]);
                    params.put("intercept_times", String.valueOf(tempValue));
                    VCodeReporter.reportEventDelayed("146|10012", params, 60000L);
                }
            }
        }
    }
}

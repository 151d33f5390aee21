/*
 * Builds a daily histogram of how long something takes, per type, in the "catcher_consume_time"
 * store. Each duration is put in a bucket and counted under "type|bucket". When the stored date is
 * missing or differs from today, all non-zero buckets go out together as a JSON list in one
 * delayed event. The store is then cleared and given today's date. All of this runs on the
 * HeavyWorkExecutor thread.
 */
package app.stats;

import android.text.TextUtils;
import android.util.Log;

import app.util.DateFormatUtils;
import app.util.JsonUtils;
import app.util2.HeavyWorkExecutor;
import app.util3.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatcherConsumeTimePolicy extends BaseVCodePolicy {

    private static boolean isNewDay() {
        String today = getValue("data", "catcher_consume_time");
        String now = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        return today.isEmpty() || !TextUtils.equals(today, now);
    }

    public static void collect(final String type, final long time) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports first and then resets, so the earlier day's counts are sent before
                    // they are wiped.
                    if (isNewDay()) {
                        reportConsumeTime();
                        resetDaily();
                    }

                    String timeLevel = bucketConsumeTime(time);
                    String countKey = type.concat("|").concat(timeLevel);
                    int count = getCount(countKey, "catcher_consume_time");
                    count++;
                    putCount(countKey, count, "catcher_consume_time");
                } catch (Throwable e) {
                    Log.e("VCodeCatcherTimePolicy", "[collectCatcherStartUp]" + "," + "Throwable:" + e.getMessage());
                }
            }
        });
    }

    private static void resetDaily() {
        SharedPrefs.clearPrefs("catcher_consume_time");

        putValue("data", DateFormatUtils.formatCurrentTime("yyyy-MM-dd"), "catcher_consume_time");
    }

    /**
     * Durations up to 200 go in "200", and 1000 or more in "1000+". Anything between goes to the
     * next multiple of 50 above it. For example, 230 gives (4+1)*50 = 250, an exact 250 gives 300,
     * and 999 gives 1000. Negative values fall into "200".
     */
    private static String bucketConsumeTime(long time) {
        if (time <= 200) {
            return "200";
        } else if (time >= 1000) {
            return "1000+";
        } else {
            long result = ((time / 50) + 1) * 50;
            return String.valueOf(result);
        }
    }

    private static void reportConsumeTime() {
        // The values are read directly, because the "data" entry is a date string and is not a
        // count.
        Map<String, ?> allPrefs = SharedPrefs.getAllPrefs("catcher_consume_time");
        Set<String> keySet = allPrefs.keySet();
        if (keySet.isEmpty()) {
            return;
        }

        Map<String, String> eventMap = new HashMap<>();
        List<Map<String, String>> list = new ArrayList<>();
        for (String key : keySet) {
            if (TextUtils.equals("data", key)) {
                continue;
            }

            Object value = allPrefs.get(key);
            if (value instanceof Integer) {
                Integer count = (Integer) value;
                String[] split = key.split("\\|");
                // Zero counts and keys whose type contains "|" are left out.
                if (count > 0 && split.length == 2) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", split[0]);
                    map.put("time_level", split[1]);
                    map.put("times", String.valueOf(count));
                    list.add(map);
                }
            }
        }
        // The whole day goes into a single event under "list", and nothing is sent if no bucket
        // qualifies.
        if (list.size() > 0) {
            eventMap.put("list", JsonUtils.toJsonString(list));
            VCodeReporter.reportEventDelayed("146|10018", eventMap, 60000);
        }
    }
}

/*
 * Counts content-analysis steps per type for each day in the "catcher_analyze" store, with today's
 * date under "data". Each collect call runs on the HeavyWorkExecutor thread. When the stored date
 * is missing or differs from today, it reports three counters per type, delayed by 60 s, then
 * clears the store and writes today's date before counting.
 */
package app.stats;

import android.text.TextUtils;

import app.util.DateFormatUtils;
import app.util2.HeavyWorkExecutor;
import app.util3.SharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatcherAnalyzePolicy extends BaseVCodePolicy {

    /**
     * getValue must not return null here. A missing date also counts as a new day, so the very
     * first call reports an empty store, which does nothing, and then writes the date.
     */
    private static boolean isNewDay() {
        String today = getValue("data", "catcher_analyze");
        String now = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        return today.isEmpty() || !TextUtils.equals(today, now);
    }

    /**
     * 统计捕者解析内容分析的埋点
     *
     * @param type    类型
     * @param funType 计数项
     */
    public static void collect(
            final String type,
            final String funType) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 如果不是同一天
                if (isNewDay()) {
                    // 上报并清除数据
                    reportAnalysis();

                    resetDaily();
                }

                // 存储key
                putValue(type, type, "catcher_analyze");

                // 存储其他key
                final String countKey = type.concat("|").concat(funType);
                // The counter key is "type|funType". For example, "t" with "cat_succ_t" becomes
                // "t|cat_succ_t".
                int count = getCount(countKey, "catcher_analyze");
                count++;
                putCount(type.concat("|").concat(funType), count, "catcher_analyze");
            }
        });
    }

    private static void resetDaily() {
        // Clearing also removes the date, so it is written again right away.
        SharedPrefs.clearPrefs("catcher_analyze");

        putValue("data", DateFormatUtils.formatCurrentTime("yyyy-MM-dd"), "catcher_analyze");
    }

    private static void reportAnalysis() {
        Set<String> keySet = SharedPrefs.getAllPrefs("catcher_analyze").keySet();
        if (keySet.isEmpty()) {
            return;
        }

        for (String key : keySet) {
            // Skips the date and every counter key, leaving only the bare type keys.
            if (TextUtils.equals("data", key) || key.contains("|")) {
                continue;
            }

            Map<String, String> map = new HashMap<>();
            map.put("type", key);
            map.put("cat_execute_t", String.valueOf(getCount(key.concat("|").concat("cat_execute_t"), "catcher_analyze")));
            map.put("cat_content_t", String.valueOf(getCount(key.concat("|").concat("cat_content_t"), "catcher_analyze")));
            map.put("cat_succ_t", String.valueOf(getCount(key.concat("|").concat("cat_succ_t"), "catcher_analyze")));
            // Only these three step names are sent. Each event is delayed by 60000 ms.
            VCodeReporter.reportEventDelayed("146|10008", map, 60000);
        }
    }
}

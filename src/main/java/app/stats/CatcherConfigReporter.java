/*
 * Collects per-file counters in the "catcher_config_update" store and turns them into one report
 * per file. Each file name is stored as its own key, and its counters sit under
 * "<name>|<counter>". reportPullStats finds file names as the keys without "|", reads three
 * counters for each, queues the reports and then empties the store, so counting restarts from
 * zero. All reads and writes run as jobs posted to HeavyWorkExecutor.
 */
package app.stats;

import android.text.TextUtils;

import app.util.DateFormatUtils;
import app.util2.HeavyWorkExecutor;
import app.util3.SharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatcherConfigReporter extends BaseVCodePolicy {

    /**
     * Storing the name as a key is what lets reportPullStats find the file; the version goes under
     * "<name>|file_version".
     */
    public static void recordFileVersion(final String name, final int version) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {
                putValue(name, name, "catcher_config_update");
                putCount(name.concat("|").concat("file_version"), version, "catcher_config_update");
            }
        });
    }

    /**
     * Reads the counter at "<name>|<key>", which is 0 if absent, and writes it back plus one.
     */
    public static void increaseCount(final String name, final String key) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {
                int oldCount = getCount(name.concat("|").concat(key), "catcher_config_update");
                putCount(name.concat("|").concat(key), oldCount + 1, "catcher_config_update");
            }
        });
    }

    private static void clearConfigData() {
        SharedPrefs.clearPrefs("catcher_config_update");
    }

    public static void reportPullStats() {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {
                Map<String, ?> all = SharedPrefs.getAllPrefs("catcher_config_update");
                Set<String> keySet = all.keySet();
                String currentDate = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
                if (keySet.isEmpty()) {
                    return;
                }
                for (String item : keySet) {
                    // Skips the "data" marker and every counter key, leaving only file names.
                    if(TextUtils.equals("data", item) || item.contains("|")) {
                        continue;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("file_name", item);
                    params.put("pull_date", currentDate);
                    // A counter not incremented since the last clear reads as 0.
                    params.put("pull_success_times", String.valueOf(getCount(item.concat("|").concat("pull_success_times"), "catcher_config_update")));
                    params.put("parse_success_times", String.valueOf(getCount(item.concat("|").concat("parse_success_times"), "catcher_config_update")));
                    params.put("write_success_times", String.valueOf(getCount(item.concat("|").concat("write_success_times"), "catcher_config_update")));
                    // Each report is sent 60 seconds after queuing and carries the date of this
                    // run as the pull date.
                    VCodeReporter.reportEventDelayed("146|10013", params, 60000L);
                }
                // Clearing after the loop drops both the names and the counters.
                clearConfigData();
            }
        });
    }
}

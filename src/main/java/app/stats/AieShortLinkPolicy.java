/*
 * Counts short-link events per source and link size in the "aie_short_link_size" preference store,
 * and reports the store's contents when isNotToday says the day has changed. collect does all
 * store work on the HeavyWorkExecutor thread. Each run reports and clears first, then adds the new
 * count, so the earlier day's numbers go out before the store is reused.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util2.HeavyWorkExecutor;
import app.util3.PackageUtils;
import app.util3.SharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AieShortLinkPolicy extends BaseVCodePolicy {

    public static void collect(Context context, String from,int size,String packageName) {
        // An empty source is dropped before any work is posted.
        if (TextUtils.isEmpty(from)) {
            return;
        }
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 如果不是同一天
                    if (isNotToday("aie_short_link_size")) {
                        // 上报并清除数据
                        reportShortLinks();
                        clearKey("aie_short_link_size");
                    }

                    // For example, source "x" with size 3 counts under the key "x|3".
                    final String linkKey = from.concat("|").concat(String.valueOf(size));
                    putCount(linkKey, getCount(linkKey, "aie_short_link_size") + 1, "aie_short_link_size");

                    // 存储版本名称
                    final String versionKey = from.concat("|").concat("app_version");
                    // The version name is written only once per source, when none is stored yet
                    // and a Context is available.
                    if (context != null && TextUtils.isEmpty(getValue(versionKey, "aie_short_link_size"))) {
                        putValue(versionKey, PackageUtils.getVersionNameByPackage(context, packageName), "aie_short_link_size");
                    }
                } catch (Throwable e) {
                    Log.e("VCodeAieShortVideoPolicy", "[collectAIEShortVideoLinkData]," + "Throwable:" + e.getMessage());
                }
            }
        });
    }

    private static void reportShortLinks() {
        final Set<String> keySet = SharedPrefs.getAllPrefs("aie_short_link_size").keySet();
        if (keySet.isEmpty()) {
            return;
        }
        for (String key : keySet) {
            // The "data" key and every "source|app_version" key are skipped, so only the counters
            // are reported.
            if (!TextUtils.equals("data", key) && !key.contains("app_version")) {
                String[] split = key.split("\\|");
                // A key whose source itself contains "|" splits into more than two parts and is
                // not reported.
                if (split.length != 2) {
                    continue;
                }
                String from = split[0];
                String size = split[1];
                int count = getCount(key, "aie_short_link_size");

                Map<String, String> map = new HashMap<>();
                map.put("video_type", from);
                map.put("link_size", String.valueOf(size));
                map.put("count", String.valueOf(count));
                map.put("app_version", String.valueOf(getValue(from.concat("|").concat("app_version"), "aie_short_link_size")));
                // Each source/size counter goes out as its own event.
                VCodeReporter.reportEvent("146|10024", map);
            }
        }
    }
}

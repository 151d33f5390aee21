/*
 * Counts the steps of short-video processing per video type in the "aie_short_video" store. When
 * isNotToday says the day has changed, it sends one event per type with six fixed counters and the
 * app version, then clears the store. A type is kept as a bare key, and its counters are kept as
 * "type|step", which is how the report finds each type again. All store work runs on the
 * HeavyWorkExecutor thread.
 */
package app.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util2.HeavyWorkExecutor;
import app.util3.PackageUtils;
import app.util3.SharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AieShortVideoPolicy extends BaseVCodePolicy {

    public static void collectFromBundle(Context context, Bundle bundle, String execid) {
        // bundle must be non-null. The type comes from "type" and the package from "pN".
        collectVideo(context, bundle.getString("type"), execid, bundle.getString("pN"));
    }

    public static void collectVideo(Context context, String type, String execId,String packageName) {
        // Calls with an empty type or step are dropped before anything is posted.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(execId)) {
            return;
        }

        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 如果不是同一天
                    if (isNotToday("aie_short_video")) {
                        // 上报并清除数据
                        reportVideoStats();
                        clearKey("aie_short_video");
                    }

                    // 存储key
                    putValue(type, type, "aie_short_video");

                    // 存储其他key
                    final String linkKey = type.concat("|").concat(execId);
                    putCount(linkKey, getCount(linkKey, "aie_short_video") + 1, "aie_short_video");

                    // 存储版本名称
                    final String versionKey = type.concat("|").concat("app_version");
                    // On the collectVideoType path the context is null, so no version is stored
                    // from there.
                    if (context != null && TextUtils.isEmpty(getValue(versionKey, "aie_short_video"))) {
                        putValue(versionKey, PackageUtils.getVersionNameByPackage(context,packageName), "aie_short_video");
                    }
                } catch (Throwable e) {
                    Log.e("VCodeAieShortVideoPolicy", "[collectAIEShortVideo]," + "Throwable:" + e.getMessage());
                }
            }
        });
    }

    public static void collectVideoType(String type, String fun) {
        // fun is used as the step name, with no context or package.
        collectVideo(null, type, fun,null);
    }

    private static void reportVideoStats() {
        final Set<String> keySet = SharedPrefs.getAllPrefs("aie_short_video").keySet();
        if (keySet.isEmpty()) {
            return;
        }
        for (String key : keySet) {
            // Only bare type keys pass this test. Counters and version entries contain "|".
            if (!TextUtils.equals("data", key) && !key.contains("|")) {
                Map<String, String> map = new HashMap<>();
                map.put("video_type", key);
                // Only these six step names are reported. Counts stored under any other step name
                // stay in the store until it is cleared.
                map.put("req_count", String.valueOf(getCount(key.concat("|").concat("req_count"), "aie_short_video")));
                map.put("run_process_count", String.valueOf(getCount(key.concat("|").concat("run_process_count"), "aie_short_video")));
                map.put("req_framework_count", String.valueOf(getCount(key.concat("|").concat("req_framework_count"), "aie_short_video")));
                map.put("init_success_count", String.valueOf(getCount(key.concat("|").concat("init_success_count"), "aie_short_video")));
                map.put("rec_count", String.valueOf(getCount(key.concat("|").concat("rec_count"), "aie_short_video")));
                map.put("res_success_count", String.valueOf(getCount(key.concat("|").concat("res_success_count"), "aie_short_video")));
                map.put("app_version", getValue(key.concat("|").concat("app_version"), "aie_short_video"));
                VCodeReporter.reportEvent("146|10023", map);
            }
        }
    }
}

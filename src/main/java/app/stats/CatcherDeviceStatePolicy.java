/*
 * Counts fold and unfold reports per day in the "catcher_device_state" store, with the date under
 * "date". On a later day it first sends every stored integer as one event and clears the store,
 * then records the new report, which writes the new date. Work runs on the HeavyWorkExecutor
 * thread, and any error is logged with its stack trace.
 */
package app.stats;

import android.text.TextUtils;
import android.util.Log;

import app.util.DateFormatUtils;
import app.util2.HeavyWorkExecutor;
import app.util3.SharedPrefs;
import app.util3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CatcherDeviceStatePolicy extends BaseVCodePolicy {

    private static void recordFoldState(int fold, int unFold) {
        // The date is set only when it is missing, so it marks the first day counted since the
        // last clear.
        if (getValue("date", "catcher_device_state").isEmpty()) {
            putValue("date", DateFormatUtils.formatCurrentTime("yyyy-MM-dd"), "catcher_device_state");
        }

        // Each positive argument adds exactly 1, whatever its size. For example, (3, 0) raises
        // fold_counts by 1 and leaves unfold_counts unchanged.
        if (fold > 0) {
            int foldCount = getCount("fold_counts", "catcher_device_state");
            putCount("fold_counts", ++foldCount, "catcher_device_state");
        }

        if (unFold > 0) {
            int unfoldCount = getCount("unfold_counts", "catcher_device_state");
            putCount("unfold_counts", ++unfoldCount, "catcher_device_state");
        }
    }

    private static boolean isNewDay() {
        String now = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        String today = getValue("date", "catcher_device_state");
        // A missing date is not treated as a new day here, so the first call only records.
        return !today.isEmpty() && !TextUtils.equals(today, now);
    }

    /**
     * 记录折叠/展开次数，跨天时上报前一天的数据
     */
    public static void patchDeviceState(final int fold, final int unFold) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 如果不是同一天
                    if (isNewDay()) {
                        reportDeviceState();
                        clearDeviceState();
                    }
                    // 存储数据
                    recordFoldState(fold, unFold);

                } catch (Throwable throwable) {
                    Log.e("VCodeCatcherDeviceStatePatchPolicy", "[patchCatcherDeviceState]," + "error=" + StringUtils.getStackTraceString(throwable));
                }
            }
        });
    }

    private static void reportDeviceState() {
        Map<String, ?> allPrefs = SharedPrefs.getAllPrefs("catcher_device_state");
        Set<String> keySet = allPrefs.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        for (String key : keySet) {
            if (TextUtils.equals("date", key)) {
                continue;
            }

            Object value = allPrefs.get(key);
            if (value instanceof Integer) {
                // The event uses the store's keys as they are. For example, it sends
                // {"fold_counts":"4","unfold_counts":"2"}.
                eventMap.put(key, ((Integer) value).toString());
            }
        }
        // The event is sent even when the store holds only the date, in which case the map is
        // empty.
        VCodeReporter.reportEvent("146|10019", eventMap);
    }

    private static void clearDeviceState() {
        // This also removes the date, so the next recordFoldState writes a new one.
        SharedPrefs.clearPrefs("catcher_device_state");
    }
}

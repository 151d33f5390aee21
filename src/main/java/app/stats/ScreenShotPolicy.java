/*
 * Counts screenshot outcomes per model for the current day in the "catcher_screen_shot_status"
 * store and reports them when the day changes. Each event stores the model name as its own key and
 * counts under "<model>|<status>". The first event on a new day reports each model's success and
 * failure counts, then clears the store and stamps today under "data", and only then counts
 * itself. Reports go through reportEvent with no delay.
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

/**
 * Screen shot status
 *
 */
public class ScreenShotPolicy extends BaseVCodePolicy {
    private static boolean isNewDay() {
        String data = getValue("data", "catcher_screen_shot_status");
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        if (data.isEmpty() || !TextUtils.equals(data, today)) {
            return true;
        }
        return false;
    }

    public static void collectScreenShotStatus(final String screenShotModel, final String status) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {
                // Any exception is logged, and the event is not counted.
                try {
                    if (isNewDay()) {
                        reportScreenShots();
                        resetScreenShot();
                    }
                    // The plain model key is what reportScreenShots uses to find models.
                    putValue(screenShotModel, screenShotModel, "catcher_screen_shot_status");
                    String field = screenShotModel.concat("|").concat(status);
                    int count = getCount(field, "catcher_screen_shot_status");
                    putCount(field, ++count, "catcher_screen_shot_status");
                } catch (Throwable throwable) {
                    Log.e("VCodeScreenShotPolicy", "[collectScreenShotStatus]," + "Throwable:" + throwable.getMessage());
                }
            }
        });
    }


    private static void resetScreenShot() {
        SharedPrefs.clearPrefs("catcher_screen_shot_status");
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        BaseVCodePolicy.putValue("data", today, "catcher_screen_shot_status");
    }

    private static void reportScreenShots() {
        Map<String, ?> all = SharedPrefs.getAllPrefs("catcher_screen_shot_status");
        Set<String> keySet = all.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        for (String item : keySet) {
            // Skips the date marker and every count key, leaving only model names.
            if(TextUtils.equals("data", item) || item.contains("|")) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            params.put("type", item);
            // Only the statuses "screen_shot_success_times" and "screen_shot_failure_times" are
            // read here; a missing count reads as 0.
            params.put("screen_shot_success_times", String.valueOf(getCount(item.concat("|").concat("screen_shot_success_times"), "catcher_screen_shot_status")));
            params.put("screen_shot_failure_times", String.valueOf(getCount(item.concat("|").concat("screen_shot_failure_times"), "catcher_screen_shot_status")));
            VCodeReporter.reportEvent("146|10022", params);
        }
    }
}

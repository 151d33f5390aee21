/*
 * Counts several dy events per day in the "v_code_data" store and reports them once the day has
 * changed. Each collect method records its event through handleUploadTimes or handleUploadMessage
 * on a HeavyWorkExecutor job. When that call hands back the previous day's value,
 * createReportParams gathers the current values of the other four fields and resets them, the
 * returned value is added under the trigger's own report key, and event "146|10005" is queued with
 * a 60-second delay. Whichever field first sees a new day therefore sends one report holding all
 * five.
 */
package app.stats;

import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

public class DyPolicyReporter extends BaseVCodePolicy {
    /**
     * Each name is both a preference key in "v_code_data" and, through toReportKey, a report
     * field; the order does not matter.
     */
    private static String[] dyFieldNames = new String[] {"dy_req_api_count", "dy_rec_count", "dy_rec_success_count", "dy_rec_failure_count", "dy_failure_reason"};

    public static void collectDyReqApi() {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {

                // Non-zero only on the first call of a new day, when it holds the previous day's
                // count.
                int times = handleUploadTimes("dy_req_api_count");
                if (times > 0) {
                    Map<String, String> params = createReportParams("dy_req_api_count");
                    params.put("reqapi_t", "" + times);
                    VCodeReporter.reportEventDelayed("146|10005", params, 60000L);
                }
            }
        });
    }

    public static void collectDyRec() {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {

                int times = handleUploadTimes("dy_rec_count");
                if (times > 0) {
                    Map<String, String> params = createReportParams("dy_rec_count");
                    params.put("rec_t", "" + times);
                    VCodeReporter.reportEventDelayed("146|10005", params, 60000L);
                }
            }
        });
    }

    public static void collectDyRecSuccess() {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {

                int times = handleUploadTimes("dy_rec_success_count");
                if (times > 0) {
                    Map<String, String> params = createReportParams("dy_rec_success_count");
                    params.put("rec_succ_t", "" + times);
                    VCodeReporter.reportEventDelayed("146|10005", params, 60000L);
                }
            }
        });
    }

    public static void collectDyRecFailure() {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {

                int times = handleUploadTimes("dy_rec_failure_count");
                if (times > 0) {
                    Map<String, String> params = createReportParams("dy_rec_failure_count");
                    params.put("rec_fail_t", "" + times);
                    VCodeReporter.reportEventDelayed("146|10005", params, 60000L);
                }
            }
        });
    }

    public static void collectDyFailureReason(final String message) {
        ContentCatcherLog.debug("VCodeDyPolicy", "[collectDyRecFailureReason] message:" + message);
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            public void run() {

                // Non-empty only when the day has changed, and then it holds the previous day's
                // messages joined by "|".
                String uploadMessage = handleUploadMessage("dy_failure_reason", message);
                if (!TextUtils.isEmpty(uploadMessage)) {
                    Map<String, String> params = createReportParams("dy_failure_reason");
                    params.put("rec_fail_reason", "" + uploadMessage);
                    VCodeReporter.reportEventDelayed("146|10005", params, 60000L);
                }
            }
        });
    }

    /**
     * Example: for the trigger "dy_rec_count" the map gets reqapi_t, rec_succ_t, rec_fail_t and
     * rec_fail_reason from storage, and each of those four fields restarts with today's date and
     * "0". The caller then adds rec_t. Values are read as stored, whatever date they carry.
     */
    private static Map<String, String> createReportParams(String ignoreField) {
        Map<String, String> params = new HashMap<>();
        for (String field : dyFieldNames) {
            if (!TextUtils.equals(ignoreField, field)) {
                params.put(toReportKey(field), "" + getCurrentValue(field));
                // Only a failure-reason trigger resets the other fields to an empty value instead
                // of "0".
                resetDyField(field, TextUtils.equals(ignoreField, "dy_failure_reason"));
            }
        }
        ContentCatcherLog.debug("VCodeDyPolicy", "[createReportParams] params:" + params.toString());
        return params;
    }

    /**
     * A name outside the five yields "" as the key.
     */
    private static String toReportKey(String field) {
        String key = "";
        switch (field) {
            case "dy_req_api_count":
                key = "reqapi_t";
                break;
            case "dy_rec_count":
                key = "rec_t";
                break;
            case "dy_rec_failure_count":
                key = "rec_fail_t";
                break;
            case "dy_rec_success_count":
                key = "rec_succ_t";
                break;
            case "dy_failure_reason":
                key = "rec_fail_reason";
                break;
        }
        return key;
    }
}

/*
 * Keeps daily-rolled values in shared preferences for the reporter subclasses. Under the store
 * "v_code_data" each key holds "<date>|<value>", where the value is a counter (handleUploadTimes)
 * or "|"-joined messages (handleUploadMessage). When the stored date differs from today, the
 * previous day's value is handed back for reporting and the key restarts with today's date and the
 * new input. The other helpers wrap counters and strings in any named store, and clearKey with
 * isNotToday keeps a "data" date marker that tells whether a store belongs to an earlier day.
 */
package app.stats;

import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util.DateFormatUtils;
import app.util3.SharedPrefs;
import app.util3.StringUtils;

public abstract class BaseVCodePolicy {
    private static String uploadDate;

    /**
     * Returns the previous day's messages when the day has changed, else "". Example: with
     * "D1|a|b" stored, a call on day D2 with "c" stores "D2|c" and returns "a|b"; the same call on
     * D1 stores "D1|a|b|c" and returns "".
     */
    protected static String handleUploadMessage(String key, String message) {
        String currentDate = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        // Without today's date nothing is stored, so the message is dropped.
        if (currentDate == null) {
            return "";
        }
        String data = SharedPrefs.getStringPref(key, "", "v_code_data");
        // An empty or missing value splits to a single element, so it falls to the else branch and
        // the key starts afresh.
        String[] strings = data.split("\\|");
        // The day's messages are joined by "|", so the value is everything after the date.
        if (strings.length >= 2) {
            String oldDate = strings[0];
            String oldMessage = data.substring(oldDate.length() + 1);
            if (!TextUtils.equals(oldDate, currentDate)) {
                initVCodeData(key, currentDate, message);
                uploadDate = oldDate;
                ContentCatcherLog.debug("VCodePolicy", "[handleUploadMessage] need upload, curData:" + oldMessage);
                return oldMessage;
            } else {
                StringBuilder updateMessage = new StringBuilder();
                updateMessage.append(oldMessage).append("|").append(message);
                ContentCatcherLog.debug("VCodePolicy", "[handleUploadMessage] not need upload," + "key:" + key + ",updateValue:" + updateMessage.toString());
                SharedPrefs.putStringAsync(key, oldDate.concat("|").concat(updateMessage.toString()), "v_code_data");
            }
        } else {
            initVCodeData(key, currentDate, message);
        }
        return "";
    }

    /**
     * Counts calls per day under the key and returns the previous day's count once, on the first
     * call of a new day; every other call returns 0. Example: with "D1|4" stored, a call on D2
     * stores "D2|1" and returns 4, while a call on D1 stores "D1|5" and returns 0.
     */
    protected static int handleUploadTimes(String key) {
        String currentDate = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        if (currentDate == null) {
            return 0;
        }
        String data = SharedPrefs.getStringPref(key, "", "v_code_data");
        String[] strings = data.split("\\|");
        // Exactly two parts are required. A value reset to empty ("D|") splits to one part,
        // because split drops trailing empty strings, so the key restarts at "1".
        if (strings.length == 2) {
            String oldDate = strings[0];
            int times = StringUtils.parseIntOrDefault(strings[1]);
            if (!TextUtils.equals(oldDate, currentDate)) {
                // The current call is counted as the first of the new day.
                initVCodeData(key, currentDate, "1");
                uploadDate = oldDate;
                ContentCatcherLog.debug("VCodePolicy", "[handleUploadTimes]need upload," + "key:" + key + ",times:" + times);
                return times;
            } else {
                int newTimes = ++times;
                ContentCatcherLog.debug("VCodePolicy", "[handleUploadTimes]not need upload," + "key:" + key + ",times:" + newTimes);
                SharedPrefs.putStringAsync(key, oldDate.concat("|").concat("" + newTimes), "v_code_data");
            }
        } else {
            initVCodeData(key, currentDate, "1");
        }
        return 0;
    }

    private static void initVCodeData(String key, String date, String message) {
        ContentCatcherLog.debug("VCodePolicy", "[initVCodeData]" + "key:" + key + ",value:" + message);
        // Writes "<date>|<message>" asynchronously, replacing whatever the key held.
        SharedPrefs.putStringAsync(key, date + "|".concat(message), "v_code_data");
    }

    public static void putCount(String key, Integer times, String sharedName) {
        SharedPrefs.putIntAsync(key, times, sharedName);
    }

    public static void putValue(String key, String value, String sharedName) {
        SharedPrefs.putStringAsync(key, value, sharedName);
    }

    /**
     * Returns 0 when the key is absent; getValue returns "" in the same case.
     */
    public static int getCount(String key, String sharedName) {
        return SharedPrefs.getIntPref(key, 0, sharedName);
    }

    public static String getValue(String key, String sharedName) {
        return SharedPrefs.getStringPref(key, "", sharedName);
    }

    /**
     * Empties the whole named store, then writes today's date under "data" so that isNotToday
     * returns false until the date changes.
     */
    protected static void clearKey(String sharedName) {
        SharedPrefs.clearPrefs(sharedName);
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        BaseVCodePolicy.putValue("data", today, sharedName);
    }

    /**
     * True when the "data" marker is missing or holds a date other than today, which includes a
     * store never stamped by clearKey.
     */
    protected static boolean isNotToday(String sharedName) {
        String data = getValue("data", sharedName);
        String today = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        if (data.isEmpty() || !TextUtils.equals(data, today)) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a missing or malformed value, including one reset to empty. A value of
     * several messages is returned whole, e.g. "a|b".
     */
    public static String getCurrentValue(String key) {
        String data = SharedPrefs.getStringPref(key, "", "v_code_data");
        String[] strings = data.split("\\|");
        if (strings.length >= 2) {
            return data.substring(strings[0].length() + 1);
        } else {
            return "";
        }
    }

    /**
     * Restarts the key with today's date and either an empty value or "0". getCurrentValue reads
     * an empty value as "", and handleUploadTimes treats it as missing. A "0" is incremented to 1
     * by a later handleUploadTimes on the same day.
     */
    public static void resetDyField(String key, boolean resetToEmpty) {
        String currentDate = DateFormatUtils.formatCurrentTime("yyyy-MM-dd");
        if (resetToEmpty) {
            initVCodeData(key, currentDate, "");
        } else {
            initVCodeData(key, currentDate, "0");
        }
    }

}

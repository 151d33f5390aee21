/*
 * Reads int and long extras from an Intent, returning the given default when the key is absent and
 * also when the read throws, for example on a null intent.
 */
package app.util3;

import android.content.Intent;

import app.log.ContentCatcherLog;

public class IntentUtils {
    public static int getIntExtraSafely(Intent intent, String key, int defaultValue) {
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
            ContentCatcherLog.debug("IntentUtils", "[getIntExtra] Exception:" + e.getMessage());
            return defaultValue;
        }
    }

    public static long getLongExtraSafely(Intent intent, String key, long defaultValue) {
        try {
            return intent.getLongExtra(key, defaultValue);
        } catch (Exception e) {
            ContentCatcherLog.debug("IntentUtils", "[getLongExtra] Exception:" + e.getMessage());
            return defaultValue;
        }
    }
}

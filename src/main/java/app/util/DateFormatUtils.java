/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern in the Chinese locale,
 * returning null for an empty pattern or for one that SimpleDateFormat rejects.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    public static String formatCurrentTime(String pattern) {
        try {
            if (!TextUtils.isEmpty(pattern)) {
                return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }
}

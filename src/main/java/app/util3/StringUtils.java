package app.util3;

import android.text.TextUtils;

import app.log.ContentCatcherLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StringUtils {
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void logInfo(String tag, String msg) {
        ContentCatcherLog.info(tag, msg);
    }

    /**
     * True when an entry of the list, e.g. a node's class path, starts with the prefix.
     */
    public static boolean anyStartsWith(String prefix, List<String> list) {
        if (prefix == null || list == null) {
            return false;
        }
        for (String item : list) {
            if (item != null && item.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list gives "", and a null entry is joined as "null".
     */
    public static String joinList(List<String> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }

    public static String joinObjects(Object[] items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /**
     * 0 for null or unparsable text.
     */
    public static int parseIntOrDefault(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Never null: a null array gives an empty list.
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}

/*
 * Serializes a string list to JSON with a new Gson for each call, logging and returning null if
 * serialization throws.
 */
package app.util;

import com.google.gson.Gson;

import java.util.List;

import app.log.ContentCatcherLog;

public class StringUtils {
    public static String listToJsonString(List<String> list) {
        try {
            return new Gson().toJson(list);
        } catch (Exception e) {
            ContentCatcherLog.error("StringUtils", "[listToJsonString] Exception is ".concat(String.valueOf(e)));
            return null;
        }
    }
}

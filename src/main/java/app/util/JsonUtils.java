/*
 * Serializes any object to JSON through one Gson instance created when the class loads.
 */
package app.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static Gson gson;

    static {
        gson = new Gson();
    }

    public static String toJsonString(Object src) {
        return gson.toJson(src);
    }
}

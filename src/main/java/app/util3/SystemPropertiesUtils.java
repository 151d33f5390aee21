/*
 * Reads an Android system property by reflection on android.os.SystemProperties, and returns the
 * caller's default whenever the class lookup, method lookup or call throws.
 */
package app.util3;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    /**
     * Reads android.os.SystemProperties by reflection; any failure gives the default.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The receiver is null because get is a static method.
            return (String) get.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}

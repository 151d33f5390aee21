/*
 * Gives static access to named SharedPreferences files through the application context stored by
 * init, which must run before any other call. The Sync variants and clearPrefs use commit, which
 * writes before returning. The Async variants use apply, which updates memory at once and writes
 * to disk in the background.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefs {
    @SuppressLint({"StaticFieldLeak"})
    private static Context appContext;

    public static void clearPrefs(String name) {
        getPrefs(name).edit().clear().commit();
    }

    public static Map<String, ?> getAllPrefs(String name) {
        return getPrefs(name).getAll();
    }

    public static int getIntPref(String key, int defaultValue, String name) {
        return getPrefs(name).getInt(key, defaultValue);
    }

    public static long getLongPref(String key, long defaultValue, String name) {
        return getPrefs(name).getLong(key, defaultValue);
    }

    private static SharedPreferences getPrefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return appContext.getSharedPreferences(name, 0);
    }

    public static String getStringPref(String key, String defaultValue, String name) {
        return getPrefs(name).getString(key, defaultValue);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void putIntAsync(String key, int value, String name) {
        getPrefs(name).edit().putInt(key, value).apply();
    }

    public static void putIntSync(String key, int value, String name) {
        getPrefs(name).edit().putInt(key, value).commit();
    }

    public static void putLongAsync(String key, long value, String name) {
        getPrefs(name).edit().putLong(key, value).apply();
    }

    public static void putLongSync(String key, long value, String name) {
        getPrefs(name).edit().putLong(key, value).commit();
    }

    public static void putStringAsync(String key, String value, String name) {
        getPrefs(name).edit().putString(key, value).apply();
    }
}

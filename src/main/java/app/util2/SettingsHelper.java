/*
 * Reads Settings.Secure or Settings.System values through one reflective helper. The helper picks
 * the getter from the runtime class of the default value and returns that default on any failure.
 * ChildModeHelper uses it to read one flag, trying the secure table first and then the system
 * table.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.ContentCatcherLog;

import java.lang.reflect.Method;

public class SettingsHelper {
    /**
     * The default's type chooses the getter: a null default or a String uses getString, an Integer
     * uses getInt, a Float uses getFloat, and a Long uses getLong. Any other type, such as
     * Boolean, finds no getter, and the default is returned unchanged. For example, a default of 5
     * invokes getInt(resolver, name, 5).
     */
    private static <T> T getSettingSafely(Class<?> cls, ContentResolver contentResolver, String name, T defaultValue) {
        Method method;
        try {
            if (defaultValue == null || defaultValue.getClass() == String.class) {
                method = cls.getDeclaredMethod("getString", ContentResolver.class, String.class);
            } else if (defaultValue.getClass() == Integer.class) {
                method = cls.getDeclaredMethod("getInt", ContentResolver.class, String.class, Integer.TYPE);
            } else if (defaultValue.getClass() == Float.class) {
                method = cls.getDeclaredMethod("getFloat", ContentResolver.class, String.class, Float.TYPE);
            } else {
                method = defaultValue.getClass() == Long.class ? cls.getDeclaredMethod("getLong", ContentResolver.class, String.class, Long.TYPE) : null;
            }
            if (method != null) {
                // Three-parameter getters take the default directly. getString has no default, so
                // a null result falls back to the default below.
                T value = (T) (method.getParameterTypes().length == 3 ? method.invoke(null, contentResolver, name, defaultValue) : method.invoke(null, contentResolver, name));
                if (value != null) {
                    return value;
                }
                return defaultValue;
            }
        } catch (Exception e) {
            ContentCatcherLog.error("SettingProviderHelper", "[getForTypeSafely] Exception=" + e);
        }
        return defaultValue;
    }

    public static <T> T getSecureSetting(Context context, String name, T defaultValue) {
        return getSettingSafely(Settings.Secure.class, context.getContentResolver(), name, defaultValue);
    }

    public static <T> T getSystemSetting(Context context, String name, T defaultValue) {
        return getSettingSafely(Settings.System.class, context.getContentResolver(), name, defaultValue);
    }

    public static class ChildModeHelper {
        public static boolean isChildModeEnabled(Context context) {
            // An absent secure value makes getString return null, which the helper turns into "",
            // so the system table is tried next.
            String value = SettingsHelper.getSecureSetting(context, "vivo_children_mode_enable", "");
            if (TextUtils.isEmpty(value)) {
                value = SettingsHelper.getSystemSetting(context, "vivo_children_mode_enable", "");
            }
            // Only the exact text "true" enables child mode; values such as "1" or "TRUE" give
            // false.
            return Boolean.toString(true).equals(value);
        }
    }
}

package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.ContentCatcherLog;

import java.lang.reflect.Method;

public class SettingsHelper {
    /**
     * The default's type picks the getter: null or String uses getString, while Integer, Float and
     * Long use the matching getter with the default. Any other type, or any exception, returns the
     * default.
     */
    private static <T> T getSettingSafely(Class<?> cls, ContentResolver contentResolver, String str, T t) {
        Method method;
        try {
            if (t == null || t.getClass() == String.class) {
                method = cls.getDeclaredMethod("getString", ContentResolver.class, String.class);
            } else if (t.getClass() == Integer.class) {
                method = cls.getDeclaredMethod("getInt", ContentResolver.class, String.class, Integer.TYPE);
            } else if (t.getClass() == Float.class) {
                method = cls.getDeclaredMethod("getFloat", ContentResolver.class, String.class, Float.TYPE);
            } else {
                method = t.getClass() == Long.class ? cls.getDeclaredMethod("getLong", ContentResolver.class, String.class, Long.TYPE) : null;
            }
            if (method != null) {
                // Three-parameter getters take the default directly. getString has no default, so
                // a null result falls back to t below.
                T t2 = (T) (method.getParameterTypes().length == 3 ? method.invoke(null, contentResolver, str, t) : method.invoke(null, contentResolver, str));
                if (t2 != null) {
                    return t2;
                }
                return t;
            }
        } catch (Exception e) {
            ContentCatcherLog.error("SettingProviderHelper", "[getForTypeSafely] Exception=" + e);
        }
        return t;
    }

    public static <T> T getSecureSetting(Context context, String str, T t) {
        return (T) getSettingSafely(Settings.Secure.class, context.getContentResolver(), str, t);
    }

    public static <T> T getSystemSetting(Context context, String str, T t) {
        return (T) getSettingSafely(Settings.System.class, context.getContentResolver(), str, t);
    }

    public static class ChildModeHelper {
        public static boolean isChildModeEnabled(Context context) {
            // Reads the secure setting first and the system setting only when that is empty or
            // missing. Only the exact text "true" enables child mode.
            String str = SettingsHelper.getSecureSetting(context, "vivo_children_mode_enable", "");
            if (TextUtils.isEmpty(str)) {
                str = SettingsHelper.getSystemSetting(context, "vivo_children_mode_enable", "");
            }
            return Boolean.toString(true).equals(str);
        }
    }
}

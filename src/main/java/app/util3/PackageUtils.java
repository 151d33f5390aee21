/*
 * Looks up package and activity information through PackageManager and ActivityManager. Lookups of
 * the foreground activity pass through redirectSplashComponent, so a listed splash activity is
 * reported as the main activity of its package. Version and label lookups fall back to 0, "" or
 * null when a package cannot be found. App labels are cached per package name for the life of the
 * process.
 */
package app.util3;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.ContentCatcherLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageUtils {
    /**
     * Static and never cleared; a label is cached only after a successful lookup, so a failed
     * lookup is retried on the next call.
     */
    public static HashMap<String, String> appNameCache = new HashMap<>();

    /**
     * Null passes through. For two specific packages, a component whose class is the splash
     * activity is replaced by a new component naming the main activity in the same package. Every
     * other component is returned unchanged.
     */
    public static ComponentName redirectSplashComponent(ComponentName componentName) {
        return componentName == null ? componentName : ("com.ss.android.ugc.aweme".equals(componentName.getPackageName()) && "com.ss.android.ugc.aweme.splash.SplashActivity".equals(componentName.getClassName())) ? new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.main.MainActivity") : ("com.ss.android.ugc.aweme.lite".equals(componentName.getPackageName()) && "com.ss.android.ugc.aweme.splash.SplashActivity".equals(componentName.getClassName())) ? new ComponentName("com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme.main.MainActivity") : componentName;
    }

    /**
     * A failure returns "" without caching it, so a later call for a package that is now installed
     * still gets its label.
     */
    public static String getAppName(Context context, String packageName) {
        if (appNameCache.containsKey(packageName)) {
            return appNameCache.get(packageName);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String appName = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
            appNameCache.put(packageName, appName);
            return appName;
        } catch (Exception e) {
            ContentCatcherLog.error("PackageUtils", "[getAppName], Exception = " + e);
            return "";
        }
    }

    public static ComponentName getCurComponentName(Context context) {
        ComponentName componentName;
        try {
            // Only the top task is requested, and a null or empty list gives null.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                componentName = (runningTasks == null || runningTasks.size() <= 0) ? null : runningTasks.get(0).topActivity;
            } else {
                componentName = null;
            }
        } catch (Throwable e) {
            ContentCatcherLog.error("PackageUtils", "[getCurComponentName], throwable = " + e);
            componentName = null;
        }
        return redirectSplashComponent(componentName);
    }

    /**
     * Walks all running tasks and takes the top activity of the first task whose displayId field
     * equals the argument; if no task matches, the result is null.
     */
    public static ComponentName getCurComponentNameOnDisplay(Context context, int displayId) {
        ComponentName componentName;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            componentName = null;
            if (activityManager != null) {
                Iterator<ActivityManager.RunningTaskInfo> it = activityManager.getRunningTasks(Integer.MAX_VALUE).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningTaskInfo taskInfo = it.next();
                    // The field is read by name through reflection; any failure here, including a
                    // missing field, lands in the catch and yields null.
                    if ((Integer) ReflectUtils.getPublicFieldValue(taskInfo, "displayId") == displayId) {
                        componentName = taskInfo.topActivity;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ContentCatcherLog.error("PackageUtils", "[getCurComponentName], throwable = " + e);
            componentName = null;
        }
        return redirectSplashComponent(componentName);
    }

    /**
     * Returns null when the package is not installed, which the version helpers below turn into 0
     * or "".
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                return packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                ContentCatcherLog.error("PackageUtils", "[getPackageInfo] NameNotFoundException " + e);
            }
        }
        return null;
    }

    public static long getOwnVersionCode(Context context) {
        return getVersionCodeByPackage(context, context.getPackageName());
    }

    public static long getVersionCodeByPackage(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            // versionCode is the int field, widened to long here.
            return packageInfo.versionCode;
        }
        return 0;
    }

    public static String getVersionNameByComponent(Context context, ComponentName componentName) {
        // componentName must not be null, because its package name is read directly.
        PackageInfo packageInfo = getPackageInfo(context, componentName.getPackageName());
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static String getVersionNameByPackage(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return packageInfo != null ? packageInfo.versionName : "";
    }
}

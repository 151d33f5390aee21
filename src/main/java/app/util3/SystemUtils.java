/*
 * Answers device and window questions for the plug-in. The device type is read from a system
 * property through SystemPropertiesUtils on every isPhone, isTablet or isFoldable call, with
 * nothing cached. Split-screen state comes from reflecting into the window configuration of the
 * most recent running tasks. Launcher status comes from resolving the home intent.
 */
package app.util3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class SystemUtils {
    /**
     * The device type the configs list under deviceType: "phone", "tablet" or "foldable".
     */
    public static String loadDeviceType() {
        // When the property cannot be read, the type comes out as "phone".
        return SystemPropertiesUtils.getSystemProperty("ro.vivo.device.type", "phone");
    }

    public static boolean isPhone() {
        return "phone".equals(loadDeviceType());
    }

    public static boolean isTablet() {
        return "tablet".equals(loadDeviceType());
    }

    public static boolean isFoldable() {
        return "foldable".equals(loadDeviceType());
    }

    /**
     * Gives the same answer as isFoldable; no fold state is read here.
     */
    public static boolean isFoldStateSet() {
        return isFoldable();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when a running task is in a split-screen windowing mode (3 and 4 are the two halves
     * before Android 12, 6 the multi-window mode from then on).
     */
    public static boolean isInMultiWindow(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the two most recent tasks are checked, and either one in a split mode is
            // enough.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                Object configuration = ReflectUtils.getPublicFieldValue(task, "configuration");
                Object windowConfiguration = ReflectUtils.getPublicFieldValue(configuration, "windowConfiguration");
                // A null result from getWindowingMode fails the unboxing cast and lands in the
                // catch below.
                int mode = (int) ReflectUtils.invokeNoArg(windowConfiguration, "getWindowingMode");
                if (mode == 3 || mode == 4 || mode == 6) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure in the task query or the reflective reads counts as not in split screen.
            return false;
        }
        return false;
    }

    /**
     * True when the package has an activity that answers the home intent.
     */
    public static boolean isLauncherPackage(Context context, String packageName) {
        // MATCH_DEFAULT_ONLY keeps only home activities that also declare CATEGORY_DEFAULT, which
        // implicit launches require.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homes) {
            // Entries without an activityInfo are skipped; a null packageName argument matches
            // nothing, because equals(null) is false.
            if (info.activityInfo != null && info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

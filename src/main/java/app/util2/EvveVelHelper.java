/*
 * Static helpers for device feature checks. Five methods read a flag from the application metadata
 * of one fixed package. Each of these returns a default when the lookup throws. Two methods read
 * Settings.System values. restartForIconUpdate is the only method that acts, sending a call to a
 * content provider. Nothing is cached or shared between calls, so each result reflects the package
 * and settings at the moment of the call.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.ContentCatcherLog;
import app.util3.IOUtils;

import java.util.Arrays;
import java.util.List;

public class EvveVelHelper {
    public static final String[] GRAB_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.live", "com.smile.gifmaker", "com.kuaishou.nebula"};
    private static final List<String> GAME_KEYWORDS = Arrays.asList("game", "unity3d", "cocos2dx");
    public static final List<String> UNITY_KEYWORDS = Arrays.asList("unity3d", "cocos2dx");

    /**
     * Returns false for a null rect or a null or empty list; otherwise returns true only if every
     * point lies inside. Rect.contains excludes the right and bottom edges, so with Rect(0, 0, 10,
     * 10) the point (10, 5) fails and the method returns false.
     */
    public static boolean containsAllPoints(Rect rect, List<Point> list) {
        if (rect == null || list == null || list.isEmpty()) {
            return false;
        }
        for (Point point : list) {
            if (!rect.contains(point.x, point.y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the system setting as a boxed Long, or 300 when the setting is not set.
     */
    public static Long getTouchPressDelay(Context context) {
        return Settings.System.getLong(context.getContentResolver(), "touch_scan_press_time_delay", 300L);
    }

    /**
     * Only a stored value of exactly 1 counts as enabled. An unset value reads as 0, and a value
     * such as 2 gives false.
     */
    public static boolean isFreeformEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
    }

    public static boolean isVivoPackage(String pkgName) {
        // A plain prefix test with no trailing dot, so any name that begins with one of the three
        // prefixes matches. Null or empty gives false.
        return !TextUtils.isEmpty(pkgName) && (pkgName.startsWith("com.vivo") || pkgName.startsWith("com.iqoo") || pkgName.startsWith("com.bbk"));
    }

    public static boolean isDownloadImageSupported(Context context) {
        boolean supported = false;
        try {
            // Without GET_META_DATA, metaData is null. A missing package or metadata lands in the
            // catch and gives false.
            Bundle bundle = context.getPackageManager().getApplicationInfo("com.vivo.evvevel", PackageManager.GET_META_DATA).metaData;
            // Any value of 1 or more counts as supported, so 2 works as well as 1. A value of 0 or
            // a missing key gives false.
            if (bundle.getInt("vivo.evvevel.support.download.image", 0) >= 1) {
                supported = true;
            }
            ContentCatcherLog.verbose("EvveVelHelper", "[isEvveVelSupportDownloadImage] isSupportDownloadImage is " + supported);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable("EvveVelHelper", "[isEvveVelSupportDownloadImage] exception ", e);
        }
        return supported;
    }

    public static boolean isImageAnalysisSupported(Context context) {
        // Starts as true, so a missing package, absent metadata or any other failure reports
        // analysis as supported. The other metadata checks default to false.
        boolean supported = true;
        try {
            // getBoolean's own default is also true, so only an explicit false in the metadata
            // turns this off.
            supported = context.getPackageManager().getApplicationInfo("com.vivo.evvevel", PackageManager.GET_META_DATA).metaData.getBoolean("vivo.evvevel.suport.analysis.picture", true);
            ContentCatcherLog.verbose("EvveVelHelper", "[isEvveVelSupportImage] isSupportImage " + supported);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable("EvveVelHelper", "[isEvveVelSupportImage] exception ", e);
        }
        return supported;
    }

    public static boolean isLongTouchShielded(Context context) {
        boolean shielded = false;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo("com.vivo.evvevel", PackageManager.GET_META_DATA).metaData;
            shielded = bundle.getBoolean("vivo.evvevel.long_touch.shield", false);
            ContentCatcherLog.verbose("EvveVelHelper", "[isEvveVelSupportSystemAppControl] isSupportControl " + shielded);
        } catch (Throwable e) {
            // Logs only the exception text, without the stack trace.
            ContentCatcherLog.error("EvveVelHelper", "[isEvveVelSupportSystemAppControl] exception " + e);
        }
        return shielded;
    }

    public static boolean isWindowCatcherSupported(Context context) {
        boolean supported = false;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo("com.vivo.evvevel", PackageManager.GET_META_DATA).metaData;
            supported = bundle.getBoolean("vivo.vision.support.window.cather", false);
            ContentCatcherLog.verbose("EvveVelHelper", "[isEvveVelSupportWindowCatcher] supportWindowCatcher is " + supported);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable("EvveVelHelper", "[isEvveVelSupportWindowCatcher] exception ", e);
        }
        return supported;
    }

    public static boolean isVisionSupported(Context context) {
        boolean supported = false;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo("com.vivo.evvevel", PackageManager.GET_META_DATA).metaData;
            if (bundle.getInt("vivo.evvevel.launcher.support.vision", 0) >= 1) {
                supported = true;
            }
            ContentCatcherLog.verbose("EvveVelHelper", "[isVisionSupport] isSupport " + supported);
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable("EvveVelHelper", "[isVisionSupport] exception ", e);
        }
        return supported;
    }

    @TargetApi(24)
    public static void restartForIconUpdate(Context context) {
        ContentProviderClient contentProviderClient = null;
        try {
            // The client is unstable, so a crash in the provider's process does not take this
            // caller down. A null result means no provider answers this URI, and nothing is
            // called.
            contentProviderClient = context.getApplicationContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.vivo.evvevel.touchscan.shouldgrab"));
            if (contentProviderClient != null) {
                ContentCatcherLog.debug("EvveVelHelper", "[restartEvveVelForIconUpdate],call has executed");
                // Invokes the provider's call method by name with no argument and no extras. The
                // returned Bundle is ignored.
                contentProviderClient.call("addEvveVelAppIcon", null, null);
            }
        } catch (Exception e) {
            ContentCatcherLog.error("EvveVelHelper", "[restartEvveVelForIconUpdate] Exception " + e.getMessage());
        } finally {
            // Runs on every path, releasing the client whether the call succeeded, threw or never
            // happened.
            IOUtils.closeQuietly(contentProviderClient);
        }
    }
}

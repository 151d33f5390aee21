/*
 * Places the installed version of one fixed package into three adjacent, non-overlapping
 * versionCode ranges: 2060200 to 2060202, 2060203 to 2060206, and 2060207 and above. Each method
 * looks the package up again and returns false when the lookup gives null. For example,
 * versionCode 2060203 makes only isVersion2060203To2060206 true, and 2060199 makes all three
 * false.
 */
package favorite.version;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.util3.PackageUtils;

public class FavoriteVersionChecker {
    public static boolean isVersionAtLeast2060207(Context context) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, "com.vivo.favorite");
        return packageInfo != null && packageInfo.versionCode >= 2060207;
    }

    public static boolean isVersion2060203To2060206(Context context) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, "com.vivo.favorite");
        return packageInfo != null && packageInfo.versionCode >= 2060203 && packageInfo.versionCode < 2060207;
    }

    public static boolean isVersion2060200To2060202(Context context) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, "com.vivo.favorite");
        return packageInfo != null && packageInfo.versionCode >= 2060200 && packageInfo.versionCode < 2060203;
    }
}

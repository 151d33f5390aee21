/*
 * Works out which app is calling into this process over Binder, starting from the package-manager
 * name for the calling uid. When that name contains "android.uid.system", it names a shared user
 * id rather than one package, so both methods match the calling pid against the running-process
 * list instead. The ActivityManager is looked up lazily and cached in one static field that both
 * methods share, so the first system-uid call from either method fills it.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import java.util.List;

import app.log.ContentCatcherLog;

public class CallerInfoUtils {

    /**
     * Null until the first system-uid caller is handled. After that it is reused by both methods.
     */
    private static ActivityManager activityManager;

    /**
     * Meaningful only while handling an incoming Binder transaction, since Binder.getCallingUid
     * and getCallingPid report that caller. Any exception is logged and turned into "".
     */
    public static String getCallerPackageName(Context context) {

        String result = "";
        try {
            // 获取调用binder服务的应用uid
            int callingUid = Binder.getCallingUid();
            // 获取包名
            String packageName = context.getPackageManager().getNameForUid(callingUid);
            result = packageName;
            // Ordinary uids already map to a single package name, so only the shared system uid
            // needs the pid lookup. If no running process matches the pid, the uid name is
            // returned unchanged.
            if (!TextUtils.isEmpty(packageName) &&
                    packageName.contains("android.uid.system")) {
                int callingPid = Binder.getCallingPid();
                if (activityManager == null) {
                    activityManager = (ActivityManager) context.getSystemService(
                            Context.ACTIVITY_SERVICE);
                }
                if (activityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> procs =
                            activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo procInfo : procs) {
                        if (procInfo.pid == callingPid) {
                            // A process hosting exactly one package yields that package. Otherwise
                            // the process name is used with any ":suffix" cut off, e.g.
                            // "com.example:remote" becomes "com.example".
                            if (procInfo.pkgList.length == 1) {
                                result = procInfo.pkgList[0];
                                break;
                            }
                            String procName = procInfo.processName;
                            if (procName.contains(":")) {
                                procName = procName.split(":")[0];
                            }
                            result = procName;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            ContentCatcherLog.error("ThreadUtils", "[getCallerPackageName] error:" + e.getMessage());
            result = "";
        }

        return result;
    }

    /**
     * Same uid and pid lookup as getCallerPackageName, but it returns the full process name
     * including any ":suffix", and exceptions reach the caller instead of being caught.
     */
    public static String getCallerProcessName(Context context) {
        String result = "";

        int callingUid = Binder.getCallingUid();
        String packageName = context.getPackageManager().getNameForUid(callingUid);
        result = packageName;
        if (!TextUtils.isEmpty(packageName) && packageName.contains("android.uid.system")) {
            int callingPid = Binder.getCallingPid();
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : procs) {
                    if (procInfo.pid == callingPid) {
                        result = procInfo.processName;
                        break;
                    }
                }
            }
        }

        return result;
    }

}

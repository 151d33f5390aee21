/*
 * Sends one failure event built from the caller's bundle and the failed component. The caller's
 * version is looked up on the calling thread, and the event is built and sent on the
 * HeavyWorkExecutor thread with a 60 s delay.
 */
package app.stats;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.util2.HeavyWorkExecutor;
import app.util3.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class CatcherFailurePolicy extends BaseVCodePolicy {

    public static void reportFailure(final String type, final Context context,
                                     final ComponentName componentName, final Bundle bundle,
                                     final String callerPackageName) {
        // bundle must be non-null. Without a "failure_type" entry, nothing is reported.
        if (!bundle.containsKey("failure_type")) {
            return;
        }

        // This lookup runs before posting, so it runs on the calling thread.
        final String callerVersion = PackageUtils.getVersionNameByPackage(context, callerPackageName);

        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The bundle is read when the task runs, not when reportFailure was called.
                String failType = bundle.getString("failure_type");
                String failMsg = bundle.getString("failure_message");
                Map<String, String> map = new HashMap<>();
                map.put("type", type);
                map.put("caller_version", callerVersion);
                // A null component is reported as empty name and activity strings.
                map.put("app_name", componentName == null ? "" : componentName.getPackageName());
                map.put("app_activity", componentName == null ? "" : componentName.getClassName());
                map.put("failure_type", failType);
                map.put("failure_message", failMsg);
                VCodeReporter.reportEventDelayed("146|10011", map, 60000);
            }
        });
    }
}

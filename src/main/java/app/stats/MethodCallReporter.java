/*
 * Reports a method call count. A HeavyWorkExecutor job puts the type, count, method name and the
 * caller's package and activity into a map and queues it with VCodeReporter for 60 seconds later.
 * Nothing is stored, so each call gives one event carrying the count exactly as passed.
 */
package app.stats;

import android.content.ComponentName;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * method call frequency report
 *
 */
public class MethodCallReporter extends BaseVCodePolicy {

    public static void reportMethodCall(final String type, final String methodName,
                                        final int times, final ComponentName componentName) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("times", String.valueOf(times));
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                params.put("method_name", methodName);
                VCodeReporter.reportEventDelayed("146|10014", params, 60000L);
            }
        });
    }
}

/*
 * Sends one error event per call. A HeavyWorkExecutor job builds the type, message and component
 * fields and hands them to VCodeReporter with a 60-second delay. A null component gives an empty
 * app name and activity, and nothing is stored.
 */
package app.stats;

import android.content.ComponentName;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Error report.
 *
 */
public class ErrorReporter extends BaseVCodePolicy {

    public static void reportError(final String type, final String errorMsg, final ComponentName componentName) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                params.put("error_msg", errorMsg);
                VCodeReporter.reportEventDelayed("146|10021", params, 60000L);
            }
        });
    }
}

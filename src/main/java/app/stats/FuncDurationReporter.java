/*
 * Reports how long a function took. A HeavyWorkExecutor job puts the type, function name,
 * component and duration into a map and queues it with VCodeReporter for 60 seconds later.
 */
package app.stats;

import android.content.ComponentName;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Method duration report.
 *
 */
public class FuncDurationReporter extends BaseVCodePolicy {

    public static void reportFuncDuration(final String type, final Long duration, final ComponentName componentName, final String funcName) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("func_name", funcName);
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                // A null duration becomes the text "null", because String.valueOf takes the Object
                // overload for a Long.
                params.put("duration", String.valueOf(duration));
                VCodeReporter.reportEventDelayed("146|10015", params, 60000L);
            }
        });
    }
}

/*
 * Reports a process with its type as one event per call, built on a HeavyWorkExecutor job and
 * queued with a 60-second delay. It differs from ProcessRequestReporter only by the added type
 * field and its event id. A null component gives empty app fields.
 */
package app.stats;

import android.content.ComponentName;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

public class ProcessTypeReporter extends BaseVCodePolicy {

    public static void reportProcessType(final String type, final String process, final String requestPackage, final ComponentName componentName) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                params.put("process", process);
                params.put("request_package", requestPackage);
                VCodeReporter.reportEventDelayed("146|10016", params, 60000L);
            }
        });
    }
}

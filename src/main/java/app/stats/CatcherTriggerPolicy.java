/*
 * Sends one delayed event, on the HeavyWorkExecutor thread, naming the trigger type and the app
 * and activity of the component.
 */
package app.stats;

import android.content.ComponentName;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

public class CatcherTriggerPolicy extends BaseVCodePolicy {

    public static void reportTrigger(final String type, final ComponentName componentName) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // Appending "" turns a null type into the text "null".
                map.put("type", type + "");
                map.put("app_name", componentName == null ? "" : componentName.getPackageName());
                map.put("app_activity", componentName == null ? "" : componentName.getClassName());
                VCodeReporter.reportEventDelayed("146|10007", map, 60000);
            }
        });
    }
}

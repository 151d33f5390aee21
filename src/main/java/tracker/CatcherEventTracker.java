package tracker;

import android.content.ComponentName;
import android.os.Bundle;

import app.stats.VCodeReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an event that the grabbed app sent back (result code 2) as an analytics event: the
 * event id is "146|" plus the bundle's remote_vcode_type, the params are the bundle's other
 * entries as text plus the component.
 */
public class CatcherEventTracker {

    public static void track(Bundle bundle, ComponentName componentName) {
        if (bundle == null || !bundle.containsKey("remote_vcode_type")) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!"remote_vcode_type".equals(key)) {
                params.put(key, String.valueOf(bundle.get(key)));
            }
        }
        params.put("app_name", componentName == null ? "" : componentName.getPackageName());
        params.put("app_activity", componentName == null ? "" : componentName.getClassName());
        VCodeReporter.reportEvent("146|" + bundle.getInt("remote_vcode_type"), params);
    }
}

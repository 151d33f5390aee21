/*
 * Reports one event per call with the caller's app version, package and activity, built on a
 * HeavyWorkExecutor job. Unlike most reporters in this package it uses reportEvent, so the event
 * is queued with no delay.
 */
package app.stats;

import android.content.ComponentName;
import android.content.Context;

import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;
import app.util3.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class EvveVelFailReporter extends BaseVCodePolicy {
    public static void reportEvveVelFrequentFail(final ComponentName componentName, final Context context) {
        ContentCatcherLog.debug("VCodeEvveVelFrequentFailPolicy", "[reportEvveVelFrequentFail]");
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // With a null component all three fields are empty and PackageUtils is not called.
                params.put("app_version", componentName == null ? "" : PackageUtils.getVersionNameByComponent(context, componentName));
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                VCodeReporter.reportEvent("146|10020", params);
            }
        });
    }
}

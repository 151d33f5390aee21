/*
 * Reports requests as event "146|10009", queued 60 seconds after a HeavyWorkExecutor job builds
 * the parameters. The caller either supplies the component, with or without a request id, or
 * passes a context from which the target activity is looked up on the job. Every path fills the
 * same six fields.
 */
package app.stats;

import android.content.ComponentName;
import android.content.Context;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.framework.ActivityTaskManagerDelegate;

import app.util2.HeavyWorkExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Request report.
 *
 */
public class RequestReporter extends BaseVCodePolicy {

    /**
     * Behaves like reportRequestWithId with an empty request id.
     */
    public static void reportRequest(final String type, final String category, final String source,
                                     final ComponentName componentName) {
        reportRequestWithId(type, category, source, componentName, "");
    }

    public static void reportRequestWithId(final String type, final String category, final String source,
                                           final ComponentName componentName, final String requestId) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("category", category);
                params.put("source", source);
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                params.put("request_id", requestId);
                VCodeReporter.reportEventDelayed("146|10009", params, 60000L);
            }
        });
    }

    public static void reportRequestFromTask(final String type, final String category, final String source, final Context context) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the job runs, not when the method is called. A null
                // result leaves the app name and activity empty.
                ActivityInfo targetActivity = ActivityTaskManagerDelegate.getDefault().getTargetActivity(context);
                ComponentName componentName = targetActivity != null ? targetActivity.getComponentName() : null;
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("category", category);
                params.put("source", source);
                params.put("app_name", componentName == null ? "" : componentName.getPackageName());
                params.put("app_activity", componentName == null ? "" : componentName.getClassName());
                // This path has no request id, so it is sent empty, as in reportRequest.
                params.put("request_id", "");
                VCodeReporter.reportEventDelayed("146|10009", params, 60000L);
            }
        });
    }
}

package dispatch;

import android.content.Context;
import android.content.Intent;

import app.log.ContentCatcherLog;
import report.monitor.ConfigurationMonitor;

/**
 * Turns the failure reports that the persistent side sends through the host (reporter/ConfigReporter)
 * into failure events: 102 a config whose version could not be read, 103 a config that could not
 * be parsed.
 */
public class FfpmDispatcher {
    private static final String TAG = "FfpmDispatcher";
    private static final FfpmDispatcher INSTANCE = new FfpmDispatcher();

    public static FfpmDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Intent intent, int eventType, Context context) {
        String message = intent.getStringExtra("configName") + ":" + intent.getStringExtra("configMessage");
        switch (eventType) {
            case 102:
                ConfigurationMonitor.reportPersistConfigReadVersion(message);
                break;
            case 103:
                ConfigurationMonitor.reportPersistConfigParse(message);
                break;
            default:
                ContentCatcherLog.warn(TAG, "[dispatch] unknown eventType " + eventType);
        }
    }
}

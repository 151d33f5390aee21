/*
 * Records statistics for catcher runs and maps a process and package to a code string. Consumed
 * time is sent to CatcherConsumeTimePolicy, while start-up and trigger events go to
 * CatcherStartUpPolicy and CatcherTriggerPolicy. recordTopComponent looks up the current component
 * on a HeavyWorkExecutor task before recording, so that lookup does not run on the caller's
 * thread.
 */
package app.grab;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.contentcatcher.process.process.BaseProcess;
import com.vivo.contentcatcher.process.process.GrabDyPageProcess;
import com.vivo.contentcatcher.process.process.GrabPointContentDoubleProcess;
import com.vivo.contentcatcher.process.process.GrabPointContentSingleProcess;

import app.log.ContentCatcherLog;
import app.stats.CatcherConsumeTimePolicy;
import app.stats.CatcherStartUpPolicy;
import app.stats.CatcherTriggerPolicy;
import app.util2.HeavyWorkExecutor;
import app.util3.PackageUtils;
import evvevel.config.AppIdMapper;

public class VCodeHelper {

    /**
     * 采集catcher consumeTime
     */
    public static void collectConsumeTime(BaseProcess process) {
        // Nothing is collected for requests from the hard-coded package name or for
        // GrabDyPageProcess runs.
        String requestPackageName = process.getRequestPackageName();
        if (TextUtils.equals(requestPackageName, "com.vivo.contentcatcher")) {
            ContentCatcherLog.debug("ProcessVCodeHelper", "[collectCatcherConsumeTime] evvevel filter");
            return;
        } else if (process instanceof GrabDyPageProcess) {
            return;
        }

        String code = AppIdMapper.getAppId(process.getRequestPackageName());
        // Elapsed wall-clock milliseconds since the process started; for example, a start of 1000
        // and a current time of 1450 record 450.
        long consumeTime = System.currentTimeMillis() - process.getStartTime();
        CatcherConsumeTimePolicy.collect(code, consumeTime);
    }

    /**
     * Reports the same package to the start-up and trigger policies, adding the component name for
     * the trigger report.
     */
    public static void recordComponent(String packageName, ComponentName name) {
        CatcherStartUpPolicy.collect(packageName);
        CatcherTriggerPolicy.reportTrigger(packageName, name);
    }

    /**
     * The component is looked up when the posted task runs, so it reflects whichever component is
     * on top at that moment, not at the time of the call.
     */
    public static void recordTopComponent(final String packageName, final Context context) {
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ComponentName name = PackageUtils.getCurComponentName(context);
                recordComponent(packageName, name);
            }
        });
    }

    /**
     * For the hard-coded package, single and double point processes get the codes "1" and "2". Any
     * other process type, or any other package, falls through to AppIdMapper.
     */
    public static String getProcessTypeCode(BaseProcess baseProcess, String pkgName) {
        if (TextUtils.equals("com.vivo.contentcatcher", pkgName)) {
            if (baseProcess instanceof GrabPointContentSingleProcess) {
                return "1";
            } else if (baseProcess instanceof GrabPointContentDoubleProcess) {
                return "2";
            }
        }
        return AppIdMapper.getAppId(pkgName);
    }
}

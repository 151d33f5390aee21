/*
 * Sends a content-node request with grab type 3 and a stored list of activity names, and passes
 * each successful node result straight to the success report. On failure it first clears a
 * component, using the context and component name, and then lets the base class report the
 * failure. setActivityNames should be called before requestContentNode.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.b.d.LogUtils;
import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.c.a.c.ComponentHelper;

import java.util.ArrayList;

public class DumpAppWatcherProcess extends BaseCatcherProcess {

    private static final String TAG = "DumpAppWatcherProcess";

    private ArrayList<String> mActivityNames;

    public DumpAppWatcherProcess(Context context, String ids, ActivityInfo info, Object processData) {
        super(context, ids, info, processData);
    }

    @Override
    public void handleNodeResult(Bundle sucBundle) {
        reportCatcherSucceed(sucBundle);
    }

    @Override
    public void reportCatcherFailed(Bundle failedBundle) {
        LogUtils.log(TAG, "[reportCatcherFailed],executed");
        // Runs before the base class reports the failure, so the component is cleared by the time
        // that report is made.
        ComponentHelper.clearComponent(getContext(), getComponentName());
        super.reportCatcherFailed(failedBundle);
    }

    @Override
    public void requestContentNode(Bundle extrasBundle) {
        extrasBundle.putInt("grabProcessType", 3);
        // Puts whatever list setActivityNames last stored; if it was never called, null goes under
        // this key.
        extrasBundle.putStringArrayList("activity_names", mActivityNames);
        super.requestContentNode(extrasBundle);
    }

    public void setActivityNames(ArrayList<String> activityNames) {
        this.mActivityNames = activityNames;
    }
}

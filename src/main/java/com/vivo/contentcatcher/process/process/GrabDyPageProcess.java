/*
 * Page grab process limited to two target packages. requestContentNode rejects any other component
 * with a non-retryable failure and otherwise requests grabProcessType 8. The success and failure
 * overrides clear the inherited mIsAlreadyInvokeCallback flag before calling the base class, and
 * both add counts to DyPolicyReporter.
 */
package com.vivo.contentcatcher.process.process;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.stats.DyPolicyReporter;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import tracker.CatcherEventTracker;

public class GrabDyPageProcess extends BaseProcess {

    private final static String TAG = "GrabDyPageProcess";

    public GrabDyPageProcess(Context context, String requestPackageName,
                             ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        ComponentName componentName = getComponentName();
        // A null component is rejected too. The rejection goes straight to the base failure
        // report, so this class's own failure override, with its flag reset and statistics, does
        // not run, and no request is made.
        if (null == componentName ||
                (!TextUtils.equals(componentName.getPackageName(), "com.ss.android.ugc.aweme") &&
                        !TextUtils.equals(componentName.getPackageName(), "com.smile.gifmaker"))) {
            Bundle failBundle = new Bundle();
            failBundle.putString("failure_type", "failure_intercept");
            failBundle.putString("failure_message", "package_invalid");
            failBundle.putInt("code", 1021);
            failBundle.putBoolean("retry", false);
            super.reportCatcherFailed(failBundle);
            return;
        }
        grabBundle.putInt("grabProcessType", 8);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        mIsAlreadyInvokeCallback = false;
        super.reportCatcherSucceed(grabBundle);
        DyPolicyReporter.collectDyRecSuccess();
    }

    @Override
    public void reportCatcherEvent(Bundle grabBundle) {
        // Events with code 1102 are also counted. Every event is then tracked, and the base event
        // handling is not called.
        if (1102 == grabBundle.getInt("remote_vcode_type")) {
            DyPolicyReporter.collectDyRec();
        }
        CatcherEventTracker.track(grabBundle, getComponentName());
    }

    @Override
    public void reportCatcherFailed(Bundle grabBundle) {
        mIsAlreadyInvokeCallback = false;
        super.reportCatcherFailed(grabBundle);
        String failMsg = grabBundle.getString("dy_error_message", "");
        // Failure statistics are recorded only when the grab returned a non-empty
        // dy_error_message, and that message is recorded as the reason.
        if (!TextUtils.isEmpty(failMsg)) {
            DyPolicyReporter.collectDyRecFailure();
            DyPolicyReporter.collectDyFailureReason(failMsg);
        }
    }


}

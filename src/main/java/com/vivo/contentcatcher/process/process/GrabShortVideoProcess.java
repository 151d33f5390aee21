/*
 * Handles a short-video content request. requestContentNode checks that the requested package,
 * under key pN, matches the current component. If it matches, it tags the request with process
 * type 17, remembers the video type and counts the request. If not, it reports a failure that is
 * not retried. Results are reported as success along with statistics keyed by the remembered video
 * type, and error codes 700 and 701 go to a dedicated monitor.
 */
package com.vivo.contentcatcher.process.process;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import app.stats.AieShortLinkPolicy;
import app.stats.AieShortVideoPolicy;

import report.monitor.ShotVideoRecognizeMonitor;

import tracker.CatcherEventTracker;

/**
 * 短视频截取业务进程
 */
public class GrabShortVideoProcess extends BaseProcess {
    private static final String TAG = "GrabShotVideoProcess";

    /**
     * Set from the request's type key in requestContentNode, and stays empty if no valid request
     * has been made.
     */
    private String mVideoType = "";

    public GrabShortVideoProcess(Context context, String sourcePkn,
            ActivityInfo activityInfo, Object initData) {
        super(context, sourcePkn, activityInfo, initData);
    }

    @Override
    public void handleNodeResult(Bundle bundle) {
        // The inherited callback flag is cleared right before the base success report, which is
        // the same order reportCatcherFailed uses.
        mIsAlreadyInvokeCallback = false;
        super.reportCatcherSucceed(bundle);
        AieShortVideoPolicy.collectVideo(getContext(), mVideoType, "res_success_count",
                getComponentName().getPackageName());
        // A missing linkSize reads as 0, so link statistics are collected only when at least one
        // link is reported.
        int linkSize = bundle.getInt("linkSize");
        if (linkSize > 0) {
            AieShortLinkPolicy.collect(getContext(), mVideoType, linkSize, getComponentName().getPackageName());
        }
    }

    @Override
    public void reportCatcherError(Bundle bundle) {
        // Only codes 700 and 701 are reported, and the base error handler is not called for any
        // code.
        int failureCode = bundle.getInt("code");
        String failureMsg = bundle.getString("message");
        if (failureCode == 700) {
            ShotVideoRecognizeMonitor.reportGetJsDataError(
                    getContext(), getComponentName(), getRequestPackageName(), failureMsg, mVideoType);
        } else if (failureCode == 701) {
            ShotVideoRecognizeMonitor.reportParseJsDataError(
                    getContext(), getComponentName(), getRequestPackageName(), failureMsg, mVideoType);
        }
    }

    @Override
    public void reportCatcherEvent(Bundle bundle) {
        // Only tracks the event, without calling the base reportCatcherEvent.
        CatcherEventTracker.track(bundle, getComponentName());
    }

    @Override
    public void reportCatcherFailed(Bundle bundle) {
        mIsAlreadyInvokeCallback = false;
        super.reportCatcherFailed(bundle);
    }

    @Override
    public void requestContentNode(Bundle bundle) {
        ComponentName componentName = getComponentName();
        String packageName = bundle.getString("pN"); // 取出包名

        // A null component or a missing pN key fails the comparison and takes the failure branch.
        if (componentName != null && TextUtils.equals(componentName.getPackageName(), packageName)) {
            bundle.putInt("grabProcessType", 17);
            mVideoType = bundle.getString("type", "");
            super.requestContentNode(bundle);
            AieShortVideoPolicy.collectFromBundle(getContext(), bundle,
                    "req_framework_count");
        } else { // 包名不一致 上报失败
            Bundle reportData = new Bundle();
            reportData.putString("failure_type", "failure_intercept");
            reportData.putString("failure_message", "package_invalid");
            reportData.putInt("code", 1021);
            reportData.putBoolean("retry", false);
            // Calls the base failure report directly, which bypasses this class's override, so
            // mIsAlreadyInvokeCallback is not cleared on this path.
            super.reportCatcherFailed(reportData);
        }
    }
}

/*
 * Mall-detail grab process that copies the caller's "params" string into the grab bundle and tags
 * it with grabProcessType 4 before handing it to the base request. When the node result arrives,
 * the returned bundle is reported as a success as it is.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

public class DumpMallDetailProcess extends BaseProcess {
    public DumpMallDetailProcess(Context context, String requestPackageName,
                                 ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        // If there is no task bundle, no params are forwarded, but the request still goes ahead.
        if (null != mBundle) {
            String params = mBundle.getString("params");
            grabBundle.putString("params", params);
        }
        grabBundle.putInt("grabProcessType", 4);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        reportCatcherSucceed(grabBundle);
    }

}

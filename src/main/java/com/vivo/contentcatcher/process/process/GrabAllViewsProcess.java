/*
 * All-views grab process that tags the request with grabProcessType 10 and, when the node result
 * arrives, reports that bundle as a success without any analysis.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

public class GrabAllViewsProcess extends BaseProcess {
    public GrabAllViewsProcess(Context context, String requestPackageName,
                               ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        grabBundle.putInt("grabProcessType", 10);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        reportCatcherSucceed(grabBundle);
    }

}

/*
 * Memory-dump grab process that forwards a dump file path and grabProcessType 1 to the base
 * request and reports the result bundle as a success unchanged. Call setDumpFilePath before
 * requestContentNode; otherwise a null path is put into the bundle.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

public class DumpMemoryProcess extends BaseProcess {

    /**
     * Stays null until setDumpFilePath is called.
     */
    private String mDumpFilePath;

    public DumpMemoryProcess(Context context, String requestPackageName,
                             ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        grabBundle.putString("dumpFilePath", mDumpFilePath);
        grabBundle.putInt("grabProcessType", 1);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        reportCatcherSucceed(grabBundle);
    }

    public void setDumpFilePath(String path) {
        mDumpFilePath = path;
    }
}

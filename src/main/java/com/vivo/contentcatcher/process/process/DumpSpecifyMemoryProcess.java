/*
 * Specific-memory grab process that forwards a list of memory indexes and a reflection root from
 * the caller's bundle and tags the request with grabProcessType 2. The result bundle is reported
 * as a success unchanged. Failures are also counted in the favorite monitor before the base
 * failure handling runs.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;

import app.log.ContentCatcherLog;

import com.vivo.contentcatcher.base.bean.ActivityInfo;

import java.util.ArrayList;

import report.monitor.FavoriteMonitor;

public class DumpSpecifyMemoryProcess extends BaseProcess {

    private static final String TAG = "DumpSpecifyMemoryProcess";
    private static final String PARAM_INDEX = "index";
    private static final String PARAM_REFLECT_ROOT = "reflect_root";

    public DumpSpecifyMemoryProcess(Context context, String requestPackageName,
                                    ActivityInfo activityInfo, Object binder) {
        super(context, requestPackageName, activityInfo, binder);
    }

    @Override
    public void requestContentNode(Bundle grabBundle) {
        if (null != mBundle) {
            // The caller's "index" list is forwarded under the key memoryIndex, while reflect_root
            // keeps its own key. If the caller left either value out, null is put into the grab
            // bundle.
            ArrayList<String> memoryIndex = mBundle.getStringArrayList(PARAM_INDEX);
            String reflectRoot = mBundle.getString(PARAM_REFLECT_ROOT);
            grabBundle.putStringArrayList("memoryIndex", memoryIndex);
            grabBundle.putString(PARAM_REFLECT_ROOT, reflectRoot);
        }
        grabBundle.putInt("grabProcessType", 2);
        super.requestContentNode(grabBundle);
    }

    @Override
    public void handleNodeResult(Bundle grabBundle) {
        reportCatcherSucceed(grabBundle);
    }

    @Override
    public void reportCatcherFailed(Bundle grabBundle) {
        ContentCatcherLog.debug(TAG, "[reportCatcherFailed],executed");
        // The monitor report is made before delegating to the base class.
        FavoriteMonitor.reportFavoriteParseIntent(getContext(), getComponentName(), getRequestPackageName());
        super.reportCatcherFailed(grabBundle);
    }


}

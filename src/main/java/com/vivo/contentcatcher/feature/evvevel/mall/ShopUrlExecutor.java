/*
 * Plugin executor that, on each bridge message, records the top component and then, on
 * CoreWorker's background thread, resolves the foreground activity and passes it to ShopUrlManager
 * to start its service. onCreate must run first, because it supplies the context that
 * handleBridgePoster needs.
 */
package com.vivo.contentcatcher.feature.evvevel.mall;

import android.content.Context;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;
import com.vivo.contentcatcher.framework.ActivityTaskManagerDelegate;
import common.CoreWorker;
import shop.url.ShopUrlManager;

public class ShopUrlExecutor implements IExecutor {


    private static final String TAG = "ShopUrlExecutor";
    private Context mContext;

    @Override
    public void onCreate(Context context) {
        // The application context is kept rather than the caller's context, so no activity is held
        // past its lifetime.
        mContext = context.getApplicationContext();
    }

    @Override
    public void handleBridgePoster(BridgePoster bridgePoster) {
        Context context = mContext;
        // Without a prior onCreate, the call is dropped after a warning.
        if (context == null) {
            ContentCatcherLog.warn(TAG, "[handleBridgePoster] context is null!");
            return;
        }

        VCodeHelper.recordTopComponent("9",context);

        final Context ct = context;
        CoreWorker.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                // activityInfo is null when no foreground component is known, and it is passed on
                // unchanged.
                ActivityInfo activityInfo = ActivityTaskManagerDelegate.
                        getDefault().getTargetActivity(ct);
                ShopUrlManager.getInstance(ct).startEvveVelService(activityInfo);
            }
        });
    }

    @Override
    public void onDestroy() {

    }


}

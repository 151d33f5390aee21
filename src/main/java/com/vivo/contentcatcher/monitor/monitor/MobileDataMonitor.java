/*
 * Ends the whole process when a broadcast says mobile data usage has passed a threshold. The
 * single instance, created by the holder class, is its own receiver. startMonitor keeps the
 * application context and posts registration to HeavyWorkExecutor, and stopMonitor posts
 * unregistration to the same executor. Both tasks read and write mHaveRegistered, which records
 * whether the receiver is currently registered. onReceive logs the usage values and calls
 * System.exit(0) for the matching action.
 */
package com.vivo.contentcatcher.monitor.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.contentcatcher.common.plugin.IMonitor;

import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;
import app.util3.SystemUtils;

public class MobileDataMonitor extends BroadcastReceiver implements IMonitor {

    private static final String TAG = "MobileDataMonitor";

    private boolean mHaveRegistered;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentCatcherLog.debug(TAG, "[onReceive] thread=" + Thread.currentThread() + ",intent=" + intent);
        // Only this action acts; any other intent is just logged. Missing extras default to 0, so
        // a broadcast carrying only a threshold logs curUsage=0.
        if ("com.iqoo.secure.action.DATA_USAGE_EXCESS".equals(intent.getAction())) {
            long curUsage = intent.getLongExtra("cur_usage", 0L);
            long threshold = intent.getLongExtra("threshold", 0L);
            int type = intent.getIntExtra("type", 0);
            ContentCatcherLog.warn(TAG, "[onReceive] curUsage=" + curUsage + ",threshold=" + threshold + ",type=" + type);
            // exit(0) stops the process at once, so nothing after this point runs, stopMonitor
            // included.
            System.exit(0);
        }
    }

    @Override
    public void startMonitor(Context context) {
        // The context is replaced even when already registered; both posted tasks use whatever
        // mContext holds when they run.
        mContext = context.getApplicationContext();
        if (mHaveRegistered) {
            ContentCatcherLog.warn(TAG, "[startMonitor] mHaveRegistered in");
            return;
        }
        ContentCatcherLog.debug(TAG, "[startMonitor] register in");
        // Registration runs later on HeavyWorkExecutor. Until that task runs, mHaveRegistered
        // stays false, so another startMonitor posts a second task. stopMonitor runs on the same
        // executor, after it.
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter("com.iqoo.secure.action.DATA_USAGE_EXCESS");
                // From Android 14 (UPSIDE_DOWN_CAKE) a context-registered receiver must state
                // whether it is exported. RECEIVER_EXPORTED lets this broadcast come from another
                // app, and the permission argument limits senders to apps holding that permission.
                if (SystemUtils.getSdkVersion() < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    mContext.registerReceiver(MobileDataMonitor.this, filter, "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING", null);
                } else {
                    mContext.registerReceiver(MobileDataMonitor.this, filter, "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING", null, Context.RECEIVER_EXPORTED);
                }
                // Set only after registerReceiver returns, so a registration that throws leaves
                // the flag false.
                mHaveRegistered = true;
            }
        });
    }

    @Override
    public void stopMonitor() {
        // Runs after a registration task that is still queued, so that one is undone as well.
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the flag guards against a stop without an earlier start.
                if (mHaveRegistered) {
                    ContentCatcherLog.debug(TAG, "[startMonitor] unregister in");
                    mContext.unregisterReceiver(MobileDataMonitor.this);
                    mHaveRegistered = false;
                }
            }
        });
    }

    /**
     * The holder class is initialized on the first call, and the JVM's class initialization
     * guarantees a single instance without locking.
     */
    public static MobileDataMonitor getInstance() {
        return MobileDataHolder.instance;
    }

    private static class MobileDataHolder {
        private static final MobileDataMonitor instance = new MobileDataMonitor();
    }

    private MobileDataMonitor() {

    }
}

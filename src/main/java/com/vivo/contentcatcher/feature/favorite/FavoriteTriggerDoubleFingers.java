/*
 * Starts the favorite catcher in one of four ways, chosen by version checks from newest to oldest.
 * For the newest versions it binds by action to the com.vivo.favorite package and sends the intent
 * through a Messenger, holding it as pendingIntent until the connection arrives. For the next
 * range it binds with the intent itself. Older versions are started as a service, or as a
 * foreground service on Android O and later. Bindings are released by runnables that run 60
 * seconds after the last start. startFavoriteCatcherService and the connect callback lock the
 * instance to hand the pending intent across.
 */
package com.vivo.contentcatcher.feature.favorite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.ContentCatcherLog;
import report.monitor.FavoriteMonitor;
import app.stats.RequestReporter;
import app.util3.StringUtils;
import favorite.version.FavoriteVersionChecker;
import common.CoreWorker;

public class FavoriteTriggerDoubleFingers {
    private static final String TAG = "FavoriteTriggerDoubleFingers";

    /**
     * Set by the bindService result in the middle-version path and cleared only by
     * unbindServiceRunnable.
     */
    private boolean serviceBound = false;
    /**
     * Holds the result of the last bindService call in the newest-version path;
     * unbindNewServiceRunnable unbinds only while it is true.
     */
    private boolean newServiceBound = false;
    /**
     * Non-null means the new service is connected, which is what isConnected checks.
     */
    private Messenger messenger;

    private Context context;
    /**
     * Intent waiting for the connection; each start made while not connected overwrites it, so
     * only the latest one is sent when the service connects.
     */
    private Intent pendingIntent;

    public FavoriteTriggerDoubleFingers(Context context) {
        this.context = context;
    }

    private final Runnable unbindNewServiceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Bound but not yet connected, or disconnected, is unbound too.
                if (newServiceBound) {
                    context.unbindService(newServiceConnection);
                    newServiceBound = false;
                    messenger = null;
                }
            } catch (Exception e) {
                // If unbinding throws, the flag and messenger keep their values.
                ContentCatcherLog.error(TAG, "[mUnbindNewServiceRunnable] error:" + e);
            }
        }
    };

    private final Runnable unbindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (serviceBound) {
                    context.unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch (Exception e) {
                ContentCatcherLog.error(TAG, "[mUnbindServiceRunnable] error:" + e);
            }
        }
    };

    private final ServiceConnection newServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            ContentCatcherLog.verbose(TAG, "[onServiceConnected] newService connection");
            // Locked with startFavoriteCatcherService, so an intent it leaves pending is sent here.
            synchronized (FavoriteTriggerDoubleFingers.this) {
                // Only the first callback creates the messenger; a later callback while one exists
                // changes nothing.
                if (messenger == null) {
                    messenger = new Messenger(service);
                    Intent temp = pendingIntent;
                    // Cleared before sending so the intent is delivered once.
                    pendingIntent = null;
                    if (temp != null) {
                        sendMessage(temp, messenger);
                    }
                }
            }
            // Reported on every connection, outside the lock.
            RequestReporter.reportRequestFromTask("21", "default-favorite-start", "default_favorite_start",
                    context);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ContentCatcherLog.verbose(TAG, "[onServiceDisconnected] newService disConnection");
            // With the messenger gone, the next start counts as not connected, so it stores its
            // intent and calls bindService again.
            messenger = null;
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            ContentCatcherLog.verbose(TAG, "[onServiceConnected] Service connection");
            // Also set here, although the bindService result in startFavoriteCatcherService has
            // already set it.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ContentCatcherLog.verbose(TAG, "[onServiceDisconnected] Service disConnection");
            // The binding stays until it is unbound, so serviceBound stays set.
        }
    };

    /**
     * Removes any pending run of the runnable from the worker's handler before posting it again
     * 60000 ms ahead, so a start that comes within a minute of the last one keeps the binding
     * alive.
     */
    private void scheduleUnbind(Runnable runnable) {
        CoreWorker.getInstance().getHandler().removeCallbacks(runnable);
        CoreWorker.getInstance().postTaskDelayed(runnable, 60000L);
    }

    private boolean isConnected() {
        return messenger != null;
    }

    private void sendMessage(Intent dataIntent, Messenger messenger) {
        // The message has what 0 and carries the whole intent as obj.
        Message msg = Message.obtain(null, 0);
        msg.obj = dataIntent;
        try {
            ContentCatcherLog.info(TAG, "[sendMessage] dataIntent is " + dataIntent);
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            // A dead remote end only logs; the intent is lost.
            ContentCatcherLog.error(TAG, "[sendMessage] Exception " + e);
        }
    }

    /**
     * 适配各版本服务启动
     */
    public synchronized void startFavoriteCatcherService(Intent favoriteIntent) {
        try {
            // The branches are checked in order and the first match wins.
            if (FavoriteVersionChecker.isVersionAtLeast2060207(context)) {
                if (isConnected()) {
                    // The intent is sent directly, so any older pending one is dropped.
                    pendingIntent = null;
                    sendMessage(favoriteIntent, messenger);
                } else {
                    // Stored before binding so the connect callback can send it.
                    pendingIntent = favoriteIntent;
                    Intent intent = new Intent();
                    intent.setPackage("com.vivo.favorite");
                    intent.setAction("vivo.favorite.start.catcher");
                    newServiceBound = context.bindService(intent, newServiceConnection, Context.BIND_AUTO_CREATE);
                }
                // Runs on both paths, so each start pushes the unbind back.
                scheduleUnbind(unbindNewServiceRunnable);

            } else if (FavoriteVersionChecker.isVersion2060203To2060206(context)) {
                if (serviceBound) {
                    // The old binding is released first, so each start binds again with the new
                    // intent.
                    context.unbindService(serviceConnection);
                }
                // Here the data reaches the service through the bind intent itself.
                serviceBound = context.bindService(favoriteIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                scheduleUnbind(unbindServiceRunnable);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    FavoriteVersionChecker.isVersion2060200To2060202(context)) {
                context.startForegroundService(favoriteIntent);
            } else {
                context.startService(favoriteIntent);
            }
        } catch (Throwable throwable) {
            // Any failure on any path is reported to FavoriteMonitor with its stack trace and then
            // logged.
            FavoriteMonitor.reportFavoriteDoubleFingerStartService(context, StringUtils.getStackTraceString(throwable));
            ContentCatcherLog.error(TAG, "[startFavoriteCatcherService] bind service fail throwable:" + throwable.getMessage());
        }
    }
}

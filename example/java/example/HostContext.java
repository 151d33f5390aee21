/*
 * The context the example host hands to the plug-in: the host's application, printing each service
 * the plug-in starts or binds.
 */
package example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

public class HostContext extends Application {
    /** Every service intent and how: "started", "started in the foreground" or "bound". */
    public static final List<String> services = new ArrayList<>();
    public static final List<Intent> intents = new ArrayList<>();

    public HostContext(Context base) {
        attachBaseContext(base);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    private void print(String how, Intent intent) {
        services.add(how);
        intents.add(intent);
        System.out.println("  service " + how + ": " + Host.describe(intent));
    }

    @Override
    public ComponentName startService(Intent service) {
        print("started", service);
        return super.startService(service);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        print("started in the foreground", service);
        return super.startForegroundService(service);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        print("bound", service);
        return super.bindService(service, connection, flags);
    }
}

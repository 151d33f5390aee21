/*
 * Stand-in for the device framework's activity observer registration (app/monitor's
 * ActivityObserverRegistry): keeps the observers, so the device's resumes and pauses can be
 * reported to them.
 */
package host;

import android.content.ComponentName;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import vivo.contentcatcher.IActivityObserver;

@Implements(className = "app.monitor.ActivityObserverRegistry", isInAndroidSdk = false)
public class ShadowActivityObserverRegistry {
    /** Registered from the plug-in's timer thread, reported to from the main thread. */
    public static final List<IActivityObserver> observers = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void registerObserver(IActivityObserver observer) {
        observers.add(observer);
    }

    @Implementation
    protected static void unregisterObserver(IActivityObserver observer) {
        observers.remove(observer);
    }

    /** The device reports that an activity came to the front (resumed) or left it. */
    public static void report(ComponentName component, boolean resumed) throws RemoteException {
        for (IActivityObserver observer : observers) {
            if (resumed) {
                observer.activityResumed(0, 1000, component);
            } else {
                observer.activityPaused(0, 1000, component);
            }
        }
    }
}

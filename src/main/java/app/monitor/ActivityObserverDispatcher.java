/*
 * Binder observer stub that receives activity pause and resume callbacks and forwards each one to
 * every listener held in a copy-on-write list.
 */
package app.monitor;

import android.content.ComponentName;
import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

import vivo.contentcatcher.IActivityObserver;

class ActivityObserverDispatcher extends IActivityObserver.Stub {
    /**
     * Copy-on-write iteration works on a snapshot, so listeners may be added or removed inside a
     * callback without disturbing the current dispatch.
     */
    private CopyOnWriteArrayList<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    void addListener(ActivityListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener gets each event only once.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void activityPaused(int userId, int pid, ComponentName componentName) throws RemoteException {
        if (listeners != null) {
            for (ActivityListener listener:listeners) {
                listener.activityPaused(userId, pid, componentName);
            }
        }
    }

    @Override
    public void activityResumed(int userId, int pid, ComponentName componentName) throws RemoteException {
        if (listeners != null) {
            for (ActivityListener listener : listeners) {
                listener.activityResumed(userId, pid, componentName);
            }
        }
    }

    void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    void clearListeners(){
        listeners.clear();
    }
}

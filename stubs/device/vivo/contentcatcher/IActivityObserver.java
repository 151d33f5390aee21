/*
 * Stand-in for the device framework's activity observer contract: the two calls the framework
 * makes, and a local Stub that an observer extends.
 */
package vivo.contentcatcher;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityObserver extends IInterface {
    void activityResumed(int pid, int uid, ComponentName componentName) throws RemoteException;

    void activityPaused(int pid, int uid, ComponentName componentName) throws RemoteException;

    abstract class Stub extends Binder implements IActivityObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

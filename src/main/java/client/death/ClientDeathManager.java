/*
 * Tracks client binders and runs cleanup when a registered client process dies.
 * addClientDeathListener links a DeathListener only for one fixed app name with a deadAction set.
 * Each linked binder is kept in a set, so it is linked at most once. When the client dies,
 * binderDied removes the binder from the set, unlinks it and passes the bundle from registration
 * to JvClientDeathHandler.
 */
package client.death;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArraySet;

import app.log.ContentCatcherLog;
import jv.client.JvClientDeathHandler;

public class ClientDeathManager {
    private ArraySet<IBinder> binders = new ArraySet<>();

    private ClientDeathManager() {
    }

    private static class Holder {
        private static final ClientDeathManager INSTANCE = new ClientDeathManager();
    }

    public static ClientDeathManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addClientDeathListener(Bundle bundle, IInterface iInterface, Context context) {
        if (bundle == null || iInterface == null) {
            ContentCatcherLog.warn("ClientDeathManager", "[addClientDeathListener] bundle " + bundle + " or interface " + iInterface + " is null");
            return;
        }
        String appName = bundle.getString("appName", "");
        // -1 marks a missing deadAction, and clients without one are not linked.
        int deadAction = bundle.getInt("deadAction", -1);
        IBinder binder = iInterface.asBinder();
        ContentCatcherLog.debug("ClientDeathManager", "[addClientDeathListener] appName=" + appName + " appAction=" + deadAction);
        // For example, the matching app name with deadAction 2000 and a new binder gets linked and
        // added. A second call with the same binder is skipped by the contains check.
        if (!TextUtils.isEmpty(appName) && "com.vivo.ai.ime.nex".equals(appName) && deadAction != -1 && !this.binders.contains(binder)) {
            try {
                // Linking happens before the binder is added to the set. If the client is already
                // dead, linkToDeath throws RemoteException and the binder is never tracked.
                binder.linkToDeath(new DeathListener(bundle, context, binder), 0);
                this.binders.add(binder);
                ContentCatcherLog.debug("ClientDeathManager", "[addClientDeathListener] added listener, size=" + this.binders.size());
            } catch (RemoteException e) {
                ContentCatcherLog.error("ClientDeathManager", "[addClientDeathListener] RemoteException=" + e);
            }
        }
    }

    class DeathListener implements IBinder.DeathRecipient {
        private IBinder binder;
        private Bundle bundle;
        private Context context;

        public DeathListener(Bundle bundle, Context context, IBinder binder) {
            this.bundle = bundle;
            this.context = context;
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            ContentCatcherLog.debug("ClientDeathManager", "[binderDied] start bundle=" + this.bundle);
            // The binder is dropped from the set first, so the set never keeps a binder whose
            // process has died.
            ClientDeathManager.this.binders.remove(this.binder);
            this.binder.unlinkToDeath(this, 0);
            if ("com.vivo.ai.ime.nex".equals(this.bundle.getString("appName"))) {
                // A new handler is created for each death. It receives the registration bundle, so
                // that bundle's deadAction decides what the handler does.
                new JvClientDeathHandler().onClientDied(this.bundle, this.context);
            }
        }
    }
}

/*
 * Recovers after a client death by re-running a whole-page find. onClientDied stores the context,
 * and only a deadAction of 2000 starts triggerFindWholePage. That method gets a
 * FindWholePageViewProcess from ProcessManager bound to this handler's listener, gives it a fixed
 * request bundle and submits it for parsing. On a failed result, the listener reports the action
 * and error message through the monitor.
 */
package jv.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import app.log.ContentCatcherLog;
import com.vivo.contentcatcher.process.process.FindWholePageViewProcess;
import com.vivo.contentcatcher.process.process.ProcessManager;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import report.monitor.CatcherJoviMonitor;

public class JvClientDeathHandler {
    private Context context;
    /**
     * Only failed results that carry a jv_action are reported; -99 stands for a missing action, so
     * such bundles are ignored. For example, succeed false, jv_action 3 and jv_error_msg "timeout"
     * report "3_timeout". A component that is not a ComponentName is passed on as null.
     */
    private IContentCatcherListener.Stub listener = new IContentCatcherListener.Stub() {
        @Override
        public void onCallback(Bundle bundle) throws RemoteException {
            ContentCatcherLog.debug("JvClientDeathImpl", "[JvClientDeathImpl] onCallback bundle=" + bundle);
            boolean succeed = bundle.getBoolean("succeed");
            int action = bundle.getInt("jv_action", -99);
            if (!succeed && action != -99) {
                Parcelable component = bundle.getParcelable("component");
                String errorMessage = bundle.getString("jv_error_msg", "");
                CatcherJoviMonitor.reportCatcherResetCursor(JvClientDeathHandler.this.context, "com.vivo.ai.ime.nex", component instanceof ComponentName ? (ComponentName) component : null, "10107_12_1", (action + "_").concat(errorMessage));
            }
        }
    };

    private void triggerFindWholePage(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 2000);
        bundle.putInt("grabProcessType", 9);
        bundle.putString("sourceType", "jv_input_webview");
        // The process may be null, in which case nothing is submitted.
        FindWholePageViewProcess findWholePageViewProcess = (FindWholePageViewProcess) ProcessManager.getInstance().obtainCurrentProcess(context, this.listener, FindWholePageViewProcess.class);
        if (findWholePageViewProcess != null) {
            findWholePageViewProcess.setBundle(bundle);
            ProcessManager.getInstance().submitParseTask(findWholePageViewProcess);
        }
    }

    public void onClientDied(Bundle bundle, Context context) {
        // Stored before anything else, because the listener reports with this context when
        // callbacks arrive.
        this.context = context;
        // A missing deadAction reads as 0 and triggers nothing.
        int deadAction = bundle.getInt("deadAction");
        ContentCatcherLog.debug("JvClientDeathImpl", "[onClientDied] start, action=" + deadAction);
        if (2000 == deadAction) {
            triggerFindWholePage(context);
        }
    }
}

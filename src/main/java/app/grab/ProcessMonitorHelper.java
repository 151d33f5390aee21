/*
 * Unregisters a death listener on the remote parse-result interface one second later on the
 * HeavyWorkExecutor, passing null as the listener and logging any RemoteException.
 */
package app.grab;

import android.os.RemoteException;

import com.vivo.contentcatcher.IParseProcessResult;

import app.log.ContentCatcherLog;
import app.util2.HeavyWorkExecutor;

public class ProcessMonitorHelper {

    public static void unlinkDeathListener(final IParseProcessResult result) {
        HeavyWorkExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    try {
                        result.unRegisterDeathListener(null);
                    } catch (RemoteException e) {
                        ContentCatcherLog.error("ProcessMonitorHelper", "[unLinkToDeath] RemoteException=" + e);
                    }
                }
            }
        }, 1000L);
    }
}

/*
 * Receives parse results over binder for one BaseProcess and hands them to that process on the
 * ProcessManager executor. It can also watch a caller-supplied binder for death. The callback
 * turns the result code into statistics collection plus a handler or report call. It turns the
 * type value into one of five node handlers. registerDeathListener links a DeathWatcher to the
 * listener's binder; when that binder dies, the watcher clears the link fields and reports the
 * process type, and unRegisterDeathListener unlinks and clears the same two fields.
 */
package app.parse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.CatcherAnalyzePolicy;
import app.stats.ProcessTypeReporter;
import app.util3.StringUtils;
import common.FFPMEventPublisher;

import com.vivo.contentcatcher.IDeathListener;
import com.vivo.contentcatcher.IParseProcessResult;
import com.vivo.contentcatcher.process.process.BaseProcess;
import com.vivo.contentcatcher.process.process.ProcessManager;

import java.lang.ref.WeakReference;

public class ParseProcessResult extends IParseProcessResult.Stub {
    /**
     * Binder of the last registered death listener; null before registration, after
     * unregistration, or after the watched binder died.
     */
    private IBinder deathBinder;
    /**
     * Created in the constructor and set to null after unregistration or death, so a later
     * registerDeathListener call stores the binder but links nothing.
     */
    private IBinder.DeathRecipient deathRecipient;
    private BaseProcess process;

    /**
     * Holds its owner weakly, so a pending death link does not by itself keep the result object
     * alive.
     */
    public static class DeathWatcher implements IBinder.DeathRecipient {
        private WeakReference<ParseProcessResult> owner;

        public DeathWatcher(ParseProcessResult parseProcessResult) {
            this.owner = new WeakReference<>(parseProcessResult);
        }

        /**
         * Clearing both fields first makes a later unRegisterDeathListener a no-op; the process
         * type is then reported from the process's request package name and component.
         */
        @Override
        public void binderDied() {
            ContentCatcherLog.debug("ParseProcessResult", "[binderDied] pid=" + Binder.getCallingPid());
            ParseProcessResult parseProcessResult = this.owner.get();
            if (parseProcessResult != null) {
                parseProcessResult.deathBinder = null;
                parseProcessResult.deathRecipient = null;
                BaseProcess baseProcess = parseProcessResult.process;
                ProcessTypeReporter.reportProcessType(VCodeHelper.getProcessTypeCode(baseProcess, baseProcess.getRequestPackageName()), baseProcess.getClass().getSimpleName(), baseProcess.getRequestPackageName(), baseProcess.getComponentName());
            }
        }
    }

    /**
     * The recipient exists from construction but is linked only once registerDeathListener
     * receives a listener.
     */
    public ParseProcessResult(BaseProcess baseProcess) {
        this.process = baseProcess;
        this.deathRecipient = new DeathWatcher(this);
    }

    /**
     * Type values are single bits (2, 4, 8, 16, 32) but are compared by equality, so a combined
     * value such as 6, or any other value, matches no branch and the bundle is dropped.
     */
    private void dispatchResult(int type, Bundle bundle) {
        if (type == 2) {
            this.process.handleNodeResult(bundle);
        } else if (type == 4) {
            this.process.handleTextNodeResult(bundle);
        } else if (type == 8) {
            this.process.handleEditTextNodeResult(bundle);
        } else if (type == 16) {
            this.process.handleImageNodeResult(bundle);
        } else if (type == 32) {
            this.process.handleJsNodeResult(bundle);
        }
    }

    // Unlinks repeatedly until the binder throws because no link is left.
    private void unlinkSafely() {
        // Caps the loop at 51 unlink calls: i runs from 50 down past 0, and the logged count is 50
        // - i, so a throw on the very first call logs 0.
        int i = 50;
        while (i >= 0) {
            try {
                this.deathBinder.unlinkToDeath(this.deathRecipient, 0);
                i--;
            } catch (Exception e) {
                ContentCatcherLog.error("ParseProcessResult", "[unLinkSafely] unlink completely，unlink times=" + (50 - i));
                break;
            }
        }
    }

    /**
     * The work runs on the ProcessManager executor rather than on the binder thread, with type,
     * resultCode and bundle captured by the Runnable.
     */
    @Override
    public void onProcessResultCallback(int type, int resultCode, Bundle bundle, int extra) throws RemoteException {
        ContentCatcherLog.debug("ParseProcessResult", "[onProcessResultCallback]  type: " + type + ", result: " + resultCode + ", bundle: " + bundle);
        ProcessManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = resultCode;
                    // Code 0 counts both content and success and dispatches by type; -1 counts
                    // content only and reports failure; 1 and 2 report an error or an event
                    // without statistics; any other code does nothing.
                    if (result == 0) {
                        CatcherAnalyzePolicy.collect(VCodeHelper.getProcessTypeCode(process, process.getRequestPackageName()), "cat_content_t");
                        CatcherAnalyzePolicy.collect(VCodeHelper.getProcessTypeCode(process, process.getRequestPackageName()), "cat_succ_t");
                        dispatchResult(type, bundle);
                    } else if (result == -1) {
                        CatcherAnalyzePolicy.collect(VCodeHelper.getProcessTypeCode(process, process.getRequestPackageName()), "cat_content_t");
                        process.reportCatcherFailed(bundle);
                    } else if (result == 1) {
                        process.reportCatcherError(bundle);
                    } else if (result == 2) {
                        process.reportCatcherEvent(bundle);
                    }
                } catch (Throwable th) {
                    ContentCatcherLog.debug("ParseProcessResult", "[startAnalyzeNodeProcessChain] throwable is " + th);
                    FFPMEventPublisher.publish(621, StringUtils.getStackTraceString(th));
                }
            }
        });
    }

    @Override
    public void registerDeathListener(IDeathListener iDeathListener) throws RemoteException {
        // The binder is stored before linking, so it is kept even when linkToDeath fails, and
        // unRegisterDeathListener will still try to unlink it.
        this.deathBinder = iDeathListener.asBinder();
        ContentCatcherLog.debug("ParseProcessResult", "[register] mDeathIBinder=" + this.deathBinder + ",mRecipient=" + deathRecipient);
        IBinder iBinder = this.deathBinder;
        if (iBinder != null && deathRecipient != null) {
            try {
                // linkToDeath throws RemoteException when the binder's process is already dead;
                // this is only logged.
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                ContentCatcherLog.error("ParseProcessResult", "[register] catch exception=" + e);
            }
        }
    }

    @Override
    public void unRegisterDeathListener(IDeathListener iDeathListener) throws RemoteException {
        ContentCatcherLog.debug("ParseProcessResult", "[unRegister] mDeathIBinder=" + this.deathBinder + ",mRecipient=" + this.deathRecipient + ",listener=" + iDeathListener);
        // Nothing happens unless both a recipient and a stored binder remain; a non-null listener
        // replaces the stored binder, so the unlink targets the binder passed in now.
        if (deathRecipient != null && deathBinder != null) {
            if (iDeathListener != null) {
                deathBinder = iDeathListener.asBinder();
            }
            unlinkSafely();
            // After both fields are cleared, registering again cannot link, because the recipient
            // is gone for good.
            this.deathBinder = null;
            this.deathRecipient = null;
        }
    }
}

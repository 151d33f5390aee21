/*
 * Singleton that turns grab requests into BaseProcess objects and runs them. doGrab maps the
 * bundle's grabProcessType to a class, looks up the target activity, and builds the process
 * through obtain. obtain constructs it by reflection, checks it against the filter and may send
 * request statistics. The process is then queued on a single worker thread. Refusals go straight
 * back to the binder listener. Results come back as LaunchInfo events on RxBus, and onLaunchInfo
 * forwards them on the main thread to the listener stored in each event. Use state moves NEW in
 * obtain, USING in submitParseTask, and USED in onProcessFinished. doGrab reads mContext, so
 * setContext has to have run first.
 */
package com.vivo.contentcatcher.process.process;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.base.rx.RxBus;
import com.vivo.contentcatcher.common.plugin.IGrab;
import com.vivo.contentcatcher.framework.ActivityTaskManagerDelegate;
import com.vivo.contentcatcher.server.IContentCatcherListener;

import java.util.HashMap;
import java.util.Map;

import app.log.ContentCatcherLog;
import app.stats.ProcessRequestReporter;
import app.util3.StringUtils;
import catcher.filter.CatcherFilterManager;
import evvevel.LaunchInfo;
import report.monitor.ActivityInfoMonitor;
import report.monitor.ObtainProcessFailMonitor;
import vivo.contentcatcher.TtsParameter;

/**
 * Creates and runs the grab processes, one worker thread for all of them, and hands each result a
 * process posts on RxBus to the listener it was created with.
 */
public class ProcessManager implements IGrab {
    private static final String TAG = "ProcessManager";
    /** Request key of the IContentCatcherListener binder that receives the grab results. */
    public static final String KEY_LISTENER = "listener";

    /**
     * Keys are the grabProcessType values of a request. A number with no entry, such as 3, 6, 0 or
     * anything above 17, gets the refused answer. The map is filled only in the static initializer
     * and only read afterwards.
     */
    private static final Map<Integer, Class<? extends BaseProcess>> PROCESS_TYPES = new HashMap<>();

    static {
        PROCESS_TYPES.put(1, DumpMemoryProcess.class);
        PROCESS_TYPES.put(2, DumpSpecifyMemoryProcess.class);
        PROCESS_TYPES.put(4, DumpMallDetailProcess.class);
        PROCESS_TYPES.put(5, DumpPureScreenShotProcess.class);
        PROCESS_TYPES.put(7, GrabWholePageProcess.class);
        PROCESS_TYPES.put(8, GrabDyPageProcess.class);
        PROCESS_TYPES.put(9, FindWholePageViewProcess.class);
        PROCESS_TYPES.put(10, GrabAllViewsProcess.class);
        PROCESS_TYPES.put(11, GrabTTSContentProcess.class);
        PROCESS_TYPES.put(12, GrabPointContentSingleProcess.class);
        PROCESS_TYPES.put(13, GrabPointContentDoubleProcess.class);
        PROCESS_TYPES.put(14, GrabWebViewProcess.class);
        PROCESS_TYPES.put(15, GrabWebViewMhtProcess.class);
        PROCESS_TYPES.put(16, GrabWebViewOffsetProcess.class);
        PROCESS_TYPES.put(17, GrabShortVideoProcess.class);
    }

    /**
     * Built eagerly at class load, so the worker thread has started and the RxBus registration is
     * done before getInstance first returns.
     */
    private static final ProcessManager INSTANCE = new ProcessManager();

    private final Handler mWorker;
    private Context mContext;
    private CatcherFilterManager mFilterManager;

    private ProcessManager() {
        HandlerThread thread = new HandlerThread("ContentCatcher-ProcessWorkerThread");
        thread.start();
        // Tasks from execute run one after another on this single looper, in post order, so a long
        // grab delays every grab queued behind it.
        mWorker = new Handler(thread.getLooper());
        // This registration is what lets the private onLaunchInfo receive results; RxBus finds it
        // by its Subscribe annotation.
        RxBus.getInstance().register(this);
    }

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context doGrab creates its processes with; set at the plug-in's start.
     */
    public void setContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        mContext = context.getApplicationContext();
    }

    public void execute(Runnable runnable) {
        mWorker.post(runnable);
    }

    /**
     * Runs the request of a grab process: the host calls it with the request bundle, whose
     * grabProcessType picks the process and whose appName names the requester.
     */
    @Override
    public void doGrab(Bundle bundle) {
        // Must come before the first read, because a Bundle unparcels its contents on first
        // access. Without the plug-in's class loader, the TtsParameter parcelable could not be
        // resolved.
        bundle.setClassLoader(TtsParameter.class.getClassLoader());
        // A bundle without the binder gives a null listener. A refusal is then sent nowhere, and a
        // built process gets null as its listener.
        IContentCatcherListener listener = IContentCatcherListener.Stub.asInterface(bundle.getBinder(KEY_LISTENER));
        // A missing key reads as 0, which has no entry and so is refused.
        int type = bundle.getInt("grabProcessType");
        Class<? extends BaseProcess> clazz = PROCESS_TYPES.get(type);
        ActivityInfo activityInfo = ActivityTaskManagerDelegate.getDefault().getTargetActivity(mContext);
        BaseProcess process = null;
        // A process ends up null in one of four ways: an unknown type, no target activity, a
        // constructor failure or a filter refusal. All four end in the same refused answer.
        if (clazz == null) {
            ContentCatcherLog.warn(TAG, "[doGrab] unknown grabProcessType " + type);
        } else if (activityInfo == null) {
            ActivityInfoMonitor.reportEmptyActivityInfo(mContext, clazz.getSimpleName());
        } else {
            // The requester is the bundle's appName, not the context's package as in
            // obtainProcess; a missing appName becomes an empty string.
            process = obtain(mContext, bundle.getString("appName", ""), activityInfo, listener, clazz, true);
        }
        if (process == null) {
            answerRefused(listener, type);
            return;
        }
        // Type-specific inputs are set before setBundle and submission. The instanceof checks run
        // in order, and only the first matching branch applies.
        if (process instanceof DumpMemoryProcess) {
            ((DumpMemoryProcess) process).setDumpFilePath(bundle.getString("dumpFilePath"));
        } else if (process instanceof GrabTTSContentProcess) {
            ((GrabTTSContentProcess) process).setTtsParameter(bundle.getParcelable("ttsParameter"));
        } else if (process instanceof GrabWebViewMhtProcess) {
            ((GrabWebViewMhtProcess) process).setFilePath(bundle.getString("filePath"));
        } else if (process instanceof GrabPointContentSingleProcess) {
            ((GrabPointContentSingleProcess) process).setPressPoint(bundle.getInt("pointX"), bundle.getInt("pointY"));
        } else if (process instanceof GrabPointContentDoubleProcess) {
            ((GrabPointContentDoubleProcess) process).setPressPoint(bundle.getInt("pointX1"), bundle.getInt("pointY1"),
                    bundle.getInt("pointX2"), bundle.getInt("pointY2"));
        }
        process.setBundle(bundle);
        // The process is only queued here, so doGrab returns before the grab starts.
        submitParseTask(process);
    }

    /**
     * Sends a failed result on the calling thread without going through RxBus. The process type is
     * included so the requester can tell which request was refused.
     */
    private void answerRefused(IContentCatcherListener listener, int type) {
        // With no listener, a refused request is dropped without any answer.
        if (listener == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean("succeed", false);
        result.putString("failure_type", "failure_intercept");
        result.putString("failure_message", "process_refused");
        result.putInt("grabProcessType", type);
        try {
            listener.onCallback(result);
        } catch (RemoteException e) {
            ContentCatcherLog.error(TAG, "[answerRefused] RemoteException=" + e);
        }
    }

    public BaseProcess obtainProcess(Context context, ActivityInfo activityInfo, IContentCatcherListener listener,
                                     Class<? extends BaseProcess> clazz) {
        // The requester package is this context's own package, and request statistics are sent.
        return obtain(context, context.getPackageName(), activityInfo, listener, clazz, true);
    }

    /**
     * Like obtainProcess, for the plug-in's own gesture grabs: no request statistics are sent.
     */
    public <T extends BaseProcess> T obtainNoVCodeProcess(Context context, ActivityInfo activityInfo,
                                                         IContentCatcherListener listener, Class<T> clazz) {
        return obtain(context, context.getPackageName(), activityInfo, listener, clazz, false);
    }

    /**
     * A process on the activity at the top now.
     */
    public BaseProcess obtainCurrentProcess(Context context, IContentCatcherListener listener,
                                            Class<? extends BaseProcess> clazz) {
        // The same lookup doGrab does, but with the caller's context instead of mContext.
        ActivityInfo activityInfo = ActivityTaskManagerDelegate.getDefault().getTargetActivity(context);
        if (activityInfo == null) {
            ActivityInfoMonitor.reportEmptyActivityInfo(context, clazz.getSimpleName());
            return null;
        }
        return obtainProcess(context, activityInfo, listener, clazz);
    }

    /**
     * Null when the process cannot be built or the filter refuses its component.
     */
    private synchronized <T extends BaseProcess> T obtain(Context context, String requestPackage, ActivityInfo activityInfo,
                                                         IContentCatcherListener listener, Class<T> clazz, boolean vCode) {
        T process;
        try {
            // Each process class needs a public constructor taking Context, String, ActivityInfo
            // and Object, and the listener is passed as the Object. A missing or throwing
            // constructor lands in the catch. For example, an unknown subclass without that
            // constructor yields null here.
            process = clazz.getConstructor(Context.class, String.class, ActivityInfo.class, Object.class)
                    .newInstance(context, requestPackage, activityInfo, listener);
        } catch (Exception e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[obtain] " + clazz.getSimpleName(), e);
            // The failure report carries the full stack trace, not just the message.
            String message = StringUtils.getStackTraceString(e);
            // The vCode flag decides which of the two failure reports is sent, matching whether
            // request statistics would have been sent on success.
            if (vCode) {
                ObtainProcessFailMonitor.reportObtainProcessWithVCode(context, message, activityInfo.getComponentName());
            } else {
                ObtainProcessFailMonitor.reportObtainProcessWithoutVCode(context, message, activityInfo.getComponentName());
            }
            return null;
        }
        // Created under this method's lock from the first caller's context, so it is made only
        // once; contexts from later callers are not used for it.
        if (mFilterManager == null) {
            mFilterManager = new CatcherFilterManager(context.getApplicationContext());
        }
        // A refused component returns null before any statistics are sent, and the built process
        // is never given a use state.
        if (!mFilterManager.isAllowed(activityInfo.getComponentName(), process)) {
            return null;
        }
        // Requests are counted only once a process has been built and has passed the filter.
        if (vCode) {
            ProcessRequestReporter.reportProcessRequest(clazz.getSimpleName(), requestPackage, activityInfo.getComponentName());
        }
        // NEW means built but not yet queued; submitParseTask moves it to USING.
        process.markProcessUseState(BaseProcess.PROCESS_USE_STATE_NEW);
        return process;
    }

    public void submitParseTask(final BaseProcess process) {
        // Marked on the calling thread before posting, so the state reads USING even while the
        // task waits behind others on the worker.
        process.markProcessUseState(BaseProcess.PROCESS_USE_STATE_USING);
        // process runs later on the worker thread, not inside this call.
        execute(process::process);
    }

    public void onProcessFinished(BaseProcess process) {
        // Not called anywhere in this class; the state becomes USED only when another caller
        // reports the finish.
        process.markProcessUseState(BaseProcess.PROCESS_USE_STATE_USED);
    }

    /**
     * Each result a process posts, success or failure, goes to the listener it was created with,
     * with succeed and component added.
     */
    @RxBus.Subscribe(scheduler = RxBus.RunningThreadType.mainThread)
    private void onLaunchInfo(LaunchInfo launchInfo) {
        // A LaunchInfo whose extra is not a listener, null included, is dropped without a
        // callback.
        if (!(launchInfo.extra instanceof IContentCatcherListener)) {
            return;
        }
        // Copying leaves the event's own bundle untouched when succeed and component are added. A
        // null bundle gives a result holding only those two keys.
        Bundle result = launchInfo.bundle == null ? new Bundle() : new Bundle(launchInfo.bundle);
        // The event's enabled flag is what tells the requester whether the grab succeeded.
        result.putBoolean("succeed", launchInfo.enabled);
        result.putParcelable("component", launchInfo.component);
        try {
            ((IContentCatcherListener) launchInfo.extra).onCallback(result);
        } catch (RemoteException e) {
            // This runs on the main thread because RxBus delivers there; a failed binder call is
            // only logged, and no retry is made.
            ContentCatcherLog.error(TAG, "[onLaunchInfo] RemoteException=" + e);
        }
    }
}

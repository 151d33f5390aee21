/*
 * Dispatches bridge events for the touch gestures: each event posts a task to CoreWorker that
 * records the top component under a code string and then acts on the event type. Guide events send
 * a small JSON payload straight to the EvveVel service and report it; cancel events call cancel on
 * the stored monitor; grab events check that the activity under the touch points is the component
 * named in the event, then create a monitor and submit a parse process through ProcessManager. The
 * newest monitor is kept in mIVTouchMonitor, which is how a later cancel event finds it.
 */
package com.vivo.contentcatcher.feature.evvevel.gesture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.contentcatcher.base.bean.ActivityInfo;
import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IExecutor;
import com.vivo.contentcatcher.framework.ActivityTaskManagerDelegate;
import com.vivo.contentcatcher.process.process.GrabPointContentDoubleProcess;
import com.vivo.contentcatcher.process.process.GrabPointContentSingleProcess;
import com.vivo.contentcatcher.process.process.ProcessManager;

import common.CoreWorker;
import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.RequestReporter;
import app.util3.IntentUtils;
import evvevel.EvveVelDoublePressEvent;
import evvevel.EvveVelLongPressEvent;

import org.json.JSONObject;

/**
 * 文件描述: VTouch手势处理类.<br>
 */
public class EvveVelExecutor implements IExecutor {
    private static final String TAG = "EvveVelExecutor";
    /**
     * Used as pressStartTime by the two grab paths when the event carries none; the three guide
     * paths default to the current uptime instead.
     */
    private static final long DEFAULT_PRESS_TRIGGER_TIME = -1;

    /**
     * Set in onCreate and never cleared, not even in onDestroy; a task that runs while it is still
     * null logs and does nothing.
     */
    private Context mContext;
    /**
     * Monitor of the last started grab, read and written only inside tasks posted by
     * handleBridgePoster; null before the first grab and after a cancel.
     */
    private EvveVelMonitor mIVTouchMonitor;

    @Override
    public void onCreate(Context context) {
        // The application context is stored rather than the given one, because it is kept in this
        // field and passed on to every monitor.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onDestroy() {

    }


    /**
     * 处理VTouch手势
     *
     * @param poster 事件Poster
     */
    @Override
    public void handleBridgePoster(final BridgePoster poster) {
        // All work is deferred to CoreWorker, so this returns at once and the mIVTouchMonitor
        // updates happen inside the posted task.
        CoreWorker.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                // Read into a local once so the null check and every later use in this task see
                // the same value.
                Context context = mContext;
                if (context == null) {
                    ContentCatcherLog.debug(TAG, "[handleBridgePoster] context is null!");
                    return;
                }
                // Each branch records the top component under its own code before acting. Types 3
                // and 7 open the same authorization guide but report with codes 5 and 6, and types
                // 1 and 2 both cancel the running gesture.
                int eventType = poster.getEventType();
                ContentCatcherLog.debug(TAG, "[handleBridgePoster] start, eventType = " + eventType);
                if (eventType == 3) {
                    // 授权引导
                    VCodeHelper.recordTopComponent("5", context);
                    startEvveVelAuthorizationGuide(context, poster, "5");
                } else if (eventType == 7) {
                    // 授权引导
                    VCodeHelper.recordTopComponent("6", context);
                    startEvveVelAuthorizationGuide(context, poster, "6");
                } else if (eventType == 4) {
                    // 手势引导
                    VCodeHelper.recordTopComponent("7", context);
                    startEvveVelGestureGuide(context, poster);
                } else if (eventType == 1) {
                    // 取消手势
                    VCodeHelper.recordTopComponent("3", context);
                    handleReachTimeCancel();
                } else if (eventType == 2) {
                    // 取消手势
                    VCodeHelper.recordTopComponent("4", context);
                    handleReachTimeCancel();
                } else if (eventType == 5) {
                    // 单指手势
                    VCodeHelper.recordTopComponent("1", context);
                    startEvveVelConditionSingleFinger(context, poster);
                } else if (eventType == 6) {
                    // 双指手势
                    VCodeHelper.recordTopComponent("2", context);
                    startEvveVelConditionDoubleFinger(context, poster);
                }
                // Checked in a separate if instead of the else-if chain; because the types are
                // distinct, at most one branch still runs, and any other type only produces the
                // debug log above.
                if (eventType == 8) {
                    // 手势修正
                    VCodeHelper.recordTopComponent("8", context);
                    startEvveVelModification(context,poster);
                }
            }
        });
    }

    /**
     * 取消当前的VTouch手势.<br>
     */
    private void handleReachTimeCancel() {
        // This is a no-op when no gesture is running. The field is cleared after cancel so that a
        // repeated cancel event does not notify EvveVel twice.
        if (mIVTouchMonitor != null) {
            mIVTouchMonitor.cancel();
            mIVTouchMonitor = null;
        }
    }

    /**
     * 拉起VTouch授权引导界面.<br>
     *
     * @param context 上下文
     * @param poster  事件的载体
     * @param type    引导的类型
     */
    private static void startEvveVelAuthorizationGuide(Context context, BridgePoster poster,
                                                      String type) {
        // Built before the try, but sent only when the poster carries an intent with a component.
        Intent intent = new Intent("com.vivo.evvevel.main.service");
        intent.setPackage("com.vivo.evvevel");
        try {
            Intent intentPost = poster.getIntent();
            if (null == intentPost) {
                ContentCatcherLog.error(TAG, "[startEvveVelAuthorizationGuide] intent is null!");
                return;
            }

            // The poster's component names the background app. Without it there is nothing to
            // describe to EvveVel, so the guide is not started.
            ComponentName pressComponentName = intentPost.getComponent();
            if (null == pressComponentName) {
                ContentCatcherLog.error(TAG, "[startEvveVelAuthorizationGuide] pressComponentName is null!");
                return;
            }

            // With no pressStartTime extra, the current uptime stands in as the trigger time, so
            // the payload always has a press_trigger_time.
            long pressStartTime = intentPost.getLongExtra("pressStartTime", SystemClock.uptimeMillis());

            // The payload goes to EvveVel as a JSON string in the text_content extra, the same
            // extra the monitors use.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("background_package_name", pressComponentName.getPackageName());
            jsonObj.put("background_class_name", pressComponentName.getClassName());
            jsonObj.put("press_trigger_time", pressStartTime);

            intent.putExtra("text_content", jsonObj.toString());
            // The report below uses the caller's code, 5 or 6, and is made only after startService
            // returns; a JSONException or a failed start is caught below and nothing is reported.
            context.startService(intent);
            RequestReporter.reportRequestFromTask(type, "default-evvevel-start",
                    "default_evveVel_start", context);
        } catch (Exception exception) {
            ContentCatcherLog.error(TAG, "[startEvveVelAuthorizationGuide]"
                    + " startService catch Exception=" + exception);
        }
    }

    /**
     * 拉起VTouch手势引导界面 <br>
     *
     * @param context 上下文
     * @param poster  事件的载体
     */
    private static void startEvveVelGestureGuide(Context context, BridgePoster poster) {
        // Same flow and payload as the authorization guide, except that the report code is fixed.
        Intent intent = new Intent("com.vivo.evvevel.main.service");
        intent.setPackage("com.vivo.evvevel");
        try {
            Intent intentPost = poster.getIntent();
            if (null == intentPost) {
                ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide] intent is null!");
                return;
            }

            ComponentName pressComponentName = intentPost.getComponent();
            if (null == pressComponentName) {
                ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide] pressComponentName is null!");
                return;
            }

            long pressStartTime = intentPost.getLongExtra("pressStartTime", SystemClock.uptimeMillis());

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("background_package_name", pressComponentName.getPackageName());
            jsonObj.put("background_class_name", pressComponentName.getClassName());
            jsonObj.put("press_trigger_time", pressStartTime);

            intent.putExtra("text_content", jsonObj.toString());
            context.startService(intent);
            // Uses the fixed code 7, the same code handleBridgePoster records for event type 4.
            RequestReporter.reportRequestFromTask("7", "default-evvevel-start",
                    "default_evveVel_start", context);
        } catch (Exception exception) {
            ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide]"
                    + " startService catch Exception=" + exception);
        }
    }

    /**
     * 拉起VTouch手势修正引导界面.<br>
     *
     * @param context 上下文
     * @param poster  事件的载体
     */
    private static void startEvveVelModification(Context context, BridgePoster poster) {
        // The payload matches the gesture guide except for the modification=true field, and the
        // report uses code 8.
        Intent intent = new Intent("com.vivo.evvevel.main.service");
        intent.setPackage("com.vivo.evvevel");
        try {
            Intent intentPost = poster.getIntent();
            if (null == intentPost) {
                ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide] intent is null!");
                return;
            }

            ComponentName pressComponentName = intentPost.getComponent();
            if (null == pressComponentName) {
                ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide] pressComponentName is null!");
                return;
            }

            long pressStartTime = intentPost.getLongExtra("pressStartTime", SystemClock.uptimeMillis());

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("background_package_name", pressComponentName.getPackageName());
            jsonObj.put("background_class_name", pressComponentName.getClassName());
            // This flag is the only payload field that differs from the gesture guide.
            jsonObj.put("modification", true);
            jsonObj.put("press_trigger_time", pressStartTime);

            intent.putExtra("text_content", jsonObj.toString());
            context.startService(intent);
            RequestReporter.reportRequestFromTask("8", "default-evvevel-start",
                    "default_evveVel_start", context);
        } catch (Exception exception) {
            ContentCatcherLog.error(TAG, "[startEvveVelGestureGuide]"
                    + " startService catch Exception=" + exception);
        }
    }


    /**
     * 处理点击取词.<br>
     *
     * @param context 上下文
     * @param poster  事件的载体
     */
    private void startEvveVelConditionSingleFinger(Context context, BridgePoster poster) {
        // Unlike the guide paths there is no try/catch here; each null is checked and logged
        // explicitly.
        Intent intent = poster.getIntent();
        if (null == intent) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionSingleFinger] intent is null!");
            return;
        }

        ComponentName pressComponentName = intent.getComponent();
        if (null == pressComponentName) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionSingleFinger] pressComponentName is null!");
            return;
        }

        // Missing coordinates default to 0 and are still used to look up the target activity.
        int pointX = IntentUtils.getIntExtraSafely(intent, "pointX", 0);
        int pointY = IntentUtils.getIntExtraSafely(intent, "pointY", 0);

        // Finds the activity under the touch point; the grab goes ahead only if it is the
        // component the event was raised for.
        ActivityInfo activityInfo = ActivityTaskManagerDelegate.getDefault()
                .getSingleTargetEvveVelActivity(context, pointX, pointY);
        if (null == activityInfo) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionSingleFinger] activityInfo is null！");
            return;
        }

        ComponentName curComponentName = activityInfo.getComponentName();
        if (null == curComponentName) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionSingleFinger]" + " curComponentName is null!");
            return;
        }

        ContentCatcherLog.info(TAG, "[startEvveVelConditionSingleFinger] curComponentName is "
                + curComponentName);

        // ComponentName.equals compares both package and class name, so the same package with
        // another activity does not match.
        if (pressComponentName.equals(curComponentName)) {
            // Read only after the match succeeds; -1 when the extra is absent.
            long pressStartTime = IntentUtils.getLongExtraSafely(intent,
                    "pressStartTime", DEFAULT_PRESS_TRIGGER_TIME);
            EvveVelLongPressEvent pressEvent = new EvveVelLongPressEvent(pointX, pointY, pressStartTime);
            startEvveVelSingleFingerImmediately(context, activityInfo, pressEvent);
        } else {
            ContentCatcherLog.info(TAG, "[startEvveVelConditionSingleFinger]"
                    + " pressComponentName do not match curComponentName!");
        }
    }

    /**
     * 处理双指划词.<br>
     *
     * @param context 上下文
     * @param poster  事件的载体
     */
    private void startEvveVelConditionDoubleFinger(Context context, BridgePoster poster) {
        Intent intent = poster.getIntent();
        if (null == intent) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionDoubleFinger] intent is null!");
            return;
        }

        ComponentName pressComponentName = intent.getComponent();
        if (null == pressComponentName) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionDoubleFinger] pressComponentName is null!");
            return;
        }

        // All four coordinates default to 0 when absent.
        int pointX1 = IntentUtils.getIntExtraSafely(intent, "pointX1", 0);
        int pointY1 = IntentUtils.getIntExtraSafely(intent, "pointY1", 0);
        int pointX2 = IntentUtils.getIntExtraSafely(intent, "pointX2", 0);
        int pointY2 = IntentUtils.getIntExtraSafely(intent, "pointY2", 0);
        // Unlike the single-finger path, the press time is read before the activity lookup, though
        // it is used only on a match.
        long pressStartTime = IntentUtils.getLongExtraSafely(intent,
                "pressStartTime", DEFAULT_PRESS_TRIGGER_TIME);

        // The target is looked up from both touch points together.
        ActivityInfo activityInfo = ActivityTaskManagerDelegate.getDefault()
                .getDoubleTargetEvveVelActivity(context, pointX1, pointY1, pointX2, pointY2);
        if (null == activityInfo) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionDoubleFinger] activityInfo is null！");
            return;
        }

        ComponentName curComponentName = activityInfo.getComponentName();
        if (null == curComponentName) {
            ContentCatcherLog.error(TAG, "[startEvveVelConditionDoubleFinger]"
                    + " curComponentName is null!");
            return;
        }

        ContentCatcherLog.info(TAG, "[startEvveVelConditionDoubleFinger]"
                + " curComponentName is " + curComponentName);

        // On a mismatch nothing is started and mIVTouchMonitor keeps its previous value.
        if (pressComponentName.equals(curComponentName)) {
            EvveVelDoublePressEvent pressEvent = new EvveVelDoublePressEvent(pointX1, pointY1, pointX2, pointY2,
                    pressStartTime);
            startEvveVelDoubleFingerImmediately(context, activityInfo, pressEvent);
        } else {
            ContentCatcherLog.info(TAG, "[startEvveVelConditionDoubleFinger]"
                    + " pressComponentName do not match curComponentName!");
        }
    }

    /**
     * 立即进行单指的长按.<br>
     *
     * @param context       上下文
     * @param activityInfo  相关activity信息
     * @param pressEvent    单指长按事件
     */
    private void startEvveVelSingleFingerImmediately(Context context, ActivityInfo activityInfo,
                                                    EvveVelLongPressEvent pressEvent) {
        // An incomplete event stops here, before any monitor exists, so mIVTouchMonitor keeps its
        // earlier value.
        if (!pressEvent.isComplete()) {
            ContentCatcherLog.warn(TAG, "[startEvveVelSingleFingerImmediately] evveVelLongPressEvent"
                    + " is not available!");
            return;
        }

        SingleFingerMonitor singleFingerMonitor = new SingleFingerMonitor(
                context, activityInfo, pressEvent);
        GrabPointContentSingleProcess process = ProcessManager.getInstance().obtainNoVCodeProcess(context,
                activityInfo, singleFingerMonitor, GrabPointContentSingleProcess.class);
        if (process != null) {
            // The press point is set before the process is submitted, so the parse task has it
            // from the start.
            process.setPressPoint(pressEvent.pointX, pressEvent.pointY);
            ProcessManager.getInstance().submitParseTask(process);
        } else {
            ContentCatcherLog.warn(TAG, "[startEvveVelSingleFingerImmediately]"
                    + " GrabPointContentProcess is null!");
        }

        // Stored even when no process was obtained, so a later cancel still notifies EvveVel.
        mIVTouchMonitor = singleFingerMonitor;
    }


    /**
     * Double-finger counterpart of startEvveVelSingleFingerImmediately. It passes both press points
     * to the process.
     */
    private void startEvveVelDoubleFingerImmediately(Context context, ActivityInfo activityInfo,
                                                    EvveVelDoublePressEvent pressEvent) {
        // Checked before the monitor is created, so a rejected event leaves the stored monitor
        // unchanged.
        if (!pressEvent.isComplete()) {
            ContentCatcherLog.warn(TAG, "[startEvveVelDoubleFingerImmediately]"
                    + " evveVelLongPressEvent is not available!");
            return;
        }

        DoubleFingerMonitor doubleFingerMonitor = new DoubleFingerMonitor(
                context, activityInfo, pressEvent);

        GrabPointContentDoubleProcess process = ProcessManager.getInstance().obtainNoVCodeProcess(context,
                activityInfo, doubleFingerMonitor, GrabPointContentDoubleProcess.class);
        if (process != null) {
            // Both points are set before submission, in the order first point then second point.
            process.setPressPoint(pressEvent.pointX1, pressEvent.pointY1,
                    pressEvent.pointX2, pressEvent.pointY2);
            ProcessManager.getInstance().submitParseTask(process);
        } else {
            ContentCatcherLog.warn(TAG, "[startEvveVelDoubleFingerImmediately]"
                    + " GrabPointContentProcess is null!");
        }

        // As in the single-finger path, this replaces the stored monitor even when no process was
        // obtained.
        mIVTouchMonitor = doubleFingerMonitor;
    }
}

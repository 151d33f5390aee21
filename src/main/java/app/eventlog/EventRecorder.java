/*
 * Collects one event's fields in a ContentValues map, validates them, and hands a copy to a
 * background thread that passes it to ExceptionPolicyManager.recordEvent. The constructor and
 * fluent setters log an error instead of storing a bad value, so a rejected field is simply
 * absent. submit refuses to send unless level, trouble and a non-empty version were stored, and
 * does nothing while enabled is false. One worker thread and handler are created lazily and shared
 * by all instances.
 */
package app.eventlog;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class EventRecorder {
    private static final String TAG = "FFPM";
    /**
     * Static, so clearing it stops submit for every instance at once; the field checks in submit
     * still run and log first.
     */
    public static boolean enabled = true;
    /**
     * Holds the fields built up by the constructor and setters; the keys used are version, level,
     * trouble, subtype, reason and data1 to data20.
     */
    ContentValues values = new ContentValues();
    int eventId;
    /**
     * Volatile so the unlocked null check in submit sees a handler published by another thread.
     */
    private static volatile HandlerThread workerThread;
    private static volatile Handler handler;

    public EventRecorder(int eventId, String appVersion, int level, int trouble) {
        this.eventId = eventId;
        if (TextUtils.isEmpty(appVersion)) {
            VLog.e(TAG, "Error. Your app version should not be empty !");
        } else {
            values.put("version", appVersion);
        }

        // A level outside 1 to 5 is left unset, which makes submit refuse the event later.
        if (level < 1 || level > 5) {
            VLog.e(TAG, "Error. Your level param should between 1 to 5!");
        } else {
            values.put("level", level);
        }

        if (trouble < 0 || trouble > 1) {
            VLog.e(TAG, "Error. Your trouble param value should be 0 or 1!");
        } else {
            values.put("trouble", trouble);
        }
    }

    public void submit() {
        if (values.get("level") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setLevel method!");
            return;
        } else if (values.get("trouble") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setTrouble method!");
            return;
        } else if (TextUtils.isEmpty(values.getAsString("version"))) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setAppVersion method!");
            return;
        }

        if (!enabled) {
            return;
        }

        // Double-checked locking: the outer check skips the lock once the handler exists, the
        // inner one stops two threads from each starting a worker.
        if (null == handler) {
            synchronized (EventRecorder.class) {
                if (null == handler) {
                    workerThread = new HandlerThread(TAG + "Thread");
                    workerThread.start();
                    Looper looper = workerThread.getLooper();
                    if (null == looper) {
                        VLog.e(TAG, "ErrorState. Can not get Looper!");
                        return;
                    }
                    handler = new WorkerHandler(looper);
                }
            }
        }
        Message message = handler.obtainMessage();
        message.arg1 = eventId;
        // A copy is sent, so later setter calls or another submit on this recorder cannot change
        // the event already queued.
        message.obj = new ContentValues(values);
        handler.sendMessage(message);

    }

    public EventRecorder setData(int index, String data) {
        if (index >= 1 && index <= 20) {
            values.put("data" + index, data);
        } else {
            VLog.e(TAG, "Invalid index. Your index should between 1 to 20.");
        }
        return this;
    }

    public EventRecorder setReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            String subtype = values.getAsString("subtype");
            if (TextUtils.isEmpty(subtype)) {
                VLog.e(TAG, "Error. You should call setSubType before calling setReason.");
                return this;
            }

            // The reason must extend the stored subtype: for subtype 100_net, 100_net_timeout is
            // accepted, 100_net fails this prefix check and 100_net_ fails the length check below.
            if (!reason.startsWith(subtype + "_")) {
                VLog.e(TAG, "Error. Your reason is not starts with " + subtype + "_" + ".");
                return this;
            }

            if (reason.length() == subtype.length() + 1) {
                VLog.e(TAG, "Error. The length of your reason is non-compliant.");
                return this;
            }

            values.put("reason", reason);
        } else {
            VLog.e(TAG, "Error. Your reason param should not be empty !");
        }

        return this;
    }

    public EventRecorder setSubType(String subType) {
        if (!TextUtils.isEmpty(subType)) {
            // For eventId 100 the subtype must start with 100_ and carry at least one more
            // character, so 100_ by itself is rejected.
            if (!subType.startsWith(String.valueOf(eventId) + "_")) {
                VLog.e(TAG, "Error. Your subtype is not starts with " + String.valueOf(eventId) + "_");
                return this;
            }

            if (subType.length() == String.valueOf(eventId).length() +1) {
                VLog.e(TAG, "Error. The length of your subtype is non-compliant.");
                return this;
            }
        } else {
            // An empty subtype is dropped without logging, unlike an empty reason.
            return this;
        }

        values.put("subtype", subType);
        return this;
    }

    private static class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The timestamp is taken when the worker handles the message, not when submit was
                // called.
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(), (ContentValues) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }
}

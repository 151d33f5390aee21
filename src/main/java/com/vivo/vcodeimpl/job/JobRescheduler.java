/*
 * Hands job-finished notices to a handler that MessageHub registers under "ScheduleHandler".
 * postReschedule packs the job id and reschedule flag into a what-106 message. The callback set up
 * in the constructor unpacks that message and stops the job through SmartScheduler. attachCallback
 * and clearCallback set and reset the service callback and extra that a JobStatus carries while it
 * runs.
 */
package com.vivo.vcodeimpl.job;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodeimpl.core.MessageHub;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobRescheduler {
    public JobRescheduler() {
        MessageHub.getInstance().register("ScheduleHandler", 2, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 106: 重新调度消息
                if (msg.what == 106) {
                    Bundle bundle = msg.getData();
                    int jobId = bundle.getInt("job_id", -1);
                    boolean rescheduler = bundle.getBoolean("rescheduler", false);
                    // A missing job_id reads as -1, and scheduleJob rejects ids below 1, so such a
                    // message normally finds no status and does nothing.
                    rescheduleJob(jobId, rescheduler);
                }
                // Every message counts as handled, including ones other than 106.
                return true;
            }
        });
    }

    private void rescheduleJob(int jobId, boolean schedule) {
        JobStatus jobStatus = SmartScheduler.getInstance().getJobStatus(jobId);
        if (jobStatus != null) {
            // The flag is stored before onJobStopped so listeners told there can read it, and the
            // callback is cleared only after that.
            jobStatus.setReschedule(schedule);
            SmartScheduler.getInstance().onJobStopped(jobStatus);
            clearCallback(jobStatus);
        }
    }

    void attachCallback(@NonNull JobStatus jobStatus, @NonNull JobServiceCallback callback, Object extra) {
        jobStatus.setCallback(callback);
        jobStatus.setExtra(extra);
    }

    void clearCallback(@NonNull JobStatus jobStatus) {
        jobStatus.setCallback(null);
        jobStatus.setExtra(null);
    }

    void postReschedule(int jobId, boolean rescheduler) {
        Message message = MessageHub.getInstance().obtainMessage("ScheduleHandler", 106);
        // With no message from MessageHub the request is dropped without any log.
        if (message == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("job_id", jobId);
        data.putBoolean("rescheduler", rescheduler);
        message.setData(data);
        message.sendToTarget();
    }
}

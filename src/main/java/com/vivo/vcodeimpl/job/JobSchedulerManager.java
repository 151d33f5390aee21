/*
 * Turns Job objects into Android JobScheduler work run by VCodeJobService. onInit must run first,
 * because schedule, remove and onRestore fail or return early while the scheduler or component is
 * unset. schedule builds a JobInfo from the job's constraints, timing and smc_ extras, cancels any
 * pending system job with the same id and submits the new one. onStart runs the job's callback
 * and, on the first run of a periodic job, resubmits it as truly periodic. onRestore rebuilds
 * persisted jobs of this package and process into SmartScheduler's pending list, and stop forwards
 * to the callback, reporting errors as failures.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.job.SmartScheduler.JobCallback;

import java.util.List;
import java.util.Locale;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager extends JobManager {
    private ComponentName component;
    private JobScheduler jobScheduler;

    JobSchedulerManager(Context context) {
        super(context);
    }

    private void scheduleNextPeriodic(@NonNull JobStatus jobStatus) {
        if (jobStatus.getJob() != null && jobStatus.getJob().isPeriodic()) {
            LogUtil.i("VCodeJobManager",
                    String.format(Locale.CHINA, "Schedule for the next non-first periodic job#%d", jobStatus.getJobId()));
            schedule(jobStatus);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    boolean schedule(@NonNull JobStatus jobStatus) {
        Job addJob = jobStatus.getJob();
        if (null == addJob) {
            return false;
        }
        int schedule = JobScheduler.RESULT_FAILURE;
        if (null != jobScheduler && null != component) {
            // The system job id is the Job's own id, so remove and the cancel below reach it by
            // that id.
            JobInfo.Builder builder = new JobInfo.Builder(addJob.getJobId(), component)
                    .setRequiresDeviceIdle(addJob.requiresDeviceIdle()).setRequiredNetworkType(addJob.getRequiredNetworkType())
                    .setRequiresCharging(addJob.requiresCharging()).setPersisted(addJob.isPersisted());
            // Battery and storage constraints exist only from API 26 and are skipped below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(addJob.requiresBatteryNotLow()).setRequiresStorageNotLow(addJob.requiresStorageNotLow());

            }
            if (addJob.isPeriodic()) {
                // The first periodic run waits only the initial delay. Later runs use interval and
                // flex from API 24, and the interval alone before it.
                if (jobStatus.firstPeriodic) {
                    builder.setMinimumLatency(addJob.getInitialDelay());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setPeriodic(addJob.getInterval(), addJob.getFlex());
                    } else {
                        builder.setPeriodic(addJob.getInterval());
                    }
                }
            } else {
                // A one-shot job uses its interval as the minimum delay before it may run, and no
                // deadline is set.
                builder.setMinimumLatency(addJob.getInterval());
            }
            PersistableBundle data;
            if (addJob.getExtras() != null) {
                data = addJob.getExtras();
            } else {
                data = new PersistableBundle();
            }

            // Scheduler keys sit beside the job's own extras under an smc_ prefix. The callback
            // travels as a class name, which getCallback can turn back into an instance by
            // reflection. The policy travels as its enum ordinal, which follows that enum's
            // declaration order. The first-periodic key is 1 for any periodic job, whatever
            // firstPeriodic holds.
            data.putInt("smc_first_periodic_job", addJob.isPeriodic() ? 1 : 0);
            data.putString("smc_cb_class_name", addJob.getCallbackClassName());
            data.putInt("smc_callback_policy", addJob.getCallbackPolicy().ordinal());
            data.putLong("smc_initial_delay", addJob.getInitialDelay());
            if (!TextUtils.isEmpty(addJob.getJobName())) {
                data.putString("smc_job_name", addJob.getJobName());
            }
            builder.setExtras(data);
            JobInfo jobInfo = builder.build();
            // If the submit below then fails, the earlier job stays cancelled and nothing replaces
            // it.
            jobScheduler.cancel(addJob.getJobId());
            // 取消之前的
            try {
                // An IllegalArgumentException from the system, such as one caused by bad
                // constraints, is logged and counted as a failure.
                schedule = jobScheduler.schedule(jobInfo);
            } catch (IllegalArgumentException e) {
                LogUtil.e("VCodeJobManager", " schedule error", e);
            }
        }
        LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "result: %d, addJob: %s", schedule, addJob));
        return JobScheduler.RESULT_SUCCESS == schedule;
    }

    @Override
    boolean onStart(@NonNull JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }

        LogUtil.d("VCodeJobManager", String.format("onStartJob: %s", job));
        boolean start = false;
        // The callback is only tested for presence here; without one the job is not started and
        // false is returned.
        if (getCallback(job) != null) {
            start = startJob(jobStatus);
            if (jobStatus.firstPeriodic) {
                jobStatus.firstPeriodic = false;
                scheduleNextPeriodic(jobStatus);
            }
        }
        return start;
    }

    @Override
    void onInit() {
        // The component points every JobInfo at VCodeJobService; if getSystemService returns null,
        // schedule and remove keep failing.
        component = new ComponentName(getContext(), VCodeJobService.class);
        jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        LogUtil.d("VCodeJobManager", String.format(Locale.CHINA,"onInit, %s, %s", component, jobScheduler));
    }

    @Override
    void onRestore() {
        if (null == this.jobScheduler) {
            LogUtil.d("VCodeJobManager", "onRestore fail ,job scheduler error");
            return;
        }
        // 获取所有任务信息
        List<JobInfo> allPendingJobs = this.jobScheduler.getAllPendingJobs();
        if (null == allPendingJobs || allPendingJobs.size() == 0) {
            LogUtil.d("VCodeJobManager", "onRestore fail ,job scheduler error");
            return;
        }
        // A job is rebuilt only if its service belongs to this package, JobProcessFilter assigns
        // it to this process and it is persisted; other jobs are left alone in the system.
        for (int i = 0; i < allPendingJobs.size(); i++) {
            JobInfo jobInfo = allPendingJobs.get(i);
            if (jobInfo.getService() != null && getContext().getPackageName().equalsIgnoreCase(jobInfo.getService().getPackageName())) {
                boolean forThisProcess = JobProcessFilter.isForThisProcess(jobInfo.getId());
                LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "restorePersistedJobs:jobInfo = %d, forThisProcess = %b", jobInfo.getId(), forThisProcess));
                if (forThisProcess) {
                    if (jobInfo.isPersisted()) {
                        Job restoreJob = new Job(jobInfo);
                        restoreJob.setCallback(getCallback(restoreJob));
                        // The rebuilt Job enters only SmartScheduler's in-memory list, so
                        // handleJobStart can find it by id; the system job is not resubmitted.
                        SmartScheduler.getInstance().addPendingJob(restoreJob);
                        LogUtil.d("VCodeJobManager", String.format(Locale.CHINA, "restorePersistedJobs:job = %d", restoreJob.getJobId()));
                    }
                }
            }
        }
        LogUtil.d("VCodeJobManager", String.format("onRestore, %s, %s", this.component, this.jobScheduler));
    }

    @Override
    boolean stop(@NonNull JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }

        JobCallback callback = getCallback(job);
        if (callback != null) {
            // Any Throwable from the callback, Errors included, is logged, reported through
            // dispatchFailed and turned into a false result.
            try {
                return callback.stop(job);
            } catch (Throwable ex) {
                LogUtil.e("VCodeJobManager",
                        String.format(Locale.CHINA, "Error occurs when stop job#%d", job.getJobId()), ex);
                SmartScheduler.getInstance().dispatchFailed(jobStatus, ex);
            }
        }

        return false;
    }

    @Override
    boolean remove(int jobId) {
        // Returns true whenever the scheduler is present, whether or not a job with that id was
        // pending.
        if (null != jobScheduler) {
            jobScheduler.cancel(jobId);
            LogUtil.i("VCodeJobManager", String.format(Locale.CHINA, "Job#%d is removed.", jobId));
            return true;
        }
        return false;
    }

    /**
     * The Job's own callback wins. Otherwise the named class is loaded and, only if it implements
     * JobCallback, created through its no-argument constructor. Each such call builds a new
     * instance that is not kept on the Job. A missing class, an inaccessible constructor or a
     * failed instantiation is logged and yields null.
     */
    private JobCallback getCallback(@NonNull Job job) {
        JobCallback callback = job.getCallback();
        if (callback == null && (!TextUtils.isEmpty(job.getCallbackClassName()))) {
            LogUtil.d("VCodeJobManager", String.format("getCallbackFromJob: reflecting from  %s", job.getCallbackClassName()));
            try {
                Class<JobCallback> callbackClass = JobCallback.class;
                Class<?> callbackCls = Class.forName(job.getCallbackClassName());
                if (callbackClass.isAssignableFrom(callbackCls)) {
                    callback = (JobCallback) callbackCls.newInstance();
                }
            } catch (ClassNotFoundException ex) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed: ", ex);
            } catch (IllegalAccessException ex) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed:", ex);
            } catch (InstantiationException ex) {
                LogUtil.e("VCodeJobManager", "Reflecting class failed:", ex);
            }
        }

        return callback;
    }

    /**
     * Nothing to release here; jobs already submitted to the system stay scheduled.
     */
    @Override
    void onDeinit() {

    }
}

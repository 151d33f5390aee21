/*
 * Keeps the process-wide record of jobs. pendingJobs maps a job id to its JobStatus, and
 * jobManagers maps a job type to the JobManager that talks to the system, so init must run before
 * scheduleJob can succeed. scheduleJob drops any earlier entry, lets the manager submit the job
 * and stores the status on success; handleJobStart and onStopJob look it up again when a run
 * begins or is stopped. notifyJobFinished goes through JobRescheduler's handler, which calls back
 * into onJobStopped, where non-periodic jobs leave the pending list. Listeners hear each step, and
 * the pendingJobs accesses here run under the instance lock.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.HashSet;

/**
 * JobScheduler的封装,所有的Job的操作均会通过SmartScheduler实现。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SmartScheduler {

    /**
     * Job id to status, filled by scheduleJob and, for jobs restored from the system, by
     * addPendingJob.
     */
    private SparseArray<JobStatus> pendingJobs;
    private boolean inited;
    /**
     * Job type to manager; init registers only type 1.
     */
    private SparseArray<JobManager> jobManagers;

    private JobRescheduler rescheduler;
    private Context context;

    /**
     * Created at class load, so the constructor reads TrackerConfigImpl then; with no config or
     * context at that moment the collections and rescheduler stay null.
     */
    private static final SmartScheduler instance = new SmartScheduler();
    /**
     * A HashSet keeps no order and ignores a listener added twice; in the dispatch methods an
     * exception from one listener skips the ones after it.
     */
    private final HashSet<JobExecuteListener> listeners = new HashSet<>(5);

    public static SmartScheduler getInstance() {
        return instance;
    }

    private SmartScheduler() {
        if (TrackerConfigImpl.getInstance() == null || TrackerConfigImpl.getInstance().getContext() == null) {
            return;
        }
        context = TrackerConfigImpl.getInstance().getContext();
        pendingJobs = new SparseArray<>();
        jobManagers = new SparseArray<>();
        rescheduler = new JobRescheduler();
    }

    public synchronized void init() {
        // A second call while inited only logs, and a deinit followed by init replaces the type-1
        // manager.
        if (inited) {
            LogUtil.w("SmartScheduler", "Inited, ignore!!");
            return;
        }
        JobManager jobManager = new JobSchedulerManager(context);
        jobManagers.put(1, jobManager);
        inited = true;
    }

    public synchronized void deinit() {
        if (!inited) {
            LogUtil.w("SmartScheduler", "Not inited yet!!");
            return;
        }
        // Only memory is cleared; jobs already submitted to the system remain scheduled.
        inited = false;
        // 清空内存的Job列表
        pendingJobs.clear();
        for (int i = 0; i < jobManagers.size(); i++) {
            JobManager jobManager = jobManagers.valueAt(i);
            if (jobManager != null) {
                jobManager.onDeinit();
            }
        }
    }

    // 根据jobId 取消 Job实例
    public boolean cancelJob(int jobId) {
        // force also cancels the system job, but an id missing from pendingJobs returns false and
        // is not cancelled in the system.
        return deleteJob(jobId, true);
    }

    boolean onStopJob(int jobId) {
        LogUtil.d("SmartScheduler", hashCode() + "-onStopJob:" + jobId);
        // Ids that JobProcessFilter gives to another process are ignored and reported as false.
        boolean forThisProcess = JobProcessFilter.isHandledByThisProcess(jobId);
        if (!forThisProcess) {
            LogUtil.w("SmartScheduler","Skip to handleJobStop:" + jobId + ", it is not for this process.");
            return false;
        }
        JobStatus jobStatus = getJobStatus(jobId);
        boolean start = false;
        if (jobStatus != null) {
            Job job = jobStatus.getJob();
            if (job != null) {
                // The job is marked finished and its callback cleared even without a manager, but
                // it stays in pendingJobs; the result is only what the manager's stop returned.
                JobManager jobManager = getJobManager(job);
                if (jobManager != null) {
                    start = jobManager.stop(jobStatus);
                }
                dispatchFinished(jobStatus);
                rescheduler.clearCallback(jobStatus);
            }
        }
        return start;
    }

    synchronized JobStatus getJobStatus(int jobId) {
        return pendingJobs.get(jobId);
    }

    // 获取服务中存起来等待执行的Job
    public Job getPendingJob(int jobId) {
        // hasPendingJob and the lookup take the lock separately; if the job is removed in between,
        // getJobById returns null.
        if (!hasPendingJob(jobId)) {
            return null;
        }
        synchronized (this) {
            return getJobById(jobId);
        }
    }
    private Job getJobById(int jobId) {
        Job jobById = null;
        JobStatus jobStatus = pendingJobs.get(jobId);
        if (jobStatus != null) {
            jobById = jobStatus.getJob();
        }
        return jobById;
    }

    void addPendingJob(@NonNull Job job) {
        synchronized (this) {
            // 存储JobStatus
            if (pendingJobs != null) {
                // Replaces any status already stored for the id with a fresh one; skipped when the
                // constructor found no context.
                pendingJobs.put(job.getJobId(), new JobStatus(job));
            }
        }
    }
    public boolean hasPendingJob(int jobId) {
        synchronized (this) {
            int which = pendingJobs.indexOfKey(jobId);
            return which >= 0;
        }
    }

    public void notifyJobFinished(int jobId, boolean reschedule) {
        LogUtil.d("SmartScheduler","notifyJobFinished: " + jobId);
        // The stop happens later on the ScheduleHandler, which stores the reschedule flag on the
        // status before calling onJobStopped.
        rescheduler.postReschedule(jobId, reschedule);
    }

    public boolean scheduleJob(@NonNull Job job) {
        // Ids of 0 or less are rejected, and null is checked despite the annotation.
        if (job == null || job.getJobId() <= 0 || !job.isValid()) {
            return false;
        }

        JobManager mgr = jobManagers.get(job.getType());
        if(mgr == null) {
            LogUtil.e("SmartScheduler", "No JobManager to process job adding.");
            return false;
        }

        // The old status and its system job go first, so if mgr.schedule fails the job is neither
        // pending nor scheduled. Example: scheduling job 7 again drops the old status for 7 and
        // stores a fresh JobStatus once the new submit succeeds.
        cancelJob(job.getJobId());
        JobStatus jobStatus = new JobStatus(job);
        boolean add = mgr.schedule(jobStatus);
        if (add) {
            synchronized (this) {
                // Listeners hear onJobScheduled before the status is stored, while the lock is
                // held.
                for (JobExecuteListener listener : listeners) {
                    listener.onJobScheduled(jobStatus);
                }
                pendingJobs.put(job.getJobId(), jobStatus);
            }
        }
        return add;
    }

    // 通知某个任务结束，且不重新调度
    public void dismissJob(int jobId) {
        notifyJobFinished(jobId, false);
    }

    JobManager getJobManager(Job job) {
        if (job == null || jobManagers == null) {
            return null;
        }

        return jobManagers.get(job.getType());
    }

    boolean handleJobStart(int jobId, @NonNull JobServiceCallback callback, Object extra) {
        boolean forThisProcess = JobProcessFilter.isHandledByThisProcess(jobId);
        if (!forThisProcess) {
            LogUtil.w("SmartScheduler","Skip to handleJobStart:" + jobId + ", it is not for this process.");
            return false;
        }
        boolean start = false;
        JobStatus jobStatus = getJobStatus(jobId);
        Job job;
        // A missing status or job returns false before any listener is told.
        if (jobStatus == null || ((job = jobStatus.getJob()) == null)) {
            LogUtil.e("SmartScheduler","Failed to handleJobStart:" + jobId + ", jobStatus is not found in the pending list.");
            return false;
        }
        dispatchStart(jobStatus);

        JobManager mgr = getJobManager(job);
        if (mgr != null) {
            // The service callback and extra are attached before onStart and cleared when the run
            // ends, through onStopJob, rescheduleJob or the branch below.
            rescheduler.attachCallback(jobStatus, callback, extra);
            start = mgr.onStart(jobStatus);
        }
        if (!start) {
            // A run that did not start counts as stopped at once, so a non-periodic job leaves the
            // pending list.
            onJobStopped(jobStatus);
            rescheduler.clearCallback(jobStatus);
        }
        return start;
    }

    private void dispatchFinished(@NonNull JobStatus jobStatus) {
        jobStatus.markFinished();
        if (listeners != null) {
            try {
                for (JobExecuteListener listener : listeners) {
                    listener.onJobFinished(jobStatus);
                }
            } catch (Exception ex) {
                LogUtil.e("SmartScheduler","onJobFinished Callback of OnJobExecuteListener is failed.", ex);
            }
        }
    }

    public boolean deleteJob(int jobId, boolean force) {
        synchronized (this) {
            // getPendingJob takes this same lock again, which Java's reentrant monitors allow.
            Job job = getPendingJob(jobId);
            if (null == job) {
                return false;
            }

            if (pendingJobs != null) {
                // The entry is removed before the manager is looked up, so a missing manager
                // returns false with the job already gone from memory.
                pendingJobs.remove(jobId);
                if (force) {
                    JobManager mgr = jobManagers.get(job.getType());
                    if(mgr == null) {
                        LogUtil.e("SmartScheduler", "No JobManager to process job removing.");
                        return false;
                    }

                    mgr.remove(jobId);
                }
                return true;
            }
        }
        return false;
    }

    void dispatchFailed(@NonNull JobStatus jobStatus, Throwable throwable) {
        jobStatus.markFailed();
        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobFailed(jobStatus, throwable);
            }
        } catch (Exception ex) {
            LogUtil.e("SmartScheduler","onJobFinished Callback of OnJobExecuteListener is failed.", ex);
        }
    }

    void onJobStopped(@NonNull JobStatus jobStatus) {
        jobStatus.markStopped();
        Job job = jobStatus.getJob();
        if (job != null) {
            // Periodic jobs stay pending for their next run. For other jobs the system cancel is
            // forced only for type 2, so type-1 jobs, the only type init registers, are removed
            // from memory alone.
            if (!job.isPeriodic()) {
                // 非周期任务结束后，将其从pendingJobs中删除
                deleteJob(jobStatus.getJobId(), job.getType() == 2);
            }
        }

        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobStopped(jobStatus);
            }
        } catch (Exception ex) {
            LogUtil.e("SmartScheduler","onJobFinished Callback of OnJobExecuteListener is failed.", ex);
        }
    }

    private void dispatchStart(@NonNull JobStatus jobStatus) {
        jobStatus.markStarted();
        try {
            for (JobExecuteListener listener : listeners) {
                listener.onJobStart(jobStatus);
            }
        } catch (Exception ex) {
            LogUtil.e("SmartScheduler","onJobStart Callback of OnJobExecuteListener is failed.", ex);
        }
    }


    /**
     * Implementations named by class name are created by reflection and need a reachable
     * no-argument constructor; stop's result becomes JobSchedulerManager.stop's result.
     */
    public interface JobCallback {

        void start(Context context, Job job);

        boolean stop(Job job);
    }
}

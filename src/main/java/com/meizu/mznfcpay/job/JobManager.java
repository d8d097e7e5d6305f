/*
 * Keeps one shared background job queue for the app's general jobs, behind a lazily created
 * singleton. addJob checks each job and then queues it in the background. cancelJobsByTag cancels
 * jobs that carry any of the given tags.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.TagConstraint;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;

public class JobManager {
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile JobManager instance;
    private com.birbit.android.jobqueue.JobManager jobQueue;

    private JobManager() {
        com.birbit.android.jobqueue.config.Configuration.Builder configuration = new com.birbit.android.jobqueue.config.Configuration.Builder(MeizuPayApp.getAppContext());
        // The queue runs between 1 and 3 consumer threads, keeps idle consumers for 120 seconds,
        // and uses its own id to stay apart from other queues.
        configuration.maxConsumerCount(3).minConsumerCount(1).loadFactor(3).consumerKeepAlive(120).id("MeizuPayJobManager");
        this.jobQueue = new com.birbit.android.jobqueue.JobManager(configuration.build());
    }

    public static JobManager getInstance() {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager();
                }
            }
        }
        return instance;
    }

    public void addJob(Job job) {
        validateJob(job);
        this.jobQueue.addJobInBackground(job);
    }

    /**
     * A null job passes. Only AbsSeAccessJob subclasses are rejected, and the
     * IllegalArgumentException is thrown on the caller's thread before anything is queued.
     */
    private void validateJob(Job job) {
        if (job != null && (job instanceof AbsSeAccessJob)) {
            throw new IllegalArgumentException("MeizuPayJobManager can not accept a SE-related job, use SEJobManager instead");
        }
    }

    public void cancelJobsByTag(String... tags) {
        this.jobQueue.cancelJobsInBackground(null, TagConstraint.ANY, tags);
    }
}

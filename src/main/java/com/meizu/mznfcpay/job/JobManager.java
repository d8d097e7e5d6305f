package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.TagConstraint;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;

/**
 * Process-wide queue for non-SE jobs; getInstance uses double-checked locking on a volatile field.
 */
public class JobManager {
    private static volatile JobManager instance;
    private com.meizu.mznfcpay.job.JobManager jobQueue;

    private JobManager() {
        com.birbit.android.jobqueue.c.a.a_2 configuration = new com.birbit.android.jobqueue.c.a.a_2(MeizuPayApp.getAppContext());
        configuration.b(3).c(1).d(3).a(120).a("MeizuPayJobManager");
        this.jobQueue = new com.meizu.mznfcpay.job.JobManager(configuration.a());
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
        this.jobQueue.a(job);
    }

    /**
     * SE-access jobs are rejected, so secure-element work stays off this queue.
     */
    private void validateJob(Job job) {
        if (job != null && (job instanceof AbsSeAccessJob)) {
            throw new IllegalArgumentException("MeizuPayJobManager can not accept a SE-related job, use SEJobManager instead");
        }
    }

    public void cancelJobsByTag(String... tags) {
        // Cancels jobs that carry any one of the given tags.
        this.jobQueue.a(null, TagConstraint.ANY, tags);
    }
}

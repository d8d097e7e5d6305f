/*
 * Holds one lazily created job queue for secure-element work, configured with exactly one consumer
 * so queued jobs run one after another rather than in parallel. Callers reach it through
 * getInstance, submit jobs with addJob and cancel them by tag.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import com.meizu.mznfcpay.MeizuPayApp;

public class SeJobManager {
    private static volatile SeJobManager instance;
    private JobManager jobManager;

    /**
     * Double-checked locking on the volatile field builds the single instance once, even when
     * several threads make the first call at the same time.
     */
    public static SeJobManager getInstance() {
        if (instance == null) {
            synchronized (SeJobManager.class) {
                if (instance == null) {
                    instance = new SeJobManager();
                }
            }
        }
        return instance;
    }

    public void addJob(Job job) {
        jobManager.addJobInBackground(job);
    }

    public void cancelJobsByTag(String... tags) {
        if (tags != null) {
            for (String tag : tags) {
                jobManager.cancelJobsInBackground(null, TagConstraint.ALL, tag);
            }
        }
    }

    private SeJobManager() {
        Configuration.Builder configuration = new Configuration.Builder(MeizuPayApp.getInstance());
        configuration.minConsumerCount(1).maxConsumerCount(1).id("SEJobManager");
        jobManager = new JobManager(configuration.build());
    }
}

package com.meizu.mznfcpay.homepage.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.TagConstraint;
import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Process-wide queue for the home page's service jobs (startup init, update check), kept apart
 * from the card jobs so that a slow service call never waits behind them. Jobs are cancelled by the
 * tag of the page that added them.
 */
public class ServiceJobManager {
    private static volatile ServiceJobManager instance;
    private final com.birbit.android.jobqueue.JobManager jobQueue;

    private ServiceJobManager() {
        com.birbit.android.jobqueue.config.Configuration.Builder configuration =
                new com.birbit.android.jobqueue.config.Configuration.Builder(MeizuPayApp.getAppContext());
        // A single consumer runs the jobs one at a time. No thread is kept while the queue is
        // empty, and an idle consumer lives 120 seconds before it ends. The id keeps this queue
        // apart from other JobManager instances.
        configuration.maxConsumerCount(1).minConsumerCount(0).consumerKeepAlive(120).id("ServiceJobManager");
        this.jobQueue = new com.birbit.android.jobqueue.JobManager(configuration.build());
    }

    public static ServiceJobManager getInstance() {
        // Double-checked locking. The field is volatile so that other threads only see a fully
        // built instance.
        if (instance == null) {
            synchronized (ServiceJobManager.class) {
                if (instance == null) {
                    instance = new ServiceJobManager();
                }
            }
        }
        return instance;
    }

    public void addJob(Job job) {
        jobQueue.addJobInBackground(job);
    }

    public void cancelJobs(String tag) {
        // Cancels every job that carries this tag. Both adding and cancelling return at once and
        // do their work in the background.
        jobQueue.cancelJobsInBackground(null, TagConstraint.ANY, tag);
    }
}

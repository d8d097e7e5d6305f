package com.meizu.mznfcpay.job;

/**
 * Priorities that jobs pass to their Params; higher values run first (see JobPriority).
 */
public class JobConfig {
    /** SE jobs and jobs the user waits for in front of the screen. */
    public static final int SE_JOB_PRIORITY = JobPriority.PRIORITY_HIGH;
    /**
     * These three have the same value as SE_JOB_PRIORITY, so jobs using any of them rank as
     * equals. Changing one of them separates those jobs from the rest.
     */
    public static final int SE_QUEUE = JobPriority.PRIORITY_HIGH;
    public static final int PRIORITY_FOREGROUND = JobPriority.PRIORITY_HIGH;
    public static final int PRIORITY_LOCAL = JobPriority.PRIORITY_HIGH;

    /** Ordinary jobs, most of them server requests. */
    public static final int JOB_PRIORITY = JobPriority.PRIORITY_MEDIUM;
    /**
     * Every name from here to GROUP_SNOWBALL is the medium priority, despite the queue and group
     * names. Jobs using any of them rank like JOB_PRIORITY.
     */
    public static final int DEFAULT_PRIORITY = JobPriority.PRIORITY_MEDIUM;
    public static final int PRIORITY = JobPriority.PRIORITY_MEDIUM;
    public static final int PRIORITY_DEFAULT = JobPriority.PRIORITY_MEDIUM;
    public static final int PRIORITY_NETWORK = JobPriority.PRIORITY_MEDIUM;
    public static final int QUEUE_CONFIG = JobPriority.PRIORITY_MEDIUM;
    public static final int DEFAULT_QUEUE = JobPriority.PRIORITY_MEDIUM;
    public static final int GROUP_DEFAULT = JobPriority.PRIORITY_MEDIUM;
    public static final int GROUP_SNOWBALL = JobPriority.PRIORITY_MEDIUM;

    /** Work nobody waits for, such as uploads. */
    public static final int PRIORITY_BACKGROUND = JobPriority.PRIORITY_NONE;
}

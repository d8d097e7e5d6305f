/*
 * Integer priorities passed to job Params; a higher value runs sooner in the queue.
 */
package com.meizu.mznfcpay.job;

public class JobPriority {
    public static int PRIORITY_HIGH = 1000;
    public static int PRIORITY_MEDIUM = 500;
    public static int PRIORITY_NONE = 0;
}

package com.meizu.mznfcpay.common.util;

/**
 * Debug switches, all off in a release build.
 */
public class DebugFlags {
    /** Points the SDKs at their sandbox (test) servers. */
    public static boolean isTestEnv = false;
}

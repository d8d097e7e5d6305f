package com.meizu.mznfcpay.common.util;

/**
 * Debug switches, all off in a release build.
 */
public class DebugFlags {
    /** Points the SDKs at their sandbox (test) servers. */
    public static boolean isTestEnv = false;

    /** Debug: delete transit cards on the SE even when their own app should do it. */
    public static boolean SKIP_DELETE_APP = false;
    /** Logs each trade record the trade jobs handle. */
    public static boolean LOG_TRADES = false;
    /** Car keys: show every key with the test VIN. */
    public static boolean FAKE_VIN = false;
    /** Car keys: treat every 3C key as verified (active). */
    public static boolean FORCE_3C_ACTIVE = false;
    /** Car keys: show only the basic function area. */
    public static boolean FORCE_BASIC_FUNCTION_AREA = false;
    /** Car keys: show the basic and the remote-control function areas. */
    public static boolean FORCE_FULL_FUNCTION_AREA = false;
    /** Car keys: treat every key as the owner's key. */
    public static boolean FORCE_OWNER_KEY = false;
    /** Car keys: never ask for the car maker's authorisation. */
    public static boolean SKIP_OEM_AUTH = false;
    /** Union-pay user checks (real name, phone bind, unbind): answer them here as passed, without the server. */
    public static boolean MOCK_UNION_USER = false;
}

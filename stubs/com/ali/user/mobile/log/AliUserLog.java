// Stand-in for the login SDK's logger under its older package, com.ali.user.mobile.log.AliUserLog,
// whose methods the tree calls by their shortened names: each passes to the same SDK logger under
// the newer package (com.alipay.user.mobile.log.AliUserLog, in the build).
package com.ali.user.mobile.log;

public class AliUserLog {

    /** Debug message. */
    public static void c(String tag, String msg) {
        com.alipay.user.mobile.log.AliUserLog.d(tag, msg);
    }

    /** Warning message. */
    public static void d(String tag, String msg) {
        com.alipay.user.mobile.log.AliUserLog.w(tag, msg);
    }

    /** Warning with its cause. */
    public static void a(String tag, Throwable throwable) {
        com.alipay.user.mobile.log.AliUserLog.w(tag, throwable);
    }

    /** Warning message with its cause. */
    public static void a(String tag, String msg, Throwable throwable) {
        com.alipay.user.mobile.log.AliUserLog.w(tag, msg, throwable);
    }

    /** Error with its cause. */
    public static void b(String tag, Throwable throwable) {
        com.alipay.user.mobile.log.AliUserLog.e(tag, throwable);
    }
}

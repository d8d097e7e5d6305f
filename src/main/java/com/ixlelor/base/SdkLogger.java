package com.ixlelor.base;

import android.util.Log;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.errorreport.ErrorReporter;

/**
 * SDK日志工具类
 * 提供统一的日志输出接口。
 */
public class SdkLogger {

    /**
     * These tags are constant strings for callers to pass as the tag argument. They are filtered
     * by debug mode like any other tag.
     */
    public static final String H5_LOG_TAG = "H5_LOG";
    public static final String APP_EXCEPTION_LOG_TAG = "APP_EXCEPTION_LOG";

    /**
     * 输出Debug日志
     */
    public static void debug(String tag, String message) {
        // All output is dropped unless the SDK reports debug mode, so release builds log nothing
        // through this class.
        if (FqlPaySDK.isDebug()) {
            Log.d(tag, message);
        }
    }

    /**
     * 输出Info日志
     */
    public static void info(String tag, String message) {
        if (FqlPaySDK.isDebug()) {
            Log.i(tag, message);
        }
    }

    /**
     * 输出Warn日志
     */
    public static void warn(String tag, String message) {
        if (FqlPaySDK.isDebug()) {
            Log.w(tag, message);
        }
    }

    /**
     * 输出Error日志
     */
    public static void error(String tag, String message) {
        if (FqlPaySDK.isDebug()) {
            Log.e(tag, message);
        }
    }

    /**
     * 输出Error日志（带异常堆栈）
     */
    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (FqlPaySDK.isDebug()) {
            // The throwable is passed through so the stack trace is printed with the message. It
            // is still suppressed outside debug mode.
            Log.e(tag, message, throwable);
        }
    }

    /**
     * Whether the SDK runs in debug mode.
     */
    public static boolean isDebug() {
        return FqlPaySDK.isDebug();
    }

    /**
     * The SDK's environment name, the one it gives the network setup.
     */
    public static String getEnv() {
        return "pay_sdk";
    }

    /**
     * Reports an exception with its error code and where it happened.
     */
    public static void reportThrowable(int code, Throwable throwable, int where) {
        ErrorReporter.getInstance().reportThrowable(code, throwable, where);
    }

    /**
     * Reports an error message with its error code and where it happened.
     */
    public static void reportError(boolean h5, int code, String message, int where) {
        ErrorReporter.getInstance().reportMessage(h5, code, message, where);
    }
}

// Stand-in for the pay SDK's error/event reporter (com.ixlelor.web.base.ErrorLogger), whose
// source is not in the tree. Reports are written to android.util.Log; nothing is uploaded.
package com.ixlelor.web.base;

import android.content.Context;
import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "PaySDK-Error";

    private static final ErrorLogger INSTANCE = new ErrorLogger();
    private static WebViewCallback callback;

    private ErrorLogger() {
    }

    /** The SDK's setup chain: debug flag, log tag and the callback that receives web errors. */
    public static ErrorLogger create(Context context) {
        return INSTANCE;
    }

    public ErrorLogger setDebug(boolean debug) {
        return this;
    }

    public ErrorLogger setTag(String tag) {
        return this;
    }

    public ErrorLogger setCallback(WebViewCallback webViewCallback) {
        callback = webViewCallback;
        return this;
    }

    /** An event: category and name. */
    public static void log(String category, String event) {
        Log.i(TAG, category + ": " + event);
    }

    /** An error with its code, cause and sub-code. */
    public static void log(int code, Throwable e, int subCode) {
        Log.e(TAG, "code=" + code + ", sub=" + subCode, e);
    }

    public static void logEvent(String category, String event) {
        Log.i(TAG, category + ": " + event);
    }

    public static void reportEvent(String category, String event) {
        Log.i(TAG, category + ": " + event);
    }

    public static void report(int code, Throwable e, int subCode) {
        Log.e(TAG, "code=" + code + ", sub=" + subCode, e);
    }

    public static void reportException(int code, Throwable e, int subCode) {
        Log.e(TAG, "code=" + code + ", sub=" + subCode, e);
    }

    public static void reportError(boolean upload, int code, String msg, int subCode) {
        Log.e(TAG, "code=" + code + ", sub=" + subCode + ", upload=" + upload + ": " + msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    /** A call between the page and the app: direction and what was called. */
    public static void trace(String type, String msg) {
        Log.v(TAG, type + ": " + msg);
    }
}

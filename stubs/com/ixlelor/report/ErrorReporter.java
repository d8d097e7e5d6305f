// Stand-in for the instalment-pay SDK's error reporter (a reporting service): reports go to logcat, nothing is uploaded.
package com.ixlelor.report;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {
    private static final String TAG = "PaySDK-Report";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public ErrorReporter init(Context context, String appVersion, String machineCode, String channel) {
        return this;
    }

    public void report(int code, Throwable e, int where) {
        Log.e(TAG, "code=" + code + ", where=" + where, e);
    }

    public void report(int code, String msg, int where) {
        Log.e(TAG, "code=" + code + ", where=" + where + ": " + msg);
    }

    public void report(boolean h5, int code, String msg, int where) {
        Log.e(TAG, "code=" + code + ", where=" + where + ", h5=" + h5 + ": " + msg);
    }

    public void reportError(int code, Throwable e, int where) {
        report(code, e, where);
    }

    public void log(int code, String msg, int where) {
        Log.w(TAG, "code=" + code + ", where=" + where + ": " + msg);
    }

    public void setUserId(String uid) {
    }

    public void flush() {
    }
}

/*
 * Public entry point that collects app errors, both plain messages and throwables, throttles
 * bursts of repeats, and passes each report that survives to ErrorReportManager. Every report call
 * moves its work onto ThreadPoolUtils, where shouldReport decides by fingerprint whether to keep
 * it. save then fills in an ErrorReport from the identity fields set through init, setUid and
 * setErrorUrl, logs it and calls saveError. init must run first: until it stores a Context, all
 * report and flush calls do nothing.
 */
package com.ixlelor.errorreport;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.ThreadPoolUtils;

import java.util.HashSet;

public class ErrorReporter {
    private static final String SDK_TAG = "paysdk";
    @SuppressLint("StaticFieldLeak")
    private static volatile ErrorReporter instance;
    /**
     * Throttle state: the fingerprints seen, the window start in ms and the number of calls in the
     * current 3000 ms window. These are only touched inside the synchronized shouldReport.
     */
    private volatile HashSet<String> recentKeys = new HashSet<>();
    private volatile long windowStart;
    private volatile int repeatCount;
    private static final int MAX_REPEAT = 5;
    private static final int INTERVAL_MS = 3000;
    private String uid = "";
    private String errorUrl = "";
    private String appVersion = "";
    private String machineCode = "";
    private String channel = "0";
    private Context context;

    private ErrorReporter() {
    }

    public ErrorReporter init(Context context, String appVersion, String machineCode, String channel) {
        this.context = context;
        this.appVersion = appVersion;
        this.machineCode = machineCode;
        this.channel = channel;
        // Each init installs a new cache object, but all such objects share the provider's static
        // list, so earlier entries are kept.
        ErrorReportManager.getInstance(this.context).setErrorCache(ErrorCacheProvider.createErrorCache());
        return this;
    }

    public static ErrorReporter getInstance() {
        if (null == instance) {
            synchronized (ErrorReporter.class) {
                if (null == instance) {
                    instance = new ErrorReporter();
                }
            }
        }
        return instance;
    }

    public void flush(){
        if (context != null) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ErrorReportManager.getInstance(context).flushCache();
                }
            });
        }
    }

    public void report(final int code, String msg, final int uploadPriority) {
        enqueueReport(false, code, msg, uploadPriority, false);
    }

    public void report(final int code, String msg, final int uploadPriority, boolean immediate) {
        enqueueReport(false, code, msg, uploadPriority, immediate);
    }

    public void reportThrowable(final int code, final Throwable exception, final int uploadPriority) {
        reportWithSource(code, exception, "", uploadPriority, false);
    }

    public void reportThrowable(final int code, final Throwable exception, final int uploadPriority, boolean immediate) {
        reportWithSource(code, exception, "", uploadPriority, immediate);
    }

    public void reportMessage(boolean isH5Error, final int code, String msg, final int uploadPriority) {
        enqueueReport(isH5Error, code, msg, uploadPriority, false);
    }

    public void reportWithSource(
            final int code,
            final Throwable throwable,
            String source,
            final int uploadPriority,
            final boolean immediate
    ) {
        // A null throwable still passes the throttle with an empty fingerprint, and
        // reportStackTrace then ignores it.
        if (context != null) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (shouldReport(new ThrowableFingerprint(throwable))) {
                        reportStackTrace(code, source, uploadPriority, throwable, immediate);
                    }
                }
            });
        }
    }

    private void reportStackTrace(
            final int code,
            String methodName,
            final int uploadPriority,
            final Throwable throwable,
            final boolean immediate
    ) {
        if (throwable != null) {
            if (methodName == null) {
                methodName = "";
            }
            StringBuilder stringBuilder = new StringBuilder();
            StackTraceElement[] elementArray = throwable.getStackTrace();
            String beforeStack = throwable.toString();
            // Only the source text is cut to 2000 chars; the stack part has no limit.
            if (methodName.length() > 2000) {
                methodName = methodName.substring(0, 2000);
            }
            for (StackTraceElement element : elementArray) {
                stringBuilder.append("at  ").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")").append("\n");
            }
            // Message layout: source, "----", the throwable's toString, a newline, "--------",
            // then one "at  Class.method(File:line)" line per frame.
            save(false, code, methodName + "----" + beforeStack + '\n' + "--------" + stringBuilder.toString(), uploadPriority, immediate);
        }
    }

    public void enqueueReport(final boolean h5Report, final int code, String descriptionT, final int degree, final boolean uploadimmediate) {
        if (context != null) {
            // Null becomes empty, and text over 2000 chars is cut before fingerprinting, so the
            // fingerprint sees the same text that is saved.
            final String description = null == descriptionT ? "" : (descriptionT.length() > 2000 ? descriptionT.substring(0, 2000) : descriptionT);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (shouldReport(new MessageFingerprint(description))) {
                        save(h5Report, code, description, degree, uploadimmediate);
                    }
                }
            });
        }
    }

    /**
     * A 3000 ms window opens at the first call after the previous window has ended; that call
     * always passes and adds no key. Inside the window, a call is dropped only when its
     * fingerprint was already seen there and more than 5 calls have followed the window start.
     * Example: the same message sent 8 times within 3 s. Call 1 opens the window, calls 2 to 6
     * raise the count to 5 and pass, and calls 7 and 8 reach 6 and 7 with a known key and are
     * dropped. A new fingerprint always passes.
     */
    private synchronized boolean shouldReport(ErrorFingerprint fingerprint) {
        long currentMs = System.currentTimeMillis();
        if (windowStart == 0) {
            windowStart = currentMs;
        } else if (currentMs < windowStart + INTERVAL_MS) {
            repeatCount++;
            String key = fingerprint.fingerprint();
            if (!recentKeys.add(key) && repeatCount > MAX_REPEAT) {
                return false;
            }
        } else {
            windowStart = currentMs;
            repeatCount = 0;
            recentKeys.clear();
        }
        return true;
    }

    private void save(boolean h5Report, int code, String description, int degree, boolean uploadimmediate) {
        ErrorReport report = new ErrorReport();
        //app 类型 默认是:paysdk
        report.appType = SDK_TAG;
        //app版本
        report.appVersion = appVersion;
        //渠道
        report.channel = channel;
        //出错js 地址
        report.errorUrl = errorUrl;
        //机器码
        report.machineCode = machineCode;
        //用户uid
        report.uid = uid;

        // 是否是h5  1是 ，0 否
        report.mobilePlatformChannel = h5Report ? "1" : "0";
        //标签
        report.tag = "";
        //code
        report.errorCode = "" + code;
        // The priority value passed by callers is stored as the error type.
        report.errorType = "" + degree;
        //错误描述
        report.errorMsg = "<" + FqlPaySDK.getPackageName() + " " + FqlPaySDK.getAppVersionName() + ">" + description;

        // H5 errors are logged under one fixed tag; other errors get a tag that ends in their
        // code.
        if (h5Report) {
            SdkLogger.error("H5_LOG", "WebError code:" + code + description);
        } else {
            SdkLogger.error("APP_EXCEPTION_LOG" + code, description);
        }
        if (context != null) {
            ErrorReportManager.getInstance(context).saveError(report, uploadimmediate);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

}

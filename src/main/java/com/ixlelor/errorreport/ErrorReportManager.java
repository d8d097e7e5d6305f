/*
 * Turns ErrorReport objects into JSON strings and either sends them at once or queues them in the
 * installed ErrorCache. A batch upload starts once the cache reaches a size limit or enough
 * seconds have passed since the last successful upload. The limits and the last upload time live
 * in private SharedPreferences, so they persist across restarts. isUploading stops saveError from
 * starting a second batch while one is in flight; the uploader's listener clears it and trims sent
 * entries. setErrorCache must be called first, or cached saves and flushCache do nothing.
 */
package com.ixlelor.errorreport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ErrorReportManager {
    private static final String PREFS_NAME = "ErrorReportConfig";
    private static final int DEFAULT_MAX_CACHE_ERROR_NUM = 5;
    private static final String KEY_MAX_TIME_OUT = "max_time_out";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_MAX_CACHE_ERROR_NUM = "max_cache_error_num";
    /**
     * Created once; later calls ignore the Context they pass.
     */
    private static ErrorReportManager INSTANCE;
    private SharedPreferences prefs;

    private ErrorCache errorCache;
    private volatile boolean isUploading;
    private ErrorUploader uploader;

    private ErrorReportManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ErrorReportManager getInstance(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in.
        Context applicationContext = context.getApplicationContext();
        if (INSTANCE == null) {
            synchronized (ErrorReportManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ErrorReportManager(applicationContext);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取 ErrorUploader 实例
     *
     * @return ErrorUploader 实例
     */
    public ErrorUploader getUploader() {
        // Builds the uploader and its listener lazily, once; the same instance serves both
        // immediate and batched uploads.
        if (uploader != null) {
            return uploader;
        }
        ErrorUploader result = new ErrorUploader();
        result.setListener(new ErrorUploader.UploadListener() {
            @Override
            public void onFinished(int uploadSize, boolean failed) {
                // On failure the entries stay cached, and the flag is cleared so a later save in
                // saveError can send them again. flushCache does not check the flag.
                if (!failed) {
                    if (errorCache != null) {
                        errorCache.removeOldest(uploadSize);
                    }
                    // Stored in seconds, which is the unit of the timeout test in saveError.
                    setLastUploadTime(SdkUtils.currentTimeSeconds());
                }
                isUploading = false;
            }

            @Override
            public void onResult(boolean failed) {
                if (!failed) {
                    isUploading = false;
                }
            }
        });
        uploader = result;
        return result;
    }

    public void flushCache() {
        if (errorCache != null) {
            errorCache.clear();
            // Sends every cached entry in one batch, using the count read after clear, and does
            // not set isUploading.
            uploadCachedErrors((int) errorCache.getCount());
        }
    }

    /**
     * Synchronized, so adding an entry and deciding whether to upload happen as one step per
     * report. Null reports are ignored, and any failure is only printed.
     */
    public synchronized void saveError(ErrorReport errorReport, boolean uploadImmedately) {
        if (errorReport == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();

            json.put("mobile_platform", SdkUtils.getPlatform());
            json.put("machine_type", SdkUtils.getModel() + "(" + SdkUtils.getOsVersion() + ")");
            json.put("upload_time", SdkUtils.currentTimeSeconds());
            json.put("app_version_state", "0");
            json.put("app_type", errorReport.appType);
            json.put("machine_code", errorReport.machineCode);
            json.put("mobile_platform_channel", errorReport.mobilePlatformChannel);
            json.put("app_version", errorReport.appVersion);
            json.put("channel", errorReport.channel);
            json.put("uid", errorReport.uid);
            json.put("error_url", errorReport.errorUrl);
            json.put("error_type", errorReport.errorType);
            json.put("error_code", errorReport.errorCode);
            json.put("tag", errorReport.tag);
            json.put("error_msg", errorReport.errorMsg);


            // An immediate report skips the cache, so it goes as a one-item list with a size of 0,
            // since nothing was cached for it.
            if (uploadImmedately) {
                List<String> list = new ArrayList<>();
                list.add(json.toString());
                getUploader().upload(list, 0, true);
            } else if (errorCache != null) {
                errorCache.clear();
                errorCache.addError(json.toString());
                int maxCacheErrorNum = getMaxCacheErrorNum();
                long currentTimeSeconds = SdkUtils.currentTimeSeconds();
                // Example with the defaults: the fifth cached entry triggers an upload of up to 5
                // entries. Because the stored last upload time starts at 0, the very first cached
                // save also triggers one, since now minus 0 far exceeds 1000 seconds.
                if (errorCache.getCount() >= maxCacheErrorNum || currentTimeSeconds - getLastUploadTime() > getMaxTimeOut()) {
                    // The flag is set before the upload starts. It is cleared by the listener, or
                    // by uploadCachedErrors when there is nothing to send.
                    if (!isUploading) {
                        isUploading = true;
                        uploadCachedErrors(maxCacheErrorNum);
                    }
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void uploadCachedErrors(int uploadSize) {
        if (errorCache != null) {
            // A null or empty result means nothing to send, so the flag is released here because
            // no upload is started.
            List<String> errorList = errorCache.getCachedErrors(uploadSize);
            if (errorList == null) {
                isUploading = false;
                return;
            }
            int uploadErrorSize = errorList.size();
            if (uploadErrorSize <= 0) {
                isUploading = false;
                return;
            }
            getUploader().upload(errorList, uploadErrorSize, false);
        }
    }

    public void setErrorCache(ErrorCache errorCache) {
        this.errorCache = errorCache;
    }

    public int getMaxTimeOut() {
        // Seconds between time-triggered uploads; the default is 1000.
        return prefs.getInt(KEY_MAX_TIME_OUT, 1000);
    }

    public long getLastUploadTime() {
        return prefs.getLong(KEY_LAST_UPLOAD_TIME, 0);
    }

    public void setLastUploadTime(long lastUploadTime) {
        prefs.edit().putLong(KEY_LAST_UPLOAD_TIME, lastUploadTime).apply();
    }

    public void setMaxTimeOut(int maxTimeOut) {
        prefs.edit().putInt(KEY_MAX_TIME_OUT, maxTimeOut).apply();
    }


    public void setMaxCacheErrorNum(int maxCacheErrorNum) {
        prefs.edit().putInt(KEY_MAX_CACHE_ERROR_NUM, maxCacheErrorNum).apply();
    }

    public int getMaxCacheErrorNum() {
        return prefs.getInt(KEY_MAX_CACHE_ERROR_NUM, DEFAULT_MAX_CACHE_ERROR_NUM);
    }

    public interface ErrorCache {
        List<String> getCachedErrors(int uploadSize);

        void addError(String error);

        void removeOldest(int uploadSize);

        long getCount();

        void clear();
    }

}

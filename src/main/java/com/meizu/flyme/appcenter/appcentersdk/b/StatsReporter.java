/*
 * Sends ad statistics to a stats server in the background. The constructor builds a map of
 * parameters shared by every report: app version, package name, a fixed source value and the
 * device IMEI. Each call to report queues a task on one worker thread. The task merges that
 * event's own fields with the shared map, posts them as a form, and parses the JSON reply into a
 * ResultValue. The outcome is only logged, so callers get no result and failed uploads are not
 * retried.
 */
package com.meizu.flyme.appcenter.appcentersdk.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.meizu.flyme.appcenter.appcentersdk.a.TrustAllHttpClient;
import com.meizu.flyme.appcenter.appcentersdk.c.PhoneUtils;
import com.meizu.flyme.appcenter.appcentersdk.c.StringUtils2;
import com.meizu.flyme.appcenter.appcentersdk.data.ResultValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告统计数据上报管理
 */
public class StatsReporter {
    private final String tag = "ad-stats";
    /**
     * Volatile so that double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile StatsReporter instance;
    private OkHttpClient httpClient;
    private Map<String, String> commonParams;
    /**
     * A single worker thread means uploads run one at a time, in the order report was called.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * If the package lookup fails, the shared map has no "v" and "vc" keys, but the other keys are
     * still added.
     */
    private StatsReporter(Context context) {
        httpClient = TrustAllHttpClient.createClient();
        commonParams = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            commonParams.put("v", StringUtils2.toStringOrEmpty(pi.versionName));
            commonParams.put("vc", StringUtils2.toStringOrEmpty(String.valueOf(pi.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(tag, "get packageinfo occurs : " + e.getLocalizedMessage());
        }
        commonParams.put("source", "2");
        commonParams.put("cp", StringUtils2.toStringOrEmpty(context.getPackageName()));
        String imei = PhoneUtils.getImei(context);
        // A null IMEI becomes "unknown", so the "imei" key is always present.
        imei = null == imei ? "unknown" : imei;
        commonParams.put("imei", imei);
    }

    /**
     * The context is used only by the first call that creates the instance; contexts passed in
     * later calls are ignored.
     */
    public static StatsReporter getInstance(Context context) {
        if (null == instance) {
            synchronized (StatsReporter.class) {
                if (null == instance) {
                    instance = new StatsReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null params is silently ignored; the caller returns at once and the upload happens later
     * on the executor thread.
     */
    public void report(final StatsParams params) {
        if (null != params) {
            executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            Map<String, String> postMap = params.toMap();
                            // The shared values are merged in after the event's own map, so on a
                            // duplicate key such as "imei" the shared value wins.
                            postMap.putAll(getCommonParams());
                            FormBody.Builder builder = new FormBody.Builder();
                            if (null != postMap && postMap.size() > 0) {
                                Set<Map.Entry<String, String>> entrySet = postMap.entrySet();
                                for (Map.Entry<String, String> entry : entrySet) {
                                    builder.add(entry.getKey(), entry.getValue());
                                }
                            }
                            Request request = new Request.Builder()
                                    .url(com.elterix.net.BackendAddress.rewrite("https://stats.example/track/public/unbidding"))
                                    .post(builder.build())
                                    .build();
                            Response response;
                            try {
                                // On an IOException the report is logged and dropped; no retry is
                                // made.
                                response = httpClient.newCall(request).execute();
                                TypeReference<ResultValue<String>> type = new TypeReference<ResultValue<String>>() {
                                };
                                try {
                                    // Only a parsed result with code 200 is treated as success. A
                                    // null result or any other code, such as 500, is logged as a
                                    // warning. A body that is not valid JSON ends up in the
                                    // JSONException branch.
                                    ResultValue<String> result = JSONObject.parseObject(response.body().string(), type);
                                    if (null != result && result.getCode() == 200) {
                                        if (Log.isLoggable(tag, Log.DEBUG)) {
                                            Log.d(tag, "upload stats success : " + JSON.toJSONString(postMap));
                                        }
                                    } else {
                                        Log.w(tag, "upload stats fail , response = " + String.valueOf(result) + " | data = " + builder.toString());
                                    }
                                } catch (JSONException jsonEx) {
                                    Log.e(tag, "upload stats result : " + jsonEx.getLocalizedMessage());
                                }
                            } catch (IOException ex) {
                                Log.e(tag, "upload stats result : " + ex.getLocalizedMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Returns the shared map itself, not a copy; it is written only in the constructor.
     */
    private Map<String, String> getCommonParams() {
        return commonParams;
    }
}

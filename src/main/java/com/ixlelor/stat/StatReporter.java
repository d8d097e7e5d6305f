/*
 * Sends analytics events as GET requests on a pool thread. reportAsync puts the client id and any
 * extra pairs into one query string with buildQuery, wraps it with the platform and event name in
 * a URL built by buildUrl, and hands that URL to StatSender. Failures are reported to
 * ErrorReporter and never reach the caller.
 */
package com.ixlelor.stat;

import android.text.TextUtils;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.core.NetUtils;
import com.ixlelor.tools.ThreadPoolUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据统计上报器.
 */
public class StatReporter {

    public static void report(final String url) {
        reportAsync(url, null);
    }

    public static void reportWithParams(final String url, final LinkedHashMap<String, String> exParams) {
        reportAsync(url, exParams);
    }

    /**
     * An empty event name is dropped before any work is scheduled.
     */
    private static void reportAsync(final String url, final LinkedHashMap<String, String> exParams) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("cep", "Android");
                    params.put("ht", url);
                    // Keys keep insertion order, so client_id always comes first; an extra pair
                    // that is also named client_id replaces its value in that first position.
                    LinkedHashMap<String, String> qsParams = new LinkedHashMap<String, String>();
                    qsParams.put("client_id", FqlPaySDK.getClientId());
                    if (exParams != null && exParams.size() > 0) {
                        qsParams.putAll(exParams);
                    }
                    // The inner pairs are joined raw, and buildUrl then URL-encodes this whole
                    // string as one value: "client_id=abc&ret_code=0" becomes
                    // "client_id%3Dabc%26ret_code%3D0".
                    params.put("qs", buildQuery(qsParams));
                    String statUrl = NetUtils.getUrl(2);
                    String fullUrl = buildUrl(statUrl, params, "UTF-8");
                    StatSender.sendReport(fullUrl);
                } catch (Throwable e) {
                    ErrorReporter.getInstance().reportThrowable(90001600, e, 0);
                }
            }
        });
    }

    /**
     * Appends each pair with a non-empty key as key=encoded value, joined by '&'. A null base
     * becomes empty, and no '?' is added if the base already ends with one. An encoding failure is
     * reported, and the partly built string is returned.
     */
    public static String buildUrl(String baseUrl, Map<String, String> params, String encode) {
        if (baseUrl == null) {
            baseUrl = "";
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        if (params != null && params.size() > 0) {
            try {
                if (!baseUrl.endsWith("?")) {
                    builder.append("?");
                }
                if (TextUtils.isEmpty(encode)) {
                    encode = "UTF-8";
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        String value = entry.getValue();
                        if (value == null) {
                            value = "";
                        }
                        builder.append(key).append("=").append(URLEncoder.encode(value, encode));
                        builder.append("&");
                    }
                }
                // Every appended pair ends with '&', so dropping the last character removes the
                // final separator.
                builder.deleteCharAt(builder.length() - 1); // delete the last '&'
            } catch (Throwable e) {
                ErrorReporter.getInstance().reportThrowable(90033003, e, 3);
            }
        }
        return builder.toString();
    }

    /**
     * Like buildUrl but without encoding or a leading '?'; null values become empty and empty keys
     * are skipped.
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() != 0) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        String value = entry.getValue();
                        if (value == null) {
                            value = "";
                        }
                        sb.append(key).append("=").append(value);
                        sb.append("&");
                    }
                }
                sb.deleteCharAt(sb.length() - 1); // delete the last '&'
            } catch (Throwable e) {
                ErrorReporter.getInstance().reportThrowable(90033003, e, 3);
            }
        }
        return sb.toString();
    }
}

/*
 * Sends one analytics GET request and ignores its body. sendReport opens the connection through
 * HttpsHelper, attaches a cookie from the stored user and device ids, and waits for the response
 * code. Errors are only logged.
 */
package com.ixlelor.stat;

import android.text.TextUtils;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.base.UserInfoStore;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.HttpsHelper;
import com.ixlelor.net.core.NetUtils;
import com.ixlelor.tools.ThreadPoolUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上报请求发送器.
 */
public class StatSender {
    public static void sendReport(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            HttpsHelper.getInstance().configure(connection);

            connection.setDoOutput(false);
            connection.setDoInput(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Sends the user and device ids as a cookie with each report.
            connection.setRequestProperty("Cookie", buildCookie());
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("User-Agent", NetUtils.getUserAgent());
            connection.setRequestMethod("GET");
            connection.connect();
            // Waiting for the response code makes sure the request has actually been sent; the
            // response body is never read.
            connection.getResponseCode();
        }catch(Throwable e1) {
            SdkLogger.errorWithThrowable("FqlPaySDK-Network", "stat report", e1);
        }
    }

    /**
     * Runs sendReport on the pool so the caller is not blocked by network I/O.
     */
    public static void sendReportAsync(final String url) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StatSender.sendReport(url);
            }
        });
    }

    /**
     * Only known ids are included: uid "42" with device id "d1" gives "uid=42;mc=d1;fs_tag=d1;",
     * and with neither known the cookie is empty.
     */
    private static String buildCookie() {
        StringBuilder sb = new StringBuilder();
        String uid = UserInfoStore.getInstance().getUid();
        String feature = FqlPaySDK.getDeviceId();
        if (!TextUtils.isEmpty(uid)) {
            sb.append("uid=").append(uid).append(";");
        }
        if (!TextUtils.isEmpty(feature)) {
            sb.append("mc=").append(feature).append(";");
            sb.append("fs_tag=").append(feature).append(";");
        }
        return sb.toString();
    }
}

// Stand-in for the instalment-pay SDK's request queue (a server connection). The SDK's server does not exist here: each
// request is posted as JSON ({"service", "method", "params": the request's public fields}) to the SDK's base URL with its
// host replaced by the backend address setting (com.elterix.net.BackendAddress, `wallet.backend`), off the main thread;
// the reply is parsed into the request's result class and the callback hears it on the main thread.
package com.ixlelor.net;

import android.os.Handler;
import android.os.Looper;

import com.elterix.net.BackendAddress;
import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RequestSubmitter {
    public static final int ERROR_NOT_AVAILABLE = -1;
    public static final int ERROR_BAD_REPLY = -2;

    public static <T> void submit(final NetRequest<T> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(request, send(request));
            }
        }, "Ixlelor-Request").start();
    }

    private static <T> Object send(NetRequest<T> request) {
        try {
            request.buildRequest();
            JSONObject body = request.getRequestJson();
            HttpURLConnection c = (HttpURLConnection) new URL(BackendAddress.rewrite(NetConfig.getBaseUrl())).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new NetworkException(c.getResponseCode(), "http " + c.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            T result = request.getResultClass().newInstance();
            if (result instanceof BaseCompatibleResultData) {
                BaseCompatibleResultData data = (BaseCompatibleResultData) result;
                if (!data.parseData(new JSONObject(buf.toString("UTF-8")))) {
                    return new NetworkException(ERROR_BAD_REPLY, data.resInfo);
                }
            }
            return result;
        } catch (Exception e) {
            return new NetworkException(ERROR_NOT_AVAILABLE, "network not available: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final NetRequest<T> request, final Object outcome) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (outcome instanceof NetworkException) {
                    request.getCallback().onError((NetworkException) outcome);
                } else {
                    request.getCallback().onSuccess((T) outcome);
                }
            }
        });
    }
}

// Stand-in for the instalment-pay SDK's request lifecycle com.ixlelor.net.core.BaseRequestTask (outside code): execute
// runs one request, if the task is enabled: onStart, onPrepare (the subclass sets url, method, cache type and common
// params, sent as headers), then it sends getResponseBytes() as the body (POST) to the url, and hands the reply text
// to validate; a reply that validates goes to onResultBean, anything else (no reply, a failed parse) to
// onUnknownError. No reply is cached here.
package com.ixlelor.net.core;

import com.ixlelor.net.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class BaseRequestTask {
    public static final int ERROR_UNKNOWN = -1;

    private String url;
    private boolean postRequest;
    private int cacheType;
    private Map<String, String> commonParams;

    protected abstract boolean isEnabled();

    protected abstract void onStart();

    /** The request body. */
    public abstract byte[] getResponseBytes() throws Exception;

    protected void onPrepare() throws Exception {
    }

    protected abstract void onUnknownError();

    protected abstract boolean validate(String reply, boolean isFromCache) throws Exception;

    protected abstract void onResultBean();

    protected abstract String getTag();

    protected void setPostRequest(boolean postRequest) {
        this.postRequest = postRequest;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    protected void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    protected void setCommonParams(Map<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    protected NetworkException createException(String message) {
        return new NetworkException(ERROR_UNKNOWN, message);
    }

    public void execute() {
        if (!isEnabled()) {
            return;
        }
        onStart();
        try {
            onPrepare();
            if (validate(send(), false)) {
                onResultBean();
            } else {
                onUnknownError();
            }
        } catch (Exception e) {
            onUnknownError();
        }
    }

    private String send() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (commonParams != null) {
            for (Map.Entry<String, String> e : commonParams.entrySet()) {
                c.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        if (postRequest) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(getResponseBytes());
            }
        }
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new NetworkException(c.getResponseCode(), "http " + c.getResponseCode() + " for " + getTag());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        return buf.toString("UTF-8");
    }
}

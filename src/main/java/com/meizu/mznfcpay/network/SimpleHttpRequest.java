/*
 * Builds a request by chaining calls that lazily create parameter and header maps. syncGet or
 * syncPost then turns those maps into RequestParams and runs a blocking call on a RequestManager
 * singleton; syncPost(true) uses the TSM manager instead. Both calls return the body text on 200
 * and throw AuthException on 401. They return null on any other status or when the call fails.
 */
package com.meizu.mznfcpay.network;

import android.util.Pair;

import com.meizu.mznfcpay.common.log.Logger;
import com.mzpay.log.MzPayLog;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.TsmServerRequestManager;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SimpleHttpRequest {
    protected String mUrl;
    /**
     * This stays null until the first addParam or addParams, and is handed to the builder as it
     * is, so a request with no parameters passes null.
     */
    private HashMap<String, String> mParams;
    private HashMap<String, String> mRequestHeaders;

    public SimpleHttpRequest(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "SimpleHttpRequest{ \n mUrl:" + mUrl + ",\n"
                + " mRequestHeaders" + mRequestHeaders + ",\n"
                + " mParams" + mParams + "}";
    }

    /**
     * Putting a key that is already present replaces its earlier value.
     */
    public SimpleHttpRequest addParam(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
        return this;
    }

    /**
     * The list must be non-null. Pairs are applied in order, so for a duplicate key the last pair
     * wins.
     */
    public SimpleHttpRequest addParams(List<Pair<String, String>> params) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }

        for (Pair<String, String> par : params) {
            mParams.put(par.first, par.second);
        }
        return this;
    }

    public SimpleHttpRequest addHeader(String key, String value) {
        if (mRequestHeaders == null) {
            mRequestHeaders = new HashMap<>();
        }
        mRequestHeaders.put(key, value);
        return this;
    }

    /**
     * This behaves the same as addParams but fills the header map; a repeated header key keeps
     * only its last value.
     */
    public SimpleHttpRequest addHeaders(List<Pair<String, String>> headers) {
        if (mRequestHeaders == null) {
            mRequestHeaders = new HashMap<>();
        }

        for (Pair<String, String> par : headers) {
            mRequestHeaders.put(par.first, par.second);
        }
        return this;
    }

    public String syncGet() throws AuthException {
        RequestParams requestParams = new RequestParams.Builder()
                .setTag("SimpleHttpRequest")
                .setUrl(mUrl)
                .setParams(mParams)
                .setHeaders(mRequestHeaders)
                .build();

        RequestManager requestManager = RequestManager.getInstance();
        Response response = null;
        try {
            response = requestManager.get(requestParams);
            int code = response.code();
            switch (code) {
                case 200:
                    return response.body().string();
                case 401:
                    // The catch below only covers NullPointerException and IOException, so this
                    // escapes to the caller.
                    throw new AuthException("AuthException at syncGet()");
                default:
                    Logger.error("unknown server code:" + code);
                    break;
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shorthand for a POST through the plain RequestManager.
     */
    public String sync() throws AuthException {
        return syncPost(false);
    }

    public String syncPost(boolean useTsm) throws AuthException {
        if (MzPayLog.DEBUG) {
            MzPayLog.log("SimpleHttpRequest", "sync() >>> " + this);
        }

        RequestParams requestParams = new RequestParams.Builder()
                .setTag("SimpleHttpRequest")
                .setUrl(mUrl)
                .setParams(mParams)
                .setHeaders(mRequestHeaders)
                .build();

        // useTsm only changes which manager sends the request; the parameters and headers are
        // identical.
        RequestManager requestManager = useTsm ? TsmServerRequestManager.getInstance() : RequestManager.getInstance();
        try {
            Response response = requestManager.post(requestParams);
            int code = response.code();
            MzPayLog.log("SimpleHttpRequest", "sync() <<< code: " + code);
            // try-with-resources closes the body on every exit, including the return and the
            // throw.
            try (ResponseBody responseBody = response.body()) {

                switch (code) {
                    case 200:
                        String retmsg = responseBody.string();
                        if (MzPayLog.DEBUG) {
                            // In debug builds the body is logged in pieces split at commas, so
                            // {"a":1,"b":2} logs as `  {"a":1, ` and `  "b":2}, `.
                            for (String tmp : retmsg.split(",")) {
                                MzPayLog.logRaw("  " + tmp + ", ");
                            }
                        }
                        return retmsg;
                    case 401:
                        throw new AuthException();
                    default:
                        Logger.error("unknown server code:" + code + ", msg: " + response.message());
                        break;
                }
            }
        } catch (AuthException e) {
            MzPayLog.log("SimpleHttpRequest", "sync() AuthException: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            MzPayLog.log("SimpleHttpRequest", "sync() Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Fetches the server's map of resource names to URLs and keeps it in a lazily created singleton.
 * load sends the request, parses the JSON reply into a ResultModel with Gson, replaces the kept
 * map under the map's own lock, and reports the outcome through the given Result.
 */
package com.meizu.mznfcpay.settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.network.SimpleHttpRequest;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

/**
 * The resource URLs the server's public settings list (resource name to URL), loaded on demand
 * by ResourceURLsLoadJob and kept for the process.
 */
public class ResourceURLs {
    private static final String TAG = "ResourceURLs";
    private static final String RESOURCE_URLS = "https://nfc-pay.example/public/setting/getResourceUrls.do";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ResourceURLs instance;

    private final Map<String, String> urls = new HashMap<>();

    public static ResourceURLs getInstance() {
        if (instance == null) {
            synchronized (ResourceURLs.class) {
                if (instance == null) {
                    instance = new ResourceURLs();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for the list; on a 200 reply the list replaces the kept one and becomes the
     * result's data. Any other reply or failure leaves the kept list and marks the result failed
     * with the server's message. tokenSource may be null: the list is public.
     */
    public void load(Result result, AuthTokenSource tokenSource) {
        SimpleHttpRequest request = new SimpleHttpRequest(RESOURCE_URLS);
        try {
            if (tokenSource != null) {
                // getToken(false) is called on every load; if it throws, the catch below handles
                // it the same way as a network failure.
                request.addParam("access_token", tokenSource.getToken(false));
            }
            String response = request.syncGet();
            ResultModel<Map<String, String>> model = new Gson().fromJson(response,
                    new TypeToken<ResultModel<Map<String, String>>>() {
                    }.getType());
            if (model != null && model.isSuccess() && model.getValue() != null) {
                // Clear and putAll run under the map's lock, so a reader holding the same lock
                // never sees a half-replaced map.
                synchronized (urls) {
                    urls.clear();
                    urls.putAll(model.getValue());
                }
                // The caller gets its own copy, so changes to it do not touch the kept map.
                Result.setSuccessData(result, new HashMap<>(model.getValue()));
            } else {
                Result.setSuccess(result, false);
                // A null model, as Gson gives for an empty reply body, leaves the message null.
                Result.setMessage(result, model == null ? null : model.getMessage());
            }
        } catch (Exception e) {
            Logger2.w(TAG, "load failed: " + e.getMessage());
            Result.setSuccess(result, false);
            Result.setMessage(result, e.getMessage());
        }
    }
}

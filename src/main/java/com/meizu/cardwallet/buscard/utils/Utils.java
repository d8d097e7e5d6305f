package com.meizu.cardwallet.buscard.utils;

import android.util.Log;

import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.squareup.okhttp.Response;

import java.util.HashMap;

/** Blocking requests to the bus-card order server, logged under the card's tag. */
public class Utils {
    private final String logTag;

    public Utils(String logTag) {
        this.logTag = logTag;
    }

    /**
     * GETs url with the headers and query params. outputs[0] gets the reply body (or the error
     * text); returns 0 on a 2xx reply, the HTTP code on another reply, -1 when no reply came.
     */
    public int getFromRemoteServer(String url, HashMap<String, String> headers,
                                   HashMap<String, String> params, String[] outputs) {
        // outputs needs at least one slot; it is written on every path.
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .setParams(params)
                .setTag(logTag)
                .build();
        try {
            Response response = RequestManager.getInstance().get(requestParams);
            // The body is read before the status check, so a non-2xx reply still hands back its
            // error text.
            outputs[0] = response.body().string();
            return response.isSuccessful() ? 0 : response.code();
        } catch (Exception e) {
            Log.w(logTag, "getFromRemoteServer " + url + " failed: " + e);
            // Any failure ends here, reading the body included, with the exception text and -1.
            outputs[0] = String.valueOf(e);
            return -1;
        }
    }
}

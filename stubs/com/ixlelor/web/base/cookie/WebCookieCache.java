// Stand-in for the instalment-pay SDK's web cookie cache (outside code): keeps the cookies the pages set, per URL.
package com.ixlelor.web.base.cookie;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebCookieCache {
    private static final WebCookieCache INSTANCE = new WebCookieCache();
    private final Map<String, String> cookies = new LinkedHashMap<>();

    public static WebCookieCache getInstance() {
        return INSTANCE;
    }

    public synchronized void initCookies(Map<String, String> initial) {
        if (initial != null) {
            cookies.putAll(initial);
        }
    }

    public synchronized Map<String, String> getCookies() {
        return new LinkedHashMap<>(cookies);
    }

    public synchronized void syncCookie(Context context, String url, String cookie) {
        if (url != null && cookie != null) {
            cookies.put(url, cookie);
        }
    }
}

// Stand-in for the instalment-pay SDK's visited-URL history (outside code).
package com.ixlelor.base;

import java.util.ArrayList;
import java.util.List;

public class UrlHistory {
    private static final UrlHistory INSTANCE = new UrlHistory();
    private final List<String> urls = new ArrayList<>();
    private String currentUrl;

    public static UrlHistory getInstance() {
        return INSTANCE;
    }

    public synchronized void addUrl(String url) {
        urls.add(url);
    }

    public synchronized void setCurrentUrl(String url) {
        currentUrl = url;
    }
}

// Stand-in for the instalment-pay SDK's image request (outside code).
package com.ixlelor.net.core;

import android.graphics.Bitmap;

public class BitmapRequest {
    private final BitmapHandler handler;
    private Bitmap.Config bitmapConfig;
    private String url;
    private boolean shouldCache;
    private int timeout;

    public BitmapRequest(BitmapHandler handler) {
        this.handler = handler;
    }

    public BitmapHandler getHandler() {
        return handler;
    }

    public BitmapRequest setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public BitmapRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public BitmapRequest setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public BitmapRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
}

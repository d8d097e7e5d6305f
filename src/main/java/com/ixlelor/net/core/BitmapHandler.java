/*
 * Callback for Bitmap responses with no-op default hooks: options stay unchanged, the cache lookup
 * returns null, and caching stores nothing.
 */
package com.ixlelor.net.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlelor.net.ResponseCallback;

public abstract class BitmapHandler extends ResponseCallback<Bitmap> {
    public void configureOptions(BitmapFactory.Options options) {
    }

    public Bitmap getCachedBitmap(String key) {
        return null;
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
    }
}

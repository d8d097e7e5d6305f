package com.ixlelor.net.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlelor.net.ResponseCallback;

/**
 * Every hook is a no-op by default. A null from getCachedBitmap means no cached bitmap is offered.
 */
public abstract class BitmapHandler extends ResponseCallback<Bitmap> {
    public void configureOptions(BitmapFactory.Options options) {
    }

    public Bitmap getCachedBitmap(String str) {
        return null;
    }

    public void cacheBitmap(String str, Bitmap bitmap) {
    }
}

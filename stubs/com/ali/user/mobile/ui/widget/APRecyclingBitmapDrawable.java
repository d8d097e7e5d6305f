// Stand-in for the login SDK's com.ali.user.mobile.ui.widget.APRecyclingBitmapDrawable: a bitmap
// drawable that counts the views showing it and recycles its bitmap once no view shows it any more.
package com.ali.user.mobile.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class APRecyclingBitmapDrawable extends BitmapDrawable {
    private int displayRefCount;
    private boolean hasBeenDisplayed;

    public APRecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else if (displayRefCount > 0) {
                displayRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        Bitmap bitmap = getBitmap();
        if (displayRefCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

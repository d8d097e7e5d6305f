// Stand-in for the birdnest (cashier template engine) SDK's com.alipay.birdnest.api.ImageLoader:
// loads a template image into its view and tells the element the image's size (ILayoutListener).
package com.alipay.birdnest.api;

import android.os.Bundle;
import android.widget.ImageView;

public interface ImageLoader {
    interface ILayoutListener {
        void requestLayout(int width, int height);
    }

    void loadImage(BirdNestEngine engine, ImageView view, String url, String packageName, int[] size,
                   boolean sync, String defaultValue, String failureValue, int blurRadius, boolean gray,
                   ILayoutListener listener, Object option, Bundle extra);
}

// Stand-in for the banner library's image loader (com.youth.banner 1.4.x, not served by a
// registry): makes the view of one banner page and puts the page's image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}

// Stand-in for the birdnest template engine's com.braletro.FBBorderImg: the image view that an
// <img> element draws into.
package com.braletro;

import android.content.Context;
import android.widget.ImageView;

public class FBBorderImg extends ImageView {
    public FBBorderImg(Context context) {
        super(context);
    }
}

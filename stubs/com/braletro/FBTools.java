// Stand-in for the birdnest template engine's com.braletro.FBTools: unit helpers.
package com.braletro;

import android.content.Context;

public class FBTools {
    /** Pixels in one dp. */
    public static float getDp(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}

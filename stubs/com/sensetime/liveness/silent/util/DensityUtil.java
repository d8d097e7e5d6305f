// Stand-in for the liveness SDK's com.sensetime.liveness.silent.util.DensityUtil: dp to px.
package com.sensetime.liveness.silent.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

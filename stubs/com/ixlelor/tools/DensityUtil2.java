// Stand-in for the instalment-pay SDK's density helper (outside code).
package com.ixlelor.tools;

import android.content.Context;

public class DensityUtil2 {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

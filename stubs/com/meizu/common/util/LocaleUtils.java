/*
 * Stand-in for the maker's common-widget helper com.meizu.common.util.LocaleUtils (not served by any
 * registry): converts density-independent pixels to pixels for the given context's display.
 */
package com.meizu.common.util;

import android.content.Context;
import android.util.TypedValue;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

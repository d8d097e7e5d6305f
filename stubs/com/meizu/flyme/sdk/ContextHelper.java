/*
 * Stand-in for the maker's system SDK helper com.meizu.flyme.sdk.ContextHelper (not served by any
 * registry): gives a context for inflating a screen with the maker's system theme applied on top of the
 * activity's theme. That system theme does not exist on this platform, so the activity's own context (and
 * theme) is given back.
 */
package com.meizu.flyme.sdk;

import android.content.Context;

public class ContextHelper {

    private ContextHelper() {
    }

    public static Context wrap(Context context, boolean applySystemTheme, boolean followNightMode) {
        return context;
    }
}

package com.meizu.cardwallet.buscard.utils;

import android.os.Bundle;

/**
 * Card-specific transaction elements of the city cards that share the Shenzhen-style form. That
 * form asks nothing beyond the common elements, so the list is empty.
 */
public final class SztUtils {

    private SztUtils() {
    }

    /**
     * A new zero-length array on each call, never null, so callers can iterate it.
     */
    public static Bundle[] buildSztTransElements() {
        return new Bundle[0];
    }
}

package com.meizu.cardwallet.buscard.utils;

import android.os.Bundle;

/**
 * Transaction elements added by the Lingnan card on top of the common and Shenzhen-style ones;
 * it asks nothing more, so the list is empty.
 */
public final class LntUtils {

    private LntUtils() {
    }

    public static Bundle[] buildSztTransElements() {
        // An empty array, not null, so callers can merge it with no null check.
        return new Bundle[0];
    }
}

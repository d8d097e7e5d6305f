package com.meizu.mznfcpay.entrancecard.utils;

import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;

/**
 * Which entrance-card features this phone offers.
 */
public class FeatureSupport {

    /** Copying a physical door card needs entrance cards to be supported at all. */
    public static boolean isCopyCardSupported() {
        // Copying has no switch of its own here; door card support alone decides.
        return EntranceCardUtil.isEntranceCardSupported();
    }
}

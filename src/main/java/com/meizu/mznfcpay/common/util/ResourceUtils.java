package com.meizu.mznfcpay.common.util;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Turns a bundled resource into a URI string, so that a local icon stands where a server image
 * URL would (image loaders and URL comparisons take both alike).
 */
public class ResourceUtils {

    /** {@code android.resource://<package>/<resId>} */
    public static String getResourceUri(int resId) {
        // Uses the numeric id, which can change between builds, so a saved URI may not match after
        // an update.
        return "android.resource://" + MeizuPayApp.getAppContext().getPackageName() + "/" + resId;
    }

    public static String getResUri(int resId) {
        return getResourceUri(resId);
    }
}

package com.meizu.mznfcpay.eid.ui.fragment;

import com.meizu.mznfcpay.eid.utils.EIDManager;

/**
 * Pay status of the eID panel.
 */
public class PayStatusUtils {

    public static class PayStatus {

        /**
         * The eID's code can be shown at once when the holder's data has been read from the eID
         * applet; until then the code view shows loading.
         */
        public static boolean isAvailable() {
            // Set by PresentationFragments after its applet query; a failed query sets it back to
            // false.
            return EIDManager.EIDCardHolder.getInstance().isLoaded();
        }
    }
}

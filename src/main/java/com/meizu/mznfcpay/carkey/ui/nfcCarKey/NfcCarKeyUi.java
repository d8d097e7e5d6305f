package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

/**
 * The NFC car key's state as the SE shows it.
 */
public class NfcCarKeyUi {

    /** The blank NFC car key is enabled: the SE lists it as activated for contactless use. */
    public static boolean isEnabled() {
        SEManager manager = SEManager.getInstance();
        // A missing SE manager counts as not enabled; only the answer 1 means activated.
        return manager != null && manager.isContactlessActivated(CardAids.CAR_KEY_LYNKCO_NFC) == 1;
    }
}

package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.nfcpay.cardaid.CardAids;

/**
 * Rules of the NFC car key toward the other NFC work of the phone.
 */
public class NfcCarKeyHelper {

    /**
     * Door-reader polling may start unless an NFC car key waits to be activated (a stored NFC car
     * key that is not available yet): activation needs the reader field to itself.
     */
    public static boolean canStartPolling() {
        BaseCardItem carKey = CardStore.getCardByAid(CardAids.CAR_KEY_LYNKCO_NFC);
        return carKey == null || carKey.isAvailable();
    }
}

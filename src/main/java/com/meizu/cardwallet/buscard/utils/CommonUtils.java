package com.meizu.cardwallet.buscard.utils;

import android.os.Bundle;

/**
 * Transaction elements every bus card sends with its card info (key "appTransElements"): each is
 * a Bundle with transElementID, transElementIsMustShow, transElementLable and transElementValue.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** The element all bus cards share: the transaction action type the wallet asked for. */
    public static Bundle[] buildCommonTransElements(String actionType) {
        Bundle actionElement = new Bundle();
        // This element is ID 0. Bundle keys match exactly, so "transElementLable" must be spelled
        // as the reader expects.
        actionElement.putInt("transElementID", 0);
        actionElement.putBoolean("transElementIsMustShow", false);
        actionElement.putString("transElementLable", "transaction_action_type");
        actionElement.putString("transElementValue", actionType);
        // An array with one element, so callers can append the card-specific elements after it.
        return new Bundle[]{actionElement};
    }
}

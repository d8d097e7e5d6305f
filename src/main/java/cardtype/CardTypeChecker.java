package cardtype;

import com.meizu.mznfcpay.db.cardtype.CardAddChecker;

/**
 * Sorts card types by role: which types the default-card choice looks at, and which types carry
 * no applet AID (the virtual card types, whose default-card answer reports an empty AID).
 * Types: 0 bank, 1 transit, 4 door, 51 eID, 53 car key, 60 DCEP; 3 and 31 virtual.
 */
public class CardTypeChecker {

    private static final int[] SUPPORTED_TYPES = {0, 1, 4, 51, 53, 60};

    public static int[] getSupportedTypes() {
        return SUPPORTED_TYPES.clone();
    }

    /** Whether the card type is one the app can hold (an add-card link names one to add it directly). */
    public static boolean isSupported(int cardType) {
        for (int type : SUPPORTED_TYPES) {
            if (type == cardType) {
                return true;
            }
        }
        return false;
    }

        public static boolean isAidlessType(int cardType) {
        return CardAddChecker.isTypeThreeOrThirtyOne(cardType);
    }
}

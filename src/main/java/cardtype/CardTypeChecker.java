package cardtype;

import com.meizu.mznfcpay.db.cardtype.CardAddChecker;

/**
 * Sorts card types by role: which types the default-card choice looks at, and which types carry
 * no applet AID (the virtual card types, whose default-card answer reports an empty AID).
 * Types: 0 bank, 1 transit, 4 door, 51 eID, 53 car key, 60 DCEP; 3 and 31 virtual.
 */
public class CardTypeChecker {

    /**
     * 3 and 31 are not here; CardManageUtils admits them through isAidlessType.
     */
    private static final int[] SUPPORTED_TYPES = {0, 1, 4, 51, 53, 60};

    public static int[] getSupportedTypes() {
        // A copy, so callers cannot change the shared array.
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

    /** The home page's links to the union-plus service (HomeDataModel's union area) carry this card type. */
    public static final int UNION_PLUS_TYPE = 1112;

    /** A UnionPay (bank) card. */
    public static boolean isUnionCard(int cardType) {
        return cardType == 0;
    }

    /** A transit card. */
    public static boolean isTransportCard(int cardType) {
        return cardType == 1;
    }

    /** A car key. */
    public static boolean isCarKeyCard(int cardType) {
        return cardType == 53;
    }

    /** One of the app's own card types: the home page block that lists them is the card-manage block. */
    public static boolean isMainCard(int cardType) {
        // The same set as isSupported.
        return isSupported(cardType);
    }

    /** A link of the union area (the union-plus service), the block the union-plus switch (function 6) governs. */
    public static boolean isDefaultCard(int cardType) {
        // True only for 1112.
        return cardType == UNION_PLUS_TYPE;
    }

        /**
         * The virtual types (3 and 31), whose default-card answer reports an empty AID.
         */
        public static boolean isAidlessType(int cardType) {
        return CardAddChecker.isTypeThreeOrThirtyOne(cardType);
    }
}

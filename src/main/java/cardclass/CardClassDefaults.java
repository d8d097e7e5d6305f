package cardclass;

import com.meizu.mznfcpay.R;

/**
 * What a card list page shows by default for each card class: its title (0: NFC cards, 1: pay
 * codes, 2: bus codes, 3: scanning a code; other classes: the plain card list title).
 */
public final class CardClassDefaults {
    /**
     * Holds only static lookups; no instances.
     */
    private CardClassDefaults() {
    }

    /** A card class's name for the log (the home page tabs: 6 transit, 7 UnionPay, 8 car keys). */
    public static String getClassName(int cardClass) {
        switch (cardClass) {
            case 0:
                return "nfc";
            case 1:
                return "pay_code";
            case 2:
                return "bus_code";
            case 3:
                return "scan";
            case 6:
                return "transport";
            case 7:
                return "union";
            case 8:
                return "car_key";
            default:
                // Unknown classes keep distinct log names, e.g. class 5 logs as "class_5".
                return "class_" + cardClass;
        }
    }

    public static int titleOf(int cardClass) {
        switch (cardClass) {
            case 1:
                return R.string.card_class_title_pay_code;
            case 2:
                return R.string.card_class_title_bus_code;
            case 3:
                return R.string.card_class_title_scan;
            // Class 0, the home page tabs (6, 7, 8) and any other class share the plain card list
            // title.
            default:
                return R.string.card_class_title_cards;
        }
    }
}

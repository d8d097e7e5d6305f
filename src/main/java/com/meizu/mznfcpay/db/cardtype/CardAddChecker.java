/*
 * Static predicates over integer card type codes, each making one fixed membership or range test
 * with no shared state.
 */
package com.meizu.mznfcpay.db.cardtype;

public class CardAddChecker {

    public static final boolean isTypeThree(int type) {
        return type == 3;
    }

    public static boolean isTypeThreeOrThirtyOne(int type) {
        return type == 3 || type == 31;
    }

    /**
     * True only for 0, 1, 2 and 4; the value 3 falls to default and gives false.
     */
    public static boolean isKnownType(int type) {
        switch(type) {
            case 0:
            case 1:
            case 2:
            case 4:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNonNegative(int type) {
        return type >= 0;
    }
}

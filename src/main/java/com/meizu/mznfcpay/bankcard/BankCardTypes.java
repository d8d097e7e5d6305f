package com.meizu.mznfcpay.bankcard;

/**
 * The card types of the add-card screens: 1 debit, 2 credit.
 */
public final class BankCardTypes {
    public static final int DEBIT = 1;
    public static final int CREDIT = 2;

    private BankCardTypes() {
    }

    /** The name the user sees for the card type. */
    public static String getCardTypeName(int cardType) {
        // Any value other than CREDIT, including unknown ones, is shown as the debit name.
        return cardType == CREDIT ? "信用卡" : "储蓄卡";
    }
}

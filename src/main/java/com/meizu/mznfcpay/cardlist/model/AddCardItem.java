package com.meizu.mznfcpay.cardlist.model;

import com.meizu.mznfcpay.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One row of the add-a-card list: the card type it adds, its icon, title and subtitle, an optional
 * promotion label, and whether it can be chosen now.
 */
public class AddCardItem {

    /**
     * Type numbers as the factories set them: 0 bank, 1 bus, 4 entrance, 3 pay code, 31 bus code.
     * requiresNfc relies on the same numbers.
     */
    public final int cardType;
    public final int iconRes;
    public final int title;
    public final int subtitle;
    /** The order of the row in the list, the smallest first. */
    public final int order;
    public boolean enabled;
    /**
     * This is kept apart from enabled. Each factory sets both flags independently.
     */
    public boolean disabled;
    public String promotionText;

    private AddCardItem(int cardType, int order, int iconRes, int title, int subtitle,
                        boolean enabled, boolean disabled) {
        this.cardType = cardType;
        this.order = order;
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.disabled = disabled;
    }

    public static AddCardItem createBankCardItem(boolean enabled, boolean disabled) {
        return new AddCardItem(0, 0, R.drawable.ic_cardtype_bank, R.string.add_card_bank_title,
                R.string.add_card_bank_subtitle, enabled, disabled);
    }

    public static AddCardItem createBusCardItem(boolean enabled, boolean disabled) {
        return new AddCardItem(1, 1, R.drawable.ic_cardtype_bus, R.string.add_card_bus_title,
                R.string.add_card_bus_subtitle, enabled, disabled);
    }

    /**
     * full: the device holds as many entrance cards as it can, so none can be added.
     */
    public static AddCardItem createEntranceCardItem(boolean enabled, boolean full) {
        // The type is 4 but the order is 2, so entrance sorts before pay code. full picks both the
        // subtitle and the disabled flag.
        return new AddCardItem(4, 2, R.drawable.ic_cardtype_entrance, R.string.add_card_entrance_title,
                full ? R.string.add_card_entrance_full : R.string.add_card_entrance_subtitle, enabled, full);
    }

    /**
     * canAdd: no pay-code account is bound yet (only one can be).
     */
    public static AddCardItem createPayCodeItem(boolean enabled, boolean canAdd) {
        // disabled is the inverse of canAdd.
        return new AddCardItem(3, 3, R.drawable.ic_cardtype_paycode, R.string.add_card_pay_code_title,
                R.string.add_card_pay_code_subtitle, enabled, !canAdd);
    }

    /**
     * canAdd: no bus-code account is bound yet (only one can be).
     */
    public static AddCardItem createAlibusItem(boolean enabled, boolean canAdd) {
        return new AddCardItem(31, 4, R.drawable.ic_cardtype_buscode, R.string.add_card_alibus_title,
                R.string.add_card_alibus_subtitle, enabled, !canAdd);
    }

    /**
     * Tap-to-pay cards (bank, bus, entrance) are stored on the secure element and need NFC.
     */
    public boolean requiresNfc() {
        // This must list the same type numbers the bank, bus and entrance factories use.
        return cardType == 0 || cardType == 1 || cardType == 4;
    }

    public static void sort(List<AddCardItem> items) {
        // Sorts in place, smallest order first. Collections.sort is stable, so equal orders keep
        // their input order.
        Collections.sort(items, new Comparator<AddCardItem>() {
            @Override
            public int compare(AddCardItem a, AddCardItem b) {
                return Integer.compare(a.order, b.order);
            }
        });
    }

    @Override
    public String toString() {
        return "AddCardItem{cardType=" + cardType + ", disabled=" + disabled + "}";
    }
}

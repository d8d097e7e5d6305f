package com.meizu.mznfcpay.bankcard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * A bank card that pays by showing a pay code instead of over NFC. It is a card form of its own,
 * beside BankCardItem, and carries only the base card fields.
 */
public class BankPaycodeCardItem extends BaseCardItem {

    /**
     * Each subclass needs its own CREATOR so that unparcelling gives this type rather than the
     * base one.
     */
    public static final Parcelable.Creator<BankPaycodeCardItem> CREATOR = new Parcelable.Creator<BankPaycodeCardItem>() {
        public BankPaycodeCardItem createFromParcel(Parcel in) {
            return new BankPaycodeCardItem(in);
        }

        public BankPaycodeCardItem[] newArray(int size) {
            return new BankPaycodeCardItem[size];
        }
    };

    /** Card type 41: the bank pay code (its trades post consume events of type 41). */
    public BankPaycodeCardItem() {
        setCardType(41);
    }

    protected BankPaycodeCardItem(Parcel in) {
        // Only the base fields are read; this class adds nothing to the parcel.
        super(in);
    }
}

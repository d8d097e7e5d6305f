package com.meizu.mznfcpay.eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import android.text.TextUtils;

import com.meizu.mznfcpay.eid.utils.EIDHelper;
import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * The eID card in the card bag. On top of the base card fields it keeps the app eID code that
 * the eID service hands out for this device; it travels through Parcel after the base fields.
 */
public class EIDCardItem extends BaseCardItem {

    /**
     * Needed so the card can travel in an Intent extra, as the retry screen does.
     */
    public static final Parcelable.Creator<EIDCardItem> CREATOR = new Parcelable.Creator<EIDCardItem>() {
        public EIDCardItem createFromParcel(Parcel in) {
            return new EIDCardItem(in);
        }

        public EIDCardItem[] newArray(int size) {
            return new EIDCardItem[size];
        }
    };

    private String appEidCode;

    public EIDCardItem() {
    }

    protected EIDCardItem(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes: base fields first, then appEidCode.
        appEidCode = in.readString();
    }

    public String getAppEidCode() {
        return appEidCode;
    }

    public void setAppEidCode(String appEidCode) {
        this.appEidCode = appEidCode;
    }

    /** A row without a card aid stands for no opened eID: the card face shows only the placeholder. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(getCardAid());
    }

    /** The eID is valid from the day it was opened (stored in the card list). */
    public long getValidFrom() {
        // Validity starts at the row's insertion time, so re-inserting the card moves both
        // validity dates.
        return getInsertedTime();
    }

    public long getValidTo() {
        // The end date is derived from getValidFrom() by EIDHelper.
        return EIDHelper.getValidEnd(getValidFrom());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must stay last, to match the read order in the Parcel constructor.
        out.writeString(appEidCode);
    }
}

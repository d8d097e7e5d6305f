package com.meizu.mznfcpay.bankcard.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * Adds the service provider id and a hash of the card number on top of the base card fields. Both
 * travel through Parcel and ContentValues.
 */
public class BankCardItem extends BaseCardItem {

    public static final Parcelable.Creator<BankCardItem> CREATOR = new Parcelable.Creator<BankCardItem>() {
        public BankCardItem createFromParcel(Parcel in) {
            return new BankCardItem(in);
        }

        public BankCardItem[] newArray(int size) {
            return new BankCardItem[size];
        }
    };
    private int spId;
    private String cardNumberMd5;

    public String getCardNumberMd5() {
        return cardNumberMd5;
    }

    public void setCardNumberMd5(String cardNumberMd5) {
        this.cardNumberMd5 = cardNumberMd5;
    }

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public BankCardItem() {
    }

    /** A card without a virtual card ref id cannot be handled by the card network. */
    public boolean isInvalid() {
        return TextUtils.isEmpty(getVirtualCardRefId());
    }

    /** Payment is not activated yet (activate status 2 is activated). */
    public boolean needActivate() {
        return getActivateStatus() != 2;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them, after the base class
     * fields. Changing one order without the other corrupts unparcelling.
     */
    protected BankCardItem(Parcel in) {
        super(in);
        spId = in.readInt();
        cardNumberMd5 = in.readString();
    }

    /** The card's QR-pay token, kept in ext_data as "qrTokenId"; null when it has none. */
    public String getQrToken() {
        return mExtraDataMap.get("qrTokenId");
    }

    /** A card with a QR-pay token also pays by code at the cashier. */
    public boolean isSupportCashier() {
        return !TextUtils.isEmpty(getQrToken());
    }

    /** A card that pays by code: its NFC download and activation states are not shown in lists. */
    public boolean shouldHideStatus() {
        return isSupportCashier();
    }

    /** Reads the bank card's ext_data values (the QR-pay token) back. */
    @Override
    public void parseSpecialExtraData(String extraData) {
        mExtraData = extraData;
        if (TextUtils.isEmpty(extraData)) {
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(extraData);
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mExtraDataMap.put(key, json.optString(key));
            }
        } catch (org.json.JSONException e) {
            // not JSON: no values of its own
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        // A null from the base class is passed through unchanged, and no subclass fields are
        // added.
        if (values == null) return null;
        values.put("sp_id", spId);
        values.put("card_number_md5", cardNumberMd5);
        return values;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(spId);
        out.writeString(cardNumberMd5);
    }
}

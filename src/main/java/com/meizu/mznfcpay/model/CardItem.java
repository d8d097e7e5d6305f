/*
 * Extends the base card with a balance, fee, remark, city code, card id and SP id, appended to the
 * parcel after every base value. Its equals compares balance, city code and card id alongside
 * default, quick pay, activation and card number. Its isFailedCard reports no card as failed.
 */
package com.meizu.mznfcpay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@Deprecated
public class CardItem extends BaseCardItem implements Parcelable {
    public int getCardBalance() {
        // Returns this class's own private balance, which is a separate field from the base
        // class's; on a CardItem this getter hides the base one.
        return mCardBalance;
    }

    public String getCityCode() {
        return mCityCode;
    }

    @Override
    public boolean isFailedCard() {
        // Always false, whatever the statuses the base check reads.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Only another CardItem can be equal here. Type, card status, lock, aid and e-card number
        // are not compared.
        boolean equal = false;
        if (o instanceof CardItem) {
            CardItem other = (CardItem)o;
            if (isDefaultCard() == other.isDefaultCard()
                    && isQuickPayCard() == other.isQuickPayCard()
                    && mActivateStatus == other.getActivateStatus()
                    && mCardBalance == other.getCardBalance()
                    && TextUtils.equals(mCityCode, other.getCityCode())
                    && TextUtils.equals(mCardId, other.mCardId)
                    && TextUtils.equals(mCardNumber, other.getCardNumber())) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        return "mCardNumber = " + mCardNumber +
                ", mCardBalance = " + mCardBalance +
                ", mSpId = " + mSpId +
                ", mCardFee = " + mCardFee +
                ", mActivateStatus = " + mActivateStatus +
                ", mCityCode = " + mCityCode +
                ", mCardId = " + mCardId;
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel source) {
            return new CardItem(source);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
    /**
     * Must come after super(parcel) and read in the order that writeToParcel appends: balance, SP
     * id, fee, remark, city code, card id.
     */
    protected CardItem(Parcel parcel) {
        super(parcel);
        mCardBalance = parcel.readInt();
        mSpId = parcel.readInt();
        mCardFee = parcel.readInt();
        mCardRemark = parcel.readString();
        mCityCode = parcel.readString();
        mCardId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mCardBalance);
        dest.writeInt(mSpId);
        dest.writeInt(mCardFee);
        dest.writeString(mCardRemark);
        dest.writeString(mCityCode);
        dest.writeString(mCardId);
    }

    public CardItem() {
    }

    private int mCardBalance;
    private int mCardFee;
    private String mCardRemark;
    private String mCityCode;
    private int mSpId;
    private String mCardId;
}

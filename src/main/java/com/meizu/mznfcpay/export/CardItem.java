/*
 * Holds one card's details and carries them across processes in two forms. As a Parcelable, the
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. As a Bundle
 * keyed by field name, they come from toBundle and toBundleList. Chainable setters cover aid,
 * name, cardNo, cardType and vid; appCode, openCardFee and balance are assigned through the public
 * fields.
 */
package com.meizu.mznfcpay.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CardItem implements Parcelable {
    public String aid;
    public String name;
    public String cardNo;
    public int cardType;
    public String vid;
    public String appCode;
    public String openCardFee;
    public String balance;

    public CardItem() {
    }

    /**
     * Must mirror writeToParcel value for value: eight entries, with cardType the only int and
     * fourth in sequence. Adding or reordering a field means changing both methods together, or
     * every later field is read from the wrong slot.
     */
    public CardItem(Parcel in) {
        aid = in.readString();
        name = in.readString();
        cardNo = in.readString();
        cardType = in.readInt();
        vid = in.readString();
        appCode = in.readString();
        openCardFee = in.readString();
        balance = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };

    /**
     * Each setter returns this so calls can be chained, as in new
     * CardItem().setAid(a).setName(n).setCardType(1).
     */
    public CardItem setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public CardItem setName(String name) {
        this.name = name;
        return this;
    }

    public CardItem setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public CardItem setCardType(int cardType) {
        this.cardType = cardType;
        return this;
    }

    public CardItem setVid(String vid) {
        this.vid = vid;
        return this;
    }

    /**
     * No file descriptors are written to the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(name);
        dest.writeString(cardNo);
        dest.writeInt(cardType);
        dest.writeString(vid);
        dest.writeString(appCode);
        dest.writeString(openCardFee);
        dest.writeString(balance);
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Null items are skipped, so
     * three items with one null give two Bundles, and a list holding only nulls gives an empty
     * list rather than null.
     */
    public static ArrayList<Bundle> toBundleList(ArrayList<CardItem> cardItems) {
        ArrayList<Bundle> list = null;
        if (cardItems != null && cardItems.size() > 0) {
            list = new ArrayList<>();
            for (CardItem item : cardItems) {
                if (item != null) {
                    list.add(item.toBundle());
                }
            }
        }
        return list;
    }

    /**
     * Keys equal the field names. cardType is stored as an int and the rest as strings, any of
     * which may be null.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("aid", aid);
        b.putString("vid", vid);
        b.putString("appCode", appCode);
        b.putString("openCardFee", openCardFee);
        b.putString("balance", balance);
        b.putString("name", name);
        b.putString("cardNo", cardNo);
        b.putInt("cardType", cardType);
        return b;
    }

    @Override
    public String toString() {
        return "CardItem{" +
                "name=" + name +
                ", cardType=" + cardType +
                ", cardNo=" + cardNo +
                ", aid=" + aid +
                ", vid=" + vid +
                ", appCode=" + appCode +
                ", openCardFee=" + openCardFee +
                ", balance=" + balance +
                '}';
    }
}

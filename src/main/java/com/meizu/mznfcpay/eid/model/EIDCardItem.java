package com.meizu.mznfcpay.eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * The eID card in the card bag. On top of the base card fields it keeps the app eID code that
 * the eID service hands out for this device; it travels through Parcel after the base fields.
 */
public class EIDCardItem extends BaseCardItem {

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
        appEidCode = in.readString();
    }

    public String getAppEidCode() {
        return appEidCode;
    }

    public void setAppEidCode(String appEidCode) {
        this.appEidCode = appEidCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(appEidCode);
    }
}

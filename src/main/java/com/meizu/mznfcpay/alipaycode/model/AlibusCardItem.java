/*
 * Wraps an account record as a second card entry with its own card type, icon, display name,
 * display image and quick-pay id. The public constructor derives the base card fields from fixed
 * values, resources and the account's user id. The parcel constructor and writeToParcel save and
 * restore the base fields first and the account after them. Unlike the other card item, it needs
 * no auth, and it exposes the account's access-token field as its deeplink.
 */
package com.meizu.mznfcpay.alipaycode.model;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.model.BaseCardItem;

@Keep
public class AlibusCardItem extends BaseCardItem {
    @Keep
    public static final String QUICK_PAY_ID = "AlibusCard";

    public static final Parcelable.Creator<AlibusCardItem> CREATOR = new Parcelable.Creator<AlibusCardItem>() {

        @Override
        public AlibusCardItem createFromParcel(Parcel source) {
            return new AlibusCardItem(source);
        }

        @Override
        public AlibusCardItem[] newArray(int size) {
            return new AlibusCardItem[size];
        }

    };

    private PayAccountInfo mPayAccountInfo;

    /**
     * payAccountInfo must not be null, because its user id is read at once.
     */
    public AlibusCardItem(PayAccountInfo payAccountInfo) {
        mPayAccountInfo = payAccountInfo;
        setCardType(31);
        setCardStatus(1);
        setActivateStatus(2);
        setLock(false);
        setVirtualCardRefId(mPayAccountInfo.getUserId());
        // Both the icon and the display image turn "package:type/name" into an android.resource
        // URI by replacing ':' with '/'.
        setMzCardIconUrl(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + MeizuPayApp.getAppContext().getResources().getResourceName(R.drawable.alibus_card).replace(":", "/"));

        // The card name is never set here, only the display name.
        setDisplayName(MeizuPayApp.getAppContext().getString(R.string.alibus_display_name));
        setDisplayImg(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + MeizuPayApp.getAppContext().getResources().getResourceName
                (R.drawable.ic_card_type_logo).replace(":", "/"));

    }

    private AlibusCardItem(Parcel src) {
        super(src);
        // Reads the account only after super(src) has consumed the base fields, which is the order
        // writeToParcel writes them.
        mPayAccountInfo = src.readParcelable(getClass().getClassLoader());
    }

    public PayAccountInfo getPayAccountInfo() {
        return mPayAccountInfo;
    }

    /**
     * The deeplink is stored in the account's access-token field, so this returns that field
     * unchanged.
     */
    public String getDeeplink() {
        return mPayAccountInfo.getAccessToken();
    }

    @Override
    public boolean isDefaultCard() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return mPayAccountInfo != null;
    }

    /**
     * Returns false, so unlike the other card item this one needs no auth.
     */
    @Override
    public boolean needAuth() {
        return false;
    }

    @Override
    public void setDefaultCard(boolean isDefault) {
        //do nothing
    }

    @Override
    public String getQuickPayCardRefId() {
        return QUICK_PAY_ID;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mPayAccountInfo, 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean b = super.equals(o);
        if (b && o instanceof AlibusCardItem) {
            AlibusCardItem AlibusCardItem = (AlibusCardItem) o;
            if (TextUtils.equals(mPayAccountInfo.getAccessToken(), AlibusCardItem.getPayAccountInfo().getAccessToken())) {
                b = true;
            }
        }
        return b;
    }

}

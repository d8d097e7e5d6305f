/*
 * Wraps an account record as a card entry. The public constructor fills the base card fields from
 * fixed values, app resources and the account's user id. The private parcel constructor and
 * writeToParcel save and restore the base fields first and the account record after them, in the
 * same order. The getters read the account's avatar, nickname and formatted contact. equals
 * compares the base fields first, then four account strings.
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
import com.meizu.mznfcpay.util.AccountFormatter;

/**
 * alibaba pay code model
 */
@Keep
public class AliCardItem extends BaseCardItem {
    @Keep
    public static final String QUICK_PAY_ID = "AliAccount";

    public static final Parcelable.Creator<AliCardItem> CREATOR = new Parcelable.Creator<AliCardItem>() {

        @Override
        public AliCardItem createFromParcel(Parcel source) {
            return new AliCardItem(source);
        }

        @Override
        public AliCardItem[] newArray(int size) {
            return new AliCardItem[size];
        }

    };

    private PayAccountInfo mPayAccountInfo;

    /**
     * payAccountInfo must not be null, because its user id is read here. Only an item rebuilt from
     * a parcel that carried no account can fail isAvailable.
     */
    public AliCardItem(PayAccountInfo payAccountInfo) {
        mPayAccountInfo = payAccountInfo;
        setCardType(3);
        setCardStatus(1);
        setActivateStatus(2);
        setLock(false);
        setVirtualCardRefId(mPayAccountInfo.getUserId());
        setMzCardIconUrl(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + MeizuPayApp.getAppContext().getResources().getResourceName(R.drawable.alipay_card).replace(":", "/"));
        setCardName(MeizuPayApp.getAppContext().getResources().getString(R.string.ali_paycode_name));
        setDisplayName(getCardName());
    }

    private AliCardItem(Parcel src) {
        super(src);
        // The account must be read after super(src) has consumed the base fields, matching the
        // write order in writeToParcel.
        mPayAccountInfo = src.readParcelable(getClass().getClassLoader());
    }

    public PayAccountInfo getPayAccountInfo() {
        return mPayAccountInfo;
    }

    public String getAvatar() {
        return mPayAccountInfo.getAvatar();
    }

    public String getNickName() {
        return mPayAccountInfo.getNickName();
    }

    /**
     * Prefers the mobile number and falls back to the email when the mobile is null or empty.
     */
    public String getAccount() {
        String mobile = mPayAccountInfo.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            return AccountFormatter.formatMobile(mobile);
        } else {
            return AccountFormatter.formatEmail(mPayAccountInfo.getEmail());
        }
    }

    @Override
    public boolean isDefaultCard() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return mPayAccountInfo != null;
    }

    @Override
    public boolean needAuth() {
        return true;
    }

    /**
     * Ignored, so isDefaultCard stays false whatever a caller sets.
     */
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
        // The base fields must match first. For another AliCardItem, the mobile, email, avatar and
        // nickname must also match, and TextUtils.equals counts two nulls as equal.
        boolean b = super.equals(o);
        if (b && o instanceof AliCardItem) {
            AliCardItem aliCardItem = (AliCardItem) o;
            b = TextUtils.equals(mPayAccountInfo.getMobile(), aliCardItem.getPayAccountInfo().getMobile()) &&
                    TextUtils.equals(mPayAccountInfo.getEmail(), aliCardItem.getPayAccountInfo().getEmail()) &&
                    TextUtils.equals(mPayAccountInfo.getAvatar(), aliCardItem.getPayAccountInfo().getAvatar()) &&
                    TextUtils.equals(mPayAccountInfo.getNickName(), aliCardItem.getPayAccountInfo().getNickName());
        }
        return b;
    }

}

/*
 * A card model for DCEP wallets that adds issuer, issuer id, user id, wallet id, masked wallet id
 * and an available count to the base card. These fields travel inside the base class's extra-data
 * JSON: buildExtraData writes them into mExtraDataMap, and parseSpecialExtraData reads them back
 * under the same keys. The Parcel constructor calls that parser once the base has restored
 * mExtraData. The class also extends equality and database columns, chooses an icon with
 * fallbacks, and treats a user-id mismatch as a lock.
 */
package com.meizu.mznfcpay.dcep.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.CardUtils;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ResourceUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.FlymeEnviroment;

import java.util.HashMap;

import org.json.JSONObject;

import log.Logger2;

/**
 * DCEP card model
 */
@Keep
public final class DcepCardItem extends BaseCardItem implements Parcelable {
    private static final String TAG = "DcepCardItem";

    private String mIssuer;
    private String mIssuerId;
    private String mUserId;
    private String mWalletId;
    private String mWalletIdWithMask;
    /**
     * New items start at 12. A card parsed from extra data without an availableCount key gets -1
     * instead.
     */
    private int mAvailableCount = 12;

    public DcepCardItem() {
        setCardType(CardUtils.DCEP_CARD_TYPE);
        setCardName(MeizuPayApp.getResString(R.string.dcep_card_name));
    }

    /**
     * super must run first because it fills mExtraData, which the parser then reads to restore the
     * DCEP fields.
     */
    public DcepCardItem(Parcel cardData) {
        super(cardData);
        parseSpecialExtraData(mExtraData);
    }

    @Override
    public String buildExtraData() {
        // The base entries are put into mExtraDataMap first, and the DCEP keys are added on top.
        // Each key must match one read by parseSpecialExtraData, or that field is lost on the way
        // back.
        super.buildExtraData();

        HashMap map = mExtraDataMap;
        map.put("walletId", getWalletId());
        map.put("walletIdWithMask", getWalletIdWithMask());
        map.put("issuerId", mIssuerId);
        map.put("issuer", mIssuer);
        map.put("flyme_uid", mUserId);
        // Stored as text ("12"). The parser's optInt turns a numeric string back into an int.
        map.put("availableCount", mAvailableCount + "");
        return ActivityUtil.toJson(map);
    }

    @Override
    public boolean equals(Object obj) {
        // The DCEP fields are compared only when the base already reports equality and the other
        // object is a DcepCardItem. If the base says equal but the other object is of another
        // type, true is returned unchanged. The masked wallet id, issuer and available count are
        // not compared.
        boolean result = super.equals(obj);
        if (result && obj instanceof DcepCardItem) {
            DcepCardItem card = (DcepCardItem) obj;
            return TextUtils.equals(getCardName(), card.getCardName())
                    && getCardBalance() == card.getCardBalance()
                    && TextUtils.equals(mUserId, card.mUserId)
                    && TextUtils.equals(mWalletId, card.mWalletId)
                    && TextUtils.equals(mIssuerId, card.mIssuerId)
                    && getSubType() == card.getSubType();
        }
        return result;
    }

    /**
     * The card columns with the wallet's balance (card_balance), which the card mapper reads back,
     * and its aid as the key the card store's update takes (virtual_card_ref_id, as a door card's).
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("card_balance", getCardBalance());
        values.put("virtual_card_ref_id", getCardAid());
        return values;
    }

    public int getAvailableCount() {
        return mAvailableCount;
    }

    @Override
    public String getCardDesc() {
        // When there is no issuer the result still ends with a space, for example "name ".
        return getCardName() + " " + (mIssuer != null ? mIssuer : "");
    }

    public String getIssuer() {
        return mIssuer;
    }

    public String getIssuerId() {
        return mIssuerId;
    }

    @Override
    public String getMzCardIconUrl() {
        // Falls back in order: the stored URL, then the issuer's icon URL, then the bundled
        // default icon. Each found value is stored, so later calls return it at once.
        if (TextUtils.isEmpty(super.getMzCardIconUrl())) {
            setMzCardIconUrl(CardUtils.getIssuerIconUrl(getIssuerId()));
        }
        if (TextUtils.isEmpty(super.getMzCardIconUrl())) {
            setMzCardIconUrl(ResourceUtils.getResourceUri(R.mipmap.dcep_card_default_icon));
        }
        return super.getMzCardIconUrl();
    }

    public String getUserId() {
        return mUserId;
    }

    public String getWalletId() {
        return mWalletId;
    }

    public String getWalletIdWithMask() {
        return mWalletIdWithMask;
    }

    @Override
    public boolean isBalanceEnough() {
        // A card that is not available always counts as having enough. Otherwise the balance must
        // be at least 5000, so 4999 gives false and 5000 gives true.
        return !isAvailable() || getCardBalance() >= 5000;
    }

    @Override
    public boolean isLock() {
        // Locked if the base reports a lock, or if the card's user id belongs to another user.
        return super.isLock() || !matchFlymeUid();
    }

    @Override
    public boolean isSecurityLock() {
        return super.isSecurityLock();
    }

    @Override
    public boolean matchFlymeUid() {
        // A card with no user id matches any current user.
        return TextUtils.isEmpty(mUserId) ||
                TextUtils.equals(FlymeEnviroment.getInstance().getUid(), mUserId);
    }

    @Override
    public final void parseSpecialExtraData(String extraData) {
        try {
            JSONObject json = new JSONObject(extraData);
            mWalletId = json.optString("walletId", mWalletId);
            mWalletIdWithMask = json.optString("walletIdWithMask", mWalletIdWithMask);
            mIssuerId = json.optString("issuerId", mIssuerId);
            mIssuer = json.optString("issuer", mIssuer);
            mUserId = json.optString("flyme_uid", mUserId);
            mAvailableCount = json.optInt("availableCount", -1);
        } catch (Exception e) {
            Logger2.warn(TAG, "parseExtraData excp: " + e.getMessage());
        }
        Logger2.info(TAG, "parseExtraData : " + extraDataToLogStr(extraData));
    }

    public void setAvailableCount(int count) {
        this.mAvailableCount = count;
    }

    public void setIssuer(String issuer) {
        this.mIssuer = issuer;
    }

    public void setIssuerId(String issuerId) {
        this.mIssuerId = issuerId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setWalletId(String walletId) {
        this.mWalletId = walletId;
    }

    public void setWalletIdWithMask(String walletId) {
        this.mWalletIdWithMask = walletId;
    }

    /**
     * Rebuilds items through the Parcel constructor, so the DCEP fields come back from the
     * parcelled extra data.
     */
    public static final Parcelable.Creator<DcepCardItem> CREATOR = new Creator<DcepCardItem>() {
        @Override
        public DcepCardItem[] newArray(int size) {
            return new DcepCardItem[size];
        }

        @Override
        public DcepCardItem createFromParcel(Parcel source) {
            return new DcepCardItem(source);
        }
    };
}

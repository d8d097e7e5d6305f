/*
 * Builds a small record of a card (wallet id, card aid as instance id, and a JSON string of wallet
 * details) and reads those details back. from() copies fields out of a DcepCardItem and uses Gson
 * to serialize a WalletInfo into dcDataStr. The detail getters parse that string again on every
 * call and fall back to "" or null when it is empty. The setters return this, so calls can be
 * chained.
 */
package com.meizu.mznfcpay.dcep.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class DcepCardInfo {
    private String walletId;
    private String instance_id;
    /**
     * Gson reads and writes this field under the key dcData, so an outer object's JSON carries the
     * wallet details as one escaped JSON string, not a nested object.
     */
    @SerializedName("dcData")
    private String dcDataStr;

    /**
     * The card aid becomes instance_id, and the available count is turned into text, so a count of
     * 12 is stored as "12" inside the dcData JSON.
     */
    public static DcepCardInfo from(DcepCardItem card) {
        DcepCardInfo info = new DcepCardInfo();
        info.walletId = card.getWalletId();
        info.instance_id = card.getCardAid();
        WalletInfo walletInfo = new WalletInfo();
        walletInfo.flymeId = card.getUserId();
        walletInfo.issuer = card.getIssuer();
        walletInfo.issuerId = card.getIssuerId();
        walletInfo.walletIdWithMask = card.getWalletIdWithMask();
        walletInfo.availableCount = String.valueOf(card.getAvailableCount());
        info.dcDataStr = new Gson().toJson(walletInfo);
        return info;
    }

    /**
     * Each value is a String, availableCount included, which is why from() converts the card's int
     * count before serializing.
     */
    @Keep
    public static class WalletInfo {
        public String flymeId;
        public String issuerId;
        public String issuer;
        public String walletIdWithMask;
        public String availableCount;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WalletInfo{");
            sb.append("flymeId='").append(flymeId).append('\'');
            sb.append("issuerId='").append(issuerId).append('\'');
            sb.append(", issuer='").append(issuer).append('\'');
            sb.append(", walletIdWithMask='").append(walletIdWithMask).append('\'');
            sb.append(", availableCount='").append(availableCount).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public String getInstanceId() {
        return instance_id;
    }

    /**
     * Each call makes a fresh WalletInfo from dcDataStr, so changing the returned object never
     * alters this record. A null or empty string gives null, while malformed JSON makes Gson
     * throw, and that reaches every detail getter below.
     */
    public WalletInfo getDcData() {
        if (!TextUtils.isEmpty(dcDataStr)) {
            return new Gson().fromJson(dcDataStr, WalletInfo.class);
        } else {
            return null;
        }
    }

    public String getFlymeId() {
        WalletInfo walletInfo = getDcData();
        return walletInfo != null ? walletInfo.flymeId : "";
    }

    public String getIssuer() {
        WalletInfo walletInfo = getDcData();
        return walletInfo != null ? walletInfo.issuer : "";
    }

    /**
     * Unlike the other detail getters, this one returns null rather than "" when there is no
     * dcData.
     */
    public String getIssuerId() {
        WalletInfo walletInfo = getDcData();
        return walletInfo != null ? walletInfo.issuerId : null;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getWalletIdWithMask() {
        WalletInfo walletInfo = getDcData();
        return walletInfo != null ? walletInfo.walletIdWithMask : "";
    }

    public String getDcDataJson() {
        return dcDataStr;
    }

    /**
     * Replaces the raw JSON without checking it; a bad string only shows up when a detail getter
     * next parses it.
     */
    public DcepCardInfo setDcDataJson(String dc_data) {
        this.dcDataStr = dc_data;
        return this;
    }

    public DcepCardInfo setInstanceId(String aid) {
        this.instance_id = aid;
        return this;
    }

    public DcepCardInfo setWalletId(String walletId) {
        this.walletId = walletId;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DcepCardInfo{");
        sb.append("walletId='").append(walletId).append('\'');
        sb.append(", instanceId='").append(instance_id).append('\'');
        sb.append(", dcData='").append(dcDataStr).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

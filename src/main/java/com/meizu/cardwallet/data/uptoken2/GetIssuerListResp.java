/*
 * Holds a reply listing card issuers. An IssuerInfo can describe debit cards, credit cards or
 * both. merge folds a second entry for the same issuer into the first, filling separate debit and
 * credit ids and web URLs. getIssuerId and getWebUrl then choose by card attribute, falling back
 * to the shared fields. IssuerInfo also travels through Parcel as thirteen strings in a fixed
 * order.
 */
package com.meizu.cardwallet.data.uptoken2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetIssuerListResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }
    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public ArrayList<IssuerInfo> issuerList;

        @Keep
        public static class IssuerInfo implements Parcelable {
            /**
             * Card attribute codes: "00" for an entry covering both kinds, "01" for debit, "02"
             * for credit. merge sets "00" when it combines a debit entry with a credit entry.
             */
            public static final String CARD_ATTR_ALL = "00";
            public static final String CARD_ATTR_DEBIT = "01";
            public static final String CARD_ATTR_CREDIT = "02";
            public String bankInsId;
            public String bankName;
            public String cardAttr;
            public String logoURL;
            public String adAppId;
            public String AdUrl;
            public String webUrl;
            public String debitWebUrl;
            public String creditWebUrl;
            public String debitIssuerId;
            public String creditIssuerId;
            /**
             * Filled from the JSON key "orderLevel" rather than from the field name.
             */
            @SerializedName("orderLevel") public String priority;
            public String pkg;

            public IssuerInfo() {}

            /**
             * Copies each of the thirteen fields one by one into the new object.
             */
            public IssuerInfo(IssuerInfo issuerInfo) {
                this.bankInsId = issuerInfo.bankInsId;
                this.bankName = issuerInfo.bankName;
                this.cardAttr = issuerInfo.cardAttr;
                this.logoURL = issuerInfo.logoURL;
                this.adAppId = issuerInfo.adAppId;
                this.AdUrl = issuerInfo.AdUrl;
                this.webUrl = issuerInfo.webUrl;
                this.debitWebUrl = issuerInfo.debitWebUrl;
                this.creditWebUrl = issuerInfo.creditWebUrl;
                this.debitIssuerId = issuerInfo.debitIssuerId;
                this.creditIssuerId = issuerInfo.creditIssuerId;
                this.priority = issuerInfo.priority;
                this.pkg = issuerInfo.pkg;
            }

            /**
             * Reads in exactly the order writeToParcel writes. A new field must be added at the
             * same position on both sides.
             */
            public IssuerInfo(Parcel source) {
                bankInsId = source.readString();
                bankName = source.readString();
                cardAttr = source.readString();
                logoURL = source.readString();
                adAppId = source.readString();
                AdUrl = source.readString();
                webUrl = source.readString();
                debitWebUrl = source.readString();
                creditWebUrl = source.readString();
                debitIssuerId = source.readString();
                creditIssuerId = source.readString();
                priority = source.readString();
                pkg = source.readString();
            }
            /**
             * Returns the kind-specific id when the requested attribute matches and that id is
             * non-empty, otherwise bankInsId. Example with creditIssuerId "C" and debitIssuerId
             * empty: "02" gives "C", "01" gives bankInsId, and "00" or null gives bankInsId.
             */
            public String getIssuerId(String cardAttr) {
                if (CARD_ATTR_CREDIT.equals(cardAttr) && !TextUtils.isEmpty(creditIssuerId)) {
                    return creditIssuerId;
                } else if (CARD_ATTR_DEBIT.equals(cardAttr) && !TextUtils.isEmpty(debitIssuerId)) {
                    return debitIssuerId;
                }
                return bankInsId;
            }

            /**
             * Makes the same choice as getIssuerId, applied to URLs: creditWebUrl for "02" and
             * debitWebUrl for "01", each only when non-empty, otherwise webUrl.
             */
            public String getWebUrl(String cardAttr) {
                if (CARD_ATTR_CREDIT.equals(cardAttr) && !TextUtils.isEmpty(creditWebUrl)) {
                    return creditWebUrl;
                } else if (CARD_ATTR_DEBIT.equals(cardAttr) && !TextUtils.isEmpty(debitWebUrl)) {
                    return debitWebUrl;
                }
                return webUrl;
            }

            public String[] getAppPackages() {
                // Splits comma-separated package names, so "a,b" yields two entries. A null or
                // empty pkg yields null rather than an empty array.
                return TextUtils.isEmpty(pkg) ? null : pkg.split(",");
            }

            /**
             * Stores the other entry's webUrl and bankInsId in the slot for its kind and leaves
             * this entry's own webUrl and bankInsId untouched. Example: this entry is credit with
             * W1/B1 and the other is debit with W2/B2. The debit slots get W2/B2, the credit slots
             * get W1/B1, and cardAttr becomes "00". An other entry whose attribute is neither "01"
             * nor "02" changes nothing.
             */
            public void merge(IssuerInfo issuerInfo) {
                if (CARD_ATTR_DEBIT.equals(issuerInfo.cardAttr)) {
                    this.debitWebUrl = issuerInfo.webUrl;
                    this.debitIssuerId = issuerInfo.bankInsId;
                    if (CARD_ATTR_CREDIT.equals(this.cardAttr)) {
                        this.creditWebUrl = this.webUrl;
                        this.creditIssuerId = this.bankInsId;
                        this.cardAttr = CARD_ATTR_ALL;
                    }

                } else if (CARD_ATTR_CREDIT.equals(issuerInfo.cardAttr)) {
                    this.creditWebUrl = issuerInfo.webUrl;
                    this.creditIssuerId = issuerInfo.bankInsId;
                    if (CARD_ATTR_DEBIT.equals(this.cardAttr)) {
                        this.debitWebUrl = this.webUrl;
                        this.debitIssuerId = this.bankInsId;
                        this.cardAttr = CARD_ATTR_ALL;
                    }
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(bankInsId);
                dest.writeString(bankName);
                dest.writeString(cardAttr);
                dest.writeString(logoURL);
                dest.writeString(adAppId);
                dest.writeString(AdUrl);
                dest.writeString(webUrl);
                dest.writeString(debitWebUrl);
                dest.writeString(creditWebUrl);
                dest.writeString(debitIssuerId);
                dest.writeString(creditIssuerId);
                dest.writeString(priority);
                dest.writeString(pkg);
            }

            /**
             * Used by Android to rebuild IssuerInfo objects and arrays from a Parcel.
             */
            public static final Creator<IssuerInfo> CREATOR = new Creator<IssuerInfo>() {

                @Override
                public IssuerInfo createFromParcel(Parcel source) {
                    return new IssuerInfo(source);
                }

                @Override
                public IssuerInfo[] newArray(int size) {
                    return new IssuerInfo[size];
                }
            };

            public String getBankName() {
                // Strips each of the four listed card-kind words from the name. bankName must
                // already be set, because replace is called on it directly.
                return bankName.replace("储蓄卡", "").replace("信用卡", "").replace("借记卡", "").replace("贷记卡", "");
            }
        }
    }
}

/*
 * Holds a reply listing SpanInfo card entries together with a fakePan string. Each SpanInfo builds
 * a display name from bankName and cardAttr, travels through Parcel in a fixed field order, and is
 * identified only by spanRefId for equality and hashing. As a result, collections treat entries
 * with the same spanRefId as one.
 */
package com.meizu.cardwallet.data.uptoken2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Objects;

public class GetSpanListResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public ArrayList<SpanInfo> spanInfoList;
        public String fakePan;

        @Keep
        public static class SpanInfo implements Parcelable {
            public String span;
            public String spanRefId;
            public String bankCode;
            public String bankName;
            public String cardAttr;
            public String bankLogo;
            public String cardPic;
            public String supportedCardType;
            public String protocolUrl;
            public String protocolTitle;
            public SpanInfo() {
            }

            /**
             * Reads the ten fields in the order writeToParcel writes them, so both sides must
             * change together.
             */
            public SpanInfo(Parcel source) {
                span = source.readString();
                spanRefId = source.readString();
                bankCode = source.readString();
                bankName = source.readString();
                cardAttr = source.readString();
                bankLogo = source.readString();
                cardPic = source.readString();
                supportedCardType = source.readString();
                protocolUrl = source.readString();
                protocolTitle = source.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(span);
                dest.writeString(spanRefId);
                dest.writeString(bankCode);
                dest.writeString(bankName);
                dest.writeString(cardAttr);
                dest.writeString(bankLogo);
                dest.writeString(cardPic);
                dest.writeString(supportedCardType);
                dest.writeString(protocolUrl);
                dest.writeString(protocolTitle);
            }

            /**
             * Android's Parcelable lookup uses this to rebuild entries and arrays.
             */
            public static final Creator<SpanInfo> CREATOR = new Creator<SpanInfo>() {
                @Override
                public SpanInfo createFromParcel(Parcel source) {
                    return new SpanInfo(source);
                }

                @Override
                public SpanInfo[] newArray(int size) {
                    return new SpanInfo[size];
                }
            };

            /**
             * Appends a card-kind word to bankName: "01" adds the debit word and "02" the credit
             * word, matching IssuerInfo's codes. A null or other cardAttr, such as "00", returns
             * bankName unchanged.
             */
            public String getCardName() {
                if (cardAttr != null) {
                    switch (cardAttr) {
                        case "01":
                            return bankName + "借记卡";
                        case "02":
                            return bankName + "信用卡";
                    }
                }
                return bankName;
            }

            @Override
            public boolean equals(Object object) {
                if (this == object) return true;
                if (object == null || getClass() != object.getClass()) return false;
                SpanInfo spanInfo = (SpanInfo) object;
                return Objects.equals(spanRefId, spanInfo.spanRefId);
            }

            @Override
            public int hashCode() {
                return Objects.hashCode(spanRefId);
            }
        }
    }
}

/*
 * Holds the reply to a transaction-status query: amounts, voucher and order numbers, the original
 * response code and message, and coupon entries, on top of the fields in UnionQrJsBaseValue.
 * Success is widened the same way as in the detail reply, and CouponInfo travels through Parcel in
 * a fixed field order.
 */
package com.meizu.cardwallet.data.mzserverdata;

import android.os.Parcel;
import android.os.Parcelable;

public class UpQrJsGetTransactionStatusResp extends UnionResp {
    private Value value;

    @Override
    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    public static class Value extends UnionQrJsBaseValue {
        /**
         * Amounts are kept as the strings received, and nothing in this class parses them.
         */
        public String txnAmt;
        public String voucherNum;
        public CouponInfo[] couponInfo;
        public String orderNo;
        public String origRespCode;
        public String origRespMsg;
        public String origTxnAmt;

        @Override
        public boolean isSuccess() {
            // True when the parent check passes or respCode equals "85". A null respCode only
            // makes the second half false.
            return super.isSuccess() || "85".equals(respCode);
        }

        public static class CouponInfo implements Parcelable {
            public String type;
            public String spnsrId;
            public String offstAmt;
            public String id;
            public String desc;

            public CouponInfo(String type, String spnsrId, String offstAmt, String id, String desc) {
                this.type = type;
                this.spnsrId = spnsrId;
                this.offstAmt = offstAmt;
                this.id = id;
                this.desc = desc;
            }

            /**
             * Field order here must mirror writeToParcel: type, spnsrId, offstAmt, id, desc.
             */
            public CouponInfo(Parcel source) {
                type = source.readString();
                spnsrId = source.readString();
                offstAmt = source.readString();
                id = source.readString();
                desc = source.readString();
            }
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(type);
                dest.writeString(spnsrId);
                dest.writeString(offstAmt);
                dest.writeString(id);
                dest.writeString(desc);
            }
            /**
             * Android's Parcelable mechanism looks up this CREATOR to rebuild entries, including
             * arrays through newArray.
             */
            public static final Creator<CouponInfo> CREATOR
                    = new Creator<CouponInfo>() {
                @Override
                public CouponInfo createFromParcel(Parcel source) {
                    return new CouponInfo(source);
                }
                @Override
                public CouponInfo[] newArray(int size) {
                    return new CouponInfo[size];
                }
            };
        }
    }

}

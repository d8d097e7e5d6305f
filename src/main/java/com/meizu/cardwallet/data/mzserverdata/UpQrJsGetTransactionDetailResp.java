/*
 * Holds the reply to a transaction-detail query. UnionResp carries the outer envelope, and its
 * Value adds coupon entries and a wider success test on top of UnionQrJsBaseValue. CouponInfo
 * entries can pass between Android components through Parcel, written and read in one fixed field
 * order.
 */
package com.meizu.cardwallet.data.mzserverdata;

import android.os.Parcel;
import android.os.Parcelable;

public class UpQrJsGetTransactionDetailResp extends UnionResp {
    private Value value;

    @Override
    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    public static class Value extends UnionQrJsBaseValue {
        public CouponInfo[] couponInfo;
        /**
         * This field is separate from the isSuccess() method below, which never reads it.
         */
        public boolean isSuccess;

        @Override
        public boolean isSuccess() {
            // Succeeds if the parent test passes or respCode is exactly "85". Because equals is
            // called on the literal, a null respCode just makes the second half false.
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
             * Reads the five strings in the same order writeToParcel writes them. Changing one
             * side without the other shifts every later field.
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

/*
 * Holds one transaction record as four strings and carries it across Android components as a
 * Parcelable. The no-arg constructor and the setters fill it directly. CREATOR rebuilds a record
 * from a Parcel through the protected constructor, which must read the fields in the same order
 * that writeToParcel writes them. isTransactionTypeConsume classifies the record by its
 * transaction_type code.
 */
package com.meizu.cardwallet.data.snbdata;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class TransQuerySeRecord implements Parcelable {

    public static final String TRANSACTION_TYPE_RECHARGE = "1";//充值
    public static final String TRANSACTION_TYPE_CONSUME = "2";
    public static final String TRANSACTION_TYPE_CONSUME_ALLOPATRY = "3";

    private String transaction_amount;
    private String transaction_time;
    private String transaction_type;
    private String transaction_status;

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    public void setTransaction_time(String transaction_time) {
        this.transaction_time = transaction_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    /**
     * True only for type "2" or "3"; "1", null or any other value gives false, and
     * TextUtils.equals compares null without throwing.
     */
    public boolean isTransactionTypeConsume() {
        return TextUtils.equals(transaction_type, TRANSACTION_TYPE_CONSUME)
                || TextUtils.equals(transaction_type, TRANSACTION_TYPE_CONSUME_ALLOPATRY);
    }

    @Override
    public String toString() {
        return "TransSeRecord{" +
                "transaction_amount='" + transaction_amount + '\'' +
                ", transaction_time='" + transaction_time + '\'' +
                ", transaction_type='" + transaction_type + '\'' +
                ", transaction_status='" + transaction_status + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order amount, time, type, status; changing this order without
        // the same change in the Parcel constructor would swap field values on the receiving side
        // without any error.
        dest.writeString(this.transaction_amount);
        dest.writeString(this.transaction_time);
        dest.writeString(this.transaction_type);
        dest.writeString(this.transaction_status);
    }

    public TransQuerySeRecord() {
    }

    /**
     * Reads the strings back in writeToParcel's order; writeString and readString keep a null
     * field as null.
     */
    protected TransQuerySeRecord(Parcel in) {
        this.transaction_amount = in.readString();
        this.transaction_time = in.readString();
        this.transaction_type = in.readString();
        this.transaction_status = in.readString();
    }

    /**
     * Android uses this static field to recreate instances from a Parcel; newArray only allocates
     * an array of empty slots.
     */
    public static final Parcelable.Creator<TransQuerySeRecord> CREATOR = new Parcelable.Creator<TransQuerySeRecord>() {
        @Override
        public TransQuerySeRecord createFromParcel(Parcel source) {
            return new TransQuerySeRecord(source);
        }

        @Override
        public TransQuerySeRecord[] newArray(int size) {
            return new TransQuerySeRecord[size];
        }
    };
}

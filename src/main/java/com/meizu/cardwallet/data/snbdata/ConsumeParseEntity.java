/*
 * Carries one parsed card transaction (instance id, type, currency, amount and balance, all
 * strings) and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.meizu.cardwallet.data.snbdata;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

@Keep
public class ConsumeParseEntity implements Parcelable {
    /**
     * Values for trans_type; nothing here rejects other strings, so callers compare against these
     * constants.
     */
    public static final String TRANS_TYPE_RECHARGE = "1";
    public static final String TRANS_TYPE_CONSUME = "2";

    private String instance_id;
    private String trans_type;
    private String currency;
    /**
     * Amount and balance stay as unparsed text, so no rounding or overflow can happen in this
     * class.
     */
    private String amount;
    private String balance;

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints every field in quotes; a null field shows as null, because string concatenation turns
     * null into that text.
     */
    @Override
    public String toString() {
        return "ConsumeParseEntity{" +
                "instance_id='" + instance_id + '\'' +
                ", trans_type='" + trans_type + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.instance_id);
        dest.writeString(this.trans_type);
        dest.writeString(this.currency);
        dest.writeString(this.amount);
        dest.writeString(this.balance);
    }

    public ConsumeParseEntity() {
    }

    protected ConsumeParseEntity(Parcel in) {
        this.instance_id = in.readString();
        this.trans_type = in.readString();
        this.currency = in.readString();
        this.amount = in.readString();
        this.balance = in.readString();
    }

    /**
     * Android uses this to rebuild instances; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<ConsumeParseEntity> CREATOR = new Parcelable.Creator<ConsumeParseEntity>() {
        @Override
        public ConsumeParseEntity createFromParcel(Parcel source) {
            return new ConsumeParseEntity(source);
        }

        @Override
        public ConsumeParseEntity[] newArray(int size) {
            return new ConsumeParseEntity[size];
        }
    };
}

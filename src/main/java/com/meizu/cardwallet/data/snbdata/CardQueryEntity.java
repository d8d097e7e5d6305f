/*
 * Describes one card query result and passes it between Android components as a Parcelable.
 * Install and activation states and the logical card type are short string codes, compared against
 * the constants declared at the top. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel holds no field names and is read back by position.
 */
package com.meizu.cardwallet.data.snbdata;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class CardQueryEntity implements Parcelable {
    /**
     * Install codes: hasPersonalized checks only for INSTALL_STATUS_PERSONALIZED, so "1"
     * (installed) on its own yields false.
     */
    public static final String INSTALL_STATUS_NOT_INSTALL = "0";
    public static final String INSTALL_STATUS_INSTALLED = "1";
    public static final String INSTALL_STATUS_PERSONALIZED = "2";

    public static final String ACTIVATION_STATUS_NOT_ACTIVATED = "0";
    public static final String ACTIVATION_STATUS_ACTIVATED = "1";


    /**
     * Two-digit codes; comparisons must use the exact string, so "1" does not match "01".
     */
    public static final String LOGICCARDTYPE_ANONYMOUS = "01";
    public static final String LOGICCARDTYPE_EDITION = "06";

    private String logiccardtype;
    private String startdate;
    private String activation_status;
    /**
     * Primitive int, so an entity built with the no-argument constructor reports 0 until
     * setBalance is called.
     */
    private int balance;
    private String card_number;
    private String install_status;
    private String instance_id;
    private String validity;
    // "1" while a trip is in progress (entered a station, not yet left)
    private String in_station;
    public String getLogiccardtype() {
        return logiccardtype;
    }

    public void setLogiccardtype(String logiccardtype) {
        this.logiccardtype = logiccardtype;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    /**
     * Android uses this static CREATOR to rebuild entities; newArray only allocates, leaving null
     * slots.
     */
    public static final Creator<CardQueryEntity> CREATOR = new Creator<CardQueryEntity>() {
        @Override
        public CardQueryEntity createFromParcel(Parcel source) {
            return new CardQueryEntity(source);
        }

        @Override
        public CardQueryEntity[] newArray(int size) {
            return new CardQueryEntity[size];
        }
    };

    /**
     * Returns the same static CREATOR instance each time.
     */
    public static Parcelable.Creator<CardQueryEntity> getCREATOR() {
        return CREATOR;
    }

    public String getActivation_status() {
        return activation_status;
    }

    public void setActivation_status(String activation_status) {
        this.activation_status = activation_status;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getInstall_status() {
        return install_status;
    }

    public void setInstall_status(String install_status) {
        this.install_status = install_status;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public CardQueryEntity() {
    }

    /**
     * Null or any value other than exactly "1" gives false, because equals is called on the
     * literal and not on the field.
     */
    public boolean isStationInside() {
        return "1".equals(in_station);
    }

    /**
     * TextUtils.equals accepts nulls, so a null install_status returns false instead of throwing.
     */
    public boolean hasPersonalized() {
        return TextUtils.equals(install_status, INSTALL_STATUS_PERSONALIZED);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format the Parcel constructor reads back, so a new field must go at
     * the same position in both; validity takes two slots in each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activation_status);
        dest.writeInt(this.balance);
        dest.writeString(this.card_number);
        dest.writeString(this.install_status);
        dest.writeString(this.instance_id);
        dest.writeString(this.validity);
        dest.writeString(this.logiccardtype);
        dest.writeString(this.startdate);
        dest.writeString(this.validity);
        dest.writeString(this.in_station);
    }

    /**
     * Each read must match the type and position of its write; reading an int where a string was
     * written shifts every later field.
     */
    protected CardQueryEntity(Parcel in) {
        this.activation_status = in.readString();
        this.balance = in.readInt();
        this.card_number = in.readString();
        this.install_status = in.readString();
        this.instance_id = in.readString();
        this.validity = in.readString();
        this.logiccardtype = in.readString();
        this.startdate = in.readString();
        this.validity = in.readString();
        this.in_station = in.readString();
    }

    @Keep
    public static class BMACCardNumber {
        /**
         * Package-visible field, reachable directly from classes in this package as well as
         * through the accessors.
         */
        String card_no;

        public String getCard_no() {
            return card_no;
        }

        public void setCard_no(String card_no) {
            this.card_no = card_no;
        }
    }

    /** The card's logical number, when the operator reports one (key logic_card_no). */
    private String logic_card_no;

    public String getLogicCardNo() {
        return logic_card_no;
    }
}

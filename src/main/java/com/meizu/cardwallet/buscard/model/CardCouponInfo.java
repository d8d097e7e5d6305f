/*
 * Gson-mapped fee and promotion data for issuing a card; the fields' serialized names bind them to
 * the JSON keys, and @Keep keeps them through shrinking so reflection still finds them.
 */
package com.meizu.cardwallet.buscard.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class CardCouponInfo {
    @SerializedName("normal_topup_fee")
    public int normalTopupFee;

    @SerializedName("promotion_topup_fee")
    public int promotionTopupFee;

    /**
     * The JSON key for the normal card fee is read into chargeAmount, and the key for the
     * promotion card fee into activityAmount.
     */
    @SerializedName("normal_card_fee")
    private int chargeAmount;

    @SerializedName("promotion_card_fee")
    private int activityAmount;

    @SerializedName("promotion_flag")
    public String activityFlag;

    public CardCouponInfo() {

    }

    public void setChargeAmount(int chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public int getChargeAmount() {
        return chargeAmount;
    }

    public void setActivityAmount(int activityAmount) {
        this.activityAmount = activityAmount;
    }

    public int getActivityAmount() {
        return activityAmount;
    }

    /**
     * TextUtils.equals is null-aware, so a missing or null flag counts as an activity; only the
     * exact string "0" gives false.
     */
    public boolean hasActivity() {
        return !TextUtils.equals("0", activityFlag);
    }

    @Override
    public String toString() {
        return "CardCouponInfo{" +
                "activityFlag='" + activityFlag + '\'' +
                ", chargeAmount=" + chargeAmount +
                ", activityAmount=" + activityAmount +
                '}';
    }
}

/*
 * Gson-mapped recharge options: the lists of normal and promotion top-up amounts, plus a promotion
 * flag.
 */
package com.meizu.cardwallet.buscard.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class RechargeCouponInfo {

    private static final String TAG = "RechargeCouponInfo";
    /**
     * Raw arrays filled by Gson; callers read them only through the cached copies below.
     */
    @SerializedName("normal_topup_fee")
    private int[] rechargeAmount;

    @SerializedName("promotion_topup_fee")
    private int[] activityAmount;

    @SerializedName("promotion_flag")
    public String activityFlag;

    public String errMsg;

    private int[] mRechargeAmounts = null;

    private int[] mActivityAmounts = null;

    public RechargeCouponInfo() {
    }

    /**
     * As in the card model, only the exact flag "0" means no activity; null counts as one.
     */
    public boolean hasActivity() {
        return !TextUtils.equals("0", activityFlag);
    }

    /**
     * On the first call with data, the raw array is copied once and cached; later calls return
     * that same cached array, so changes a caller makes to it are seen by every later caller. If
     * the raw array is null, this returns null and tries the copy again on the next call.
     */
    public int[] getRechargeAmounts() {
        if (mRechargeAmounts != null) {
            return mRechargeAmounts;
        } else {
            if (rechargeAmount != null) {
                mRechargeAmounts = new int[rechargeAmount.length];
                for (int i = 0; i < rechargeAmount.length; i++) {
                    mRechargeAmounts[i] = rechargeAmount[i];
                }
            }
            return mRechargeAmounts;
        }
    }

    /**
     * Same lazy, copy-once caching as getRechargeAmounts, applied to the promotion amounts.
     */
    public int[] getActivityAmounts() {
        if (mActivityAmounts != null) {
            return mActivityAmounts;
        } else {
            if (activityAmount != null) {
                mActivityAmounts = new int[activityAmount.length];
                for (int i = 0; i < activityAmount.length; i++) {
                    mActivityAmounts[i] = activityAmount[i];
                }
            }
            return mActivityAmounts;
        }
    }

    @Override
    public String toString() {
        return "RechargeCouponInfo{" +
                "activityFlag='" + activityFlag + '\'' +
                ", activityAmount='" + activityAmount + '\'' +
                '}';
    }
}

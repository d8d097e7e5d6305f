/*
 * Pairs the card fee data with the recharge data so that callers can ask one object whether any
 * promotion applies. It has no @Keep or serialized names, unlike its two parts.
 */
package com.meizu.cardwallet.buscard.model;

public class OpenBusCardFeeInfo {
    private RechargeCouponInfo rechargeCouponInfo;
    private CardCouponInfo cardCouponInfo;

    public String errMsg;

    /**
     * Either argument may be null; hasActivity and isNull both allow for that.
     */
    public OpenBusCardFeeInfo(CardCouponInfo cardCouponInfo,RechargeCouponInfo rechargeCouponInfo){
        this.cardCouponInfo=cardCouponInfo;
        this.rechargeCouponInfo=rechargeCouponInfo;
    }

    public RechargeCouponInfo getRechargeCouponInfo() {
        return rechargeCouponInfo;
    }

    public void setRechargeCouponInfo(RechargeCouponInfo rechargeCouponInfo) {
        this.rechargeCouponInfo = rechargeCouponInfo;
    }

    public CardCouponInfo getCardCouponInfo() {
        return cardCouponInfo;
    }

    public void setCardCouponInfo(CardCouponInfo cardCouponInfo) {
        this.cardCouponInfo = cardCouponInfo;
    }


    /**
     * True when at least one part is non-null and reports an activity. For example, a null card
     * part and a recharge flag of "1" give true, and two null parts give false.
     */
    public boolean hasActivity() {
        return (cardCouponInfo == null || !cardCouponInfo.hasActivity())
                && (rechargeCouponInfo == null || !rechargeCouponInfo.hasActivity())
                ? false : true;
    }

    /**
     * “activity_flag”:1,  //是否有活动，0不存在，1为存在
     */
    public String getActivityFlag(){
        return hasActivity()?"1":"0";
    }

    /**
     * True if either part is missing, even when the other is present.
     */
    public boolean isNull(){
        if(null==cardCouponInfo||null==rechargeCouponInfo){
            return true;
        }
        return false;
    }
}

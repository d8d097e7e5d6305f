/*
 * Read-only view of the card fee and promotion reply. Each field is private and has a getter but
 * no setter or constructor, so its value can only be filled by reflection, such as Gson's, and
 * stays null for any key the reply lacks.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

/** Card fee and promotion offer for opening a bus card, as the order server sends it. */
@Keep
public class GetCardfeeAndPromotionResp {
    @Keep
    private String charge_amount;
    @Keep
    private String recharge_amount;
    /**
     * A text flag; nothing here reads it or ties it to activity_amount.
     */
    @Keep
    private String activity_flag;
    @Keep
    private String activity_amount;
    @Keep
    private String card_switch_status;
    @Keep
    private String resourceName;

    public String getCharge_amount() {
        return charge_amount;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public String getActivity_flag() {
        return activity_flag;
    }

    public String getActivity_amount() {
        return activity_amount;
    }

    public String getCard_switch_status() {
        return card_switch_status;
    }

    public String getResourceName() {
        return resourceName;
    }
}

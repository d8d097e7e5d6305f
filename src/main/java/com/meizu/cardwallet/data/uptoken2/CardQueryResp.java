/*
 * Holds a reply with a day limit, a per-transaction limit and two status strings, all kept as
 * received text with no parsing. @Keep protects the value class from code shrinking.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

public class CardQueryResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public String totalDayLmt;
        public String tranLmt;
        public String instanceStatus;
        public String mpanStatus;
    }
}

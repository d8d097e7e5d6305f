/*
 * Holds a reply with a trId, a token product type, encrypted data and an enhancement flag stored
 * as text.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

public class TokenApplyResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public String trId;
        public String tokenProdType;
        public String encryptedData;
        private String needEnhance;

        public boolean needEnhance() {
            // True only for "TRUE" in any letter case, and null reads as false. The setter writes
            // "TRUE" or "FALSE".
            return "TRUE".equalsIgnoreCase(needEnhance);
        }

        public void setNeedEnhance(boolean need) {
            this.needEnhance = need ? "TRUE" : "FALSE";
        }
    }
}

/*
 * Holds a reply whose value lists encrypted data strings along with a token product type and an
 * enhancement flag kept as text.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

import java.util.ArrayList;

public class BindCardListResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public ArrayList<String> encryptedDataList;
        public String tokenProdType;
        private String needEnhance;

        public boolean needEnhance() {
            // Matches "TRUE" in any letter case. Null or any other text reads as false, and the
            // setter writes "TRUE" or "FALSE".
            return "TRUE".equalsIgnoreCase(needEnhance);
        }

        public void setNeedEnhance(boolean need) {
            this.needEnhance = need ? "TRUE" : "FALSE";
        }
    }
}

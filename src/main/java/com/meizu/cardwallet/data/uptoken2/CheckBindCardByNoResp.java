/*
 * Holds a reply describing a card: its type, issuer id, issuer details reused from
 * GetIssuerListResp, and a support flag stored as text.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

public class CheckBindCardByNoResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }
    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public String cardType;
        public String issuerId;
        private String isSupported;
        public GetIssuerListResp.Value.IssuerInfo issuerInfo;

        public boolean isSupported() {
            // Only "TRUE" in any letter case counts. The setter writes "TRUE" or "FALSE".
            return "TRUE".equalsIgnoreCase(isSupported);
        }
        public void setSupported(boolean value) {
            this.isSupported = value ? "TRUE" : "FALSE";
        }
    }
}

/*
 * Holds a reply with a QR token, its id, a seId, an issuer id, card and virtual card metadata from
 * EnrollResp, and a needOtp flag stored as text.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

import com.meizu.cardwallet.data.mzserverdata.EnrollResp;

public class TokenQueryResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public String qrToken;
        public String qrTokenId;
        public String seId;
        public String issuerId;

        public EnrollResp.CardMetadata cardMetadata;
        public EnrollResp.VirtualCardMetadata virtualCardMetadata;
        private String needOtp;

        public boolean needOtp() {
            return "TRUE".equalsIgnoreCase(needOtp);
        }

        /**
         * Writes "TRUE" or "FALSE" and returns this so calls can be chained. needOtp() accepts
         * "TRUE" in any case and treats null as false.
         */
        public Value setNeedOtp(boolean needOtp) {
            this.needOtp = needOtp ? "TRUE" : "FALSE";
            return this;
        }

    }
}

package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

/**
 * Holds the reply to a re-enrollment: one Value with a QR token, its id and a virtual card
 * reference id. Each is a string with a plain getter and setter and no checks.
 */
public class ReEnrollResp extends BaseResp {

    /**
     * Non-static inner class extending BaseValue, like the other single-value replies in this
     * package.
     */
    public class Value extends BaseValue {

        private String qrToken;

        private String qrTokenId;

        private String virtualCardRefId;

        public String getQrToken() {
            return qrToken;
        }

        public String getQrTokenId() {
            return qrTokenId;
        }

        public String getVirtualCardRefId() {
            return virtualCardRefId;
        }

        public void setQrToken(String qrToken) {
            this.qrToken = qrToken;
        }

        public void setQrTokenId(String qrTokenId) {
            this.qrTokenId = qrTokenId;
        }

        public void setVirtualCardRefId(String virtualCardRefId) {
            this.virtualCardRefId = virtualCardRefId;
        }
    }

    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }
}

/*
 * Holds a payment-code reply: one Value with a QR number and its validity time, both kept as raw
 * strings with plain accessors.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class PaycodeResp extends BaseResp {

    public class Value extends BaseValue {

        private String qrNo;

        /**
         * The validity is stored unparsed; nothing here checks it against the clock.
         */
        private String qrValidTime;

        public String getQrNo() {
            return qrNo;
        }

        public String getQrValidTime() {
            return qrValidTime;
        }

        public void setQrNo(String qrNo) {
            this.qrNo = qrNo;
        }

        public void setQrValidTime(String qrValidTime) {
            this.qrValidTime = qrValidTime;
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

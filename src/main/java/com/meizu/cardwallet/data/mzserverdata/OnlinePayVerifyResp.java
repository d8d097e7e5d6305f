/*
 * Holds a verification reply whose single Value carries a publicIndex and a sign string, on top of
 * the BaseResp and BaseValue parts; all members are plain accessors.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class OnlinePayVerifyResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    /**
     * Non-static inner class, so instances belong to an enclosing response.
     */
    public class Value extends BaseValue {
        private String publicIndex;
        private String sign;

        public String getPublicIndex() {
            return publicIndex;
        }

        public String getSign() {
            return sign;
        }

        public void setPublicIndex(String publicIndex) {
            this.publicIndex = publicIndex;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}

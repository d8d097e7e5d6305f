/*
 * Holds a reply with an expiry value, a phone number and a countdown length, all kept as text.
 * countDownSeconds is a String and is not a number until parsed.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

public class OtpChallengeResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
        public String expirationDate;
        public String phoneNo;
        public String countDownSeconds;
    }
}

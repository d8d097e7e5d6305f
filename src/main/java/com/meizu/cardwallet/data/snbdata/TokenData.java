package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

/** The service token the order server hands out for a paid order. */
@Keep
public class TokenData {
    @Keep
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

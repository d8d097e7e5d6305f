package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.annotations.SerializedName;
import com.meizu.mznfcpay.account.AuthTokenProvider;

/**
 * Base of the requests to the car-key (vehicle service) server. The body is the request's JSON
 * (its toString); the account's Flyme token goes in the Authorization header, not in the body,
 * so it is transient. Without a token set, the signed-in account's token is used.
 */
public class IDckReq {
    /**
     * Because it is transient, Gson leaves it out of the request's JSON body.
     */
    private transient String flymeToken;
    @SerializedName("dataReqMode")
    private String dataReqMode;

    public String getFlymeToken() {
        // Looked up on first read and kept; a null answer is not kept, so the next read asks
        // again.
        if (flymeToken == null) {
            flymeToken = new AuthTokenProvider().getTokenOrNull(false);
        }
        return flymeToken;
    }

    /**
     * A token set here wins over the signed-in account's token.
     */
    public void setFlymeToken(String flymeToken) {
        this.flymeToken = flymeToken;
    }

    public String getDataReqMode() {
        return dataReqMode;
    }

    public void setDataReqMode(String dataReqMode) {
        this.dataReqMode = dataReqMode;
    }
}

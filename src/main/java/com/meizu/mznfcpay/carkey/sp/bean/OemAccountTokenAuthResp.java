/*
 * Receives the result of OEM account token authorization: account and user ids, an auth token with
 * a refresh token, and two expiry values stored as long. @Keep stops code shrinking from renaming
 * or removing the class. With no SerializedName annotations, Gson maps JSON keys straight to field
 * names, so those names must stay as they are.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class OemAccountTokenAuthResp {
    private String accountId;
    private String authRefreshToken;
    private String authToken;
    private long expireAt;
    private String openId;
    private long refreshExpireAt;
    private String userName;
    private String vehicleOemId;

    public String getAccountId() {
        return this.accountId;
    }

    public String getAuthRefreshToken() {
        return this.authRefreshToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public long getExpireAt() {
        return this.expireAt;
    }

    public String getOpenId() {
        return this.openId;
    }

    public long getRefreshExpireAt() {
        return this.refreshExpireAt;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getVehicleOemId() {
        return this.vehicleOemId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Takes an int but stores it into a long field; larger values can still arrive through Gson,
     * which sets the field directly.
     */
    public void setExpireAt(int expireAt) {
        this.expireAt = expireAt;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

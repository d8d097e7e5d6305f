// Stand-in for the instalment-pay SDK's network setup (outside code): keeps the settings it is given; RequestSubmitter
// sends to the base URL kept here.
package com.ixlelor.net;

import android.content.Context;

import com.ixlelor.net.account.AccountProvider;
import com.ixlelor.net.log.NetLogger;
import com.ixlelor.net.provider.UserInfoProvider;
import com.ixlelor.net.sign.RequestSigner;

public class NetConfig {
    private static final NetConfig INSTANCE = new NetConfig();
    private static String midGlobal;
    private String baseUrl;

    public static NetConfig create(Context context) {
        return INSTANCE;
    }

    public static void setMidGlobal(String mid) {
        midGlobal = mid;
    }

    public static String getBaseUrl() {
        return INSTANCE.baseUrl;
    }

    public NetConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetConfig setDebug(boolean debug) {
        return this;
    }

    public NetConfig setEnv(String env) {
        return this;
    }

    public NetConfig setChannel(String channel) {
        return this;
    }

    public NetConfig setApiVersion(String apiVersion) {
        return this;
    }

    public NetConfig setAppVersion(String appVersion) {
        return this;
    }

    public NetConfig setSigner(RequestSigner signer) {
        return this;
    }

    public NetConfig setAppKey(String appKey) {
        return this;
    }

    public NetConfig setAccountProvider(AccountProvider provider) {
        return this;
    }

    public NetConfig setMid(String mid) {
        midGlobal = mid;
        return this;
    }

    public NetConfig setSessionProvider(UserInfoProvider provider) {
        return this;
    }

    public NetConfig setLogger(NetLogger logger) {
        return this;
    }
}

/*
 * A chaining builder around SimpleHttpRequest: the constructor adds device headers and signing
 * form fields, callers add their own fields, and execute sends the request. Token handling is on
 * only after setAuthExceptionListener. It then puts the token in both a header and a form field
 * and retries once with a forced token on an AuthException. A token failure that carries a login
 * intent goes to the listener, and the send is skipped. The IMSI is cached in a static field
 * shared by all instances.
 */
package com.meizu.mznfcpay.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.DeviceInfo2;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.jni.NativeService;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.mzpay.log.MzPayLog;

import java.net.URLEncoder;

public class MzServerRequest {

    private Context context;
    /**
     * Shared across instances; initImsi reads it again only while it is null or empty, so the
     * first non-empty value is kept for the process.
     */
    private static String imsi = null;
    private SimpleHttpRequest request;
    private AuthExceptionListener listener;

    public interface AuthExceptionListener {
        void onAuthException(AuthTokenException e);
    }

    public MzServerRequest(String url) {
        context = MeizuPayApp.getAppContext();
        // Must run before addCommonParams, because the imsi header is built from this cache.
        initImsi();
        request = new SimpleHttpRequest(url);
        // The signing fields are computed here, so the nonce and signature reflect construction
        // time, not execute time.
        addCommonParams();
        addSignParams();
    }

    public MzServerRequest addHeader(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    public MzServerRequest addFormParam(String key, String value) {
        request.addParam(key, value);
        return this;
    }

    /**
     * Rejects null with NullPointerException. Setting a listener is what switches performRequest
     * to its token-filling, retrying branch.
     */
    public MzServerRequest setAuthExceptionListener(AuthExceptionListener listener) {
        if (listener == null) {
            throw new NullPointerException("Require not null AuthExceptionListener");
        }
        this.listener = listener;
        return this;
    }

    /**
     * Always passes isPost true, so the request goes through sync(), and the first attempt uses a
     * cached token.
     */
    public String execute() {
        return performRequest(false, true);
    }

    public <T> ServerResult<T> parseAs(Class<T> clazz) {
        return new ServerResult<>(execute(), clazz);
    }

    private void initImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceInfo2.getSubscriberId(context);
        }
    }

    private void addCommonParams() {
        if (NfcUtils.isNfcSupported(context)) {
            addHeader("x_client_cplc", CplcStore.getCplc(context));
        }
        addHeader("imei", Machine.getImei(context));
        String sn = Machine.getSn(context);
        addHeader("sn", sn == null ? "" : sn);
        String flymeV = "";
        try {
            flymeV = URLEncoder.encode(Build.DISPLAY,"UTF-8");
        } catch (Exception e) {
            Logger.forTag("MzServerRequest").error("display encode fail:"+e.getMessage());
        }
        addHeader("flyme_v", flymeV);
        addHeader("app_v", AppInstalledUtils.getAppVersion(context));
        addHeader("model", AppConfig.model);
        // When no IMSI is available the header carries the literal text "null", where
        // MzServerManager leaves the header out.
        addHeader("imsi", TextUtils.isEmpty(imsi) ? "null" : imsi);
    }

    private void addSignParams() {
        String model = AppConfig.model;
        String pkgName = "com.meizu.mznfcpay";
        String cplc = "cplc";
        String sha1 = DeviceInfo2.getAppSignatureSha1(context);
        String nonce = "" + System.currentTimeMillis();
        if (NfcUtils.isNfcSupported(context)) {
            cplc = CplcStore.getCplc(context);
        }
        addFormParam("cplc", cplc);
        addFormParam("model", model);
        addFormParam("SHA1", sha1);
        addFormParam("pkg", pkgName);
        addFormParam("nonce", nonce);
        String sign = NativeService.getSignData(context,
                model + pkgName + sha1 + nonce + cplc);
        addFormParam("sign", sign);
    }

    /**
     * Only two levels deep: the first call passes isReqToken false, and the retry passes true,
     * which reaches the else branch below and stops. The result is "" when a login intent is
     * handed to the listener or when the last attempt is rejected.
     */
    private String performRequest(boolean isReqToken, boolean isPost) {
        String result = "";
        if (listener != null) {
            AuthTokenProvider provider = new AuthTokenProvider();
            try {
                fillToken(isReqToken, request, provider);
            } catch (AuthTokenException e) {
                Logger.forTag("MzServerRequest")
                        .warn("performRequest() filleToken error: " + e.getMessage() + " loginIntent: " + e.getLoginIntent());
                // A token failure without a login intent is only logged, and the request is then
                // sent without a token; the server's rejection can then trigger the forced retry.
                if (e.getLoginIntent() != null) {
                    listener.onAuthException(e);
                    return result;
                }
            }
            try {
                // isPost chooses sync(), otherwise syncGet(); an exception other than
                // AuthException is not caught here.
                result = isPost ? request.sync() : request.syncGet();
                MzPayLog.info("MzServerRequest", "performRequest() result: " + result);
            } catch (AuthException e) {
                if (!isReqToken) {
                    Logger.forTag("MzServerRequest")
                            .warn("performRequest() request authException: " + e.getMessage() + " retry-invalidToken");
                    // retry once with a freshly requested token
                    result = performRequest(true, isPost);
                } else {
                    Logger.forTag("MzServerRequest")
                            .warn("performRequest() request authException: " + e.getMessage() + " break");
                    e.printStackTrace();
                }
            }
        } else {
            // Without a listener no token is filled at all, and an auth rejection is logged and
            // returned as "".
            try {
                result = request.sync();
            } catch (AuthException e) {
                Logger.forTag("MzServerRequest")
                        .warn("Perform request auth fail:" + request.mUrl + "/msg:" + e.getMessage());
            }
        }
        return result;
    }

    private void fillToken(boolean forceNew, SimpleHttpRequest request, AuthTokenSource source) throws AuthTokenException {
        String token = source.getToken(forceNew);
        // The token is written both as the x-mztsm-access-token header and as the access_token
        // form field, so either form the endpoint reads is covered.
        addHeader("x-mztsm-access-token", token);
        addFormParam("access_token", token);
    }
}

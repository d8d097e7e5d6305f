/*
 * Static helpers that call the payment backend, one method per endpoint, each building a fresh
 * SimpleHttpRequest. Most calls add commonParams as headers and signParams as form fields, then
 * send through performAuthRequest or performRequestNoRetry. performAuthRequest fills an account
 * token, and on an AuthException reloads it with force and sends once more; performRequestNoRetry
 * sends with no token and turns an AuthException into "". Replies are JSON of the form code,
 * message, value: parseValue demands code 200, and other callers let Gson map the whole reply into
 * a ResultModel. Most failures are logged and turned into null, "" or false, while some methods
 * rethrow AuthTokenException and ServerException. getAppList also sets static flags in
 * DefaultCardManager and EntranceCardUtil and asks DexLoader to load a file the backend names.
 */
package com.meizu.mznfcpay.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meizu.apdu.common.DexLoader;
import com.meizu.business.config.URLConfig;
import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayTokenModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.bankcard.model.BaseUpayModel;
import com.meizu.mznfcpay.bankcard.model.OpenedBankListModel;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.DeviceInfo2;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.model.AccountVerifyResult;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.jni.NativeService;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.trade.model.TradeInfoModel;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.mzpay.log.MzPayLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only fields are constant endpoints, so no state is carried
 * between calls; every method builds and sends its own request.
 */
@Deprecated
public class MzServerManager {
    /**
     * Endpoints posted to by the methods below; the entrance-card calls take theirs from
     * URLConfig, and a few methods further down name their endpoint inline.
     */
    private final static String SERVER_CONFIG = "https://nfc-pay.example/public/setting/server_config.do";
    private final static String APP_LIST = "https://nfc-pay.example/bank/getAppList.do";
    private final static String OPENED_BANK_LIST = "https://nfc-pay.example/bank/getOpenedAppList.do";
    private final static String TRANSPORT_DEEPLINK = "https://nfc-pay.example/oauth/alipay/transportDeeplink.do";
    private final static String LOST_OR_WIPED = "https://nfc-pay.example/bank/deviceLockedOrWipeRequest.do";
    private final static String TRANSFER_DATA = "https://nfc-pay.example/oauth/bus/getTransferData.do";
    private final static String SMS_SEND = "https://nfc-pay.example/oauth/sms/sendSms.do";
    private final static String SMS_CHECK = "https://nfc-pay.example/oauth/sms/checkSms.do";

    private final static String ALIPAY_SIGN = "https://nfc-pay.example/oauth/alipay/sign.do";
    private final static String ALIPAY_OAUTH_TOKEN = "https://nfc-pay.example/oauth/alipay/oauthToken.do";
    private final static String ALIPAY_USER_INFO = "https://nfc-pay.example/oauth/alipay/userInfo.do";
    private final static String CAR_KEY_RECORDS = "https://nfc-pay.example/carkey/queryCarKeyList.do";
    private final static String TRADE_QUERY = "https://nfc-pay.example/trade/queryTrades.do";
    private final static String TRADE_UPLOAD = "https://nfc-pay.example/trade/uploadTrades.do";
    private final static String DCEP_DELETE_WALLET = "https://nfc-pay.example/dcep/deleteWallet.do";
    private final static String DCEP_UPDATE_WALLET = "https://nfc-pay.example/dcep/updateWallet.do";
    /**
     * Unlike the rest, this endpoint sits on the account service's host; verifyPassword sends it
     * only action, pwd and access_token, with no device headers or signing fields.
     */
    private final static String FLYME_PASSWORD_VALIDATE = "https://account-center.example/uc/oauth/member/isValidPasswordByAction";
    private final static String RECOVER_PWD_ACCOUNT = "https://nfc-pay.example/account/getRecoverPwdAccount.do";
    private final static String SP_CONFIG = "https://nfc-pay.example/bus/getSpConfig.do";
    private final static String VERIFY_SIGN = "https://nfc-pay.example/bus/verifySign.do";
    private final static String SERVICE_CONFIG = "https://nfc-pay.example/public/setting/getServiceConfig.do";



    /**
     * Builds the device-describing pairs that callers attach as headers, reading each value from
     * the app context on every call so it reflects the current device state.
     */
    private static List<Pair<String, String>> commonParams() {
        Context context = MeizuPayApp.getAppContext();
        List<Pair<String, String>> pairs = new ArrayList<>();
        // The card chip's CPLC is sent only on NFC-capable devices; on others the x_client_cplc
        // header is left out entirely.
        if (NfcUtils.isNfcSupported(context)) {
            pairs.add(Pair.create("x_client_cplc", CplcStore.getCplc(context)));
        }
        pairs.add(Pair.create("imei", Machine.getImei(context)));
        String sn = Machine.getSn(context);
        // A null serial number is sent as an empty header value rather than left out, so the
        // header is always present.
        pairs.add(Pair.create("sn", sn == null ? "" : sn));
        String flymeV = "";
        try {
            // Build.DISPLAY is URL-encoded so it can travel as a header value; URLEncoder turns
            // spaces into '+', so a display string with two spaced words goes out with a '+'
            // between them. If encoding throws, the header is sent as "".
            flymeV = URLEncoder.encode(Build.DISPLAY,"UTF-8");
        } catch (Exception e) {
            Logger.forTag("MzServerManager").error("display encode fail:"+e.getMessage());
        }
        pairs.add(Pair.create("flyme_v", flymeV));
        pairs.add(Pair.create("app_v", AppInstalledUtils.getAppVersion(context)));
        pairs.add(Pair.create("model", AppConfig.model));
        String imsi = DeviceInfo2.getSubscriberId(context);
        // The IMSI header is omitted when it cannot be read, whereas MzServerRequest sends the
        // literal "null" in that case.
        if(!TextUtils.isEmpty(imsi)){
            pairs.add(Pair.create("imsi", imsi));
        }
        return pairs;
    }

    /**
     * Builds the form fields the backend uses to check that the request comes from this app on
     * this device, ending with a native signature over them.
     */
    private static List<Pair<String, String>> signParams() {
        Context context = MeizuPayApp.getAppContext();
        List<Pair<String, String>> pairs = new ArrayList<>();
        // The literal placeholder "cplc" is used on devices without NFC, and it is what both the
        // cplc field and the signed string then carry.
        String cplc = "cplc";
        if (NfcUtils.isNfcSupported(context)) {
            cplc = CplcStore.getCplc(context);
        }
        pairs.add(Pair.create("cplc", cplc));
        String model = AppConfig.model;
        pairs.add(Pair.create("model", model));
        String sha1 = DeviceInfo2.getAppSignatureSha1(context);
        pairs.add(Pair.create("SHA1", sha1));
        String pkgName = "com.meizu.mznfcpay";
        pairs.add(Pair.create("pkg", pkgName));
        // The nonce is the current time in milliseconds, so each call yields a new signature. The
        // signed string joins model, package, SHA1, nonce and cplc in that order, which is not the
        // order the pairs are added in.
        String nonce = "" + System.currentTimeMillis();
        pairs.add(Pair.create("nonce", nonce));
        // the signature covers the concatenation of the fields above
        String sign = NativeService.getSignData(context, model + pkgName + sha1 + nonce + cplc);
        pairs.add(Pair.create("sign", sign));
        return pairs;
    }

    /**
     * Returns the reply's value text only when code is 200. For example {"code":200,"value":"abc"}
     * gives "abc", while {"code":500,"message":"busy"} throws ServerException("busy"). Text that
     * is not JSON, or that lacks code (or lacks value on 200), throws JSONException, and an empty
     * reply lands there too.
     */
    private static String parseValue(String response) throws JSONException, ServerException{
        JSONObject object =  new JSONObject(response);
        if(object.getInt("code") == 200){
            return object.getString("value");
        }else{
            // optString gives "" when the reply has no message, so the ServerException then
            // carries an empty message.
            throw new ServerException(object.optString("message"));
        }
    }

    /**
     * Reads only the code; the caller decides what counts as success. A reply without a code, or
     * one that is not JSON, throws JSONException.
     */
    private static int parseCode(String response) throws JSONException, ServerException{
        JSONObject object =  new JSONObject(response);
        return object.getInt("code");
    }

    /**
     * Convenience form that puts the token in the access_token form field rather than in a header.
     */
    private static String performAuthRequest(SimpleHttpRequest request,
                                     AuthTokenSource tokenSource)
            throws AuthTokenException{
        return performAuthRequest(request, tokenSource, false);
    }

    /**
     * Sends the request with the account token and tries once more with a force-reloaded token if
     * the server answers with an AuthException. The useHeader flag decides where fillToken puts
     * the token. Returns the reply text, or "" when both attempts fail on auth.
     */
    private static String performAuthRequest(SimpleHttpRequest request,
                                     AuthTokenSource tokenSource, boolean useHeader)
            throws AuthTokenException {
        String value = "";
        try {
            fillToken(false, request, tokenSource, useHeader);
        } catch (AuthTokenException e) {
            // A token failure without a login intent is swallowed so the request still goes out,
            // just without a token. The server's AuthException then leads to the forced reload
            // below. A failure that carries a login intent goes to the caller so it can start the
            // sign-in.
            if (e.getLoginIntent() != null) {
                throw e;
            }
        }
        try {
            value = request.syncPost(useHeader);
        } catch (AuthException e) {
            // Nothing here catches an AuthTokenException from the forced reload, so it propagates
            // to the caller whether or not it has a login intent.
            fillToken(true, request, tokenSource, useHeader);
            try {
                // The retry goes through sync, not syncPost(useHeader), so the useHeader flag
                // does not reach the retry call.
                value = request.sync();
            } catch (AuthException e1) {
                // After a second auth failure value stays "", which callers then parse: Gson maps
                // "" to null, which the ResultModel null checks treat as failure, and
                // parseValue("") throws JSONException.
                e1.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Used for endpoints called without an account token. An auth rejection is logged and returned
     * as "", so callers see the same empty reply as for a missing result.
     */
    private static String performRequestNoRetry(SimpleHttpRequest request) {
        String value = "";
        try {
            value = request.sync();
        } catch (AuthException e) {
            Logger.forTag("MzServerManager")
                    .warn("Perform request auth fail:" + request.mUrl + "/msg:" + e.getMessage());
        }
        return value;
    }

    /**
     * forceReload asks the token source for a fresh token instead of a cached one. The header name
     * is used by the entrance-card, trade and car-key calls, and the form field by the rest.
     */
    private static void fillToken(boolean forceReload,
                                  SimpleHttpRequest request, AuthTokenSource tokenSource, boolean useHeader) throws AuthTokenException {
        String token = tokenSource.getToken(forceReload);
        if(useHeader){
            request.addHeader( "x-mztsm-access-token", token);
        }else{
            request.addParam("access_token", token);
        }
    }

    /**
     * Fetches the server settings by GET, with no device headers or signing fields, and reports
     * the show_lock_screen flag. Any failure, a non-200 code included, is caught and gives false,
     * so the declared ServerException is never thrown.
     */
    public static boolean isLockScreenShown() throws ServerException {

        SimpleHttpRequest syncHttpPost = new SimpleHttpRequest(SERVER_CONFIG);
        try {
            String response = syncHttpPost.syncGet();
            String simpleJson = parseValue(response);
            // The value is itself JSON text and is parsed a second time. For example a value of
            // {"show_lock_screen":true} gives true, and a value without that key gives the default
            // false.
            JSONObject jb = new JSONObject(simpleJson);
            return jb.optBoolean("show_lock_screen", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Deprecated
    /** The app-list request with the device headers, the signing fields and the list's version. */
    private static SimpleHttpRequest newAppListRequest() {
        SimpleHttpRequest request = new SimpleHttpRequest(APP_LIST);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // The app list asks with sp_id "0", while getOpenedBankList uses "2".
        request.addParam("sp_id", "0");
        request.addParam("version", "5.1.9");
        return request;
    }

    /**
     * Fetches the app list and applies the patch settings that come with it before returning the
     * model. Returns the model (which may be null even on success) when the reply parses and
     * succeeds, and null otherwise. Any exception is caught, a token failure with a login intent
     * included.
     */
    public static GetAppListModel getAppList(AuthTokenSource authTokenProvider) {
        SimpleHttpRequest request = newAppListRequest();

        try {
            String result = performAuthRequest(request, authTokenProvider);
            ResultModel<GetAppListModel> resultModel = new Gson().fromJson(result,
                    new TypeToken<ResultModel<GetAppListModel>>() {
                    }.getType());
            if (resultModel != null && resultModel.isSuccess()){
                GetAppListModel model = resultModel.getValue();
                if(model != null){
                    if(model.getPatchInfo() != null){
                        // These flags only move one way here: seAvailable can be set to true and
                        // EntranceCardUtil.enabled to false, but nothing in this method resets
                        // them, so they keep their value for the rest of the process as far as
                        // this code goes.
                        if(model.getPatchInfo().support_bank_default == 1){
                            DefaultCardManager.seAvailable = true;
                        }
                        if(model.getPatchInfo().disable_wipe_entrance == 1){
                            EntranceCardUtil.enabled = false;
                        }
                        // Runs on every successful fetch that carries patch info, handing
                        // DexLoader the file reference and version the server named.
                        DexLoader.getInstance().loadFromServer(MeizuPayApp.getAppContext(), model.getPatchInfo().apdu_file, model.getPatchInfo().apdu_v);
                    }else{
                        MzPayLog.debug("MzServerManager", "getAppList() No PatchInfo");
                    }
                }
                return model;
            }else{
                MzPayLog.debug("MzServerManager", "getAppList() failed!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The app list for the city (the cards its operators offer, the recommended ones marked), asked
     * with the signed-in account's token when the caller gives no token source; the location goes
     * along when given. Null when the backend gives none.
     */
    public static GetAppListModel getAppListByCity(AuthTokenSource authTokenProvider, String cityName,
            String longitude, String latitude) {
        SimpleHttpRequest request = newAppListRequest();
        request.addParam("city_name", cityName);
        // The location goes only when both coordinates are given; a longitude without a latitude,
        // or the reverse, is dropped.
        if (longitude != null && latitude != null) {
            request.addParam("longitude", longitude);
            request.addParam("latitude", latitude);
        }
        try {
            // With no caller-given source, a new AuthTokenProvider supplies the signed-in
            // account's token.
            String result = performAuthRequest(request, authTokenProvider != null ? authTokenProvider : new AuthTokenProvider());
            ResultModel<GetAppListModel> resultModel = new Gson().fromJson(result,
                    new TypeToken<ResultModel<GetAppListModel>>() {
                    }.getType());
            return resultModel != null && resultModel.isSuccess() ? resultModel.getValue() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the opened bank apps with sp_id 2; null on any failure or on a reply that is not a
     * success.
     */
    @Deprecated
    public static OpenedBankListModel getOpenedBankList(AuthTokenSource authTokenProvider) {
        SimpleHttpRequest request = new SimpleHttpRequest(OPENED_BANK_LIST);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("sp_id", String.valueOf(2));
        try {
            String result = performAuthRequest(request, authTokenProvider);
            ResultModel<OpenedBankListModel> resultModel = new Gson().fromJson(result,
                    new TypeToken<ResultModel<OpenedBankListModel>>() {
                    }.getType());
            if (resultModel != null && resultModel.isSuccess()) {
                return resultModel.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reports a device wipe with the event WIPE_DEVICE. The request goes through
     * performRequestNoRetry, so no account token is filled. Returns true only when the reply
     * parses into a successful ResultModel; a network, parse or auth failure gives false.
     */
    public static boolean reportDeviceWipe(AuthTokenSource authTokenProvider){
        SimpleHttpRequest request = new SimpleHttpRequest(LOST_OR_WIPED);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("event", "WIPE_DEVICE");
        try {
            String response = performRequestNoRetry(request);
            Logger.forTag("MzServerManager").info("Wipe device result:" + response);
            ResultModel<BaseUpayModel> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<BaseUpayModel>>() {
                    }.getType());
            if (resultModel != null && resultModel.isSuccess()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for transfer data and returns the raw reply text rather than a parsed model; "" on any
     * failure, a token failure with a login intent included, since every exception is caught.
     */
    public static String getTransferData(AuthTokenSource authTokenProvider){
        String result = "";
        SimpleHttpRequest request = new SimpleHttpRequest(TRANSFER_DATA);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("version", "5.1.9");
        // The data field is a JSON object holding the device's IMEI and serial number, sent as one
        // form value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", Machine.getImei(MeizuPayApp.getAppContext()));
        jsonObject.addProperty("sn", Machine.getSn(MeizuPayApp.getAppContext()));
        request.addParam("data", jsonObject.toString());
        try {
            result = performAuthRequest(request, authTokenProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no extra params field, because the flag is null.
     */
    public static String sendSms(int type, String phone,
                                 AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException {
        return sendSmsWithParams(type, phone, null, authTokenProvider);
    }

    /**
     * Asks the backend to send an SMS code of the given type to phone. Returns the reply's value
     * on code 200. A non-200 code throws ServerException with the server's message, and
     * AuthTokenException passes through. Other failures, such as an empty or non-JSON reply, are
     * logged and give null.
     */
    public static String sendSmsWithParams(int type, String phone, String unionPayFlag,
                                 AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(SMS_SEND);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("type", String.valueOf(type));
        request.addParam("phone", phone);
        // The params field is sent only for a non-empty flag; null and "" both leave it out.
        if (!TextUtils.isEmpty(unionPayFlag)) {
            request.addParam("params", unionPayFlag);
        }
        String result = null;
        try {
            result = performAuthRequest(request, authTokenProvider);
            result = parseValue(result);
        } catch (AuthTokenException e) {
            throw e;
        } catch (ServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Checks an SMS code. Unlike sendSmsWithParams, a non-200 code gives false rather than a
     * ServerException, because parseCode does not look at the code; only JSON and transport
     * failures fall to the logging branch and also give false.
     */
    public static boolean checkSms(int type, String phone, String code,
                                AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(SMS_CHECK);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("type", String.valueOf(type));
        request.addParam("phone", phone);
        request.addParam("code", code);
        try {
            String result = performAuthRequest(request, authTokenProvider);
            return parseCode(result) == 200;
        } catch (AuthTokenException e) {
            throw e;
        } catch (ServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the value of a signing reply. Only AuthTokenException is rethrown here: the
     * ServerException that parseValue throws on a non-200 code falls into the general catch, so
     * such a reply gives null rather than an exception.
     */
    public static String requestAlipaySign(AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(ALIPAY_SIGN);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        String result = null;
        try {
            result = performAuthRequest(request, authTokenProvider);
            result = parseValue(result);
        } catch (AuthTokenException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static AlipayTokenModel getAlipayToken(String authCode, AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(ALIPAY_OAUTH_TOKEN);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("code", authCode);
        try {
            String result = performAuthRequest(request, authTokenProvider);
            result = parseValue(result);
            // If value holds no JSON, Gson yields null and model.valid() throws
            // NullPointerException. That lands in the general catch, so the method returns null.
            AlipayTokenModel model = new Gson().fromJson(result, AlipayTokenModel.class);
            // A parsed model that fails valid() is dropped and the method returns null, the same
            // as for a parse failure.
            if(model.valid()){
                return model;
            }
        } catch (AuthTokenException e) {
            throw e;
        } catch (ServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up Alipay user info. Note that two tokens travel here: the Alipay access token goes in
     * the token field, and the account token is filled separately by performAuthRequest under
     * access_token.
     */
    public static AlipayUserInfoModel getAlipayUserInfo(String accessToken, AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(ALIPAY_USER_INFO);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("token", accessToken);
        try {
            String result = performAuthRequest(request, authTokenProvider);
            result = parseValue(result);
            AlipayUserInfoModel model = new Gson().fromJson(result, AlipayUserInfoModel.class);
            if(model.valid()){
                return model;
            }
        } catch (AuthTokenException e) {
            throw e;
        } catch (ServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the transit deeplink model. It is logged on success, and the null outcome is logged
     * as well before returning.
     */
    @Deprecated
    public static AlibusDeeplinkModel getAlipayTransportDeeplink(AuthTokenSource authTokenProvider) throws AuthTokenException, ServerException{
        SimpleHttpRequest request = new SimpleHttpRequest(TRANSPORT_DEEPLINK);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        try {
            String result = performAuthRequest(request, authTokenProvider);
            result = parseValue(result);
            AlibusDeeplinkModel model = new Gson().fromJson(result, AlibusDeeplinkModel.class);
            if(model.valid()){
                MzPayLog.info("MzServerManager", "getAliTransportDeeplink: " + model);
                return model;
            }
        } catch (AuthTokenException e) {
            throw e;
        } catch (ServerException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        MzPayLog.info("MzServerManager", "getAliTransportDeeplink: " + null);
        return null;
    }

    /**
     * The app list as getAppList(AuthTokenSource) gives it (with the signed-in account's token when the caller gives
     * no token source); result says whether the backend answered with one.
     */
    public static GetAppListModel getAppList(AuthTokenSource authTokenProvider, Result result) {
        // A null source is replaced by a new AuthTokenProvider before delegating, so the
        // one-argument getAppList never sees null from this path.
        GetAppListModel model = getAppList(authTokenProvider != null ? authTokenProvider : new AuthTokenProvider());
        // Success means only that a model came back; the patch side effects of getAppList have
        // already run by then.
        Result.setSuccess(result, model != null);
        return model;
    }

    /** The SP's configuration (JSON text) for the services for other apps; "" when the backend has none. */
    public static String getSpConfig(String spId) {
        SimpleHttpRequest request = new SimpleHttpRequest(SP_CONFIG);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("sp_id", spId);
        try {
            // Sent without a token. An auth rejection becomes "", Gson maps it to null, and the
            // method falls through to return "".
            ResultModel<String> resultModel = new Gson().fromJson(performRequestNoRetry(request),
                    new TypeToken<ResultModel<String>>() {
                    }.getType());
            // A successful reply whose value is null also gives "", so callers never receive null.
            if (resultModel != null && resultModel.isSuccess() && resultModel.getValue() != null) {
                return resultModel.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The service configuration reply for this device (the device fields go in the headers), as the
     * backend's JSON text ({code, message, value}); the caller reads the code itself. Null or ""
     * when the backend cannot be reached.
     */
    public static String getServiceConfig() {
        SimpleHttpRequest request = new SimpleHttpRequest(SERVICE_CONFIG);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // The raw reply is logged and returned unparsed; performRequestNoRetry gives "" after an
        // auth rejection.
        String response = performRequestNoRetry(request);
        MzPayLog.info("MzServerManager", "getServiceConfig() result:" + response);
        return response;
    }

    /** Has the backend check an SP app's signature over its request data; result says whether it holds. */
    public static void verifySign(String instanceId, String data, String signData, Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(VERIFY_SIGN);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("instance_id", instanceId);
        request.addParam("data", data);
        // A null signature is sent as "", so the sign_data field is always present.
        request.addParam("sign_data", signData == null ? "" : signData);
        boolean verified = false;
        try {
            ResultModel<Object> resultModel = new Gson().fromJson(performRequestNoRetry(request),
                    new TypeToken<ResultModel<Object>>() {
                    }.getType());
            // Verified is true only for a reply that parses and succeeds; an empty reply, a failed
            // parse or an exception leaves it false before the result is set.
            verified = resultModel != null && resultModel.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result.setSuccess(result, verified);
    }

    /**
     * The signed-in account and its recover password (factory reset); null when the backend gives none.
     */
    public static com.meizu.mznfcpay.model.RecoverPwdModel loadRecoverPwdAccount(String from) {
        SimpleHttpRequest request = new SimpleHttpRequest(RECOVER_PWD_ACCOUNT);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // from is passed on to the backend unchanged; the request carries no account token.
        request.addParam("from", from);
        try {
            String response = performRequestNoRetry(request);
            ResultModel<com.meizu.mznfcpay.model.RecoverPwdModel> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<com.meizu.mznfcpay.model.RecoverPwdModel>>() {
                    }.getType());
            if (resultModel != null && resultModel.isSuccess()) {
                return resultModel.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the account password against the account service, retrying once with a reloaded token
     * on an auth rejection. Never returns null: when no result was produced, it returns one built
     * from the code "000".
     */
    public static AccountVerifyResult verifyPassword(String pwd){
        AuthTokenProvider authProvider = new AuthTokenProvider();
        SimpleHttpRequest request = new SimpleHttpRequest(FLYME_PASSWORD_VALIDATE);
        List<Pair<String, String>> params = new ArrayList<>();
        // The pairs are gathered in a list and added in one step at addParams, so a failure
        // fetching the first token means nothing is sent. That AuthTokenException is not the
        // AuthException caught below; it reaches the general catch, the result stays null, and the
        // method returns the "000" result.
        params.add(new Pair<>("action", "close_push"));
        AccountVerifyResult result = null;
        try {
            // The password goes in the POST form body, which encodes it.
            params.add(new Pair<>("pwd", pwd));
            String token = authProvider.getToken(false);
            params.add(new Pair<>("access_token", token));
            request.addParams(params);
            String response = request.sync();
            result = AccountVerifyResult.parse(response);
            CardLog.log("verifyPwd() result: " + result);
        } catch (AuthException e) {
            CardLog.log("verifyPwd() auth exception " + e.getMessage());
            String token = null;
            try {
                // A forced reload that fails with a login intent records a result built from
                // "198001" and skips the retry. A failure without a login intent leaves both the
                // token and the result null.
                token = authProvider.getToken(true);
            } catch (AuthTokenException e1) {
                if (e1.getLoginIntent() != null) {
                    result = new AccountVerifyResult("198001");
                }
            }
            // The retry sends the same pairs, with the reloaded token in place of the stale one
            // (the request keeps one value per key). If the token reload failed without a login
            // intent, no retry is made and the result stays null.
            if (!TextUtils.isEmpty(token)) {
                request.addParam("access_token", token);
                try {
                    String response = request.sync();
                    result = AccountVerifyResult.parse(response);
                    CardLog.log("verifyPwd() result: " + result);
                } catch (AuthException e1) {
                    // A second auth rejection also gives the "198001" result, so both auth dead
                    // ends report the same code.
                    result = new AccountVerifyResult("198001");
                }
            }
        } catch (Exception e) {
            CardLog.log("verifyFlymeAccount() err: " + e.getMessage());
        }
        // Every path that did not set a result ends here as "000".
        return result == null ? new AccountVerifyResult("000") : result;
    }

    /**
     * Gets the data needed to open an entrance card. When the app info is local, it comes from
     * AppInfoRegistry with no network call. Otherwise the backend is asked, with the token in a
     * header; any failure is logged and gives null.
     */
    public static AppInfo preopenEntranceCard(String userName, String userId, String cardUid){
        AppInfo model = null;
        if(EntranceCardSettings.isAppInfoLocal()){
            model = AppInfoRegistry.prepareOpenCard();
        }else{
            // This request carries no signing fields; besides the common headers, the device is
            // identified by the two x-mztsm headers below.
            SimpleHttpRequest request = new SimpleHttpRequest(URLConfig.ENTRANCE_PREOPEN);
            request.addHeaders(commonParams());
            Context context = MeizuPayApp.getAppContext();
            // Unlike commonParams, the CPLC header here is added whether or not NFC is supported.
            request.addHeader("x-mztsm-cplc", CplcStore.getCplc(context));
            request.addHeader("x-mztsm-imei", Machine.getImei(context));
            request.addParam("userName", userName);
            request.addParam("userID", userId);
            // cardUID is sent only for a non-empty uid, so a null uid and "" are both left out.
            if (!TextUtils.isEmpty(cardUid)) {
                request.addParam("cardUID", cardUid);
            }
            try {
                String result = performAuthRequest(request, new AuthTokenProvider(), true);
                Logger.forTag("MzServerManager").info("preopenEntranceCard() result:" + result);
                ResultModel<AppInfo> resultModel = new Gson().fromJson(result,
                        new TypeToken<ResultModel<AppInfo>>() {
                        }.getType());
                // An empty reply makes Gson return null, and calling getValue on it throws; the
                // catch logs it and the method returns null.
                model = resultModel.getValue();
            } catch (Exception e) {
                CardLog.log("preopenEntranceCard() err: " + e.getMessage());
            }
        }
        return model;
    }

    /**
     * Uploads the caller's pairs as form fields next to the device headers. Returns true only for
     * a successful parsed reply.
     */
    public static boolean uploadEntranceCardInfo(List<Pair<String, String>> params){
        SimpleHttpRequest request = new SimpleHttpRequest(URLConfig.ENTRANCE_UPLOAD_CARD_INFO);
        request.addHeaders(commonParams());
        Context context = MeizuPayApp.getAppContext();
        request.addHeader("x-mztsm-cplc", CplcStore.getCplc(context));
        request.addHeader("x-mztsm-imei", Machine.getImei(context));
        request.addParams(params);
        try {
            String response = performAuthRequest(request, new AuthTokenProvider(), true);
            Logger.forTag("MzServerManager").info("uploadEntranceCardInfo() result:" + response);
            // The reply is read through a raw ResultModel type, so only its success status is used
            // and the value is ignored.
            ResultModel<Object> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel>() {}.getType());
            if(resultModel != null && resultModel.isSuccess()){
                return true;
            }
        } catch (Exception e) {
            CardLog.log("uploadEntranceCardInfo() err: " + e.getMessage());
        }
        return false;
    }

    /**
     * Tells the server that the copied card for appCode is now issued on the phone. Returns the
     * parsed reply, or null on any failure.
     */
    public static ResultModel<Object> syncIssuedCardSuccess(String appCode){
        SimpleHttpRequest request = new SimpleHttpRequest(URLConfig.ENTRANCE_ISSUED_CARD_OK);
        request.addHeaders(commonParams());
        Context context = MeizuPayApp.getAppContext();
        request.addHeader("x-mztsm-cplc", CplcStore.getCplc(context));
        request.addHeader("x-mztsm-imei", Machine.getImei(context));
        request.addParam("appCode", appCode);
        try {
            String response = performAuthRequest(request, new AuthTokenProvider(), true);
            Logger.forTag("MzServerManager").info("syncIssuedCardSuccess() result:" + response);
            // An empty reply makes Gson return null, so null comes back in that case too, not only
            // after an exception.
            return new Gson().fromJson(response, new TypeToken<ResultModel<Object>>() {}.getType());
        } catch (Exception e) {
            CardLog.log("syncIssuedCardSuccess() err: " + e.getMessage());
        }
        return null;
    }

    /**
     * The trade records the backend keeps for the cards (aids: the phone's card aids, comma
     * separated) of one card kind; aid and cardNo narrow it to one card or account. The result
     * says whether the query succeeded; null list on failure.
     */
    public static List<TradeInfoModel> queryTrades(String aids, int cardType, String aid, String cardNo, Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(TRADE_QUERY);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // A null aids list is sent as "", so the field is always present; aid and cardNo below are
        // sent only when non-null.
        request.addParam("aids", aids == null ? "" : aids);
        request.addParam("cardType", String.valueOf(cardType));
        if (aid != null) {
            request.addParam("aid", aid);
        }
        if (cardNo != null) {
            request.addParam("cardNo", cardNo);
        }
        try {
            // The token goes in the x-mztsm-access-token header, because useHeader is true.
            String response = performAuthRequest(request, new AuthTokenProvider(), true);
            ResultModel<List<TradeInfoModel>> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<List<TradeInfoModel>>>() {}.getType());
            // On success the value is returned as is, possibly null, and result is not touched, so
            // the caller's result keeps its earlier state. result is set to false only on the
            // failure path below.
            if (resultModel != null && resultModel.isSuccess()) {
                return resultModel.getValue();
            }
        } catch (Exception e) {
            Logger.forTag("MzServerManager").warn("queryTrades() err: " + e.getMessage());
        }
        if (result != null) {
            result.setSuccess(false);
        }
        return null;
    }

    /**
     * The car keys the backend keeps for the signed-in user (key id and key index). The result
     * says whether the query succeeded; null list on failure.
     */
    public static List<com.meizu.mznfcpay.carkey.model.CarKeyRecord> getCarKeyRecords(Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(CAR_KEY_RECORDS);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        try {
            // Same token-in-header call as queryTrades. A null result is allowed and simply skips
            // the status update.
            String response = performAuthRequest(request, new AuthTokenProvider(), true);
            ResultModel<List<com.meizu.mznfcpay.carkey.model.CarKeyRecord>> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<List<com.meizu.mznfcpay.carkey.model.CarKeyRecord>>>() {}.getType());
            if (resultModel != null && resultModel.isSuccess()) {
                return resultModel.getValue();
            }
        } catch (Exception e) {
            Logger.forTag("MzServerManager").warn("getCarKeyRecords() err: " + e.getMessage());
        }
        if (result != null) {
            result.setSuccess(false);
        }
        return null;
    }

    /**
     * Sends the trades to the backend's records; true when it took them.
     */
    public static Boolean uploadTrades(List<TradeInfoModel> trades, Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(TRADE_UPLOAD);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // A null list is serialized as an empty JSON array "[]", so the trades field is always
        // sent.
        request.addParam("trades", new Gson().toJson(trades == null ? new ArrayList<TradeInfoModel>() : trades));
        try {
            String response = performAuthRequest(request, new AuthTokenProvider(), true);
            ResultModel<Object> resultModel = new Gson().fromJson(response, new TypeToken<ResultModel<Object>>() {}.getType());
            if (resultModel != null && resultModel.isSuccess()) {
                return true;
            }
        } catch (Exception e) {
            Logger.forTag("MzServerManager").warn("uploadTrades() err: " + e.getMessage());
        }
        // On success result is left as it was; only a failure marks it false.
        if (result != null) {
            result.setSuccess(false);
        }
        return false;
    }

    /**
     * Fetches a list of app names without a token or signing fields. The IMEI goes twice, as a
     * header and as a form field, both under the same x-mztsm-imei name.
     */
    public static List<String> get3rdPartyAppNames(){
        SimpleHttpRequest request = new SimpleHttpRequest("https://nfc-pay.example/bank/get3rdPartyAppNames.do");
        request.addHeaders(commonParams());
        Context context = MeizuPayApp.getAppContext();
        request.addHeader("x-mztsm-imei", Machine.getImei(context));
        request.addParam("x-mztsm-imei", Machine.getImei(context));
        List<String> apps = null;
        try {
            String response = performRequestNoRetry(request);
            MzPayLog.info("MzServerManager", "get3rdPartyAppList() result:" + response);
            ResultModel<List<String>> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<List<String>>>() {}.getType());
            // The value is taken without checking isSuccess, so a failure reply still yields its
            // value (often null). An empty reply makes resultModel null, and the
            // NullPointerException this throws is caught, giving null.
            apps = resultModel.getValue();
        } catch (Exception e) {
            MzPayLog.info("MzServerManager", "get3rdPartyAppList() err: " + e.getMessage());
        }
        return apps;
    }

    /**
     * The outside apps web pages may link to (link prefix and app), or null on any failure.
     */
    public static List<com.meizu.mznfcpay.model.ExternalLinkAppInfoModel> getExternalLinkAppsConfig() {
        // Sent with only the common headers: no signing fields and no token.
        SimpleHttpRequest request = new SimpleHttpRequest("https://nfc-pay.example/public/setting/getExternalLinkApps.do");
        request.addHeaders(commonParams());
        List<com.meizu.mznfcpay.model.ExternalLinkAppInfoModel> apps = null;
        try {
            String response = performRequestNoRetry(request);
            MzPayLog.info("MzServerManager", "getExternalLinkAppsConfig() result:" + response);
            ResultModel<List<com.meizu.mznfcpay.model.ExternalLinkAppInfoModel>> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<List<com.meizu.mznfcpay.model.ExternalLinkAppInfoModel>>>() {}.getType());
            // As in get3rdPartyAppNames, the value is used whatever the reply's success flag says.
            apps = resultModel.getValue();
        } catch (Exception e) {
            MzPayLog.info("MzServerManager", "getExternalLinkAppsConfig() err: " + e.getMessage());
        }
        return apps;
    }

    /**
     * The skin the wallet server holds for the card (aid, card number), or null when the server
     * has none or cannot be reached.
     */
    public static cardinfo.CardSkinInfo getCardSkinInfo(String aid, String cardNo) {
        SimpleHttpRequest request = new SimpleHttpRequest("https://nfc-pay.example/bus/getCardSkinInfo.do");
        request.addHeaders(commonParams());
        request.addParams(signParams());
        // The card's aid travels as instance_id and its number as card_no.
        request.addParam("instance_id", aid);
        request.addParam("card_no", cardNo);
        try {
            String response = performRequestNoRetry(request);
            MzPayLog.info("MzServerManager", "getCardSkinInfo() result:" + response);
            ResultModel<cardinfo.CardSkinInfo> resultModel = new Gson().fromJson(response,
                    new TypeToken<ResultModel<cardinfo.CardSkinInfo>>() {}.getType());
            // The value is returned without checking isSuccess; only a null parse result
            // short-cuts to null.
            return resultModel == null ? null : resultModel.getValue();
        } catch (Exception e) {
            MzPayLog.info("MzServerManager", "getCardSkinInfo() err: " + e.getMessage());
            return null;
        }
    }

    /**
     * Tells the server that the DCEP hardware wallet (wallet id, applet aid) is gone from this
     * phone. True on code 200; otherwise the code and message go into result.
     */
    public static boolean deleteDcepWallet(String walletId, String aid, Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(DCEP_DELETE_WALLET);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("wallet_id", walletId);
        request.addParam("aid", aid);
        // Sent without a token; postDcep reads the code itself rather than going through
        // ResultModel.
        return postDcep(request, result);
    }

    /**
     * Sends the state of a DCEP hardware wallet (wallet id, aid, balance, issuer) to the server.
     */
    public static boolean updateDcepWallet(com.meizu.mznfcpay.dcep.model.DcepCardItem item, Result result) {
        SimpleHttpRequest request = new SimpleHttpRequest(DCEP_UPDATE_WALLET);
        request.addHeaders(commonParams());
        request.addParams(signParams());
        request.addParam("wallet_id", item.getWalletId());
        request.addParam("aid", item.getCardAid());
        // The balance goes as String.valueOf of whatever getCardBalance returns; issuer_id is sent
        // only when non-null.
        request.addParam("balance", String.valueOf(item.getCardBalance()));
        if (item.getIssuerId() != null) {
            request.addParam("issuer_id", item.getIssuerId());
        }
        return postDcep(request, result);
    }

    /**
     * Shared reply handling for the two DCEP calls. For example {"code":403,"message":"denied"}
     * sets errCode "403" and message "denied" and returns false. An empty reply throws
     * JSONException, which sets the message only if none is set yet.
     */
    private static boolean postDcep(SimpleHttpRequest request, Result result) {
        try {
            JSONObject object = new JSONObject(performRequestNoRetry(request));
            int code = object.getInt("code");
            // Only code 200 counts as success; every other code, 201 included, takes the error
            // path.
            if (code == 200) {
                Result.setSuccess(result, true);
                return true;
            }
            Result.setErrCode(result, String.valueOf(code));
            Result.setMessage(result, object.optString("message"));
        } catch (Exception e) {
            Result.setMessageIfNull(result, e.getMessage());
        }
        return false;
    }
}

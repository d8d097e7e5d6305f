/*
 * Sends a card's record to a remote server through signed, form-encoded HTTPS POSTs, and keeps
 * per-AID retry state in SharedPreferenceUtil. Each static entry point builds a fresh instance, so
 * the key-part fields and the wait lock belong to one call only. The add path signs either a
 * stored payload from an earlier failure or fresh card fields, posts them, and then reads the body
 * code. A "200" code marks the AID with "8000", "10000" retries the request as an update, and
 * anything else stores the parameters for a later try. Results are 0 after an HTTP 200 exchange,
 * or a negative code built from the two offset constants.
 */
package com.meizu.cardwallet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.data.Card;
import com.meizu.cardwallet.data.flymedata.ApplyRecordEntity;
import com.meizu.cardwallet.data.flymedata.DataEntity;
import com.meizu.cardwallet.data.flymedata.FlymeRespEntity;
import com.meizu.cardwallet.data.flymedata.SyncForFlymeAccountData;
import com.meizu.cardwallet.data.flymedata.TopupRecordEntity;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SyncFlymeDataManager {
    private static final String TAG = "SyncFlymeDataManager";
    /**
     * A non-200 HTTP status is reported as this offset minus the status, so a 404 becomes
     * -3000404.
     */
    private static final int RESULT_MORE_DETAIL_OFFSET = -3000000; //300-0000
    /**
     * Local failures subtract a small number from this offset: -1000004 for encoding, -1000005 for
     * protocol and -1000006 for other I/O. Any exception that reaches a static entry point gives
     * -1500000, and an update with no parameters gives -5100000.
     */
    private static final int REQ_NETWORK_EXCEPTION_OFFSET = -1000000;//100-0000
    private static final String flymeUrlForAdd = "https://wallet.example/oauth2/applet/add";
    private static final String flymeUrlForUpdate = "https://wallet.example/oauth2/applet/update";
    private static final String flymeUrlForGet = "https://wallet.example/oauth2/applet/get";
    /**
     * The signing key is prefix + middle + suffix. The constructor sets the prefix, and addRecord,
     * getRecord and updateRecord set the other two.
     */
    private String secretPrefix, secretSuffix;
    private String secretMiddle;

    private final Context context;
    private String accessToken;
    private Card card;

    /**
     * Shared between the calling thread and the listener callbacks of syncToOrFromRemoteServer.
     * responseReady and resultCode are reset at the start of each call.
     */
    private Object lock = new Object();
    private boolean responseReady = false;
    private int resultCode = 0;
    public SyncFlymeDataManager(Context context, String accessToken, Card card) {
        this.context = context;
        this.accessToken = accessToken;
        this.card = card;
        secretPrefix = "<sign-key-1>";
    }
    
    /**
     * Any exception from building, signing or sending is turned into -1500000 rather than
     * propagated. This includes the RuntimeException that signParams throws.
     */
    public static int addRecordToServer(Context context, String accessToken, Card card) {
        int res = 0;
        try {
            SyncFlymeDataManager syncFlymeDataManager =
                    new SyncFlymeDataManager(context, accessToken, card);
            res = syncFlymeDataManager.addRecord();
        } catch (Exception e) {
            res = REQ_NETWORK_EXCEPTION_OFFSET - 500000;//*-1500000
            e.printStackTrace();
        }
        return res;
    }

    // 卡激活或状态变更后，将卡数据新增到服务端
    private int addRecord() {
        // The middle and suffix parts are assigned before buildAddRecordData runs, because that
        // method signs with all three parts.
        int res = 0;
        secretMiddle = "<sign-key-2>";
        HashMap<String, String> parseParams = null;
        String[] output = new String[1];
        secretSuffix = "<sign-key-3>";
        parseParams = buildAddRecordData(accessToken, card);
        // A null map means either the AID is already marked "8000" or the card has no order
        // number. In both cases nothing is posted and 0 is returned.
        if (parseParams == null) {
            res = 0;
            Log.d(TAG, "addRecord: needn't sync");
            return res;
        }
        res = syncToOrFromRemoteServer4Https(flymeUrlForAdd, parseParams, output);

        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        // A non-zero res comes only from the transport layer. The same signed map is stored so
        // that the next addRecord can send it again.
        if (res != 0) {
            Log.i(TAG, "A1: save the sync failed data");
            /*数据同步失败，保存cardflymedata到临时字段中*/
            saveFailedData(parseParams, sharedPreferenceUtil);
        } else {
            Log.i(TAG, "A1: syncToOrFromRemoteServer4Https success response");
            if (Constants.D) {
                Log.d(TAG, "addRecordToServer: syncToOrFromRemoteServer4Https response = "
                        + output[0]);
            }
            FlymeRespEntity respEntity = JsonUtil.fromJson(output[0], FlymeRespEntity.class);
            // The body code decides what happens next. When it is neither "200" nor "10000", the
            // payload is saved for a retry but res stays 0.
            if ("200".equals(respEntity.get_code())) {
                sharedPreferenceUtil.updateFlymeDataTmp(card.getAid(), "8000");
            } else if ("10000".equals(respEntity.get_code())) {
                if(Constants.D) {
                    Log.i(TAG, "A: try sync update");
                }
                res = updateRecord(parseParams, output);
            } else {
                Log.i(TAG, "A2: save the sync failed data");
                saveFailedData(parseParams, sharedPreferenceUtil);
            }
        }
        if (Constants.D) {
            Log.d(TAG, "addRecordToServer: res = " + res + ", output = " + output[0]);
        }
        return res;
    }
    
    public static int getRecordFromServer(Context context, String accessToken, Card card) {
        int res = 0;
        try {
            SyncFlymeDataManager syncFlymeDataManager =
                    new SyncFlymeDataManager(context, accessToken, card);
            res = syncFlymeDataManager.getRecord();
        } catch (Exception e) {
            e.printStackTrace();
            res = REQ_NETWORK_EXCEPTION_OFFSET - 500000;//*-1500000
        }
        return res;
    }

    /**
     * Posts only the access token, without a signature, and returns the transport result. The
     * response body is logged but not parsed or stored.
     */
    private int getRecord() {
        int res = 0;
        secretMiddle = "<sign-key-2>";
        HashMap<String, String> parseParams = null;
        String[] output = new String[1];
        secretSuffix = "<sign-key-3>";
        parseParams = new HashMap<String, String>(1);
        parseParams.put("access_token", accessToken);
        res = syncToOrFromRemoteServer4Https(flymeUrlForGet, parseParams, output);
        if (Constants.D) {
            Log.d(TAG, "getRecordFromServer: response = " + output[0]);
        }
        return res;
    }

    public static int updateRecordToServer(Context context, String accessToken,
                                           Card card, String newCardStatus) {
        int res = 0;
        try {
            SyncFlymeDataManager syncFlymeDataManager =
                    new SyncFlymeDataManager(context, accessToken, card);
            HashMap<String, String> parseParams =
                    syncFlymeDataManager.buildUpdateRecordData(accessToken, card, newCardStatus);
            // When buildUpdateRecordData returns null because the card has no order number,
            // updateRecord returns -5100000.
            res = syncFlymeDataManager.updateRecord(parseParams, null);
        } catch (Exception e) {
            e.printStackTrace();
            res = REQ_NETWORK_EXCEPTION_OFFSET - 500000;//*-1500000
        }
        return res;
    }

    // 卡状态变更（不含新增或激活）同步到服务端
    private int updateRecord(HashMap<String, String> parseParams, String[] _output) {
        // The map is changed in place. For example, {status="A", statusSync="8001", sign=old}
        // becomes {fromStatus="A", toStatus=current card status, sign=new}, and access_token is
        // replaced with card.getFlymeID().
        int res = 0;
        secretMiddle = "<sign-key-2>";
        String url = flymeUrlForUpdate;
        String[] output = _output;
        // updateRecordToServer passes no output array, so a local one receives the response body
        // instead.
        if (_output == null) {
            output = new String[1];
        }
        secretSuffix = "<sign-key-3>";
        if (parseParams != null) {
            String oldStatus = parseParams.remove("status");
            if (oldStatus != null) {
                parseParams.put("fromStatus", oldStatus);
            }
            parseParams.put("toStatus", card.getCardStatus());
            parseParams.remove("statusSync");
            // The old sign must be removed before signing, because signParams includes every
            // non-empty entry and would otherwise hash the previous signature too.
            parseParams.remove("sign");
            parseParams.put("access_token", "" + card.getFlymeID());
            logParams(parseParams);
            parseParams.put("sign",
                            "" + signParams(parseParams, secretPrefix + secretMiddle + secretSuffix));
            res = syncToOrFromRemoteServer4Https(url, parseParams, output);

            SharedPreferenceUtil sharedPreferenceUtil =
                    SharedPreferenceUtil.getInstance(context);
            if (res != 0) {
                Log.i(TAG, "U1: save the sync failed data");
                saveFailedData(parseParams, sharedPreferenceUtil);
            } else {
                Log.i(TAG, "U: syncToOrFromRemoteServer4Https success response");
                if (Constants.D) {
                    Log.d(TAG, "updateRecordToServer: syncToOrFromRemoteServer4Https response = "
                            + output[0]);
                }
                FlymeRespEntity respEntity = JsonUtil.fromJson(output[0], FlymeRespEntity.class);
                if ("200".equals(respEntity.get_code())) {
                    sharedPreferenceUtil.updateFlymeDataTmp(card.getAid(),
                            "8000");
                } else {
                    Log.i(TAG, "U2: save the sync failed data");
                    saveFailedData(parseParams, sharedPreferenceUtil);
                }
            }
            if (Constants.D) {
                Log.d(TAG, "updateRecordToServer: res = " + res + ", output = " + output[0]);
            }

        } else {
            res = REQ_NETWORK_EXCEPTION_OFFSET - 4100000;//*-5100000
        }
        return res;
    }

    /*数据同步失败，保存cardflymedata到临时字段中*/
    private void saveFailedData(HashMap<String, String> parseParams,
                                SharedPreferenceUtil sharedPreferenceUtil) {
        // Sets statusSync to "8001" when the card's install state is "2" and to "8002" otherwise.
        // The map is then stored as the AID's pending JSON, replacing any earlier entry. The map
        // passed in is modified, so callers also see the extra key.
        parseParams.put("statusSync", ("2".equals(card.getCardInsState()))
                ? "8001" : "8002");
        SyncForFlymeAccountData syncForFlymeAccountData = new SyncForFlymeAccountData();
        syncForFlymeAccountData.set_data(parseParams);
        sharedPreferenceUtil.updateFlymeDataTmp(
                card.getAid(),
                syncForFlymeAccountData.toString());
    }

    /**
     * Chooses between three sources. A stored marker of "8000" means there is nothing to send. A
     * stored payload whose statusSync is "8001" is reused after its update fields are removed and
     * its status, token and sign are set again. Otherwise a fresh map is built from the card, but
     * only if the card has an order number.
     */
    private HashMap<String, String> buildAddRecordData(String accessToken, Card card) {
        HashMap<String, String> parseParams = null;

        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        String flymeDataTmpJson = sharedPreferenceUtil.getFlymeDataTmpJson(card.getAid());
        if ("8000".equals(flymeDataTmpJson)) {
            //没有数据需要同步
            Log.i(TAG, "getAddRecordData: needn't sync");
            return null;
        }
        SyncForFlymeAccountData flymeAccountData = JsonUtil.fromJson(flymeDataTmpJson, SyncForFlymeAccountData.class);
        if (flymeAccountData != null) {
            parseParams = flymeAccountData.get_data();
            if (parseParams != null
                    && ("8001"
                    .equals(parseParams.get("statusSync"))
                    || "8001"
                    .equals(parseParams.get("statusSync")))) {
                parseParams.remove("statusSync");
                parseParams.remove("fromStatus");
                parseParams.remove("toStatus");
                // The old signature and update-only keys are removed first so the new digest
                // covers only the add fields.
                parseParams.remove("sign");
                parseParams.put("status", card.getCardStatus());
                parseParams.put("access_token", "" + card.getFlymeID());
                logParams(parseParams);
                parseParams.put("sign",
                                "" + signParams(parseParams, secretPrefix + secretMiddle + secretSuffix));
                return parseParams;
            }
        }
        String snbOrderNo = card.getOrdernoResponse().getSnbOrderNo();
        if (snbOrderNo == null) {
            Log.i(TAG, "getAddRecordData2: needn't sync");
            return null;
        } else {
            parseParams = new HashMap<String, String>();
            parseParams.put("access_token", "" + card.getFlymeID());
            // Only the 12 characters at offsets 24 to 35 of the CPLC are sent. A shorter CPLC
            // makes substring throw, and the static entry point turns that into -1500000.
            parseParams.put("cplc", "" + card.getCplc().substring(24,36));
            parseParams.put("appletType", "" + card.getAid());
            parseParams.put("status", card.getCardStatus());
            parseParams.put("data", "" + buildDataEntity(card).toString());
            logParams(parseParams);
            parseParams.put("sign",
                            "" + signParams(parseParams, secretPrefix + secretMiddle + secretSuffix));
        }
        return parseParams;
    }
    
    private HashMap<String, String> buildUpdateRecordData(String accessToken, Card card,
                                                          String newCardStatus) {
        HashMap<String, String> parseParams = null;
        String snbOrderNo = card.getOrdernoResponse().getSnbOrderNo();
        if (snbOrderNo == null) {
            Log.i(TAG, "getUpdateRecordData: needn't sync");
            return null;
        } else {
            parseParams = new HashMap<String, String>();
            parseParams.put("access_token", "" + card.getFlymeID());
            parseParams.put("cplc", "" + card.getCplc().substring(24,36));
            parseParams.put("appletType", "" + card.getAid());
            // A null requested status is sent as "0000".
            if (newCardStatus == null) {
                newCardStatus = "0000";
            }
            parseParams.put("status", "" + newCardStatus);
            parseParams.put("data", "" + buildDataEntity(card).toString());
            logParams(parseParams);
            parseParams.put("sign",
                            "" + signParams(parseParams, secretPrefix + secretMiddle + secretSuffix));
        }

        return parseParams;
    }

    private DataEntity buildDataEntity(Card card) {
        DataEntity dataEntity = null;
        dataEntity = fillDataEntity(dataEntity, card, -1);
        return dataEntity;
    }

    /**
     * Builds a new entity only when given null, which is what buildDataEntity always passes. The
     * apply record takes its time from the current clock and also seeds the single top-up entry,
     * which is keyed by that entry's order number.
     */
    private DataEntity fillDataEntity(DataEntity dataEntity, Card card, int orderIndex) {
        if (dataEntity == null) {
            dataEntity = new DataEntity();
            dataEntity.set_cplc(card.getCplc());
            dataEntity.set_sn(BusConstants.getSn());
            dataEntity.set_imei(BusConstants.getImei(context));
            dataEntity.set_appletType(card.getAid());
            dataEntity.set_status(card.getCardStatus());
            dataEntity.set_cardNo(card.getCardNo());
            ApplyRecordEntity applyRecord = new ApplyRecordEntity();
            applyRecord.set_aid(card.getAid());
            applyRecord.set_applyTime(System.currentTimeMillis() + "");
            applyRecord.set_cardNo(card.getCardNo());
            applyRecord.set_orderNo(card.getOrdernoResponse().getSnbOrderNo());
            applyRecord.set_money(card.getPaymentMoney());
            applyRecord.set_paymentChannel(card.getPaymentChannel());
            applyRecord.set_retryCount(0);
            applyRecord.set_status(card.getCardStatus());
            dataEntity.set_applyRecord(applyRecord);

            HashMap<String, TopupRecordEntity> topupRecordsMap =
                    new HashMap<String, TopupRecordEntity>(1);
            TopupRecordEntity topupRecord = new TopupRecordEntity(applyRecord);
            topupRecordsMap.put(topupRecord.get_orderNo(), topupRecord);
            dataEntity.set_topupRecordsMap(topupRecordsMap);
        }
        if (Constants.D) {
            Log.d(TAG, "getDataEntity: dataEntity = " + dataEntity.toString(true));
        }
        return dataEntity;
    }

    /**
     * Posts asynchronously through RequestManager and blocks the calling thread on lock until a
     * callback sets responseReady. On success, results[0] gets the body and 0 is returned. On
     * failure, results[0] gets the error text and the status code is returned. If the wait is
     * interrupted, the current resultCode is returned and results[0] may be unset.
     */
    public int syncToOrFromRemoteServer(String baseUrl, HashMap<String, String> reqParams,
                                        final Object[] results) {
        RequestParams params = new RequestParams.Builder()
                .setUrl(baseUrl).setParams(reqParams)
                .setTag(TAG).build();
        params.setParser(new StringParser());
        resultCode = 0;
        responseReady = false;
        if (Constants.D) {
            Log.d(TAG, "syncToOrFromRemoteServer: reqParams = " + params.toString());
        }
        RequestManager.getInstance().post(params, new OnResponseListener<String>() {
            @Override
            public void onSuccess(String responseResult) {
                if (Constants.D) {
                    Log.d(TAG, "syncToOrFromRemoteServer = " + responseResult);
                }
                results[0] = responseResult;
                synchronized (lock) {
                    responseReady = true;
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.w(TAG, "syncToOrFromRemoteServer = " + error);
                results[0] = error;
                resultCode = statusCode;
                synchronized (lock) {
                    responseReady = true;
                    lock.notifyAll();
                }
            }
        });

        if (Constants.D) {
            Log.d(TAG, "syncToOrFromRemoteServer: may be wait...");
        }
        try {
            synchronized (lock) {
                // The flag covers the case where the callback ran before the wait began, when its
                // notifyAll would otherwise have been missed.
                if (!responseReady) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "syncToOrFromRemoteServer: mGetFromRemoteServerLock InterruptedException");
            e.printStackTrace();
        }
        return resultCode;
    }

    /**
     * Appends "k=v&" for each entry with a non-empty value, in ascending key order, then appends
     * the key and hashes the result with HashUtils.md5. For example, {b="2", a="1", c=""} gives
     * "a=1&b=2&" followed by the key. A null map yields null, and a hashing failure is rethrown as
     * a RuntimeException.
     */
    private static String signParams(Map<String, String> reqParams, String key) {
        String lastMD5Result = null;
        if (reqParams != null) {
            Set<String> keys = reqParams.keySet();
            List<String> keysList = new ArrayList<String>(keys);
            Collections.sort(keysList);
            StringBuilder keyValue = new StringBuilder();
            for (String k : keysList) {
                String v = reqParams.get(k);
                if (v != null && v.length() > 0) {
                    keyValue.append(k + "=" + v + "&");
                }
            }
            String toMD5String = keyValue.append(key).toString();
            try {
                lastMD5Result = HashUtils.md5(toMD5String, null);
                if (Constants.D) {
                    Log.d(TAG, "lastMD5Result = " + lastMD5Result);
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return lastMD5Result;
    }

    /**
     * Creates a new client on every call and posts the entries with non-empty keys as a UTF-8 form
     * body. A 200 response puts the body, or "" if there is none, in results[0] and returns 0. Any
     * other status leaves results unchanged and returns RESULT_MORE_DETAIL_OFFSET minus the
     * status, so 500 gives -3000500.
     */
    public int syncToOrFromRemoteServer4Https(String baseUrl, HashMap<String, String> parseParams,
                                              Object[] results) {
        int res = 0;
        try {
            DefaultHttpClient httpClient = createHttpClient();
            HttpRequestBase request = null;
            request = new HttpPost(baseUrl);

            // 设置header
            ((HttpPost)request).addHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            for(Map.Entry<String, String> entry : parseParams.entrySet()){
                if(!TextUtils.isEmpty(entry.getKey())){
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
            ((HttpPost)request).setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            if (Constants.D) {
            }
            HttpResponse response = httpClient.execute(request);

            int httpResponseState = response.getStatusLine().getStatusCode();
            if (httpResponseState == HttpStatus.SC_OK) {
                HttpEntity httpResponseEntity = response.getEntity();
                String result = EntityUtils.toString(httpResponseEntity);
                if (Constants.D) {
                    Log.d(TAG, "syncToOrFromRemoteServer4Https result: " + result);
                }
                if(result != null) {
                    results[0] = result;
                }else {
                    results[0] = "";
                }
                res = 0;
            } else {
                Log.w(TAG, "syncToOrFromRemoteServer4Https: http response status = "
                        + httpResponseState);
                res = RESULT_MORE_DETAIL_OFFSET - httpResponseState;//*-3000000
            }
        } catch (UnsupportedEncodingException e) {
            // This handler and the ClientProtocolException one come before the IOException handler
            // because both are IOException subclasses and need their own codes. Runtime exceptions
            // are left to the static entry points.
            Log.w(TAG, "syncToOrFromRemoteServer4Https: UnsupportedEncodingException");
            res = REQ_NETWORK_EXCEPTION_OFFSET - 4;//*-1000004
        } catch (ClientProtocolException e) {
            Log.w(TAG, "syncToOrFromRemoteServer4Https: ClientProtocolException");
            e.printStackTrace();
            res = REQ_NETWORK_EXCEPTION_OFFSET - 5;//*-1000005
        } catch (IOException e) {
            Log.w(TAG, "syncToOrFromRemoteServer4Https: IOException");
            e.printStackTrace();
            res = REQ_NETWORK_EXCEPTION_OFFSET - 6;//*-1000006
        }
        return res;
    }

    /**
     * Registers plain sockets on port 80 and the default SSL socket factory on port 443, behind a
     * thread-safe connection manager. Expect-continue is turned off, so the form body is sent
     * together with the headers.
     */
    private DefaultHttpClient createHttpClient() {
        // 使用系统默认的证书校验和主机名校验
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setUserAgent(params, "Mozilla/4.0 (compatible; MSIE 8.0; " +
                "Windows NT 6.1; WOW64; Trident/4.0; SLCC2; " +
                ".NET CLR 2.0.50727; .NET CLR 3.5.30729; " +
                ".NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2)");

        //设置http https支持
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

        return new DefaultHttpClient(ccm, params);
    }
    /**
     * Prints each entry only when Constants.D is set. Callers run it before adding "sign", so the
     * signature itself is never logged here.
     */
    private void logParams(HashMap<String, String> parseParams){
        if (Constants.D) {
            for (Map.Entry<String, String> entry : parseParams.entrySet()) {
                Log.d(TAG, "key = " + entry.getKey());
                Log.d(TAG, "value = " + entry.getValue());
            }
        }
    }
}

/*
 * Serves pay-code requests. It checks the tid and the account, makes sure the user's encryption
 * key is present, and takes a stored code for the requested biz token or fetches a batch online.
 * It then decrypts the code with the user's key and returns it in a result Bundle. Requests enter
 * through startForResult or requestPayCode, which turns any throwable into an EXCEPTION result,
 * and they run only while the slot from tryAcquire is held. After a success, a payable code is
 * reported on a two-thread pool, and a one-thread pool tops up the store when it runs low.
 * handleResultCode maps server result codes from key sync and batch fetch to request result codes.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.model.code.IdentityCodeTypeEnum;
import com.alipay.android.phone.inside.api.result.code.IdentityCodeRefreshCode;
import com.alipay.android.phone.inside.api.result.code.IdentityCodeRequestCode;
import com.alipay.android.phone.inside.barcode.M2Manager;
import com.alipay.android.phone.inside.barcode.M2Manager.M2Code;
import com.alipay.android.phone.inside.barcode.M2Manager.M2Store;
import com.alipay.android.phone.inside.barcode.M2Manager.M2UserConfig;
import com.alipay.android.phone.inside.barcode.rpc.BarcodeFacadeFactory;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.EncodeBizTokenInfo;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesResult;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SendCtuRequest;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SendCtuResult;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyResult;
import com.alipay.android.phone.inside.barcode.util.ServerTimeSyncUtil;
import com.alipay.android.phone.inside.barcode.util.StringUtil;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 付款码服务
 *
 */
public class IdentityCodeRequestService extends BarCodeCommonService {
    /**
     * Reports shown payable codes on two threads, so at most two reports run at once while further
     * tasks wait in the unbounded queue.
     */
    private ThreadPoolExecutor sendCtuExecutor;

    /**
     * Refills the store in the background on one thread, so refills for all requests run one after
     * another in submit order.
     */
    private ThreadPoolExecutor codeUpdateExecutor;

    public IdentityCodeRequestService() {
        // Because the queue is unbounded, the pool never grows past its core size, so the maximum
        // of 2 adds nothing. Idle threads end after 64 seconds because of allowCoreThreadTimeOut
        // below.
        sendCtuExecutor = new ThreadPoolExecutor(2, 2, 64, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private AtomicInteger threadCounter = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are named sendctu-worker-0, sendctu-worker-1 and so on, counting
                        // separately for each factory.
                        return new Thread(r, "sendctu-worker-" + threadCounter.getAndIncrement());
                    }
                });

        codeUpdateExecutor = new ThreadPoolExecutor(1, 1, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private AtomicInteger threadCounter = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "codeupdate-worker-" + threadCounter.getAndIncrement());
                    }
                });

        // Lets even core threads exit when idle, so an unused service holds no live worker
        // threads.
        sendCtuExecutor.allowCoreThreadTimeOut(true);
        codeUpdateExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public String getServiceName() {
        return "idcoderequest";
    }

    @Override
    public Bundle startForResult(JSONObject data) throws Exception {
        return requestPayCode(data);
    }

    /**
     * Catches Throwable, not just Exception, so a decrypt failure rethrown by fetchPayCode, or an
     * Error, still yields an EXCEPTION result with no barcode instead of propagating.
     */
    public Bundle requestPayCode(JSONObject data) throws Exception {
        try {
            return requestGuarded(data);
        } catch (Throwable t) {
            LoggerFactory.getExceptionLogger().addException(serviceName, "RequestCodeErr", t);
            return buildResultWithBarcode(IdentityCodeRequestCode.EXCEPTION.getValue(), null);
        }
    }

    private Bundle requestGuarded(JSONObject data) throws Exception {
        // When another request holds the slot, this returns SINGLE_SERVICE at once without
        // fetching anything.
        boolean acquired = tryAcquire();
        if (!acquired) {
            return buildResult(IdentityCodeRequestCode.SINGLE_SERVICE.getValue());
        }

        try {
            return fetchPayCode(data);
        } finally {
            // The slot is released in finally, so a throw from fetchPayCode does not leave it held
            // and block every later request.
            release();
        }
    }

    public Bundle fetchPayCode(JSONObject data) throws Exception {
        reportSdkInfo();
        ServerTimeSyncUtil.syncServerTime("IdentityCodeRequest");
        // Missing keys read as empty strings through optString, so an absent authToken skips the
        // account check below.
        String loginToken = data.optString("loginToken");
        String authToken = data.optString("authToken");
        final String bizContent = data.optString("bizContent");
        String codeType = data.optString("codeType");
        // Only the IDENTITY_BARCODE code type asks for a payable code; any other or missing
        // codeType asks for a non-payable one.
        final boolean canPay = IdentityCodeTypeEnum.IDENTITY_BARCODE.getName().equals(codeType);
        final String outBizToken = data.optString("outBizToken");
        final String userId = data.optString("alipayUserId");
        String tid = RunningConfig.getTid(false);

        // 检查tid
        if (TextUtils.isEmpty(tid)) {
            LoggerFactory.getExceptionLogger().addError(serviceName, "tidEmptyEx");
            return buildResultWithBarcode(IdentityCodeRequestCode.EXCEPTION.getValue(), null);
        }
        if (!TextUtils.isEmpty(authToken)) {
            if (!checkAccountUniformity(data)) {
                return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
            }
        }

        M2UserConfig userConfig = M2Manager.getInstance().getUserConfig(userId, tid);
        // A missing config or empty key is synced from the server first. On success the config is
        // read again so the fresh key is used, while a failed sync is mapped by handleResultCode.
        if (userConfig == null || userConfig.isKeyEmpty()) {
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "ECKeyIsEmpty");
            final SyncEncryptKeyResult syncEncryptKeyResult = syncEncryptKey(userConfig, authToken, loginToken);
            if (syncEncryptKeyResult == null) {
                return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
            } else if (!syncEncryptKeyResult.success) {
                return handleResultCode(syncEncryptKeyResult.retCode, userConfig, !TextUtils.isEmpty(authToken));
            } else {
                userConfig = M2Manager.getInstance().getUserConfig(userId, tid);
            }
        }

        M2Store m2Store = M2Manager.getInstance().getStore(userConfig);
        // Tries a locally stored code first; a null result falls through to the online fetch
        // below.
        M2Code m2Code = m2Store.takeCode(outBizToken, canPay, userConfig);

        // 切换
        if (m2Store.switchCanPay(outBizToken, !canPay)) {
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "CodeCanPayChange")
                    .addParam(canPay + "|" + !canPay);
        }

        if (m2Code == null) {
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "CodeFetch")
                    .addParam("online|" + canPay);
            final List<EncodeBizTokenInfo> bizTokens = new ArrayList<EncodeBizTokenInfo>();
            EncodeBizTokenInfo bizInfo = new EncodeBizTokenInfo();
            bizInfo.extInfo = bizContent;
            bizInfo.canPay = canPay;
            bizInfo.bizToken = outBizToken;
            // Sends the store's current batch id for this token and payability with the request.
            bizInfo.batchId = m2Store.getBatchId(outBizToken, canPay);
            bizTokens.add(bizInfo);
            FetchBatchM2CodesResult result = fetchBatchM2Codes(userConfig, authToken, loginToken, bizTokens);
            if (result == null) {
                return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
            } else if (!result.success) {
                return handleResultCode(result.retCode, userConfig, !TextUtils.isEmpty(authToken));
            } else {
                // A successful fetch is expected to fill the store, so the code is taken from the
                // store again rather than read from the result.
                m2Code = m2Store.takeCode(outBizToken, canPay, userConfig);
            }
        } else {
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "CodeFetch")
                    .addParam("offline|" + canPay);
        }

        if (m2Code == null) {
            // A code still null after fetching is reported as OVER_LIMIT when the store says the
            // batch limit is reached, and otherwise as EXCEPTION.
            if (m2Store.isOverLimit(outBizToken, canPay)) {
                LoggerFactory.getExceptionLogger().addError(serviceName, "BatchOverLimitWR");
                return buildResult(IdentityCodeRequestCode.OVER_LIMIT.getValue());
            }
            LoggerFactory.getExceptionLogger().addError(serviceName, "CodeFetchEx");
            return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
        }

        String payCode = null;
        try {
            // A code encrypted under a different key version than the config's is rejected. The
            // mismatch is thrown into the same handler as a decrypt failure.
            if (!TextUtils.equals(userConfig.keyVersion, m2Code.keyVersion)) {
                throw new IllegalArgumentException(userConfig.keyVersion + "|" + m2Code.keyVersion);
            }
            payCode = new String(StringUtil.decrypt(m2Code.encryptedCode, userConfig.encryptKey, m2Code.iv));
        } catch (Exception ex) {
            // Any failure resets the stored user config, so the next request syncs a key again.
            // The exception is rethrown and becomes an EXCEPTION result in requestPayCode.
            M2Manager.getInstance().resetUserConfig(userConfig);
            LoggerFactory.getExceptionLogger().addError(serviceName, "CodeDecryptEx",
                    ex.getClass().getName());
            throw ex;
        }

        Bundle bundle = new Bundle();
        bundle.putString("payCode", payCode);
        LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "CodeFetchRes")
                .addParam("otp=" + abbreviateCode(payCode) + ", batchId=" + m2Code.batchId);

        // 同时刻只能有2个线程同时进行上报
        if (canPay) {
            // Reporting and refilling are queued only after the code is decrypted, and neither
            // delays the returned Bundle.
            sendCtuAsync(payCode, m2Code.batchId, outBizToken, canPay, userConfig);
        }

        // 单线程惰性更新
        fetchCodeAsync(outBizToken, canPay, bizContent, userConfig, authToken, loginToken);

        return buildResultWithBarcode(IdentityCodeRequestCode.SUCCESS.getValue(), bundle);
    }


    /**
     * Sends the shown code together with every code left unreported by earlier failed sends for
     * the same token and payability.
     */
    private void sendCtuAsync(final String currShowCode, final long batchId, final String bizToken,
                              final boolean canPay, final M2UserConfig config) {
        sendCtuExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SendCtuRequest request = new SendCtuRequest();
                    request.scene = "barCode";
                    request.batchId = String.valueOf(batchId);
                    request.currShowCode = currShowCode;
                    JSONObject json = new JSONObject();
                    json.put("codeId", currShowCode);
                    json.put("codeUpdateType", "passive");
                    json.put("manageType", "update");
                    request.sceneInfo = json.toString();

                    M2Store statusStore = M2Manager.getInstance().getStore(config);
                    String[] allM2Codes = statusStore.getUnreportedCodes(bizToken, canPay);

                    // 拼凑全量未上报的码
                    StringBuffer m2Buffer = new StringBuffer();
                    // Joins codes with commas and no trailing comma: [a, b, c] gives a,b,c, and an
                    // empty array gives an empty string.
                    for (int i = 0; i < allM2Codes.length; i++) {
                        m2Buffer.append(allM2Codes[i]);
                        if (i + 1 < allM2Codes.length) {
                            m2Buffer.append(',');
                        }
                    }
                    request.unReportM2Codes = m2Buffer.toString();

                    SendCtuResult result = BarcodeFacadeFactory.getMobileCodecFacade().sendCtu(request);
                    LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "SendCtuRes")
                            .addParam(allM2Codes.length + "|" + result.resultCode);

                    // The unreported list is cleared once sendCtu returns, whatever resultCode it
                    // carries. Only a throw keeps the shown code for a later send.
                    statusStore.clearUnreportedCodes(bizToken, canPay);
                } catch (Throwable t) {
                    // 保存下来，稍后上报
                    M2Manager.getInstance().getStore(config).addUnreportedCode(bizToken, canPay, currShowCode);
                    LoggerFactory.getExceptionLogger().addException(serviceName, "SendCtuEx", t);
                }
            }
        });
    }

    /**
     * Refills the store in the background only when hasEnoughCodes says it is short, using the
     * same single-token request as the foreground fetch.
     */
    private void fetchCodeAsync(final String bizToken, final boolean canPay, final String bizContent,
                                final M2UserConfig userConfig, final String authToken, final String loginToken) {
        codeUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    M2Store store = M2Manager.getInstance().getStore(userConfig);
                    boolean canUpdate = store.hasEnoughCodes(bizToken, canPay);
                    if (canUpdate) {
                        return;
                    }
                    LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "CodeFetchNeedUpdate");
                    List<EncodeBizTokenInfo> bizTokens = new ArrayList<EncodeBizTokenInfo>();
                    EncodeBizTokenInfo bizInfo = new EncodeBizTokenInfo();
                    bizInfo.extInfo = bizContent;
                    bizInfo.canPay = canPay;
                    bizInfo.bizToken = bizToken;
                    bizInfo.batchId = store.getBatchId(bizInfo.bizToken, bizInfo.canPay);
                    bizTokens.add(bizInfo);
                    FetchBatchM2CodesResult result = fetchBatchM2Codes(userConfig, authToken, loginToken, bizTokens);
                    if (result != null) {
                        // The returned Bundle is dropped; the call is made for its side effects,
                        // such as clearing the tid or resetting the user config.
                        handleResultCode(result.retCode, userConfig, !TextUtils.isEmpty(authToken));
                    }
                    LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT,
                            "FetchCodeBgResult").addParam(result == null ? "null" : String.valueOf(result.retCode));
                } catch (Throwable t) {
                    // Failures here are only logged, since the request that scheduled the refill
                    // has already returned its result.
                    LoggerFactory.getExceptionLogger().addException(serviceName, "FetchCodeBgEx", t);
                }
            }
        });
    }

    // 返回结果转换逻辑
    private Bundle handleResultCode(int resultCode, M2UserConfig userConfig, boolean accountUniformSuccess) {
        // Maps a server result code to a request result Bundle; accountUniformSuccess is whether
        // the caller supplied an authToken.
        switch (resultCode) {
            case 10002:
                return buildResult(IdentityCodeRequestCode.PARAMS_ILLEGAL.getValue());
            case 300001:
                // clearTid runs before the branch, so the tid is cleared whichever result is
                // returned. With an authToken, the AUTH_INVALID value comes from
                // IdentityCodeRefreshCode, not IdentityCodeRequestCode.
                clearTid();
                if (accountUniformSuccess) {
                    return buildResult(IdentityCodeRefreshCode.AUTH_INVALID.getValue());
                } else {
                    return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
                }
            case 300002:
                return buildResult(IdentityCodeRequestCode.AUTH_INVALID.getValue());
            case 300003:
                return buildResult(IdentityCodeRequestCode.BIZ_TOKEN_ERROR.getValue());
            case 300004:
                // Resets the user config so a later request syncs the key again.
                M2Manager.getInstance().resetUserConfig(userConfig);
                return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
            // 10000 maps to EXCEPTION, like any code not listed above.
            case 10000:
            default:
                return buildResult(IdentityCodeRequestCode.EXCEPTION.getValue());
        }
    }

    // 缩略code
    private String abbreviateCode(String code) {
        // Keeps the first six characters for logging: 12345678 logs as 123456, while a null, empty
        // or six-or-shorter code logs as the text null.
        return (TextUtils.isEmpty(code) || code.length() <= 6) ? "null" : code.substring(0, 6);
    }
}

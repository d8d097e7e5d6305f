/*
 * Shared base for the barcode services: an account consistency check, a process-wide guard so that
 * only one refresh runs at a time, RPCs to the mobile codec facade, and builders for result
 * bundles. A subclass calls tryAcquire before a refresh and release after it. syncEncryptKey
 * generates an EC key pair, registers the public key, and on success saves the private key and the
 * public key into the user config. fetchBatchM2Codes then requires the server to echo that same
 * public key and user id before it adds the returned batches to the user's store.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.M2Manager;
import com.alipay.android.phone.inside.barcode.rpc.BarcodeFacadeFactory;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.BizTokenCodeInfo;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.EncodeBizTokenInfo;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesRequest;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesResult;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyRequest;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyResult;
import com.alipay.android.phone.inside.barcode.util.BarcodeSSL;
import com.alipay.android.phone.inside.barcode.util.M2Util;
import com.alipay.android.phone.inside.barcode.util.StringUtil;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class BarCodeCommonService extends AbstractInsideService<JSONObject, Bundle> {
    /**
     * Static, so one flag is shared by every instance of every subclass; a refresh in any of them
     * blocks the others until release.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Assigned while the base class is being constructed, so a subclass's getServiceName runs
     * before its own fields are set and should return a constant, as the shown subclass does.
     */
    protected final String serviceName = getServiceName();

    public abstract String getServiceName();

    /**
     * Returns false when the account is neither uniform nor successfully re-logged in, or on any
     * throwable, including a null result bundle.
     */
    public boolean checkAccountUniformity(JSONObject param) {
        boolean result = true;
        try {
            //用户一致性检查
            param.put("reLogin", true);
            // The put above changes the caller's param object, and "reLogin" stays set after this
            // call.
            Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("COMMONBIZ_SERVICE_ACCOUNTUNIFORMITY", param);
            boolean uniformity = bundle.getBoolean("uniformity", false);
            boolean reLoginResult = bundle.getBoolean("reLoginResult", false);
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "BarcodeAccountUniformity|" + uniformity);
            if (!uniformity && !reLoginResult) {
                result = false;
            }
        } catch (Throwable th) {
            LoggerFactory.getTraceLogger().info("inside_" + serviceName, th);
            result = false;
        }
        return result;
    }

    public boolean tryAcquire() {
        // Non-blocking: returns false at once if the flag is already held; a true result obliges
        // the caller to call release.
        return refreshing.compareAndSet(false, true);
    }

    /**
     * Returns null if key generation fails or the RPC returns null; an unsuccessful result is
     * returned without touching the config.
     */
    public SyncEncryptKeyResult syncEncryptKey(M2Manager.M2UserConfig M2UserConfig, String authToken, String bizLoginToken) {
        //同步ClientPublicKey公钥
        BarcodeSSL.ECKeyPair keyPair = BarcodeSSL.genSecp256k1ECKeyPair();
        if (keyPair == null) {
            LoggerFactory.getExceptionLogger().addException(serviceName, "GenECKeyEx");
            return null;
        }

        SyncEncryptKeyRequest syncEncryptKeyRequest = new SyncEncryptKeyRequest();
        if (!TextUtils.isEmpty(authToken)) {
            // The token hash is sent only when a token is present; otherwise the field keeps its
            // default.
            syncEncryptKeyRequest.accessTokenHash = StringUtil.hash(authToken);
        }
        syncEncryptKeyRequest.bizLoginToken = bizLoginToken;
        syncEncryptKeyRequest.userId = M2UserConfig.userId;
        syncEncryptKeyRequest.tid = M2UserConfig.tid;
        syncEncryptKeyRequest.encryptionKey = keyPair.getPublicKey();

        SyncEncryptKeyResult syncEncryptKeyResult = BarcodeFacadeFactory.getMobileCodecFacade().syncEncryptKey(syncEncryptKeyRequest);
        LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "ECKeySync|" + (syncEncryptKeyResult == null ? "null" : Integer.valueOf(syncEncryptKeyResult.retCode)));
        // A rejected sync leaves the stored config and key untouched, and the new key pair is
        // discarded.
        if (syncEncryptKeyResult == null || !syncEncryptKeyResult.success) {
            return syncEncryptKeyResult;
        }

        M2UserConfig.encryptKey = keyPair.privateKey;
        // keyVersion holds the public key just sent, which fetchBatchM2Codes later compares with
        // the server's clientEncryptionKey.
        M2UserConfig.keyVersion = syncEncryptKeyRequest.encryptionKey;
        // The key is persisted only after the server has accepted it.
        M2Manager.getInstance().saveUserConfig(M2UserConfig);
        LoggerFactory.getTraceLogger().info("ECKeyReport", "clientPublic=" + M2UserConfig.keyVersion);
        return syncEncryptKeyResult;
    }

    /**
     * Returns the response unchanged when it is null, unsuccessful or has no code infos; returns
     * null when the key or the user id does not match; otherwise it stores every returned batch
     * and returns the response.
     */
    public FetchBatchM2CodesResult fetchBatchM2Codes(M2Manager.M2UserConfig M2UserConfig, String authToken, String bizLoginToken, List<EncodeBizTokenInfo> encodeBizTokens) {
        //查询二维码数据
        FetchBatchM2CodesRequest request = new FetchBatchM2CodesRequest();
        if (!TextUtils.isEmpty(authToken)) {
            request.accessTokenHash = StringUtil.hash(authToken);
        }
        request.bizIdentifier = StaticConfig.getProductId();
        request.bizLoginToken = bizLoginToken;
        request.userId = M2UserConfig.userId;
        request.tid = M2UserConfig.tid;
        request.encodeBizTokens = encodeBizTokens;
        FetchBatchM2CodesResult resp = BarcodeFacadeFactory.getMobileCodecFacade().fetchBatchM2Codes(request);
        LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "FetchIdCodeResult|" + (resp == null ? "null" : Integer.valueOf(resp.retCode)));

        Map<String, EncodeBizTokenInfo> bizTokenMap = new HashMap<String, EncodeBizTokenInfo>();
        for (EncodeBizTokenInfo encodeBizTokenInfo : encodeBizTokens) {
            // Keyed by bizToken, so for duplicate tokens the later entry wins; M2Util uses this
            // map when it converts each returned code info.
            bizTokenMap.put(encodeBizTokenInfo.bizToken, encodeBizTokenInfo);
        }

        if (resp == null || !resp.success || resp.bizTokenCodeInfos == null || resp.bizTokenCodeInfos.isEmpty()) {
            return resp;
        }

        //返回的ClientPublicKey跟更新后的本地不一致，需要重新刷新
        if (!TextUtils.equals(resp.clientEncryptionKey, M2UserConfig.keyVersion)) {
            // A server key that differs from the local one resets the user config, and the null
            // return becomes EXCEPTION in the caller.
            M2Manager.getInstance().resetUserConfig(M2UserConfig);
            LoggerFactory.getExceptionLogger().addError(serviceName, "ECPKeyEx", resp.clientEncryptionKey + "|" + M2UserConfig.keyVersion);
            return null;
        }

        //返回的Uid跟本地的不一致
        if (!TextUtils.equals(M2UserConfig.userId, resp.userId)) {
            LoggerFactory.getExceptionLogger().addError(serviceName, "UserIdCheckEx", resp.userId + "|" + M2UserConfig.userId);
            return null;
        }

        M2Manager.M2Store store = M2Manager.getInstance().getStore(M2UserConfig);
        //保存下载结果
        for (BizTokenCodeInfo bizTokenCodeInfo : resp.bizTokenCodeInfos) {
            M2Manager.M2BatchCode batchCode = M2Util.toBatchCode(bizTokenCodeInfo, bizTokenMap);
            // Each batch is stamped with the key the server used to encode it.
            batchCode.keyVersion = resp.clientEncryptionKey;
            store.addBatch(batchCode);
            LoggerFactory.getTraceLogger().info("CodeFetch", "saves, batchId=" + batchCode.batchId + ", expireTime=" + batchCode.expireTime + ", size=" + batchCode.codes.size());
        }

        return resp;
    }

    public Bundle buildResult(String result) {
        // The "barcode" entry is put with a null value.
        return buildResultWithBarcode(result, null);
    }

    public Bundle buildResultWithBarcode(String result, Bundle barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", result);
        bundle.putBundle("barcode", barcode);
        return bundle;
    }

    public void release() {
        refreshing.set(false);
    }

    public void reportSdkInfo() {
        LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "BarcodeReportSDKInfo");
        // Fire-and-forget: no result is read and no exception is caught here.
        ServiceExecutor.startService("com.alipay.android.phone.inside.PHONE_CASHIER_REPORT", (Object) null);
    }

    public void clearTid() {
        Bundle bundle = new Bundle();
        bundle.putString("bizAction", "bizActionClearTid");
        try {
            ServiceExecutor.startServiceForResult("CASHEIR_PLUGIN_TID_ACTION", bundle);
        } catch (Throwable th) {
            // Failures are logged and swallowed, so the callers go on to build their result codes.
            LoggerFactory.getExceptionLogger().addException("barcode", "ClearTidEx", th);
        }
    }
}

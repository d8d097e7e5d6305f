/*
 * Handles the "idcoderefresh" request: it makes sure the user has a synced EC key, decides which
 * code batches to download, fetches them and turns the outcome into an IdentityCodeRefreshCode
 * value. Calls run startForResult → refresh → refreshWithLock → doRefresh. An exception becomes
 * EXCEPTION, and a call made while another refresh holds the shared guard gets SINGLE_SERVICE.
 * With no requested tokens every stored batch is refreshed. With a list, only tokens lacking
 * enough codes are fetched, and after a successful fetch the store keeps only the requested
 * tokens.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.model.code.IdentityCodeTypeEnum;
import com.alipay.android.phone.inside.api.result.code.IdentityCodeRefreshCode;
import com.alipay.android.phone.inside.barcode.M2Manager;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.EncodeBizTokenInfo;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesResult;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyResult;
import com.alipay.android.phone.inside.barcode.util.ServerTimeSyncUtil;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityCodeRefreshService extends BarCodeCommonService {
    /**
     * For example, retCode 300001 with no authToken clears the tid and yields EXCEPTION; with an
     * authToken it yields AUTH_INVALID. 300004 also resets the user config, and any unlisted code
     * yields EXCEPTION.
     */
    private Bundle mapRefreshError(int retCode, M2Manager.M2UserConfig M2UserConfig, boolean logined) {
        switch (retCode) {
            case 10000:
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
            case 10002:
                return buildResult(IdentityCodeRefreshCode.PARAMS_ILLEGAL.getValue());
            case 300001:
                clearTid();
                if (logined) {
                    return buildResult(IdentityCodeRefreshCode.AUTH_INVALID.getValue());
                }
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
            case 300002:
                return buildResult(IdentityCodeRefreshCode.AUTH_INVALID.getValue());
            case 300003:
                return buildResult(IdentityCodeRefreshCode.BIZ_TOKEN_ERROR.getValue());
            case 300004:
                M2Manager.getInstance().resetUserConfig(M2UserConfig);
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
            default:
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
        }
    }

    /**
     * Copies four fields from each stored batch; an empty list gives an empty list.
     */
    public List<EncodeBizTokenInfo> toBizTokenInfos(List<M2Manager.M2BatchCode> batchCodes) {
        List<EncodeBizTokenInfo> infos = new ArrayList<EncodeBizTokenInfo>();
        for (M2Manager.M2BatchCode batchCode : batchCodes) {
            EncodeBizTokenInfo info = new EncodeBizTokenInfo();
            info.bizToken = batchCode.bizToken;
            info.canPay = batchCode.canPay;
            info.extInfo = batchCode.extInfo;
            info.batchId = batchCode.batchId;
            infos.add(info);
        }
        return infos;
    }

    /**
     * Throws JSONException if the string is not an array or an entry lacks bizToken or codeType;
     * bizContent is optional and becomes "". canPay is true only when codeType equals the
     * IDENTITY_BARCODE name.
     */
    public List<EncodeBizTokenInfo> parseBizTokens(String bizTokens, M2Manager.M2Store store) throws JSONException {
        JSONArray bizTokenArray = new JSONArray(bizTokens);
        List<EncodeBizTokenInfo> infos = new ArrayList<EncodeBizTokenInfo>();

        for (int i = 0; i < bizTokenArray.length(); i++) {
            JSONObject jsonObject = bizTokenArray.getJSONObject(i);
            EncodeBizTokenInfo info = new EncodeBizTokenInfo();
            info.bizToken = jsonObject.getString("bizToken");
            String codeType = jsonObject.getString("codeType");
            info.canPay = IdentityCodeTypeEnum.IDENTITY_BARCODE.getName().equals(codeType);
            info.extInfo = jsonObject.optString("bizContent");
            info.batchId = store.getBatchId(info.bizToken, info.canPay);
            infos.add(info);
        }

        return infos;
    }

    private Bundle refreshWithLock(JSONObject param) throws Exception {
        if (!tryAcquire()) {
            return buildResult(IdentityCodeRefreshCode.SINGLE_SERVICE.getValue());
        }
        // release runs in finally only after a successful acquire, so a rejected caller never
        // clears another caller's flag.
        try {
            return doRefresh(param);
        } finally {
            release();
        }
    }

    public Bundle refresh(JSONObject param) throws Exception {
        try {
            return refreshWithLock(param);
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException(serviceName, "IDCodeRefreshEx", e);
            return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
        }
    }

    public Bundle doRefresh(JSONObject param) throws Exception {
        ServerTimeSyncUtil.syncServerTime("IdentityCodeRefresh");
        String lToken = param.optString("loginToken");
        String aToken = param.optString("authToken");
        String uid = param.optString("alipayUserId");
        String bizTokens = param.optString("bizTokenList");

        String tid = RunningConfig.getTid(false);
        // Without a tid no key or code request is made.
        if (TextUtils.isEmpty(tid)) {
            LoggerFactory.getExceptionLogger().addException(serviceName, "tidEmptyEx");
            return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
        }

        // The consistency check runs only when an authToken was supplied.
        if (!TextUtils.isEmpty(aToken) && !checkAccountUniformity(param)) {
            return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
        }

        M2Manager.M2UserConfig M2UserConfig = M2Manager.getInstance().getUserConfig(uid, tid);

        if (M2UserConfig == null || M2UserConfig.isKeyEmpty()) {
            //Key为空或过期判断
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "ECKeyIsEmpty");
            // A null config passed here is dereferenced inside syncEncryptKey and ends as
            // EXCEPTION through refresh().
            SyncEncryptKeyResult syncEncryptKeyResult = syncEncryptKey(M2UserConfig, aToken, lToken);
            if (syncEncryptKeyResult == null) {
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
            }
            if (!syncEncryptKeyResult.success) {
                return mapRefreshError(syncEncryptKeyResult.retCode, M2UserConfig, !TextUtils.isEmpty(aToken));
            }
            // Reloaded so that the code below uses the config as syncEncryptKey saved it.
            M2UserConfig = M2Manager.getInstance().getUserConfig(uid, tid);
        }

        M2Manager.M2Store store = M2Manager.getInstance().getStore(M2UserConfig);
        List<EncodeBizTokenInfo> encodeBizTokenInfos = new ArrayList<EncodeBizTokenInfo>();
        // Gets the key of every requested token, including those skipped for having enough codes,
        // so that retainBatches keeps their batches.
        Set<String> bizTokenSet = new HashSet<String>();
        if (!TextUtils.isEmpty(bizTokens)) {
            encodeBizTokenInfos = parseBizTokens(bizTokens, store);
        }

        List<EncodeBizTokenInfo> infos = new ArrayList<EncodeBizTokenInfo>();
        // Either no bizTokenList was given or it parsed to an empty array; both cases refresh all
        // local batches.
        if (encodeBizTokenInfos.isEmpty()) {
            //所有二维码刷新
            List<M2Manager.M2BatchCode> codes = store.getBatchCodes();
            List<EncodeBizTokenInfo> store_info = toBizTokenInfos(codes);
            infos.addAll(store_info);
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "RefreshLocal").addParam("size=" + store_info.size());
        } else {
            //存在有效二维码时不刷新
            for (EncodeBizTokenInfo encodeBizTokenInfo : encodeBizTokenInfos) {
                if (!store.hasEnoughCodes(encodeBizTokenInfo.bizToken, encodeBizTokenInfo.canPay)) {
                    encodeBizTokenInfo.batchId = store.getBatchId(encodeBizTokenInfo.bizToken, encodeBizTokenInfo.canPay);
                    infos.add(encodeBizTokenInfo);
                }
                bizTokenSet.add(M2Manager.keyOf(encodeBizTokenInfo.bizToken, encodeBizTokenInfo.canPay));
            }
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "RefreshUpdate").addParam("size=" + infos.size());
        }

        // When nothing needs fetching, no request is sent and SUCCESS is still returned.
        if (!infos.isEmpty()) {
            FetchBatchM2CodesResult fetchBatchM2CodesResult = fetchBatchM2Codes(M2UserConfig, aToken, lToken, infos);
            if (fetchBatchM2CodesResult == null) {
                return buildResult(IdentityCodeRefreshCode.EXCEPTION.getValue());
            }
            if (!fetchBatchM2CodesResult.success) {
                return mapRefreshError(fetchBatchM2CodesResult.retCode, M2UserConfig, !TextUtils.isEmpty(aToken));
            } else {
                // Pruning happens only for an explicit token list; a full refresh keeps every
                // batch.
                if (!encodeBizTokenInfos.isEmpty()) {
                    store.retainBatches(bizTokenSet);
                }
            }
        } else {
            LoggerFactory.getBehaviorLogger().createBehavior(serviceName, BehaviorType.EVENT, "IDCodeRefreshSkip");
        }

        return buildResult(IdentityCodeRefreshCode.SUCCESS.getValue());
    }

    @Override
    public String getServiceName() {
        return "idcoderefresh";
    }

    @Override
    public Bundle startForResult(JSONObject o) throws Exception {
        // Entry point of the service framework; it always returns a result bundle unless an Error
        // escapes.
        return refresh(o);
    }
}

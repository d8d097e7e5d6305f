/*
 * Produces an offline traffic code for one user's card and returns it in a Bundle with a "code"
 * string and a JSON "value" string. generateCode parses the platform arguments and loads the
 * stored UnifyCardData. It then refreshes that data through the card-center RPC when the user
 * instance differs, when the generator reports stale data, or when the offline-use limit is
 * reached, and passes the result to UnifyTrafficCodeGen. A failed RPC returns its code and
 * indicator, and it clears the card first if the response asks for that. When no synchronous
 * refresh ran, a background thread refreshes and saves the same UnifyCardData instance after
 * generation.
 */
package com.alipay.android.phone.inside.offlinecode.plugin.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.biz.UnifyTrafficCodeGen;
import com.alipay.android.phone.inside.offlinecode.model.CardData;
import com.alipay.android.phone.inside.offlinecode.model.ScriptGenCodeException;
import com.alipay.android.phone.inside.offlinecode.model.UnifyCardData;
import com.alipay.android.phone.inside.offlinecode.model.UnknownProtocolException;
import com.alipay.android.phone.inside.offlinecode.rpc.ScardCenterRpcProvider;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.android.phone.inside.offlinecode.storage.UnifyCardDataStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that takes JSON arguments and returns a Bundle, and creates a new RPC provider and code
 * generator on every call.
 */
public class UnifyTrafficGenService extends AbstractInsideService<JSONObject, Bundle> {

    @Override
    public Bundle startForResult(JSONObject args) throws Exception {
        // Delegates to generateCode, so checked exceptions such as a JSONException from a
        // malformed platformBizContent reach the caller instead of becoming a failure Bundle.
        return generateCode(args);
    }

    /**
     * Wraps a plain tips string as an indicator object {"tips": tips} and reuses the indicator
     * overload.
     */
    private Bundle buildFailedResult(String code, String tips) throws Exception {
        JSONObject indicator = new JSONObject();
        indicator.put("tips", tips);
        return buildFailedResult(code, indicator);
    }

    /**
     * With a null indicator the Bundle holds only "code" and no "value" key; otherwise value is
     * the string form of {"indicator": {...}}.
     */
    private Bundle buildFailedResult(String code, JSONObject indicator) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        if (indicator != null) {
            JSONObject result = new JSONObject();
            result.put("indicator", indicator);
            bundle.putString("value", result.toString());
        }
        return bundle;
    }

    /**
     * Used when code generation fails after card data exists: the value carries the card detail
     * and a wallet jump URL but no card code or config.
     */
    private Bundle buildScriptFailResult(String code, CardData data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("cardDetail", data.getJSONCardDetail());
        result.put("jumpWalletUrl", data.getJumpWalletUrl());
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("value", result.toString());
        return bundle;
    }

    /**
     * The success value packs detail, config and the generated code into one JSON string next to
     * the result code.
     */
    private Bundle buildSuccessResult(String code, CardData data, String cardCode) throws Exception {
        JSONObject result = new JSONObject();
        result.put("cardDetail", data.getJSONCardDetail());
        result.put("cardConfig", data.getJSONCardConfig());
        result.put("cardCode", cardCode);
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("value", result.toString());
        return bundle;
    }


    private Bundle generateCode(JSONObject args) throws Exception {

        Context context = getContext();

        // 获取参数
        String platformBizContent = args.optString("platformBizContent");
        String platformAuthSign = args.optString("platformAuthSign");
        // optString returns "" for a missing key, and new JSONObject("") throws, so an absent
        // platformBizContent ends the call with a JSONException.
        JSONObject bizContent = new JSONObject(platformBizContent);
        String userInst = bizContent.optString("userInst");
        String userId = bizContent.optString("userId");
        String aimedChannelModel = bizContent.optString("aimedChannelModel");
        String cardType = bizContent.optString("cardType");
        String cardNo = bizContent.optString("cardNo");

        // The identify value depends only on userId and aimedChannelModel; it is the storage
        // lookup key and also seeds a new record when none is stored.
        String cardIdentify = UnifyCardDataStorage.getCardIdentify(userId, aimedChannelModel);

        // 获取本地数据
        UnifyCardData cardData = UnifyCardDataStorage.getInstance().getCardData(context, aimedChannelModel, userId, cardIdentify);

        // param4 joins the requested type, the number and a local-data flag with "|", for example
        // "T1|123|localNotExist" when nothing was stored.
        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyTrafficGen")
                .setParam1(userInst).setParam2(userId).setParam3(aimedChannelModel).setParam4(
                        cardType + "|" + cardNo + "|" +
                        (cardData == null ? "localNotExist" : "localExist")
                );

        if (cardData == null) {
            // The fresh record exists only in memory here and has none of the userInst or card
            // fields the later checks read.
            cardData = new UnifyCardData(cardIdentify);
        }

        ScardCenterRpcProvider provider = new ScardCenterRpcProvider();
        UnifyTrafficCodeGen unifyTrafficCodeGen = new UnifyTrafficCodeGen();

        // Stays false unless a synchronous RPC below succeeds; a false value at the end starts the
        // background refresh.
        boolean isUploaded = false;

        // 刷新数据
        boolean userInstMismatch = !TextUtils.isEmpty(userInst) &&
                !TextUtils.equals(userInst, cardData.userInst);
        // An empty userInst argument never counts as a mismatch, so such requests depend only on
        // isNeedUpdateCardData.
        if (userInstMismatch) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyUserInstInconformity");
        }
        // A mismatched userInst forces an update regardless of the local data state
        if (userInstMismatch || unifyTrafficCodeGen.isNeedUpdateCardData(cardData)) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyNeedUpdateCardData");
            // This refresh sends the cardType and cardNo from the request, not the values stored
            // locally.
            ScardCenterRes res = provider.unifyGenCode(context, aimedChannelModel, userId, cardType, cardNo, platformBizContent, platformAuthSign);
            if (!TextUtils.equals(res.code, "SUCCESS")) {
                LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyUpdateCardDataResult").setParam1("fail");
                // On failure, a response flagged for cleaning blanks and saves the stored data and
                // config before the error code and indicator are returned.
                if (res.isCleanCard()) {
                    clearCard(context, cardData);
                }
                return buildFailedResult(res.code, res.getJSONIndicator());
            } else {
                LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyUpdateCardDataResult").setParam1("success");
                isUploaded = true;
                // A SUCCESS with a null result keeps the old card fields but still resets the use
                // count and update time below.
                if (res.result != null) {
                    cardData.userInst = res.getJSONResult().optString("userInst");
                    cardData.userId = res.getJSONResult().optString("userId");
                    cardData.aimedChannelModel = res.getJSONResult().optString("aimedChannelModel");
                    cardData.cardType = res.getJSONResult().optString("cardType");
                    cardData.cardNo = res.getJSONResult().optString("cardNo");
                    cardData.cardDetail = res.getJSONResult().optString("detail");
                    cardData.cardData = res.getJSONResult().optString("data");
                    cardData.cardConfig = res.getJSONResult().optString("config");
                    cardData.userAuthValidSeconds = res.getJSONResult().optInt("userAuthValidSeconds");
                    cardData.merAuthExpireSeconds = res.getJSONResult().optInt("merAuthExpireSeconds");
                    cardData.singleQuotaAmount = res.getJSONResult().optInt("singleQuotaAmount");
                }
                // The counter and timestamp change on the in-memory record, which the
                // isReachQrcodeOgTimes check that follows reads.
                cardData.resetOgTimes();
                cardData.refreshUpdateTime();
            }
        }

        // 同步强制更新
        if (unifyTrafficCodeGen.isReachQrcodeOgTimes(cardData)) {
            // This check runs even after the first block has refreshed, so a single call can make
            // two synchronous RPCs.
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyReachQrcodeOgTimes");
            // Unlike the first refresh, this one sends the card type and number held in cardData,
            // which may already come from the first response.
            ScardCenterRes res = provider.unifyGenCode(context, aimedChannelModel, userId, cardData.getCardType(), cardData.getCardNo(), platformBizContent, platformAuthSign);
            if (!TextUtils.equals(res.code, "SUCCESS")) {
                LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyReachQrcodeOgTimesResult").setParam1("fail");
                if (res.isCleanCard()) {
                    clearCard(context, cardData);
                }
                // Same failure handling as the first refresh: optional card clearing, then the RPC
                // code and indicator go back to the caller.
                return buildFailedResult(res.code, res.getJSONIndicator());
            } else {
                LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyReachQrcodeOgTimesResult").setParam1("success");
                isUploaded = true;
                if (res.result != null) {
                    cardData.userInst = res.getJSONResult().optString("userInst");
                    cardData.userId = res.getJSONResult().optString("userId");
                    cardData.aimedChannelModel = res.getJSONResult().optString("aimedChannelModel");
                    cardData.cardType = res.getJSONResult().optString("cardType");
                    cardData.cardNo = res.getJSONResult().optString("cardNo");
                    cardData.cardDetail = res.getJSONResult().optString("detail");
                    cardData.cardData = res.getJSONResult().optString("data");
                    cardData.cardConfig = res.getJSONResult().optString("config");
                    cardData.userAuthValidSeconds = res.getJSONResult().optInt("userAuthValidSeconds");
                    cardData.merAuthExpireSeconds = res.getJSONResult().optInt("merAuthExpireSeconds");
                    cardData.singleQuotaAmount = res.getJSONResult().optInt("singleQuotaAmount");
                }
                // 重置离线码使用次数
                cardData.resetOgTimes();
                cardData.refreshUpdateTime();
            }
        }

        // 传入卡数据生成离线码
        String cardCode;
        // Generation uses the record as it stands after any refresh. Script and unknown-protocol
        // failures both map to RETRY_IN_ALIPAY, and other exceptions propagate.
        try {
            cardCode = unifyTrafficCodeGen.generateCode(context, cardData);
        } catch (ScriptGenCodeException e) {
            LoggerFactory.getExceptionLogger().addException("unifytraffic", "UnifyScriptGenCodeException", e);
            return buildScriptFailResult("RETRY_IN_ALIPAY", cardData);
        } catch (UnknownProtocolException e) {
            LoggerFactory.getExceptionLogger().addException("unifytraffic", "UnifyUnknownProtocolException", e);
            return buildScriptFailResult("RETRY_IN_ALIPAY", cardData);
        }

        // 调用接口成功
        // 需要异步上传
        // 刷新离线数据
        if (!isUploaded) {
            // Reached only when no synchronous RPC ran, because a failed one has already returned.
            // The thread reuses this cardData instance and the original platform arguments, and
            // its outcome never changes the Bundle returned here.
            updateCardDataAsync(cardData, platformBizContent, platformAuthSign);
        }

        // The success Bundle is built from cardData as it is at this point, including any fields a
        // synchronous refresh set.
        return buildSuccessResult("SUCCESS", cardData, cardCode);
    }


    /**
     * Blanks only the card data and config and resets the use count, leaving identity, detail and
     * update time as they were, then saves the record. It is package-visible so the background
     * runnable can call it.
     */
    final void clearCard(Context context, UnifyCardData cardData) {
        LoggerFactory.getTraceLogger().verbose("unifytraffic", "UnifyTrafficGenService::clearCard");
        cardData.cardData = "";
        cardData.cardConfig = "";
        // 重置离线码使用次数
        cardData.resetOgTimes();
        // Saving here makes the blanked state persist, so the next load sees empty card data
        // instead of the old values.
        UnifyCardDataStorage.getInstance().saveCardData(context, cardData);
    }

    /**
     * Runs the RPC on a new plain Thread, and the caller gets no result. Success or failure is
     * only logged or reflected in storage.
     */
    private void updateCardDataAsync(final UnifyCardData cardData, final String bizContent, final String authSign) {
        final Context context = getContext();

        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyNeedUpdateCardDataAsync");

        new Thread(new Runnable() {
            @Override
            public void run() {
                ScardCenterRpcProvider provider = new ScardCenterRpcProvider();
                try {
                    // Identity and card fields come from the record rather than from the request,
                    // so they reflect any values stored by earlier refreshes.
                    String aimedChannelModel = cardData.aimedChannelModel;
                    String userId = cardData.userId;
                    String cardType = cardData.getCardType();
                    String cardNo = cardData.getCardNo();
                    // The bizContent and authSign captured from the original request are sent
                    // again unchanged.
                    ScardCenterRes res = provider.unifyGenCode(context, aimedChannelModel, userId, cardType, cardNo, bizContent, authSign);
                    if (TextUtils.equals(res.code, "SUCCESS")) {
                        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyUpdateCardDataAsyncResult").setParam1("success");
                        // As in the synchronous paths, a null result leaves the card fields alone
                        // while the counter and update time are still reset.
                        if (res.result != null) {
                            cardData.userInst = res.getJSONResult().optString("userInst");
                            cardData.userId = res.getJSONResult().optString("userId");
                            cardData.aimedChannelModel = res.getJSONResult().optString("aimedChannelModel");
                            cardData.cardType = res.getJSONResult().optString("cardType");
                            cardData.cardNo = res.getJSONResult().optString("cardNo");
                            cardData.cardDetail = res.getJSONResult().optString("detail");
                            cardData.cardData = res.getJSONResult().optString("data");
                            cardData.cardConfig = res.getJSONResult().optString("config");
                            cardData.userAuthValidSeconds = res.getJSONResult().optInt("userAuthValidSeconds");
                            cardData.merAuthExpireSeconds = res.getJSONResult().optInt("merAuthExpireSeconds");
                            cardData.singleQuotaAmount = res.getJSONResult().optInt("singleQuotaAmount");
                        }
                        // 重置离线码使用次数
                        cardData.resetOgTimes();
                        cardData.refreshUpdateTime();
                        // Unlike the synchronous refreshes in generateCode, this success path
                        // saves the updated record to storage itself.
                        UnifyCardDataStorage.getInstance().saveCardData(context, cardData);
                    } else {
                        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyUpdateCardDataAsyncResult").setParam1("fail");
                        // A failed response flagged for cleaning clears and saves the card from
                        // the background thread, just as the synchronous failure paths do.
                        if (res.isCleanCard()) {
                            clearCard(context, cardData);
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps failures in the background thread, runtime errors
                    // included, as logged exceptions instead of uncaught thread deaths.
                    LoggerFactory.getExceptionLogger().addException("unifytraffic", "UnifyUpdateCardDataAsyncEx", t);
                } finally {
                    // Flushes the logs on every exit from the thread, so events from a background
                    // refresh are written even when it fails.
                    LoggerFactory.flush();
                }
            }
        }).start();
    }
}

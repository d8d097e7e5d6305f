/*
 * Shared flow for bus-card queries. startForResult first runs the account uniformity service. It
 * then loads the stored card by an identify built from cardType and cardNo and makes sure the card
 * has detail before handing it to the subclass's processCardData. When detail is empty, or a
 * subclass's needUpdateCardDetail asks for it, the card center RPC is queried. On success the
 * fresh detail is attached and the flag passed on is true. On failure the stored card may be
 * cleared and a failed Bundle is returned.
 */
package com.alipay.android.phone.inside.offlinecode.plugin.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.model.CardData;
import com.alipay.android.phone.inside.offlinecode.rpc.ScardCenterRpcProvider;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.android.phone.inside.offlinecode.storage.CardDataStorage;

import org.json.JSONObject;

public abstract class BusCardDataService extends AbstractInsideService<JSONObject, Bundle> {
    public static final String CODE_NOCARD = "NOCARD";
    public static final String CODE_UNAUTH = "UNAUTH";
    public static final String CODE_SUCESS = "SUCCESS";
    public static final String CODE_FAILED = "FAILED";
    public static final String CODE_TIMEOUT = "TIMEOUT";

    /**
     * The RPC client is used by the synchronous query here and also by subclass background
     * refreshes.
     */
    protected ScardCenterRpcProvider mRpcProvider = new ScardCenterRpcProvider();

    /**
     * The card passed in may be a newly created record that is not yet stored; isCardDowngrade is
     * true only when its detail was fetched during this same call.
     */
    public abstract Bundle processCardData(Context context, CardData cardData, JSONObject param, boolean isCardDowngrade) throws Exception;

    /**
     * msg is wrapped as {"tips": msg}, so the Bundle's value becomes {"indicator":{"tips": msg}}.
     */
    public Bundle buildFailedResult(String code, String msg) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("tips", msg);
        return buildFailedResult(code, jo);
    }

    /**
     * A null jo gives a Bundle with only "code"; otherwise jo is nested under "indicator" inside
     * the "value" string.
     */
    public Bundle buildFailedResult(String code, JSONObject jo) throws Exception {
        Bundle result = new Bundle();
        result.putString("code", code);
        if (jo != null) {
            JSONObject vjo = new JSONObject();
            vjo.put("indicator", jo);
            result.putString("value", vjo.toString());
        }
        return result;
    }


    /**
     * 是否需要更新cardDetail
     *
     * @param cardData
     * @return
     */
    public boolean needUpdateCardDetail(CardData cardData) {
        // By default detail is never forced to refresh, so only empty detail triggers the query;
        // subclasses override this.
        return false;
    }

    /**
     * Empties cardData and cardConfig and resets the counters, but leaves cardDetail as it is,
     * then persists the result. It is called from the synchronous failure path and from subclass
     * background threads.
     */
    public void clearCard(Context context, CardData cardData) {
        LoggerFactory.getTraceLogger().verbose("buscode", "GenBusCodeService::clearCard");
        cardData.cardData = "";
        cardData.cardConfig = "";
        cardData.resetOgTimes();
        CardDataStorage.getInstance().saveCardData(context, cardData);
    }

    @Override
    public Bundle startForResult(JSONObject param) throws Exception {
        // Runs before the card lookup; dealUniformity swallows any failure, so this step never
        // stops the query.
        dealUniformity(param);
        Bundle result;
        Context context = getContext();
        String cardType = param.optString("cardType");
        String cardNo = param.optString("cardNo");
        // The same identify is given to a newly created record, so a later save stores it under
        // the key looked up here.
        String cardIdentify = CardDataStorage.getCardIdentify(cardType, cardNo);
        CardData cardData = CardDataStorage.getInstance().getCardData(context, cardIdentify);
        LoggerFactory.getBehaviorLogger().createBehavior("buscode", BehaviorType.EVENT, "BusGenCodeCardType")
                .setParam1(cardType).setParam4(cardNo + "|" + (cardData == null ? "localNotExist" : "localExist"));
        boolean isCardDowngrade = false;
        if (cardData == null) {
            // An unknown card starts as an empty record with no detail, which always forces the
            // RPC below.
            cardData = new CardData(cardIdentify);
        }
        if (TextUtils.isEmpty(cardData.cardDetail) || needUpdateCardDetail(cardData)) {
            final BehaviorType behaviorType = BehaviorType.EVENT;
            LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "NeedUpdateCardDetail");
            ScardCenterRes res = mRpcProvider.queryCardDetail(context, cardType, cardNo);
            if (TextUtils.equals(res.code, "SUCCESS")) {
                LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "UpdateCardDetailResult").setParam1("success");
                // Set to true only when detail was fetched in this call; QueryTicketService then
                // saves the card instead of starting a background refresh.
                isCardDowngrade = true;
                cardData.cardDetail = res.getResult();
            } else {
                LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "UpdateCardDetailResult").setParam1("fail");
                // Clean card
                if (res.isCleanCard()) {
                    // Whether to clear is decided by the server response; the failed result is
                    // returned either way.
                    clearCard(context, cardData);
                }
                // Return fail result
                result = buildFailedResult(res.code, res.getJSONIndicator());
                // processCardData is skipped on failure, so the subclass is only called with
                // detail that was already stored or was just fetched.
                return result;
            }
        }
        result = processCardData(context, cardData, param, isCardDowngrade);
        return result;
    }

    public void dealUniformity(JSONObject jsonObject) {
        try {
            // Any Throwable from the uniformity service is logged and ignored.
            ServiceExecutor.startServiceForResult("COMMONBIZ_SERVICE_ACCOUNTUNIFORMITY", jsonObject);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().info("inside", t);
        }
    }

}

/*
 * Gathers the cards a user has opened from several sources (the phone's secure element, the
 * server's bus and entrance card list, the eID service and the opened bank card list) and sorts
 * each one into the matching list of a CardQueryCallback. Each load method reports success or
 * failure through the callback's on…Result methods, then appends CardItem entries named with a
 * "Server-" or "eSE-" prefix and given a numeric card type. Bus cards are found by matching the
 * aid against BusCardList, and entrance cards by CardAids.isEntranceCardAid. The static
 * retryAllowed flag is shared by every instance, so fetchCardList sleeps and retries only until
 * the flag is cleared.
 */
package com.meizu.mznfcpay.export;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.bankcard.model.OpenedBankListModel;
import com.meizu.mznfcpay.buscard.model.SnbCardListModel;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.common.util.MeizuPayRunningException;
import com.meizu.mznfcpay.eid.model.EIDInstalledResult;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.MzEidServerAccess;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.nfcpay.cardaid.BusCard;
import com.meizu.nfcpay.cardaid.BusCardList;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.data.CRSGetStatusRsp;

import applog.AppLogger;
import com.meizu.mznfcpay.eid.utils.EIDHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for querying opened cards
 */
public class OpenedCardsQuery {

    /**
     * Used only by the eID and bus/entrance server queries; fetchCardList and loadOpenedBankCards
     * never read it.
     */
    public String accountId;

    /**
     * 是否允许重试加载开卡列表
     */
    public static boolean retryAllowed = true;

    public OpenedCardsQuery(String accountId) {
        this.accountId = accountId;
    }

    /**
     * 从服务器获取开卡列表,失败时重试一次
     * @return 服务器返回的开卡列表
     */
    public List<GetAppListModel.App> fetchCardList() {
        // The server call asks with the signed-in account's token; both arguments are null here.
        GetAppListModel getAppListModel = MzServerManager.getAppList(null, null);
        // A null model means the call failed; on success the flag is cleared, so a later failing
        // call returns the empty list without waiting.
        if (getAppListModel != null) {
            retryAllowed = false; // 加载成功,不需要重试
            return getAppListModel.getCardList();
        } else if (retryAllowed) {
            // 服务器数据缺失,重试一次
            retryAllowed = false;
            // An interrupted or failed sleep is only printed, and the second attempt still runs
            // right away.
            try {
                Thread.sleep(6000); // 睡眠6s后重试
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the second and last attempt: retryAllowed was cleared before the sleep, so
            // across all instances a later failure skips straight to the empty list.
            getAppListModel = MzServerManager.getAppList(null, null);
            if (getAppListModel != null) {
                return getAppListModel.getCardList();
            }
        }
        // Callers always get a list, never null: it is empty when both attempts fail or when a
        // retry was no longer allowed.
        return new ArrayList<>();
    }

    /**
     * 从服务端读取交通卡、门卡
     */
    public void loadBusAndEntranceCards(CardQueryCallback callback) {
        AppLogger.withTag("MCR-OpenedCardsQuery").debug("getBusAndEntranceCardsFromServer...");

        List<SnbSeCardInfo> serverList = null;
        // Both bus and entrance results are reported as successful as soon as the server query
        // returns, before any card is sorted; a thrown error reports both as failed with its
        // message, and no card is added.
        try {
            serverList = queryBusEntranceCardList();
            callback.onBusCardsResult(true, null);
            callback.onEntranceCardsResult(true, null);
        } catch (Exception e) {
            callback.onBusCardsResult(false, e.getMessage());
            callback.onEntranceCardsResult(false, e.getMessage());
            AppLogger.withTag("MCR-OpenedCardsQuery").debug("getBusAndEntranceCardsFromServer(), exception: " + e.getMessage());
            return;
        }

        // A null or empty server list leaves both results marked successful; only a warning is
        // logged.
        if (serverList == null || serverList.size() <= 0) {
            AppLogger.withTag("MCR-OpenedCardsQuery").warn("getBusAndEntranceCardsFromServer() is empty.");
            return;
        }

        for (SnbSeCardInfo seCardInfo : serverList) {
            if (seCardInfo == null) {
                continue;
            }
            AppLogger.withTag("MCR-OpenedCardsQuery").info("getBusAndEntranceCardsFromServer(), get card info:" + seCardInfo);
            String aid = seCardInfo.instanceId;
            final CardItem si = new CardItem().setAid(aid);
            // Entrance aids are checked first and skip the bus match. The name ends with the aid's
            // last two characters, so an aid ending in "3F" gives "Server-门卡-3F".
            if (CardAids.isEntranceCardAid(aid)) {
                String name = "Server-门卡-" + si.aid.substring(si.aid.length() - 2);
                si.setName(name).setCardType(4);
                callback.entranceCards.add(si);
                continue;
            }
            // 判断该aid是否在公交列表里面
            List<BusCard> busCardList = BusCardList.get();
            // An aid that is neither an entrance card nor listed in BusCardList is dropped without
            // a log line; a match takes the bus list's display name behind a "Server-" prefix.
            for(BusCard bc : busCardList) {
                if(bc.aid.equals(si.aid)) {
                    String name = "Server-" + bc.name;
                    si.setName(name).setCardType(1);
                    callback.busCards.add(si);
                }
            }
        }
    }

    /**
     * 从本机读取 se 中卡片
     * @return true for success
     */
    public boolean loadSeCards(CardQueryCallback callback) {
        ArrayList<CardItem> cards = new ArrayList<>();
        // When the secure element read fails, no callback method is called at all and false is
        // returned, unlike the server loaders, which report the failure.
        if (!collectSeCards(cards)) {
            return false;
        }

        // All three result kinds are reported as successful before sorting, because the SE read
        // itself succeeded even if it found no cards.
        callback.onBusCardsResult(true, null);
        callback.onEntranceCardsResult(true, null);
        callback.onOtherCardsResult(true, null);
        // The branch order matters: the fixed eID, DCEP, SUS wrapper and DK aids are tested before
        // the entrance check and the bus list, so each aid lands in exactly one branch; aids
        // reaching the last branch with no BusCardList entry are dropped.
        for (CardItem si : cards) {
            if(CardAids.EID_AID.equals(si.aid)) {
                si.setName("eSE-eID").setCardType(51);
                callback.otherCards.add(si);
            } else if(CardAids.DCEP_ACCOUNT_AID.equals(si.aid)) {
                si.setName("eSE-DCEP").setCardType(60);
                callback.otherCards.add(si);
            } else if(CardAids.SUS_WRAPPER_AID.equals(si.aid)) {
                // SUS wrapper and DK items share card type 4 with entrance cards but go to
                // otherCards; their names end with the aid's last two characters.
                String name = "eSE-CCC-SUS-Wrapper-" + si.aid.substring(si.aid.length() - 2);
                si.setName(name).setCardType(4);
                callback.otherCards.add(si);
            } else if (CardAids.DK_AID.equals(si.aid)) {
                String name = "eSE-CCC-" + si.aid.substring(si.aid.length() - 2);
                si.setName(name).setCardType(4);
                callback.otherCards.add(si);
            } else if (CardAids.isEntranceCardAid(si.aid)) {
                String name = "eSE-门卡-" + si.aid.substring(si.aid.length() - 2);
                si.setName(name).setCardType(4);
                callback.entranceCards.add(si);
            } else {
                // 判断该aid是否在公交列表里面
                List<BusCard> busCardList = BusCardList.get();
                for(BusCard bc : busCardList) {
                    if(bc.aid.equals(si.aid)) {
                        String name = "eSE-" + bc.name;
                        si.setName(name).setCardType(1);
                        callback.busCards.add(si);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 从服务端读取 eID
     */
    public void loadEidCard(CardQueryCallback callback) {
        // With the eID feature off, the other-cards result is reported successful with an empty
        // message and no server call is made.
        if(!EIDHelper.isEidEnabled()) {
            // 未开启 eID 特性;
            callback.onOtherCardsResult(true, "");
            return;
        }

        Result result = Result.newFailure();
        // 从服务器获取EID卡信息
        boolean activated = false;
        EIDInstalledResult server_installedEid = MzEidServerAccess.getInstalledEid(result, accountId);
        if (server_installedEid != null) {
            // Only status 1 or 2 counts as activated; any other status, or a null model, adds no
            // card.
            activated = 1 == server_installedEid.status || 2 == server_installedEid.status;
        }
        // On failure the message is replaced with a fixed text before it reaches the callback.
        if(!result.isSuccess()) {
            result.setMessage("从 SERVER 读取 eID 失败");
        }
        callback.onOtherCardsResult(result.isSuccess(), result.getMessage());
        // The card is added after the result is reported and depends only on the status, not on
        // whether the result succeeded.
        if (activated) {
            callback.otherCards.add(new CardItem().setAid(CardAids.EID_AID).setName("Server-eID").setCardType(51));
        }
    }

    /**
     * 从服务端读取已开银行卡
     * @return true for success
     */
    public boolean loadOpenedBankCards(CardQueryCallback callback){
        Result r = new Result();
        OpenedBankListModel m = MzServerManager.getOpenedBankList(new AuthTokenProvider());
        // Success here means only that a model came back; the message passed on is whatever a
        // freshly built Result holds.
        Result.setSuccess(r, m != null);
        List<OpenedBankListModel.OpenedBankInfo> list = m == null ? null : m.getCardList();
        // The bank result is reported before the list is read, so a non-null model with an empty
        // or missing list still returns true.
        callback.onBankCardsResult(r.isSuccess(), r.getMessage()); // Server 交互
        if (list == null || list.size() <= 0) {
            AppLogger.withTag("MCR-OpenedCardsQuery").info("getOpenedBankCards() success: " + r.isSuccess());
            return r.isSuccess();
        }

        AppLogger.withTag("MCR-OpenedCardsQuery").info("getOpenedBankCards(), size:" + list.size());
        // Entries that are null or have no virtualCardRefId are skipped with a log line. Each
        // remaining entry becomes a type 0 item that carries the ref id as vid, plus the aid, the
        // display name and the last digits as card number.
        for(OpenedBankListModel.OpenedBankInfo ocl : list) {
            if (ocl == null) {
                AppLogger.withTag("MCR-OpenedCardsQuery").info("getOpenedBankCards(), card info is null.");
                continue;
            }
            if (TextUtils.isEmpty(ocl.virtualCardRefId)) {
                AppLogger.withTag("MCR-OpenedCardsQuery").info("getOpenedBankCards(), card ref id empty.");
                continue;
            }
            CardItem item = new CardItem();
            item.setVid(ocl.virtualCardRefId);
            item.setAid(ocl.aid);
            item.setName(ocl.displayName);
            item.setCardNo(ocl.lastDigits);
            callback.bankCards.add(item.setCardType(0));

            AppLogger.withTag("MCR-OpenedCardsQuery").info("getOpenedBankCards(), get BanckCard:" +item);
        }
        return r.isSuccess();
    }

    /**
     * 从本地SE读取已开通的卡片
     * @return true for success
     */
    public final boolean collectSeCards(ArrayList<CardItem> cards) {
        ArrayList<CRSGetStatusRsp> respList = new ArrayList<>();
        // A non-zero code from SEManager means the read failed: the caller's list is left
        // untouched and false is returned.
        int code = SEManager.getInstance().getOpenedCardsFromSE(respList);
        if (code != 0) {
            AppLogger.withTag("MCR-OpenedCardsQuery").info("getSeCards() error:" + code);
            return false;
        }
        // An empty response clears the caller's list, but a non-empty one is appended, so items
        // already in cards stay in that case.
        if (respList.isEmpty()) {
            cards.clear();
        } else {
            for (final CRSGetStatusRsp rsp : respList) {
                // Only the instance id of each status response is kept, as the item's aid;
                // loadSeCards sets names and types later.
                final CardItem si = new CardItem().setAid(rsp.getInstanceId());
                cards.add(si);
            }
        }
        AppLogger.withTag("MCR-OpenedCardsQuery").debug("getSeCards() " + cards);
        return true;
    }

    /**
     * 从服务器读取门卡和公交卡列表
     */
    public final List<SnbSeCardInfo> queryBusEntranceCardList() throws Exception {
        String response = SnowballApiProxy.getInstance().cardListQuery(accountId);
        // The raw response is first parsed as a generic result to check success and only then
        // parsed again for the card list. A null or unsuccessful result throws, and
        // loadBusAndEntranceCards turns that into failed bus and entrance results.
        SnbResultModel snbResult = JsonUtil.fromJsonToken(response, new TypeToken<SnbResultModel>() {});

        if (snbResult == null || !snbResult.isSuccess()) {
            AppLogger.withTag("MCR-OpenedCardsQuery").warn("queryBusEndEntranceCardListFromServer(), failed:" + response);
            throw new MeizuPayRunningException("queryBusEndEntranceCardListFromServer(), failed:" + response);
        }

        SnbCardListModel listModel = SnbResultParser.parseSnbObject(response, new TypeToken<SnbCardListModel>() {});

        // A null list model gives null, which loadBusAndEntranceCards treats like an empty list.
        return listModel == null ? null : listModel.getCardList();
    }
}

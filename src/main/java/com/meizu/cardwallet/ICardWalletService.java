package com.meizu.cardwallet;

import android.os.Bundle;

/**
 * Card wallet operations, each reporting to an ICardWalletCallback; the int each returns is a
 * status code.
 */
public interface ICardWalletService {

    /**
     * 测试接口
     */
    int testInterface(ICardWalletCallback cb, Bundle input);

    /**
     * The type argument picks which secure element or list is queried.
     */
    int getSEId(ICardWalletCallback cb, int type);

    int getSEAppList(ICardWalletCallback cb, int type) ;

    int getAppList(ICardWalletCallback cb, int type) ;

    int getOpenedAppList(ICardWalletCallback cb, Bundle input) ;

    /**
     * Overload of getAppList that takes its filter as a Bundle instead of an int type.
     */
    int getAppList(ICardWalletCallback cb, Bundle input);


    /**
     * 查询卡包帐户信息
     */
    int getAccountInfo(ICardWalletCallback cb, Bundle cardinfo) ;

    int getApplyCardFee(ICardWalletCallback cb, Bundle cardinfo);

    /**
     * Passes a raw TSM library data string through for execution.
     */
    int execTsmLibData(ICardWalletCallback cb, String libData);

    int getCardDetail(ICardWalletCallback cb, Bundle cardinfo) ;


    int getTransRecords(ICardWalletCallback cb, Bundle cardinfo) ;

    int getRechargeRecord(ICardWalletCallback cb, Bundle cardinfo) ;


    /**
     * Card issuing; the progress callback gets updates while the card is set up.
     */
    int applyCard(ICardWalletCallback cb, IProgressCallback progressCallback,Bundle in);

    /**
     * 启动云闪付开卡
     */
    int retryOpenCupCard(ICardWalletCallback cb, IProgressCallback progressCallback, Bundle input);

    /**
     * 开卡前置操作
     */
    int applyCardPrepare(ICardWalletCallback cb, Bundle input);

    /**
     * 开卡退款
     */
    int applyRefund(ICardWalletCallback cb, Bundle input);

    int activateCard(ICardWalletCallback cb, Bundle input);


    /**
     * Top-up of an issued card; progress is reported alongside the final result.
     */
    int eCashTopUp(ICardWalletCallback cb, IProgressCallback progressCallback, Bundle in);


    int isDefaultCard(ICardWalletCallback cb, Bundle input);

    int getDefaultCard(ICardWalletCallback cb) ;

    int getDefaultCards(ICardWalletCallback cb);



    int setDefaultCard(ICardWalletCallback cb, Bundle input);

    /**
     * 获取电子现金交易异常订单号
     */
    int getExceptionOrders(ICardWalletCallback cb, Bundle cardinfo);

    /**
     * 获取订单状态
     */
    int getOrderStatus(ICardWalletCallback cb, Bundle param);

    /**
     * 获取卡片相关账户的余额
     */
    int getRelatedAccountBalance(ICardWalletCallback cb, Bundle input);

    /**
     * Removes a card applet; progress and result are reported separately.
     */
    int appDelete(ICardWalletCallback pCallback, IProgressCallback iProgressCallback,Bundle data) ;

    /**
     * 锁定设备
     */
    int lockDevice(ICardWalletCallback pCallback, IProgressCallback iProgressCallback,Bundle data);

    /**
     * Wipes wallet data; reported through the same callback pair as appDelete.
     */
    int wipeout(ICardWalletCallback pCallback, IProgressCallback iProgressCallback,Bundle data);

    /**
     * 开启NFC
     */
    int enableNfc() throws IllegalStateException;

    /**
     * Reports through the callback whether an SD is present.
     */
    int hasSD(ICardWalletCallback pCallback);

    /**
     * 获取公交卡短信验证码
     */
    int getSMSAuthCode(ICardWalletCallback pCallback, Bundle input);

    int getIssuersInfo(ICardWalletCallback pCallback, Bundle input) ;

    /**
     * A bank card's trade and message records, from the backend of the card network (server) or
     * from its TSM (one record a call, tagged with notifyTag while more are left). Each answer is
     * a notification bundle as UpayNotificationService takes it.
     */
    int getServerTransactionRecord(ICardWalletCallback pCallback, Bundle input);

    int getServerMessageRecord(ICardWalletCallback pCallback, Bundle input);

    int queryTsmTransaction(ICardWalletCallback pCallback, Bundle input);

    int queryTsmMessage(ICardWalletCallback pCallback, Bundle input);

    int queryLntCity(ICardWalletCallback pCallback, Bundle input) ;

    /**
     * The cards the card network knows for this user (spans): onResult carries them as
     * "spanInfoList" (GetSpanListResp.Value.SpanInfo).
     */
    int getSpanList(ICardWalletCallback pCallback, Bundle input);

    /**
     * The issuers cards can be added from: onResult carries them as "issuerList"
     * (GetIssuerListResp.Value.IssuerInfo).
     */
    int getIssuerList(ICardWalletCallback pCallback, Bundle input);

    /**
     * Maps a request type to the callbackType used in result bundles.
     */
    int getCallBackType(int type);

    /**
     * Translates an internal error code to the code shown to callers.
     */
    int getRealErrCode(int errCode);

    /**
     * Toggles verbose logging and returns the resulting state.
     */
    boolean enableVerbose(boolean b);

    /**
     * Ends the given session.
     */
    void shutdown(CardWalletService.CallBack session);
}

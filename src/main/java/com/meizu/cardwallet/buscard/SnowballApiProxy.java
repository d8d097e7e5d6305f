/*
 * Puts the TSM manager and a wallet service provider behind one process-wide instance. Each
 * request method puts its arguments into a Gson JsonObject and hands the JSON text to one service
 * call, returning the reply string unparsed. createInstance must run before getInstance, which
 * returns null until then; destroy releases both services. The service method a request goes to
 * often differs from the name of the method here, so read each body to see which call is made.
 */
package com.meizu.cardwallet.buscard;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.buscard.utils.Hex;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.tsmagent.TsmSeManager;
import com.meizu.tsmcommon.logging.LogUtil2;
import com.elterix.business.common.IWalletServiceProvider;
import com.elterix.business.common.SnowballService;

/**
 * 雪球接口封装类
 */
public class SnowballApiProxy {

    /**
     * Set once by createInstance and read through getInstance; both are synchronized on the class.
     */
    private static volatile SnowballApiProxy ourInstance;    //单例对象
    private Context appContext;                                 //保存程序上下文
    private SnowballService snowballService;                        //雪球接口
    private IWalletServiceProvider walletServiceProvider;           //雪球接口
    /**
     * Only logs the connection; nothing in this class waits for it before sending requests.
     */
    private IServiceConnCallback connCallback;
    private TsmSeManager tsmApi;

    private final String keyInstanceId    = "instance_id";
    private final String keyCplc          = "cplc";
    private final String keySpId          = "sp_id";
    private final String keyData          = "data";
    private final String keyMobileModel   = "mobile_model";
    private final String keyCardId        = "card_id";
    private final String keyBizSerialNo   = "biz_serial_no";
    private final String keyCount         = "count";

    /**
     * 构造函数
     */
    private SnowballApiProxy(Context context) {
        // Both services are built from the context passed in, which createInstance has already
        // turned into the application context.
        super();
        snowballService = SnowballService.getInstance(context);
        walletServiceProvider = snowballService.getWalletServiceProvider();
        appContext = context.getApplicationContext();
        connCallback = new IServiceConnCallback() {
            @Override
            public void onServiceConnected(Object obj) {
                LogUtil2.infoTagged("SnowballApiProxy", "service connected");
            }
        }; //回调接口
        tsmApi = TsmSeManager.getInstance(context, connCallback);
    }

    /**
     * 获取单例对象
     */
    public synchronized static SnowballApiProxy getInstance(){
        return ourInstance;
    }

    /**
     * 创建单例对象
     */
    public synchronized static void createInstance(Context contextIn){
        // Only the first call builds the instance; later calls keep it, whatever context they
        // pass.
        if (ourInstance == null) {
            Context appContext = contextIn.getApplicationContext();
            ourInstance = new SnowballApiProxy(appContext);
        }
    }

    /**
     * 交易查询
     */
    public String transQuerySE(String instanceId){
        // Sends the instance id with type 2 to queryTradingRecords; cardQuery builds the same JSON
        // with type 1 for queryCardInfo.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("instance_id",instanceId);
        jsonObject.addProperty("type", 2);
        return tsmApi.queryTradingRecords(jsonObject.toString());
    }

    /**
     * 查询城市列表
     * 城市/卡应用支持查询
     */
    public String queryCityAndCardList(String appId, double longitude, double latitude, String bankCardNo){
        String sLongitude = String.valueOf(longitude);
        String sLatitude  = String.valueOf(latitude);
        // String.valueOf(0.0) yields "0.0", so a zero coordinate is sent as "0" instead; -0.0 also
        // equals 0 and becomes "0". Other values keep the double's text, for example 113.25 stays
        // "113.25".
        if(longitude == 0)
            sLongitude = String.valueOf(0);
        if(latitude == 0)
            sLatitude = String.valueOf(0);

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id", appId);
        jsonObject.addProperty("account_id",bankCardNo);
        jsonObject.addProperty("longitude",sLongitude);
        jsonObject.addProperty("latitude",sLatitude);
        // The coordinates go as strings, through unlockApplet.
        return tsmApi.unlockApplet(jsonObject.toString());
    }

    /**
     * 卡片查询
     */
    public String cardQuery(String instanceId, String... args){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("instance_id",instanceId);
        jsonObject.addProperty("type", 1);
        return tsmApi.queryCardInfo(jsonObject.toString());
    }

    /**
     * 完整卡号查询
     */
    public String getFullCardNo(String appId, String bankCardNo) {

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        // Sent through queryAppletDetail with only the app id and account.
        return tsmApi.queryAppletDetail(jsonObject.toString());
    }

    /**
     * 获取支付订单
     */
    public String getPayOrder(String appId, String countryCode, String settleFlag,
                              String payType, String validateCode,
                              String merCategKey, String areaCode, String appCode,
                              String randomNum, SnbAccountInfo snbAccountInfo, String bankCardNo) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        // Fixed to "07", the same channel LntBusCard sets. settleFlag is sent as payment_amount
        // and payType as order_type.
        jsonObject.addProperty("payment_channel","07");
        jsonObject.addProperty("payment_amount",settleFlag);
        jsonObject.addProperty("order_type",payType);

        // app_code is added only when it is non-empty.
        if (appCode != null && appCode.length() > 0) {
            jsonObject.addProperty("app_code", appCode);
        }

        try {
            // The Throwable is never thrown. Printing its stack trace logs the call path.
            Throwable t = new Throwable("just for trace getPayOrder");
            t.printStackTrace();
        } catch (Exception e) {
        }
        return tsmApi.installApplet(jsonObject.toString());
    }

    /**
     * 查询云端指令列表接口
     */
    public String appletManage(String operate,final String appId,final String bankCardNo,String snbOrderNode, String appCode, String extraInfo) {
        JsonObject jsonObject=new JsonObject();
        // operate is sent under both action_type and operation, and appId under both target_id and
        // instance_id. sp_order_no and extra_info are added only when non-null, and app_code only
        // when non-empty.
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        jsonObject.addProperty("action_type", operate);
        jsonObject.addProperty("instance_id", appId);
        jsonObject.addProperty("operation", operate);
        if(snbOrderNode != null)
            jsonObject.addProperty("sp_order_no", snbOrderNode);
        if (appCode != null && appCode.length() > 0) {
            jsonObject.addProperty("app_code", appCode);
        }
        if(extraInfo != null)
            jsonObject.addProperty("extra_info", extraInfo);
        try {
            Throwable t = new Throwable("just for trace appletManage");
            t.printStackTrace();
        } catch (Exception e) {
        }
        // Every appletManage overload passes false as the second argument.
        return tsmApi.appletManage(jsonObject.toString(), false);
    }

    /** Sends one transit card applet request built field by field. */
    public String appletManage(com.meizu.mznfcpay.buscard.job.se.AppletManageBuilder builder) {
        // The builder serialises itself; no field is checked here.
        return tsmApi.appletManage(builder.toJson(), false);
    }

    /** Sends one car key applet request (its fields as the JSON the TSM reads). */
    public String appletManage(snowball.AppletManageRequest request) {
        return tsmApi.appletManage(request.toJson(), false);
    }

    /**
     * 订单查询接口
     */
    private String orderQuery(String appId, String bankCardNo, String spId, String payChannel, int count){
        // A negative count is clamped, so -5 is sent as 0.
        if(count < 0)
            count = 0;
        try {
            Throwable t = new Throwable("just for trace orderRecordsQuery ");
            t.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        if (spId != null && spId.length() > 0) {
            jsonObject.addProperty("app_code", spId);
        }
        jsonObject.addProperty("order_category",payChannel);
        jsonObject.addProperty("count",count);
        // The order query goes through deleteApplet, with spId as app_code only when non-empty.
        return tsmApi.deleteApplet(jsonObject.toString());
    }

    public String orderQuery(String appId, String bankCardNo, String spId, String payChannel){
        // The public form always asks with count 0.
        return orderQuery(appId, bankCardNo, spId, payChannel, 0);
    }

    /**
     * 交易解析
     */
    public String consumeParse(String instanceId, final byte[] data){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("instance_id",instanceId);
        jsonObject.addProperty("data", Hex.bytesToHexString(data));
        // The one call routed to walletServiceProvider instead of tsmApi; the raw bytes travel as
        // a hex string.
        return walletServiceProvider.service("consumeParse", jsonObject.toString());
    }

    /**
     * 修改默认卡
     */
    public String cardSwitch(String appId, String bankCardNo) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        // Concatenation turns the setDefaultCard result into its string form.
        return ""+tsmApi.setDefaultCard(jsonObject.toString());
    }


    /**
     * Shared by cardCoupon with type 1 and rechargeCoupon with type 2; the query goes through
     * queryApplets, with app_code only when non-empty.
     */
    private String queryTransactionAmount(String appId, String appCode, String bankCardNo, int type) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);

        if (appCode != null && appCode.length() > 0) {
            jsonObject.addProperty("app_code", appCode);
        }
        jsonObject.addProperty("type",type);
        try {
            Throwable t = new Throwable("just for trace getTransactionAmt");
            t.printStackTrace();
        } catch (Exception e) {
        }
        return tsmApi.queryApplets(jsonObject.toString());
    }

    public String cardCoupon(String appId, String appCode, String bankCardNo) {
        return queryTransactionAmount(appId, appCode, bankCardNo, 1);
    }

    public String rechargeCoupon(String appId, String appCode, String bankCardNo) {
        return queryTransactionAmount(appId, appCode, bankCardNo, 2);
    }

    /**
     * 交易退货
     */
    public String refund(String appId, String snbOrderNo, String appCode, String bankCardNo){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("target_id",appId);
        jsonObject.addProperty("account_id",bankCardNo);
        jsonObject.addProperty("sp_order_no",snbOrderNo);

        if (appCode != null && appCode.length() > 0) {
            jsonObject.addProperty("app_code", appCode);
        }
        // Sent through lockApplet, carrying the order number as sp_order_no.
        return tsmApi.lockApplet(jsonObject.toString());
    }

    /**
     * 卡列表查询
     */
    public String cardListQuery(String bankCardNo) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("account_id",bankCardNo);
        // Only the account id is sent, through personalizeApplet.
        return tsmApi.personalizeApplet(jsonObject.toString());
    }

    /**
     * 在线查询余额和交易记录
     */
    public String recordsOnlineQuery(String appId, String bankCardNo, String spId, int count){
        // Sends order_category "all" and count 0 through the private orderQuery.
        return orderQuery(appId, bankCardNo, spId, "all", 0);
    }

    public String getCplc(){
        return tsmApi.getCplc();
    }

    /** The card face (image) of the card guid. */
    public String getCardAsset(String guid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("guid", guid);
        // Named operations go through tsmApi.service, with the operation name as the first
        // argument and the JSON as the second.
        return tsmApi.service("getCardAsset", jsonObject.toString());
    }

    /** The details of a push message (its event, message body and status). */
    public String queryPushDetailInfo(String infoId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("info_id", infoId);
        return tsmApi.service("queryPushDetailInfo", jsonObject.toString());
    }

    /** Tells the server the card has done what a push asked (event) for the order. */
    public String confirmPushComplete(String appId, String spOrderNo, String event, String logicalNo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("instance_id", appId);
        jsonObject.addProperty("sp_order_no", spOrderNo);
        jsonObject.addProperty("event", event);
        jsonObject.addProperty("logical_no", logicalNo);
        return tsmApi.service("confirmPushComplete", jsonObject.toString());
    }

    /** The invoice authorization code of a paid order. */
    public String getInvoiceCode(String appId, String bankCardNo, String appCode, String spOrderNo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("target_id", appId);
        jsonObject.addProperty("account_id", bankCardNo);
        jsonObject.addProperty("sp_order_no", spOrderNo);
        if (appCode != null && appCode.length() > 0) {
            jsonObject.addProperty("app_code", appCode);
        }
        return tsmApi.service("getInvoiceCode", jsonObject.toString());
    }

    public void destroy(){
        // Releases the snowball service first, then the TSM manager.
        snowballService.destroy();
        tsmApi.release();
    }
}

/*
 * Base class for SE-hosted transit cards. It holds the endpoints, headers and request bodies, and
 * runs the card flow: install the applet (appletManage), get an order number and pay with Alipay
 * (getOrderAndPay, then getOrderNoFromServer, checkOrderNoAndNext, startAlipayPay and
 * checkAlipayResult), fetch the order token, personalize (issueCard) and top up (ecashTopup).
 * Subclasses call initConfig and the set*Param/setRequestParams setters before these steps,
 * because the builders and tasks read shared fields such as spId, cplc, cityCode, mobNum and
 * orderNoResponse. Asynchronous steps report through ITaskCallback and record progress with
 * setCardStatus. Synchronous queries return a result code and fill a caller-supplied outputs
 * array.
 */
package com.meizu.cardwallet.buscard;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.SnowballManager;
import com.meizu.cardwallet.buscard.snbutils.AliPayResult;
import com.meizu.cardwallet.buscard.snbutils.AlipayTools;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.buscard.utils.ITaskCallback;
import com.meizu.cardwallet.buscard.utils.Utils;
import com.meizu.cardwallet.data.Card;
import com.meizu.tsmagent.data.snbdata.AppletManageReqParam;
import com.meizu.tsmagent.data.snbdata.BaseResponse;
import com.meizu.cardwallet.data.snbdata.GetCardfeeAndPromotionResp;
import com.meizu.cardwallet.data.snbdata.GetExceptionOrdersResp;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;
import com.meizu.cardwallet.data.snbdata.GetRechargefeeAndPromotionResp;
import com.meizu.cardwallet.data.snbdata.PersoRequestParam;
import com.meizu.cardwallet.data.snbdata.SnbSECardList;
import com.meizu.cardwallet.data.snbdata.TokenData;
import com.meizu.cardwallet.data.snbdata.TopupRequestParam;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.utils.SharedPreferenceUtil;
import com.meizu.cardwallet.utils.SnbUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.business.common.IWalletServiceProvider;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Snowball SE bus cards
 *
 */
public abstract class BusCardSnb extends Card {
	/**
	 * setLogPrefix prepends to this tag, so each call adds another prefix.
	 */
	String logTag = "BusCardSnb";

	// base config
	protected String spId = null;
	/**
	 * These endpoints stay null until initConfig assigns them, and the request builders receive
	 * whatever value is current.
	 */
	protected String orderNoUrl = null;
	protected String cardFeeUrl = null;
	protected String rechargeFeeUrl = null;
	protected String spareUrl = null;
	// the paid order's token (named after its call getTokenFromSever: the tree gives no address)
	protected String tokenUrl = null;
	/**
	 * The pay type drives branches. "3" adds card_txn_amt and activity_flag to the payment params.
	 * After a payment, "1" marks the apply fee as paid and "2" marks the top-up as paid.
	 */
	protected String payType = null;
	/**
	 * Sent as payment_channel by buildPaymentParams.
	 */
	protected String payChannel = null;
	protected String spareValue = null;
	protected String spareValue2 = null;

	/**
	 * Set by checkOrderNoAndNext or setOrdernoResponse. buildPersoParam, buildTopupParam,
	 * startAlipayPay and getOrderStatus dereference it, so an order must exist before they run.
	 */
	private GetOrdernoResponse orderNoResponse = null;
	/**
	 * Parsed from the token reply in getTokenFromSever; it stays null until that reply arrives,
	 * and can also be null if the reply does not parse.
	 */
	TokenData tokenData = null;
	/**
	 * Filled by handleCardFeeResponse from the card-fee reply.
	 */
	protected GetCardfeeAndPromotionResp cardFeeAndPromotion = null;
	protected GetRechargefeeAndPromotionResp rechargeFeeAndPromotion = null;
	/**
	 * Set by the caller; applyRefund reads its serial number from here.
	 */
	protected GetExceptionOrdersResp.Order exceptionOrder = null;

	/**
	 * One body shared by the order-number, card-fee and token posts; it must be set with
	 * setRequestParams before any of them.
	 */
	private HashMap<String, String> requestParams = null;

	// request headers: spid, cplc
	protected HashMap<String, String> headers = null;

	protected HashMap<String, String> spareParams = null;
	/**
	 * These three are serialized to JSON at the start of appletManage, issueCard and ecashTopup.
	 * They are usually filled from the matching build*Param method.
	 */
	private AppletManageReqParam appletManageParam = null;
	private PersoRequestParam persoParam = null;
	private TopupRequestParam topupParam = null;

	// apply card related data
	protected String promotionCode = null; // for get promotion online
	protected String cityCode = null; // for building personalization

	// order and card state shared by the city cards
	protected String cplc = null;
	/**
	 * Key for the order records kept in SharedPreferenceUtil, and the city_bus_code for most
	 * instance ids.
	 */
	protected String cardId = null;
	protected String cardTxnAmt = null;
	protected String activityFlag = null;
	/**
	 * When true, checkOrderNoAndNext reports PAYMENT_SUCCESS_STATUS with the order response
	 * instead of launching Alipay.
	 */
	protected boolean skipAlipay = false;

	// for snb
	protected SnowballManager cardManager = SnowballManager.getInstance(context, null);
	/**
	 * The provider is fetched once at construction; appletManage, issueCard and ecashTopup all
	 * call through it.
	 */
	protected IWalletServiceProvider walletServiceProvider = cardManager.getWalletServiceProvider();

	public BusCardSnb(Context context) {
		super(context);

		// placeholder card number
		cardNo = "0000000000000000";
	}

	@Override
	public String getCplc() {
		// Queries the SnowballManager singleton with null arguments rather than this instance's
		// cardManager. Nothing is cached here; initConfig copies the result into cplc.
		return SnowballManager.getInstance((Context) null, (IServiceConnCallback) null).getCplc();
	}

	@Override
	public final void setMobNum(String mobNum) {
		// A null argument is ignored, so an earlier number survives. An empty string still
		// replaces it.
		if (mobNum != null) {
			this.mobNum = mobNum;
		}
	}

	public final String getMobNum() {
		return this.mobNum;
	}

	protected final void setLogPrefix(String logPrefix) {
		logTag = logPrefix + logTag;
		addLogTagPrefix(logPrefix + "BusCardSnb:");
	}

	@Override
	public final void setPayType(String payType) {
		this.payType = payType;
	}

	@Override
	public final String getPayType() {
		return this.payType;
	}

	public final void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	@Override
	public final void setOrdernoResponse(GetOrdernoResponse response) {
		this.orderNoResponse = response;
	}

	@Override
	public final GetOrdernoResponse getOrdernoResponse() {
		return this.orderNoResponse;
	}

	@Override
	public final void setExceptionOrder(GetExceptionOrdersResp.Order order) {
		this.exceptionOrder = order;
	}

	@Override
	public final GetExceptionOrdersResp.Order getExceptionOrder() {
		return this.exceptionOrder;
	}

	protected final void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	protected final void setRequestParams(HashMap<String, String> requestParams) {
		this.requestParams = requestParams;
	}

	protected final void setAppletManageParam(AppletManageReqParam param) {
		this.appletManageParam = param;
	}

	protected final void setPersoParam(PersoRequestParam param) {
		this.persoParam = param;
	}

	protected final void setTopupParam(TopupRequestParam param) {
		this.topupParam = param;
	}

	/**
	 * Must run before any request. spId and cplc are assigned first because buildHeaders reads
	 * them at the moment the map is built.
	 */
	protected void initConfig() {
		spId = "YOUR_SP_ID";
		cplc = getCplc();
		mobNum = getMobNum();
		orderNoUrl = "https://rtsm.elterix.com/ordersystem/payment/out_trade_no";
		cardFeeUrl = "https://rtsm.elterix.com/ordersystem/card/cardFee";
		rechargeFeeUrl = "https://rtsm.elterix.com/ordersystem/card/rechargeFee";
		tokenUrl = "https://rtsm.elterix.com/ordersystem/payment/getToken";

		// The header map is a snapshot, so later changes to spId or cplc do not reach it unless
		// setHeaders is called again.
		setHeaders(buildHeaders());
	}

	protected HashMap<String, String> buildHeaders() {
		// Double-brace initialization: an anonymous HashMap subclass that reads the fields at
		// construction. A null cplc is sent as an empty string.
		return new HashMap<String, String>() {
			{
				put("x-snbps-spid", spId);
				put("x-snbps-cplc", (cplc == null) ? "" : cplc);
			}
		};

	}

	/**
	 * Values are copied when this is called. txn_amt comes from getPaymentMoney at that moment,
	 * and null fields are stored as null.
	 */
	protected HashMap<String, String> buildPaymentParams() {
		return new HashMap<String, String>() {
			{
				put("payment_channel", payChannel);
				put("instance_id", aid);
				put("package_name", SnowballManager.getPackageName(context));
				put("txn_amt", getPaymentMoney());

				put("mobile_vendor", Build.MANUFACTURER);
				put("mobile_model", AppConfig.mobileModel);
				put("imei", BusConstants.getImei(context));
				put("cplc", cplc);
				put("card_no", cardNo);
				put("pay_type", payType);
				// For this one instance id, cityCode is sent as city_bus_code; every other
				// instance id sends cardId.
				if ("5943542E55534552".equals(aid)) {
					put("city_bus_code", cityCode);
				} else {
					put("city_bus_code", cardId);
				}
				// The promotion fields are added only for pay type "3", which
				// handleCardFeeResponse selects when a promotion is active.
				if ("3".equals(payType)) {
					put("card_txn_amt", cardTxnAmt);
					put("activity_flag", activityFlag);
				}
			}
		};
	}

	/**
	 * Builds a "loadinstall" request for this aid, with the city/mobile query as extra info.
	 */
	protected AppletManageReqParam buildAppletManageParam() {
		AppletManageReqParam mAppletManageReqParam = new AppletManageReqParam();
		mAppletManageReqParam.setInstance_id(aid);
		mAppletManageReqParam.setOperation("loadinstall");
		mAppletManageReqParam.setExtraInfo(buildCityMobQuery(cityCode, mobNum));

		return mAppletManageReqParam;
	}

	/**
	 * Reads orderNoResponse, so an order number must be fetched first; if it is null, this throws
	 * a NullPointerException. The token query carries the order number as biz_serial_no.
	 */
	protected PersoRequestParam buildPersoParam() {
		PersoRequestParam mPersoRequestParam = new PersoRequestParam();
		mPersoRequestParam.setInstance_id(aid);
		mPersoRequestParam.setOperation("loadinstall");
		mPersoRequestParam.setExtraInfo(buildCityMobQuery(cityCode, mobNum));
		mPersoRequestParam.setToken(buildTokenQuery(spId, orderNoResponse.getSnbOrderNo()));

		return mPersoRequestParam;
	}

	/**
	 * Same preconditions as buildPersoParam. The city/mobile query goes in extra_info and the
	 * token query in the token field.
	 */
	protected TopupRequestParam buildTopupParam() {
		TopupRequestParam mTopupRepParam = new TopupRequestParam();
		mTopupRepParam.setInstance_id(aid);
		mTopupRepParam.setExtra_info(buildCityMobQuery(cityCode, mobNum));
		mTopupRepParam.setToken(buildTokenQuery(spId, orderNoResponse.getSnbOrderNo()));

		return mTopupRepParam;
	}

	/*********************************************
	 *
	 * overrides of Card methods
	 *
	 *********************************************/
	@Override
	protected void appletManage(final Thread[] tasks, final ITaskCallback callback) {
		// Serialized on the calling thread, so a later setAppletManageParam does not change a
		// request that is already running.
		final String requestParam = JsonUtil.toJson(appletManageParam, true);
		if (Constants.debug) {
			Log.d(logTag, "appletManage: requestParam = " + requestParam);
		}

		// THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of queuing
		// on the serial default executor.
		new AsyncTask<String, Void, Integer>() {
			private String responseBody = null;
			private int resultCode = 0;

			@Override
			protected Integer doInBackground(String... params) {
				return runAppletManage(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				handleResult(result);
			}

			protected Integer runAppletManage(String... params) {
				try {
					Log.i(logTag, "appletManage: start...");
					// Publishes the worker thread in slot 0 of the caller's array; getOrderAndPay
					// uses slot 1.
					if (tasks != null && tasks.length > 0) {
						tasks[0] = Thread.currentThread();
					}

					// The AMSD is created on the SE first, and a nonzero result_code stops the
					// flow before the applet call. A missing result_code gives optString "", which
					// parseInt rejects; that lands in the catch.
					responseBody = SEManager.getInstance(context, null).createSnbAmsd();
					JSONObject ret = new JSONObject(responseBody);
					resultCode = Integer.parseInt(ret.optString("result_code"));
					if (resultCode != 0) {
						Log.w(logTag, String.format("create amsd failed: %s", responseBody));
						return resultCode;
					}

					// Second step: the applet-manage request itself. Its result_code becomes the
					// task result.
					responseBody = walletServiceProvider.appletManage(params[0]);
					ret = new JSONObject(responseBody);
					resultCode = Integer.parseInt(ret.optString("result_code"));

					Log.i(logTag, "appletManage: result = " + resultCode);
				} catch (Exception e) {
					e.printStackTrace();
					responseBody = "appletManage Exception: " + e.toString();
					resultCode = -6000001;
				}

				return resultCode;
			}

			protected void handleResult(Integer result) {
				if (Constants.debug) {
					Log.d(logTag, "appletManage AsyncTask onPostExecute");
				}

				// Runs on the UI thread after the task finishes. Success records status "3000" and
				// failure "2001"; either way the callback receives the last response body.
				if (result == 0) {
					// 发卡
					setCardStatus("3000");
					callback.onResult(0, responseBody);
				} else {
					setCardStatus("2001");
					callback.onResult(result, responseBody);
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	/**
	 * for promotions
	 */
	protected void handleCardFeeResponse(String resp, ITaskCallback callback) {
		// A reply with activity_flag "1" selects promotion flag "1" and pay type "3" and reports
		// PROMOTION_EXIST. Any other flag selects pay type "1" and reports PROMOTION_NOT_EXIST.
		// Both branches take the card fee from charge_amount. Any exception, including one from a
		// reply that parses to null, reports ERR_CODE_EXCEPTION.
		try {
			cardFeeAndPromotion = JsonUtil.fromJson(resp, GetCardfeeAndPromotionResp.class);
			if (cardFeeAndPromotion != null && "1".equals(cardFeeAndPromotion.getActivity_flag())) {
				setPromotionFlag("1");
				setPayType("3"); // 差额支付方式
				setCardfee(String.valueOf(cardFeeAndPromotion.getCharge_amount()));
				callback.onResult(ErrorCode.PROMOTION_EXIST, resp);
			} else {
				setPromotionFlag("0");
				setPayType("1"); // 标准支付方式
				setCardfee(String.valueOf(cardFeeAndPromotion.getCharge_amount()));
				callback.onResult(ErrorCode.PROMOTION_NOT_EXIST, resp);
			}
		} catch (Exception e) {
			Log.w(logTag, "promotion may have ended, continue ...");
			callback.onResult(ErrorCode.ERR_CODE_EXCEPTION, resp);
			e.printStackTrace();
		}
	}

	@Override
	protected void getOrderAndPay(final Thread[] tasks, final ITaskCallback callback) {
		// get order no, then pay
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return fetchOrderAndPay(params);
			}

			protected Integer fetchOrderAndPay(Void... params) {
				Log.i(logTag, "getOrderAndPay start...");
				// Publishes the worker thread in slot 1 of the caller's array.
				if (tasks != null && tasks.length > 1) {
					tasks[1] = Thread.currentThread();
				}

				try {
					// The post completes asynchronously, so this catch sees only errors raised
					// while building or sending the request.
					getOrderNoFromServer(orderNoUrl, callback);
				} catch (Exception e) {
					callback.onResult(ErrorCode.ERR_CODE_GET_ORDER_EX, "getOrderAndPay Exception: " + e.toString());
					e.printStackTrace();
				}

				return 0;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Posts requestParams with the initConfig headers. Both must already be set, because the
	 * builder takes whatever the fields hold now.
	 */
	private void getOrderNoFromServer(String url, final ITaskCallback callback) {
		RequestParams reqParams = new RequestParams.Builder()
			.setUrl(url)
			.setHeaders(headers)
			.setContentType("application/json; charset=utf-8")
			.setParams(requestParams)
			.setTag(logTag).build();
		reqParams.setParser(new StringParser());

		if (Constants.debug) {
			Log.d(logTag, "getOrdernoFromServer: reqParams = " + reqParams.toString());
		}

		RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {
			@Override
			public void onSuccess(String orderResp) {
				if (Constants.debug) {
					Log.d(logTag, "getOrderNo = " + orderResp);
				}

				// The success path goes on to parse the order, record it and start payment. The
				// failure path records "2002" and forwards the library's error code unchanged.
				checkOrderNoAndNext(orderResp, callback);
			}

			@Override
			public void onFailure(int errorCode, String failedRespBody) {
				Log.w(logTag, "getOrderNo = " + failedRespBody);
				setCardStatus("2002");
				callback.onResult(errorCode, failedRespBody);
			}
		});
	}

	/**
	 * Asks the operator's server for the card fee and its promotion; the reply goes to
	 * handleCardFeeResponse.
	 */
	protected void getCardfeeAndPromotionInfo(final ITaskCallback callback) {
		// Shares requestParams and headers with the other posts. A failure is forwarded directly;
		// a success goes through handleCardFeeResponse.
		RequestParams reqParams = new RequestParams.Builder()
			.setUrl(cardFeeUrl)
			.setHeaders(headers)
			.setContentType("application/json; charset=utf-8")
			.setParams(requestParams)
			.setTag(logTag).build();
		reqParams.setParser(new StringParser());

		RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {
			@Override
			public void onFailure(int errorCode, String failedRespBody) {
				if (Constants.debug) {
					Log.d(logTag, "getCardfeeAndPromotionInfo failed, code = " + errorCode + ", message = " + failedRespBody);
				}

				callback.onResult(errorCode, failedRespBody);
			}

			@Override
			public void onSuccess(String result) {
				if (Constants.debug) {
					Log.d(logTag, "getCardfeeAndPromotionInfo success, response = " + result);
				}

				handleCardFeeResponse(result, callback);
			}
		});
	}

	/**
	 * Fetches the token of the paid order from the operator's server (tokenUrl) and keeps it.
	 */
	protected void getTokenFromSever(final ITaskCallback callback) {
		RequestParams reqParams = new RequestParams.Builder()
			.setUrl(tokenUrl)
			.setHeaders(headers)
			.setContentType("application/json; charset=utf-8")
			.setParams(requestParams)
			.setTag(logTag).build();
		reqParams.setParser(new StringParser());

		RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {
			@Override
			public void onSuccess(String result) {
				if (Constants.debug) {
					Log.d(logTag, "getTokenFromSever OK, response = " + result);
				}

				// Status "3003" is recorded and result 0 is reported even if the reply does not
				// parse into TokenData.
				setCardStatus("3003");
				tokenData = JsonUtil.fromJson(result, TokenData.class);
				callback.onResult(0, result);
			}

			@Override
			public void onFailure(int errorCode, String failedRespBody) {
				Log.w(logTag, "getTokenFromSever failed, code = " + errorCode + ", message = " + failedRespBody);
				setCardStatus("2004");
				callback.onResult(errorCode, failedRespBody);
			}
		});
	}

	/**
	 * get order no response
	 *
	 * @param orderResp: json string format
	 */
	private void checkOrderNoAndNext(final String orderResp, final ITaskCallback callback) {
		// Example: a reply whose data part holds both an order number and a notify URL sets status
		// "3001", stores them under cardId and starts payment. A reply missing either one sets
		// "2002" with ERR_CODE_GET_ORDER_BIZ_NO_OR_NOTIFY_URL_NULL. A nonzero parseBaseResponse
		// code or a null reply also ends in "2002".
		if (orderResp != null) {
			int result = 0;
			String[] resp = new String[1];
			// parseBaseResponse returns a code and writes the data part to resp[0], which is then
			// parsed as the order.
			result = SnbUtils.parseBaseResponse(orderResp, resp);
			if (result == 0) {
				Log.i(logTag, "checkOrdernoAndNext, dataStr = " + resp[0]);

				orderNoResponse = JsonUtil.fromJson(resp[0], GetOrdernoResponse.class);
				if (orderNoResponse != null && Constants.debug) {
					Log.d(logTag, "getSnbOrderNo = " + orderNoResponse.getSnbOrderNo());
					Log.d(logTag, "getNotifyUrl = " + orderNoResponse.getNotifyUrl());
					Log.d(logTag, "get sign data = " + orderNoResponse.getSingedData());
				}

				if (orderNoResponse != null
					&& orderNoResponse.getSnbOrderNo() != null
					&& orderNoResponse.getNotifyUrl() != null) {
					setCardStatus("3001");
					SharedPreferenceUtil spu = SharedPreferenceUtil.getInstance(context);
					// The order number, notify URL and amount are stored under cardId before
					// payment begins.
					spu.updateOrderNo(cardId, orderNoResponse.getSnbOrderNo(), orderNoResponse.getNotifyUrl());
					spu.updateMoney(cardId, getPaymentMoney());

					// return ongoing status
					callback.onResult(ErrorCode.CALLBACK_BEFORE_PAY, null);

					if (skipAlipay) {
						callback.onResult(ErrorCode.PAYMENT_SUCCESS_STATUS, orderNoResponse);
					} else {
						startAlipayPay(callback);
					}
				} else {
					setCardStatus("2002");
					callback.onResult(ErrorCode.ERR_CODE_GET_ORDER_BIZ_NO_OR_NOTIFY_URL_NULL, "Get order NO failed, bizNoOrNotifyUrl is null, getOrderResp: " + orderResp);
				}
			} else {
				setCardStatus("2002");
				callback.onResult(result, "Get order NO failed, SnbUtils.getDataFromBaseResp failed, res = " + result);
			}
		} else {
			setCardStatus("2002");
			callback.onResult(ErrorCode.ERR_CODE_GET_ORDER_RESP_NULL, "Get order NO failed, getOrderResp: null");
		}
	}

	/**
	 * context is cast to Activity, so a non-Activity context throws ClassCastException here.
	 * Alipay is given the signed data from the order reply.
	 */
	private void startAlipayPay(final ITaskCallback callback) {
		// start Alipay to pay
		new AlipayTools((Activity) context, orderNoResponse.getSingedData())
			.SetOnAlipayListener(new AlipayTools.OnAlipayListener() {

				@Override
				public void onSuccess(String result) {
					Log.i(logTag, "ussAlipayToPay success, result = " + result);

					checkAlipayResult(result, callback);
				}

				@Override
				public void onFailed(int errCode) {
					setCardStatus("2003");
					callback.onResult(errCode, "ussAlipayToPay failed");
				}
			}).pay();

		return;
	}

	private void checkAlipayResult(final String result, final ITaskCallback callback) {
		if (Constants.debug) {
			Log.d(logTag, "checkAlipayReslut: reslut1 = " + result);
		}

		if (TextUtils.isEmpty(result)) {
			setCardStatus("2003");
			callback.onResult(ErrorCode.ERR_CODE_CHK_ALIPAY_RES_NULL, "checkAlipayReslut failed");
		} else {
			AliPayResult aliResult = new AliPayResult(result);
			String resultStatus = aliResult.resultStatus;
			if (Constants.debug) {
				Log.d(logTag, "checkAlipayReslut: reslut2 = " + resultStatus);
			}

			// Alipay statuses "9000" and "8000" are both treated as paid and set status "3002".
			// "6001" maps to ERR_CODE_PAYMENT_CANCEL, and anything else maps to
			// ERR_CODE_CHK_ALIPAY_FAILED. On the paid path the callback gets
			// PAYMENT_SUCCESS_STATUS first and then 0.
			if ("9000".equals(resultStatus) || "8000".equals(resultStatus)) {
				setCardStatus("3002");
				callback.onResult(ErrorCode.PAYMENT_SUCCESS_STATUS, resultStatus);

				Log.i(logTag, "checkAlipayReslut success, getTokenFromSever");
				SharedPreferenceUtil spu = SharedPreferenceUtil.getInstance(context);
				// Pay type "3" is neither "1" nor "2", so it only logs a warning and no paid flag
				// is stored.
				if ("1".equals(payType)) {
					spu.updateApplyCardIsFree(cardId, true);
				} else if ("2".equals(payType)) {
					spu.updateTopupCardIsFree(cardId, true);
				} else {
					Log.w(logTag, "unknown pay type: " + payType);
				}

				// The order is rewritten under cardId with the amount getPaymentMoney returns at
				// this point.
				spu.updateOrderNo(cardId, orderNoResponse.getSnbOrderNo(), orderNoResponse.getNotifyUrl());
				spu.updateMoney(cardId, getPaymentMoney());
				callback.onResult(0, resultStatus);
			} else if ("6001".equals(resultStatus)) {
				setCardStatus("2003");
				callback.onResult(ErrorCode.ERR_CODE_PAYMENT_CANCEL, "checkAlipayReslut failed, payment cancel...");
			} else {
				setCardStatus("2003");
				callback.onResult(ErrorCode.ERR_CODE_CHK_ALIPAY_FAILED, "checkAlipayReslut failed");
			}
		}

		return;
	}

	@Override
	protected void issueCard(final ITaskCallback callback) {
		Log.i(logTag, "person...");

		// persoParam is serialized before the task starts. Success records status "9000" and
		// failure "2005"; the raw body goes to the callback in both cases.
		final String requestParam = JsonUtil.toJson(persoParam, true);
		if (Constants.debug) {
			Log.d(logTag, "person: requestParam = " + requestParam);
		}

		// perso
		new AsyncTask<String, Void, Integer>() {
			private String responseBody = null;

			@Override
			protected Integer doInBackground(String... params) {
				return runIssueCard(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				handleResult(result);
			}

			protected Integer runIssueCard(String... params) {
				// This default stays in place when the service call or the JSON parsing throws.
				int resultCode = ErrorCode.ERR_CODE_PERSON_EX;
				try {
					responseBody = walletServiceProvider.issueCard(params[0]);
					JSONObject ret = new JSONObject(responseBody);
					resultCode = Integer.parseInt(ret.optString("result_code"));
				} catch (Exception e) {
					e.printStackTrace();
					responseBody = "person Exception: " + e.toString();
				}

				return resultCode;
			}

			protected void handleResult(Integer result) {
				if (result == 0) {
					Log.i(logTag, "person success, response = " + responseBody);
					setCardStatus("9000");
					callback.onResult(result, responseBody);
				} else {
					Log.w(logTag, "person failed, errorCode = " + result);
					setCardStatus("2005");
					callback.onResult(result, responseBody);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	/**
	 * Unlike the other steps, the top-up records no card status and only forwards the result.
	 */
	protected void ecashTopup(final ITaskCallback callback) {
		Log.i(logTag, "eCashTopup...");

		final String requestParam = JsonUtil.toJson(topupParam, true);
		if (Constants.debug) {
			Log.d(logTag, "eCashTopup: mTopupRepParam = " + topupParam.toString());
		}

		// cardTopup
		new AsyncTask<String, Void, Integer>() {
			private String responseBody = null;

			@Override
			protected Integer doInBackground(String... params) {
				return runEcashTopup(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				handleResult(result);
			}

			protected Integer runEcashTopup(String... params) {
				int recharge_resultCode = ErrorCode.ERR_CODE_TOPUP_EX;
				try {
					responseBody = walletServiceProvider.cardTopup(params[0]);

					JSONObject ret = new JSONObject(responseBody);

					// map known result_msg codes to error codes
					String result_msg = ret.optString("result_msg");
					if (result_msg.contains(ErrorCode.ERR_CODE_CARD_EF_TYPE_INCONSISTANT_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_EF_TYPE_INCONSISTANT_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_NOT_MULTIPLE_INTEGER_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_NOT_MULTIPLE_INTEGER_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_OVER_DEFAULT_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_OVER_DEFAULT_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_NOT_EXIST_IN_SERVER_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_NOT_EXIST_IN_SERVER_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_BALANCE_OVER_MAX_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_BALANCE_OVER_MAX_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_OVER_SINGLE_MAX_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_OVER_SINGLE_MAX_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_FORBIDDENED_IN_SERVER_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_FORBIDDENED_IN_SERVER_SNB;
					} else if (result_msg.contains(ErrorCode.ERR_CODE_CARD_SERVER_BUSY_SP)) {
						recharge_resultCode = ErrorCode.ERR_CODE_CARD_SERVER_BUSY_SNB;
					} else {
						recharge_resultCode = Integer.parseInt(ret.optString("result_code"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					responseBody = "eCashTopup Exception: " + e.toString();
				}

				return recharge_resultCode;
			}

			// Both branches pass the same values to the callback; they differ only in what they
			// log.
			protected void handleResult(Integer result) {
				if (result == 0) {
					// 充值
					Log.i(logTag, "eCashTopup success, response = " + responseBody);
					callback.onResult(result, responseBody);
				} else {
					Log.w(logTag, "eCashTopup failed, errorCode = " + result);
					callback.onResult(result, responseBody);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
	}

	/**
	 * get token
	 */
	private String buildTokenQuery(final String spId, final String token) {
		// The token argument is the order number, and device_id comes from the cplc field rather
		// than a parameter. For example, spId "S", order "N" and cplc "C" give
		// "biz_serial_no=N&device_id=C&sp_id=S".
		String bizSerialNo = "biz_serial_no=" + token;
		String cplcId = "&device_id=" + cplc;
		String spIdString = "&sp_id=" + spId;

		return bizSerialNo + cplcId + spIdString;
	}

	/**
	 * Each part is appended only when non-empty; city code "A" with number "B" gives
	 * "city_code=A&mobnum=B".
	 */
	private String buildCityMobQuery(final String cityCode, final String mobNum) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(cityCode)) {
			sb.append("city_code=" + cityCode);
		}
		if (!TextUtils.isEmpty(mobNum)) {
			sb.append("&mobnum=" + mobNum);
		}

		return sb.toString();
	}

	@Override
	public String getCardInsState() {
		// The card list fills slot 0 of seCardList, and that value is then passed to
		// getSeReaderData. If both results are null, this returns "0"; otherwise SnbSECardList
		// reports the install state of this aid.
		String[] seCardList = new String[1];
		String[] seReaderData = new String[1];

		cardManager.queryCardList(null, seCardList);
		cardManager.getSeReaderData(seReaderData, seCardList[0]);
		if (seCardList[0] == null && seReaderData[0] == null) {
			return "0";
		}

		SnbSECardList cardList = new SnbSECardList(
			aid, seCardList[0], seReaderData[0]);
		return cardList.getSpecifyAidInstallState();
	}

	@Override
	public int applyRefund(Object[] outputs) {
		// Requests the refund through SnowballApiProxy with the exception order's serial number
		// and cityCode. outputs[0] receives the raw reply. The result is its result_code, or 0 if
		// the reply does not parse.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payment_channel", paymentChannel);
		params.put("biz_serial_no", getExceptionOrder().getBiz_serial_no());
		params.put("pay_type", getExceptionOrder().getOrder_type());
		String resp = SnowballApiProxy.getInstance().refund(aid, getExceptionOrder().getBiz_serial_no(), cityCode, null);
		outputs[0] = resp;
		int result = 0;
		BaseResponse base = JsonUtil.fromJson(resp, BaseResponse.class);
		if (base != null) {
			result = Integer.valueOf(base.getResult_code());
		}
		if (Constants.debug) {
			Log.d(logTag, "applyRefund: response = " + resp);
		}
		return result;
	}

	@Override
	public int getOrderStatus(String[] outputs) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payment_channel", paymentChannel);
		params.put("biz_serial_no", getOrdernoResponse().getSnbOrderNo());
		params.put("serial_no", "");
		int result = new Utils(logTag).getFromRemoteServer("https://rtsm.elterix.com/ordersystem/payment/queryOrderStatus", headers, params, outputs);
		if (result == 0) {
			result = SnbUtils.parseBaseResponse(outputs[0], outputs);
		}
		if (Constants.debug) {
			Log.d(logTag, "getOrderStatus: response = " + outputs[0]);
		}
		return result;
	}

	@Override
	public int getRechargeRecord(String count, String[] outputs) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cplc", getCplc());
		params.put("instance_id", aid);
		params.put("count", count);
		int res = new Utils(logTag).getFromRemoteServer("https://rtsm.elterix.com/ordersystem/payment/queryRechargeRecord", headers, params, outputs);
		if (res == 0) {
			res = SnbUtils.parseBaseResponse(outputs[0], outputs);
		}
		if (Constants.debug) {
			Log.d(logTag, "getRechargeRecord: response = " + outputs[0]);
		}
		return res;
	}

	@Override
	public int getExceptionOrders(String count, String[] outputs) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cplc", getCplc());
		params.put("instance_id", aid);
		params.put("count", count);
		int result = new Utils(logTag).getFromRemoteServer("https://rtsm.elterix.com/ordersystem/payment/queryExceptionOrder", headers, params, outputs);
		if (result == 0) {
			result = SnbUtils.parseBaseResponse(outputs[0], outputs);
		}
		if (Constants.debug) {
			Log.d(logTag, "applyRefund: response = " + outputs[0]);
		}
		return result;
	}

	@Override
	public int getApplyCardFee(Object[] outputs) {
		int result = 0;
		String resp = SnowballApiProxy.getInstance().cardCoupon(aid, promotionCode, null);
		BaseResponse base = JsonUtil.fromJson(resp, BaseResponse.class);
		String fee = "";
		String action_amt = "";
		if (base != null) {
			try {
				result = Integer.valueOf(base.getResult_code());
				GetCardfeeAndPromotionResp r = JsonUtil.fromJson(base.getData(), GetCardfeeAndPromotionResp.class);
				outputs[1] = r.getActivity_flag();
				// A switch status of "0" means the card is free: outputs[0] becomes "0" and
				// outputs[2] is left unset.
				if (!"0".equals(r.getCard_switch_status())) {
					// not free
					if ("1".equals(outputs[1])) {
						action_amt = r.getActivity_amount();
					} else {
						action_amt = r.getCharge_amount();
					}
					fee = r.getCharge_amount();
					outputs[0] = String.valueOf((int)(Float.parseFloat(action_amt) * 100.0F));
					// 真实充值面额
					outputs[2] = String.valueOf((int)(Float.parseFloat(fee) * 100.0F));
					if (Constants.debug) {
						Log.d(logTag, "getApplyCardFee, fee = " + outputs[0]);
					}
				} else {
					outputs[0] = "0";
					Log.i(logTag, "getApplyCardFee: apply this card is free");
				}
			} catch (NumberFormatException e) {
				result = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
				Log.w(logTag, "getApplyCardFee NumberFormatException: response = " + resp);
				e.printStackTrace();
			} catch (Exception e) {
				// After other errors, outputs[0] and [1] are set to "0" so the caller can continue
				// as if the card were free with no promotion.
				result = ErrorCode.ERR_CODE_EXCEPTION;
				Log.w(logTag, "getApplyCardFee Exception: response = " + resp);
				e.printStackTrace();
				// keep go
				outputs[0] = "0";
				outputs[1] = "0";
			}
		}
		return result;
	}

	@Override
	public int getRechargefee(Object[] outputs) {
		int result = 0;
		String resp = SnowballApiProxy.getInstance().rechargeCoupon(aid, promotionCode, null);
		BaseResponse base = JsonUtil.fromJson(resp, BaseResponse.class);
		if (base != null) {
			try {
				result = Integer.valueOf(base.getResult_code());
				GetRechargefeeAndPromotionResp r = JsonUtil.fromJson(base.getData(), GetRechargefeeAndPromotionResp.class);
				if (r == null) {
					Log.w(logTag, "getRechargefee: no data, response = " + resp);
					// Missing data returns the server's code, or ERR_CODE_EXCEPTION when that code
					// is 0, so a reply without data is never reported as success.
					return (result != 0) ? result : ErrorCode.ERR_CODE_EXCEPTION;
				}
				outputs[0] = r.getActivity_flag();
				// 真实充值面额
				outputs[1] = r.getRecharge_amount();
				// 实际支付面额(优惠价)
				if ("1".equals(outputs[0])) {
					outputs[2] = r.getActivity_amount();
				} else {
					outputs[2] = r.getRecharge_amount();
				}
			} catch (NumberFormatException e) {
				result = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
				Log.w(logTag, "getApplyCardFee NumberFormatException: response = " + resp);
				e.printStackTrace();
			}
		}
		if (Constants.debug) {
			Log.d(logTag, "getRechargefee(get promotion response): response = " + resp);
		}
		return result;
	}
}

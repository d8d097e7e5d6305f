package com.alipay.android.app.base.trade;

import android.text.TextUtils;

import com.alipay.android.app.ITradeCallback;
import com.alipay.android.app.TradeSession;
import com.alipay.android.app.base.model.PayResult;
import com.alipay.android.app.base.pay.IActivityAdapter;
import com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivityAdapter;
import com.alipay.android.app.flybird.ui.window.FlybirdLocalViewActivityAdapter;
import com.alipay.android.app.hardwarepay.HardwarePayUtil;
import com.alipay.android.app.hardwarepay.base.RequestManager;
import com.alipay.android.app.logic.util.ExternalinfoUtil;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.sys.GlobalContext;
import com.alipay.android.app.ui.quickpay.util.ResultCodeInstance;
import com.alipay.android.app.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Trade {
	/**
	 * passed by the trade invoker.
	 */
	private int tradeType;
	/**
	 * id of the trade, used for identify the trade
	 */
	private int tradeId;
	/**
	 * the order info passed by the trade invoker
	 */
	private String orderInfo;
	//返回参数
	private PayResult payResult;
	/**
	 * 是否显示loading，交易流程中会显示loading还是处理中或者其他window框
	 */
	private boolean noLoading = false;
	/**
	 * 判断当前这笔交易是否已经支付完成，true表示当前交易不是正在支付的，false表示当前交易正在支付的。
	 */
	private boolean finished = false;

	private String pendingText = "";

	private Map<String, String> extendParamsMap;

	private String extendParams;

	private long startTime = 0;
	/** can goback? */
	private boolean canGoBack = true;
	private boolean hasResultMessage = false;

	private IActivityAdapter activityAdapter;
	
	private IActivityAdapter localViewAdapter;
	
	private int payMode;


	public Trade(int tradeType, int tradeId,String orderInfo, PayResult payResult) {
		this.tradeType = tradeType;
		this.tradeId = tradeId;
		this.orderInfo = orderInfo;
		this.payResult = payResult;
		startTime = System.currentTimeMillis();
		//check loading
		Map<String,String> extra=ExternalinfoUtil.parseToMap(orderInfo);
		// Only a no_loading value that parses to exactly 1 enables noLoading; values like "0",
		// "true" or "abc" leave it false.
		if(extra!=null&&extra.get("no_loading")!=null){
			String loading=extra.get("no_loading");
			try{
			if(Integer.parseInt(loading)==1){
				noLoading=true;
			}
			}catch(Exception e){
				//parse wrong integer, do as no_loading==0
			}
		}
	}

	/**
	 * set the extend params and parse them into a map
	 * 
	 * @param params
	 */
	public final void setExtendParams(String params) {
		extendParams = params;
		// The map is always replaced, so earlier extend params are dropped even when the new
		// string is empty or fails to parse.
		if (TextUtils.isEmpty(extendParams)) {
			extendParamsMap = new HashMap<String, String>();
		} else {
			extendParamsMap = new HashMap<String, String>();
			try {
				JSONObject extendParamsJson = new JSONObject(extendParams);
				Iterator<String> keys = extendParamsJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Non-string JSON values are stored in their string form; keys read before a
					// parse failure are kept.
					extendParamsMap.put(key, extendParamsJson.optString(key, null));
				}
			} catch (Throwable e) {
				StatisticManager.recordException("inside", "ParseExtendParamsEx", e);
			}
		}
		LogUtils.log(2, "Trade::setExtendParams", "mExtendParams:"
				+ extendParams);
		LogUtils.log(2, "Trade::setExtendParams", "mExtendParamsMap:"
				+ extendParamsMap);
	}

	public final boolean isRenderLocal() {
		// Only the exact lowercase string "true" counts; a missing key gives false.
		return TextUtils.equals(getExtendParam("render_local"), "true");
	}

	public final String getExtendParam(String key) {
		if (extendParamsMap != null && extendParamsMap.containsKey(key)) {
			return extendParamsMap.get(key);
		} else {
			return null;
		}
	}

	public final Map<String, String> getExtendParams() {
		// Created lazily, so callers always get a map that can be written into.
		if (extendParamsMap == null){
			extendParamsMap = new HashMap<String, String>();
		}
		return extendParamsMap;
	}

	/**
	 * mark the trade, trade whether is finished.
	 * 
	 * @param finished
	 */
	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * get the trade listener associate to this trade
	 */
	public final ITradeCallback getTradeListener() {
		return TradeManager.getInstance().getTradeCallback(tradeId);
	}

	/**
	 * get the trade session associate to this trade
	 */
	public final TradeSession getTradeSession() {
		return TradeManager.getInstance().getTradeSession(tradeId);
	}

	/**
	 * get the type of the trade
	 */
	public final int getTradeType() {
		return tradeType;
	}

	/**
	 * get the trade id,via the id can unique identify the trade
	 */
	public final int getTradeId() {
		return tradeId;
	}

	/**
	 * get the order info,which is passed by the trade invoker
	 */
	public final String getOrderInfo() {
		return orderInfo;
	}

	/**
	 * exit the trade and wake up threads waiting on the pay result
	 */
	public final void exit() {
		try {
			LogUtils.record(1, "phonecashiermsp","Trade.exit","Trade-exit");
			com.alipay.android.app.json.JSONObject json = new com.alipay.android.app.json.JSONObject();
			json.put("type", 506);
			// Sends a type 506 request to hardware pay before waking waiters; any failure there is
			// swallowed so the wake-up below still happens.
			HardwarePayUtil.getInstance().execute(GlobalContext.getInstance().getContext(), RequestManager.DEFAULT_REQUEST, new Object[]{json.toString()});
		} catch (Exception e) {
		}

		if (payResult != null) {
			// notifyAll needs the payResult monitor; threads waiting on that same object are
			// released.
			synchronized (payResult) {
				payResult.notifyAll();
				
			}
		}
	}

	/**
	 * get payResult
	 */
	public final PayResult getPayResult() {
		return payResult;
	}

	/**
	 * returns the set adapter, or a new window adapter when none is set
	 */
	public final IActivityAdapter getActivityAdapter() {
		// A fresh window adapter is returned each call and not stored, unlike the local view
		// adapter below.
		if (activityAdapter == null) {
			return new FlyBirdWindowActivityAdapter();
		}
		return activityAdapter;
	}

	public final void setActivityAdapter(IActivityAdapter activityAdapter) {
		this.activityAdapter = activityAdapter;
	}

	/**
	 * returns the local view adapter, creating it on first use
	 */
	public final IActivityAdapter getLocalViewAdapter() {
		// Created once and cached, so later calls return the same instance.
		if (localViewAdapter == null) {
			localViewAdapter = new FlybirdLocalViewActivityAdapter();
		}
		return localViewAdapter;
	}

	public final void setLocalViewAdapter(IActivityAdapter activityAdapter) {
		this.localViewAdapter = activityAdapter;
	}
	public final boolean isNoLoading() {
		return noLoading;
	}
	
	public final void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final boolean canGoBack() {
		return canGoBack;
	}

	public final void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
	}


	/**
	 * mark whether the result code is intercepted by local error text.
	 * 
	 * @param resultCode
	 */
	public final void markResultCode(int resultCode) {
		// A local text exists for the code only when the lookup is non-empty; once set, the flag
		// is never cleared here.
		String localrst = ResultCodeInstance.getInstance().getLocalText(String.valueOf(resultCode));
		if (!TextUtils.isEmpty(localrst)) {
			hasResultMessage = true;
		}
	}

	public final boolean hasResultMessage() {
		return hasResultMessage;
	}
	
}

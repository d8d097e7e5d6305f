/*
 * Abstract base for a card in the wallet. It holds the per-card state that apply, top-up and
 * delete flows fill in and read, such as phone number, applet id, pay type, card number, fees,
 * payment channel, payment result and status. It also declares the operations each concrete card
 * must supply. The public entry points return an int and report through ICardWalletCallback and
 * IProgressCallback, while the protected steps appletManage, issueCard and getOrderAndPay take an
 * ITaskCallback. The fields are protected and nothing here synchronizes them.
 */
package com.meizu.cardwallet.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.cardwallet.buscard.utils.ITaskCallback;
import com.meizu.cardwallet.data.snbdata.GetExceptionOrdersResp;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;

public abstract class Card {
	/**
	 * Log tag used in this class only by setPaymentMoney; addLogTagPrefix changes it per instance.
	 */
	private String logTag = "BusCard";
	protected Context context;
	protected String mobNum;
	protected String aid = null;
	protected String payType = null;
	protected String type = null;
	protected String cardNo;
	protected boolean busy = false;
	protected boolean locked = false;
	/**
	 * These four start with string defaults, so their getters return non-null values until a
	 * setter replaces them, unlike aid, payType, type, cardfee, cardNo and cardName, which start
	 * null.
	 */
	protected String promotionFlag = "0";
	protected String paymentMoney = "1";
	protected String cardfee = null;
	protected String flymeID = null;
	protected String paymentChannel = "07";
	protected boolean paymentResult = false;
	protected String cardName;
	protected String cardStatus = "0000";

	protected Card(Context context) {
		this.context = context;
	}

	/**
	 * Prepends rather than replaces, so calls stack: prefix "X" turns "BusCard" into "XBusCard",
	 * and a later call with "Y" gives "YXBusCard".
	 */
	protected void addLogTagPrefix(String prefix) {
		logTag = prefix + logTag;
	}

	protected abstract void appletManage(Thread[] threads, ITaskCallback callback);

	protected abstract void issueCard(ITaskCallback callback);

	protected abstract void getOrderAndPay(Thread[] threads, ITaskCallback callback);

	/**
	 * Public flows return an int status and take extra arguments as an untyped Object array whose
	 * layout each subclass defines.
	 */
	public abstract int applyCard(ICardWalletCallback callback,
			IProgressCallback pCallback, Object[] flag);

	public abstract int deleteCard(ICardWalletCallback callback,
				IProgressCallback pCallback, Object[] flag);

	public abstract int eCashTopup(ICardWalletCallback callback,
			IProgressCallback pCallback, Object[] argv);

	public abstract int getApplyCardFee(Object[] flags);

	public abstract int getRechargefee(Object[] flag);

	public abstract int applyRefund(Object[] flag);

	public abstract int getExceptionOrders(String flag, String[] resultString);

	public abstract int getRechargeRecord(String flag, String[] resultString);

	public abstract GetOrdernoResponse getOrdernoResponse();

	public abstract void setOrdernoResponse(GetOrdernoResponse orderresponse);

	public abstract String getCardInsState();

	public abstract GetExceptionOrdersResp.Order getExceptionOrder();

	public abstract void setExceptionOrder(GetExceptionOrdersResp.Order order);

	public abstract int getOrderStatus(String[] resultString);

	public abstract String getCplc();

	public abstract String getPayType();

	public abstract void setPayType(String s);

	public abstract void setMobNum(String mobnum);

	public abstract Bundle[] buildTransElements(String country);

	public final String getFlymeID() {
		return flymeID;
	}

	public final void setFlymeID(String flymeid) {
		this.flymeID = flymeid;
	}

	public final void setPromotionFlag(String promotionFlag) {
		this.promotionFlag = promotionFlag;
	}

	public final String getPromotionFlag() {
		return promotionFlag;
	}

	public final void setCardfee(String cardfee) {
		this.cardfee = cardfee;
	}

	public final String getCardfee() {
		return cardfee;
	}

	public final String getPaymentChannel() {
		return paymentChannel;
	}

	public final void setPaymentChannel(String paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public final boolean getPaymentResult() {
		return paymentResult;
	}

	public final void setPaymentResult(boolean paymentResult) {
		this.paymentResult = paymentResult;
	}

	/**
	 * aid and cardName have only getters in this class, so they change only through direct
	 * assignment to the protected fields by subclasses or classes in this package.
	 */
	public final String getAid() {
		return this.aid;
	}

	public final String getType() {
		return this.type;
	}

	/**
	 * Protected, unlike the other setters, so only subclasses and this package can change the
	 * type.
	 */
	protected final void setType(String type) {
		this.type = type;
	}

	public final String getPaymentMoney() {
		return this.paymentMoney;
	}

	/**
	 * Logs the new amount only when Constants.D is on; the string is stored as given with no
	 * format check.
	 */
	public final void setPaymentMoney(String paymentMoney) {
		if (Constants.D) {
			Log.d(logTag, "setPaymentMoney: paymentMoney = " + paymentMoney);
		}
		this.paymentMoney = paymentMoney;
	}

	public final void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public final String getCardNo() {
		return cardNo;
	}

	public final String getCardName() {
		return cardName;
	}

	public final void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public final String getCardStatus() {
		return cardStatus;
	}
}

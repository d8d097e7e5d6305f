/*
 * Holds a payment result's shop, amounts, guide and display strings. It is built either empty, for
 * field-by-field filling, or from a trade record. It counts as valid when it has an amount or a
 * guide action.
 */
package com.meizu.mznfcpay.alipaycode.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.mznfcpay.trade.model.TradeInfoModel;

@Keep
public class PayResultModel extends BaseParamModel {

    public String shopName;
    public String originAmount;
    public String totalDiscAmount;
    public ExtGuideModel extGuide;

    public PayResultModel() {
    }

    /**
     * The pay result of an Alipay trade from the backend's records: the trade's id is the
     * out_biz_no, its amount the paid amount.
     */
    public PayResultModel(TradeInfoModel trade) {
        shopName = trade.merchantName;
        originAmount = trade.amount;
        // The trade amount fills both the origin and the real amount; no discount is set.
        realAmount = trade.amount;
        paySuccessDate = trade.transactionDate;
        // Uses orderNo when it is non-empty and otherwise the transaction identifier.
        outBizNo = TextUtils.isEmpty(trade.orderNo) ? trade.transactionIdentifier : trade.orderNo;
    }

    public boolean isValid() {
        // Only guideAction is checked, not extGuide.
        return !TextUtils.isEmpty(originAmount) || !TextUtils.isEmpty(guideAction);
    }

    @Override
    public String toString() {
        // Produces "shop:origin,discount", and any null field prints as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(shopName);
        stringBuilder.append(":");
        stringBuilder.append(originAmount);
        stringBuilder.append(",");
        stringBuilder.append(totalDiscAmount);
        return stringBuilder.toString();
    }

    /**
     * Falls back to a fixed label when the shop name is null or empty.
     */
    public String getFixShopName() {
        if (!TextUtils.isEmpty(shopName)) {
            return shopName;
        } else {
            return "消费";
        }
    }

    public String outBizNo;
    public String paySuccessDate;
    public String guideAction;
    public String guideDetail;
    public String realAmount;
    public String osFeeText;
    public String rateText;
    public String ad;

}

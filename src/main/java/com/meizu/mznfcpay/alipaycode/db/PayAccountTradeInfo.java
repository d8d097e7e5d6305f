/*
 * Holds one trade of a pay account: the account type and user id it belongs to, amounts and a date
 * as strings, guide text and action, and shop and order fields. In the shared trade list it acts
 * as a TradeItem, taking its order number, time and merchant name from outBizNo, paySuccessDate
 * and shopName. toContentValues and fromCursor convert it to and from a row of the pay account
 * trade table. The Parcelable methods pass it on in a fixed field order.
 */
package com.meizu.mznfcpay.alipaycode.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.trade.model.TradeItem;

public class PayAccountTradeInfo extends TradeItem implements Parcelable {

    /**
     * May be null. toContentValues then stores -1, but writeToParcel needs a non-null value.
     */
    private Provider.PayAccountType accountType;
    private String userId;

    /**
     * Amounts are kept as the strings received from the pay result; nothing here parses or checks
     * them.
     */
    private String totalDiscAmount;
    private String originAmount;
    private String realAmount;
    private String paySuccessDate;
    private String guideDetail;
    private String guideAction;

    private String rateText;
    private String ad;
    private String shopName;
    private String osFeeText;
    private String outBizNo;

    protected PayAccountTradeInfo() {
    }

    /** The trade of the account's pay result, as PayAccountDao.saveTrade stores it. */
    public static PayAccountTradeInfo fromPayResult(PayAccountInfo account, PayResultModel result) {
        // Every field is copied straight from result except the shop name, which goes through
        // getFixShopName.
        return new Builder().setAccountType(account.getAccountType())
                .setUserId(account.getUserId())
                .setTotalDiscAmount(result.totalDiscAmount)
                .setOriginAmount(result.originAmount)
                .setRealAmount(result.realAmount)
                .setPaySuccessDate(result.paySuccessDate)
                .setGuideDetail(result.guideDetail)
                .setGuideAction(result.guideAction)
                .setRateText(result.rateText)
                .setAd(result.ad)
                .setShopName(result.getFixShopName())
                .setOsFeeText(result.osFeeText)
                .setOutBizNo(result.outBizNo)
                .build();
    }

    public String getUserId() {
        return userId;
    }

    /** An Alipay account trade (card type 3). */
    @Override
    public int getCardType() {
        return 3;
    }

    @Override
    public String getOrderNo() {
        return outBizNo;
    }

    @Override
    public String getTradeTime() {
        return paySuccessDate;
    }

    @Override
    public String getMerchantName() {
        return shopName;
    }

    /** Row values of the pay account trade table, which has no pay channel. */
    @Override
    public ContentValues toContentValues(String payChannel) {
        return toContentValues();
    }

    public String getTotalDiscAmount() {
        return totalDiscAmount;
    }

    public String getOriginAmount() {
        return originAmount;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public String getPaySuccessDate() {
        return paySuccessDate;
    }

    public String getGuideAction() {
        return guideAction;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOutBizNo() {
        return outBizNo;
    }

    public String getTradeNo() {
        try {
            String action = getGuideAction();
            if (!TextUtils.isEmpty(action)) {
                return Uri.parse(action).getQueryParameter("tradeNO");
            }
        } catch (Exception e) {

        }
        return null;
    }

    public ContentValues toContentValues() {
        // A null type is stored as -1 so the row still has a value. fromCursor later passes that
        // -1 back through fromValue.
        int typeValue = accountType != null ? accountType.getValue() : -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_type", typeValue);
        contentValues.put("user_id", userId);

        contentValues.put("total_disc_amount", totalDiscAmount);
        contentValues.put("origin_amount", originAmount);
        contentValues.put("real_amount", realAmount);
        contentValues.put("pay_success_date", paySuccessDate);
        contentValues.put("guide_detail", guideDetail);
        contentValues.put("guide_action", guideAction);

        contentValues.put("rate_text", rateText);
        contentValues.put("ad", ad);
        contentValues.put("shop_name", shopName);
        contentValues.put("os_fee_text", osFeeText);
        contentValues.put("out_biz_no", outBizNo);
        return contentValues;
    }

    /**
     * Reads the row the cursor is on, without moving it. Each column name matches a key written by
     * toContentValues, so renaming a column means changing both methods.
     */
    public static PayAccountTradeInfo fromCursor(Cursor cursor) {
        PayAccountTradeInfo info = new PayAccountTradeInfo();

        int typeValue = cursor.getInt(cursor.getColumnIndex("account_type"));
        info.accountType = Provider.PayAccountType.fromValue(typeValue);
        info.userId = cursor.getString(cursor.getColumnIndex("user_id"));

        info.totalDiscAmount = cursor.getString(cursor.getColumnIndex("total_disc_amount"));
        info.originAmount = cursor.getString(cursor.getColumnIndex("origin_amount"));
        info.realAmount = cursor.getString(cursor.getColumnIndex("real_amount"));
        info.paySuccessDate = cursor.getString(cursor.getColumnIndex("pay_success_date"));
        info.guideDetail = cursor.getString(cursor.getColumnIndex("guide_detail"));
        info.guideAction = cursor.getString(cursor.getColumnIndex("guide_action"));

        info.rateText = cursor.getString(cursor.getColumnIndex("rate_text"));
        info.ad = cursor.getString(cursor.getColumnIndex("ad"));
        info.shopName = cursor.getString(cursor.getColumnIndex("shop_name"));
        info.osFeeText = cursor.getString(cursor.getColumnIndex("os_fee_text"));
        info.outBizNo = cursor.getString(cursor.getColumnIndex("out_biz_no"));
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike toContentValues, this requires accountType to be non-null. The order must match
        // the Parcel constructor: one int, then twelve strings.
        dest.writeInt(accountType.getValue());
        dest.writeString(userId);

        dest.writeString(totalDiscAmount);
        dest.writeString(originAmount);
        dest.writeString(realAmount);
        dest.writeString(paySuccessDate);
        dest.writeString(guideDetail);
        dest.writeString(guideAction);

        dest.writeString(rateText);
        dest.writeString(ad);
        dest.writeString(shopName);
        dest.writeString(osFeeText);
        dest.writeString(outBizNo);
    }

    protected PayAccountTradeInfo(Parcel in) {
        // Reads back in the order writeToParcel wrote.
        accountType = Provider.PayAccountType.fromValue(in.readInt());
        userId = in.readString();

        totalDiscAmount = in.readString();
        originAmount = in.readString();
        realAmount = in.readString();
        paySuccessDate = in.readString();
        guideDetail = in.readString();
        guideAction = in.readString();

        rateText = in.readString();
        ad = in.readString();
        shopName = in.readString();
        osFeeText = in.readString();
        outBizNo = in.readString();
    }

    public static final Creator<PayAccountTradeInfo> CREATOR = new Creator<PayAccountTradeInfo>() {
        @Override
        public PayAccountTradeInfo createFromParcel(Parcel in) {
            return new PayAccountTradeInfo(in);
        }

        @Override
        public PayAccountTradeInfo[] newArray(int size) {
            return new PayAccountTradeInfo[size];
        }
    };

    /**
     * The setters fill the one instance created in the constructor, and build returns that same
     * instance. A Builder therefore yields one trade; setter calls after build change it.
     */
    public static final class Builder {
        private PayAccountTradeInfo obj;

        public Builder() {
            obj = new PayAccountTradeInfo();
        }

        public Builder setAccountType(Provider.PayAccountType type) {
            obj.accountType = type;
            return this;
        }

        public Builder setUserId(String userId) {
            obj.userId = userId;
            return this;
        }

        public Builder setTotalDiscAmount(String totalDiscAmount) {
            obj.totalDiscAmount = totalDiscAmount;
            return this;
        }

        public Builder setOriginAmount(String originAmount) {
            obj.originAmount = originAmount;
            return this;
        }

        public Builder setRealAmount(String realAmount) {
            obj.realAmount = realAmount;
            return this;
        }

        public Builder setPaySuccessDate(String paySuccessDate) {
            obj.paySuccessDate = paySuccessDate;
            return this;
        }

        public Builder setGuideDetail(String guideDetail) {
            obj.guideDetail = guideDetail;
            return this;
        }

        public Builder setGuideAction(String guideAction) {
            obj.guideAction = guideAction;
            return this;
        }

        public Builder setRateText(String rateText) {
            obj.rateText = rateText;
            return this;
        }

        public Builder setAd(String ad) {
            obj.ad = ad;
            return this;
        }

        public Builder setShopName(String shopName) {
            obj.shopName = shopName;
            return this;
        }

        public Builder setOsFeeText(String osFeeText) {
            obj.osFeeText = osFeeText;
            return this;
        }

        public Builder setOutBizNo(String outBizNo) {
            obj.outBizNo = outBizNo;
            return this;
        }

        public PayAccountTradeInfo build() {
            return obj;
        }
    }

}

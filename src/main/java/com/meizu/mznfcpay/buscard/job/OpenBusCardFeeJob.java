/*
 * Gathers the card coupons and the recharge coupons for one card and city app code with two calls
 * made in turn, then combines both into one OpenBusCardFeeInfo. Each reply is first checked as a
 * SnbResultModel, and only a successful one is parsed into its specific type. A failed part stays
 * null and sets errMsg; if both fail, the recharge message overwrites the card one. A null reply
 * leaves its part null without any error. The result is always delivered on the UI thread, even
 * when partly or fully empty.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.CardCouponInfo;
import com.meizu.cardwallet.buscard.model.OpenBusCardFeeInfo;
import com.meizu.cardwallet.buscard.model.RechargeCouponInfo;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.mzpay.log.MzPayLog;

public class OpenBusCardFeeJob extends AbsSnowballJob<OpenBusCardFeeInfo> {
    public static final String TAG = "OpenBusCardFeeJob";
    private String aid;
    private String appCode;

    public OpenBusCardFeeJob(String aid, String appCode, ResponseCallback<OpenBusCardFeeInfo> callback) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG).setRequiresNetwork(true), callback);
        this.aid = aid;
        this.appCode = appCode;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // Cancellation is checked only before the first call, and throwing here means no result is
        // delivered.
        if (isCancelled()) {
            throw new RuntimeException("QueryCityAndCardListJob has been requested to cancel");
        }
        String errMsg = null;
        CardCouponInfo cardCouponInfo = null;
        RechargeCouponInfo rechargeCouponInfo = null;
        String cardCouponStr = mSnowballApiProxy.cardCoupon(aid, appCode, mAccountId);
        MzPayLog.log(TAG, "cardCoupon " + cardCouponStr);
        if (cardCouponStr != null) {
            SnbResultModel snbModel = new Gson().fromJson(cardCouponStr, SnbResultModel.class);
            if (snbModel == null) {
                errMsg = MeizuPayApp.getAppContext().getString(R.string.error_msg_unknow);
            } else if (!snbModel.isSuccess()) {
                errMsg = snbModel.getResultMsg();//后台返回错误信息否则使用默认
            } else {
                cardCouponInfo = SnbResultParser.parseSnbObject(cardCouponStr, CardCouponInfo.class);
            }
        }

        String rechargeStr = mSnowballApiProxy.rechargeCoupon(aid, appCode, mAccountId);
        MzPayLog.log(TAG, "rechargeCoupon " + rechargeStr);
        if (rechargeStr != null) {
            SnbResultModel snbModel = new Gson().fromJson(rechargeStr, SnbResultModel.class);
            if (snbModel == null) {
                errMsg = MeizuPayApp.getAppContext().getString(R.string.error_msg_unknow);
            } else if (!snbModel.isSuccess()) {
                errMsg = snbModel.getResultMsg();//后台返回错误信息否则使用默认
            } else {
                rechargeCouponInfo = SnbResultParser.parseSnbObject(rechargeStr, RechargeCouponInfo.class);
            }
        }
        // t is built even when both parts are null, so callers must check errMsg and each part.
        t = new OpenBusCardFeeInfo(cardCouponInfo, rechargeCouponInfo);
        t.errMsg = errMsg;
        deliverResponseOnUiThread();
    }
}

/*
 * Fetches the recharge coupons for one card and app code, and always delivers a non-null
 * RechargeCouponInfo on the UI thread. On success the body is parsed into that type. An
 * unsuccessful reply keeps the server's message. If t is still null after that, an empty instance
 * is created that carries the error text.
 */
package com.meizu.mznfcpay.buscard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.RechargeCouponInfo;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public class RechargeBusCardFeeJob extends AbsSnowballJob<RechargeCouponInfo> {
    public static final String TAG = "RechargeBusCardFeeJob";
    private String aid;
    private String appCode;

    public RechargeBusCardFeeJob(String aid, String appCode, ResponseCallback<RechargeCouponInfo> callback) {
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
        String errMsg = null;
        String jsonStr = mSnowballApiProxy.rechargeCoupon(aid, appCode, mAccountId);
        if (jsonStr != null) {
            SnbResultModel snbModel = new Gson().fromJson(jsonStr, SnbResultModel.class);
            //解析返回结果，检查错误信息
            if (snbModel != null) {
                if (!snbModel.isSuccess()) {
                    errMsg = snbModel.getResultMsg();
                } else {
                    t = SnbResultParser.parseSnbObject(jsonStr, RechargeCouponInfo.class);
                }
            }
        }
        // Any failure (a null reply, an unparseable body, a server error, or a success body that
        // parses to null) leads here; the server message is used when non-empty, and otherwise the
        // localized unknown-error text.
        if (t == null) {
            if (TextUtils.isEmpty(errMsg))
                errMsg = MeizuPayApp.getAppContext().getString(R.string.error_msg_unknow);
            t = new RechargeCouponInfo();
            t.errMsg = errMsg;
        }
        deliverResponseOnUiThread();
    }
}

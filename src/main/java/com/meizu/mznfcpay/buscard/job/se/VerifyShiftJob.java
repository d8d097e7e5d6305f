/*
 * Checks whether a card may be shifted. It first asks the Snowball API for all of the account's
 * orders and fails early if any order returned by getOrdersAfterLastOpen is still unfinished;
 * otherwise it runs the AbsAppletManageJob flow with category "verifyShift". Unlike the other
 * applet jobs, an SE failure here surfaces as an SEJobException thrown from doInBackground rather
 * than only as a result.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.ResponseCallback;

import java.util.List;

public class VerifyShiftJob extends AbsAppletManageJob {
    private static final String CATEGORY = "verifyShift";
    public static final String TAG = "VerifyShiftJob";

    private SnbAccountInfo snbAccountInfo;

    public VerifyShiftJob(String aid, String appCode, SnbAccountInfo snbAccountInfo, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY, callback);
        this.appCode = appCode;
        this.snbAccountInfo = snbAccountInfo;
    }

    @Override
    public SnbToken getSnbToken() {
        // No order exists during verification, so the token carries a null order number.
        return new SnbToken(null);
    }

    @Override
    public String getExtraInfo() {
        return snbAccountInfo.toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger.get("VerifyShiftJob").i("checking failed orders");
        String orderJson = mSnowballApiProxy.orderQuery(aid, mAccountId, appCode, "all");
        OrderListModel orderListModel = SnbResultParser.parseSnbObject(orderJson, OrderListModel.class);
        Logger.get("VerifyShiftJob").i("orderJson: " + orderJson);
        List<OrderInfo> listNewest = orderListModel.getOrdersAfterLastOpen();
        boolean abnormalOrderFound = false;
        Logger.get("VerifyShiftJob").i("listNewest size: " + listNewest.size());
        // The flag is set if any order is unfinished; for example, three orders with one
        // unfinished give true. The loop does not stop at the first match, which leaves the
        // outcome unchanged.
        if (listNewest.size() > 0) for (OrderInfo eachOrder : listNewest) {
            if (eachOrder.isUnFinished()) {
                abnormalOrderFound = true;
            }
        }
        Logger.get("VerifyShiftJob").i("abnormalOrderFound : " + abnormalOrderFound);
        if (abnormalOrderFound) {
            Logger.get("VerifyShiftJob").i("failed orders found");
            // The early failure is delivered directly with a localized message and no exception,
            // so the SE is never touched.
            result = SnbResultModel.newFailedInstance(MeizuPayApp.getInstance().getString(R.string.dialog_msg_exception_orders));
            deliverResponse();
        } else {
            Logger.get("VerifyShiftJob").i("no failed orders, checking SE");
            super.doInBackground();
            // super.doInBackground is expected to fill result; a missing or unsuccessful result is
            // turned into an SEJobException, carrying the result message when there is one.
            if (result == null) {
                throw new SEJobException("t is null");
            }
            if (!result.isSuccess()) {
                throw new SEJobException(result.getResultMsg());
            }
        }
    }
}

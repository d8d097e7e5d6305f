/*
 * Runs a "comptopup" applet-management call for aid, passing the string form of the SnbAccountInfo
 * as extra info. On success it records the trade with type "6" and status "0000" and updates the
 * card status. On failure it writes nothing to the database. Throwables cancel the job.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.dao.TradeDao;

public class CompTopupJob extends AbsAppletManageJob {

    private static final String TAG = "CompTopupJob";
    private static final String CATEGORY = "comptopup";

    private SnbAccountInfo snbAccountInfo;

    public CompTopupJob(String aid, String spOrderNumber, String appCode, SnbAccountInfo snbAccountInfo, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY, callback);
        this.appCode = appCode;
        this.spOrderNumber = spOrderNumber;
        this.snbAccountInfo = snbAccountInfo;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        // Extra info is the account info object turned into a string.
        return snbAccountInfo.toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    public void doInBackground() throws Throwable {
        super.doInBackground();
        // Unlike CardTopupJob, no failure status is recorded when result is null or unsuccessful.
        if (result != null && result.isSuccess()) {
            TradeDao tradeDao = new TradeDao(MeizuPayApp.getAppContext());
            CardDaoImpl cardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
            // Called after the base run has already delivered the result.
            tradeDao.updateStatus(spOrderNumber, "6", "0000");
            cardDao.updateCardStatus(aid, -1, 2);
        }
    }
}

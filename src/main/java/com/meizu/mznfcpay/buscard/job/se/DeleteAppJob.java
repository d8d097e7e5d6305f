/*
 * Deletes the applet for aid through the "deleteapp" applet-management call, with no SNB token and
 * empty extra info. On success it removes the local card row and, for one specific aid, clears the
 * stored last open-card phone number. from() only records and logs which page asked for the
 * delete.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.util.AppPrefs;

public class DeleteAppJob extends AbsAppletManageJob {
    public static final String TAG = "DeleteAppJob";
    private static final String CATEGORY_DELETE_APP = "deleteapp";

    public DeleteAppJob(String aid, String appCode, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_DELETE_APP, callback);
        this.appCode = appCode;
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        // Sends an empty string rather than null as extra info.
        return "";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        super.doInBackground();
        if (result != null && result.isSuccess()) {
            CardDaoImpl cardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
            // The local row is removed only after the server reports success.
            cardDao.deleteCard(aid);

            // Only this one aid also clears the saved phone number.
            if (StringUtils.isEqual(aid, "9156000014010001")) {
                AppPrefs.setLastOpenCardPhoneNum(MeizuPayApp.getAppContext(), "");
            }
        }
    }

    private String source;

    /** The page that asked for the delete, for the log. */
    public DeleteAppJob from(String source) {
        this.source = source;
        // Logs at call time, which is before the job runs.
        Logger.log("DeleteAppJob from " + source + ", aid = [" + aid + "]");
        return this;
    }
}

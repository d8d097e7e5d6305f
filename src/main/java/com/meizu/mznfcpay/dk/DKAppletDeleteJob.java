/*
 * Removes the DK applet from the secure element as a network-bound background job. It first
 * refuses while any CCC car key items exist, then asks the server to reset the applet status, and
 * only then deletes. The delete runs either as the "deleteDka" script or through
 * DKAppletOperations, chosen by the device CPLC, and is followed by a SE memory clean-up. Every
 * exit path ends in deliverResponse, which syncs SE memory only after a successful delete.
 */
package com.meizu.mznfcpay.dk;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.cardwallet.utils.CplcReader;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.AppContextHolder;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.nfcpay.cardaid.CardAids;

import config.ScriptConfig;
import log.Logger2;

/**
 * @description DKA删除任务，删除在SE上公版DKA
 */

public class DKAppletDeleteJob extends AbsAppletManageJob {
    private static final String TAG = "DKAppletDeleteJob";
    /**
     * Set only after the delete succeeds, so a refused or failed run never triggers the SE memory
     * sync in deliverResponse.
     */
    private boolean mToSyncSeMemory;

    private static final String AID = CardAids.DK_AID;

    public DKAppletDeleteJob(JobCallback<SnbResultModel> callback) {
        super(
                AID,
                "",
                new Params(JobConfig.SE_JOB_PRIORITY).singleInstanceBy(TAG).setRequiresNetwork(true),
                callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public void deliverResponse() {
        // Sync runs before the parent delivers, so the callback sees the result after memory
        // figures are refreshed.
        if (mToSyncSeMemory) {
            AuthManager.syncSeMemory();
        }
        super.deliverResponse();
    }

    @Override
    public void doInBackground() throws Throwable {
        // Start as a failure so every early return reports failure; only a confirmed delete
        // replaces it.
        result = SnbResultModel.newFailedInstance(null);

        // Keep the applet while CCC keys still exist
        if (!CarKeyUtils.getCccItems().isEmpty()) {
            Logger2.debug(TAG, "getCCCItems is NOT empty, break");
            deliverResponse();

            return;
        }

        // The server reset must succeed before the SE is touched; a false result returns the
        // default failure with nothing deleted.
        boolean resetResult = MzCarKeyServerAccess.resetDkAppletStatus(4);

        Logger2.debug(TAG, "resetDKAppletStatus success=" + resetResult);

        if (!resetResult) {
            deliverResponse();

            return;
        }

        Result delResult;

        String cplcData = CplcReader.readCplc(AppContextHolder.getContext());

        // A supported CPLC takes the scripted delete, any other CPLC the direct applet delete.
        if (AppConfig.isSupportedCplc(cplcData)) {
            delResult = DKAppletOperations.runScript("deleteDka", ScriptConfig.getInstance().scriptParams);
        } else {
            DKAppletOperations ops = new DKAppletOperations();
            delResult = ops.deleteApplet();
        }

        // A null result counts as a failure, leaving the default failed result in place.
        if (delResult != null && delResult.isSuccess()) {
            mToSyncSeMemory = true;

            new SeMemoryCleaner(MeizuPayApp.getInstance()).clean();

            result = SnbResultModel.newSuccessInstance("Delete DKA OK");
        }

        Logger2.debug(TAG, "done ret: " + result);

        deliverResponse();
    }
}

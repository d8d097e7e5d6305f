/*
 * Checks whether the NFC car key stored under the given AID is enabled. If it is, the item is
 * marked active and saved, and then the default card and car key statuses are refreshed. The job
 * runs on the SE queue and is not persisted, and an SEJobException makes it run again, up to a
 * limit.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.buscard.job.se.SEJobException;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.NfcCarKeyUi;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.carkey.utils.CarKeyStatusRefresher;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;

import com.meizu.mznfcpay.db.BaseCardItemStore;

public class NfcCarKeyQueryJob extends AbsSeAccessJob<Result> {
    public static final String TAG = "NfcCarKeyQueryJob";

    private BaseCardItemStore mCardDao;
    private String mAid;

    private static final int MAX_RETRY_COUNT = 3;

    public NfcCarKeyQueryJob(String aid, JobCallback<Result> callback) {
        super(new Params(JobConfig.SE_QUEUE).setPersistent(false).addTags(TAG), callback);
        mAid = aid;
        mCardDao = new BaseCardItemStore(MeizuPayApp.getContext());
    }

    @Override
    public void doInBackground() throws Throwable {
        // The result starts as a failure. When the item exists and the AID matches, the state was
        // read: the result is a success and data holds the enabled flag.
        t = Result.newFailure();
        BaseCardItem card = CardStore.getCardByAid(mAid);
        CarKeyItem item = card instanceof CarKeyItem ? (CarKeyItem) card : null;
        // Only the one NFC car key AID constant is handled. Any other AID, or an AID with no
        // stored CarKeyItem, delivers the plain failure.
        if ((item != null) && (CardAids.CAR_KEY_LYNKCO_NFC.equals(mAid))) {
            boolean enabled = NfcCarKeyUi.isEnabled();
            Result.setSuccessData(t, enabled);
            // Status 1 is written only when the key is enabled, and a disabled key keeps its
            // stored status.
            if (enabled) {
                item.setCardStatus(1);
                item.setCarKeyStatus(1);
                mCardDao.save(item);
            }
            DefaultCardManager.getInstance().refreshDefaultCard(true);
            CarKeyStatusRefresher.refresh();
        }

        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Only an SEJobException retries, and only while runCount is below 3. A throwable on run
        // 3, or any other throwable, cancels the job.
        if(throwable instanceof SEJobException && runCount < MAX_RETRY_COUNT){
            return RetryConstraint.RETRY;
        }else{
            return RetryConstraint.CANCEL;
        }
    }
}

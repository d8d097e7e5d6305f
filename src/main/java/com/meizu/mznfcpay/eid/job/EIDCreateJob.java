/*
 * doInBackground runs create, which stops at the first failed step, then records the eID card if
 * it is absent, posts the event and hands the result to the callback. The Result t is shared: the
 * server calls write their error code and success into it, and doInBackground then overwrites the
 * success flag with create's answer.
 */
package com.meizu.mznfcpay.eid.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.eventbus.EIDOpenEvent;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.model.EIDOpenPhase1Result;
import com.meizu.mznfcpay.eid.model.EIDOpenPhase2Result;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.MzEidServerAccess;
import com.meizu.nfcpay.cardaid.CardAids;

import log.Logger2;

/**
 * eID开通: after a passed face check, the eID applet and the eID server agree on the certificate
 * in two phases (MzEidServerAccess.doPhase12 / doPhase22) and the applet installs it. The opened
 * eID is stored in the card list, and the outcome goes to the opening screen as an EIDOpenEvent.
 */
public class EIDCreateJob extends AbsSeAccessJob<Result> {
    private static final String TAG = "EIDCreateJob";

    private final String mReqID;

    public EIDCreateJob(String reqID, JobCallback<Result> callback) {
        // With groupBy, jobs of the "EIDCreateJob" group run one after another in the job queue.
        // The job also waits until the network is available.
        super(new Params(JobConfig.PRIORITY).groupBy("EIDCreateJob").setRequiresNetwork(true), callback);
        mReqID = reqID;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // The result starts as a failure, so every early return in create leaves it failed.
        t = Result.newFailure();
        boolean created = create(t);
        // This overrides any success a server step set when a later applet step failed.
        t.setSuccess(created);
        Logger2.info(TAG, "create eID: " + t);
        if (created) {
            // The card is inserted only when no row for the eID AID exists yet, so a repeated
            // opening adds no duplicate.
            if (CardDatabase.getCardByAid(CardAids.EID_AID) == null) {
                EIDCardItem card = new EIDCardItem();
                card.setCardAid(CardAids.EID_AID);
                card.setCardType(51);
                new CardDaoImpl(getApplicationContext()).insert(card);
            }
            EIDOpenEvent.postSuccess(mReqID);
        } else {
            // an open event with code 0 would read as a success
            int code = t.getErrorCode();
            EIDOpenEvent.postFailed(code == 0 ? -1 : code, t.getMessage(), mReqID);
        }
        // The callback gets its response only after the event has been posted.
        deliverResponseOnUiThread();
    }

    /**
     * The steps run in a fixed order: applyCertificate, doPhase12, installCertificate with
     * ph1Resp, doPhase22 with the ticket and expiry from phase 1, then installCertificate with
     * ph2Resp.
     */
    private static boolean create(Result result) {
        EIDManager manager = EIDManager.getInstance();
        String phase1Packet = manager.applyCertificate();
        if (TextUtils.isEmpty(phase1Packet)) {
            return false;
        }
        EIDOpenPhase1Result phase1 = MzEidServerAccess.doPhase12(phase1Packet, result);
        // A server call can return an object yet mark the result failed, so both the object and
        // the result are checked.
        if (phase1 == null || !result.isSuccess()) {
            return false;
        }
        String phase2Packet = manager.installCertificate(phase1.ph1Resp);
        if (TextUtils.isEmpty(phase2Packet)) {
            return false;
        }
        EIDOpenPhase2Result phase2 = MzEidServerAccess.doPhase22(phase2Packet, phase1.ticket, phase1.expiryTime, result);
        // The second install's output is checked only for null, not for empty, unlike the first.
        if (phase2 == null || !result.isSuccess() || manager.installCertificate(phase2.ph2Resp) == null) {
            return false;
        }
        // Even when every step returned data, success still needs the applet to report the
        // installed-certificate state.
        return EIDManager.EIDState.INSTALLED_CERTIFICATE.is(manager.getEidState());
    }
}

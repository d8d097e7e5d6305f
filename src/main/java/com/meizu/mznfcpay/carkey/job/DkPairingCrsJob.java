package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.nfc.SeKeyManager;
import com.meizu.mznfcpay.smartcard.SmartCardManager;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

/**
 * Switches the secure element into digital-key pairing mode when isOpStart is true, or restores
 * the default card when it is false. The result is always true.
 */
public class DkPairingCrsJob extends AbsSeAccessJob<Boolean> {
    private static final String TAG = "DkPairingCrsJob";
    private final boolean mIsOpStart;

    public DkPairingCrsJob(boolean isOpStart, JobCallback<Boolean> callback){
        super(new Params(JobConfig.DEFAULT_QUEUE).singleInstanceBy("DkPairingCrsJob" + (isOpStart ? "-start" : "-end")).setRequiresNetwork(false), callback);
        mIsOpStart = isOpStart;

    }

    /**
     * Runs in the reverse order of opStart. The pairing flag is cleared first, then there is a one
     * second pause before the default card's CRS state and SAK are restored.
     */
    private void opEnd(){
        CCCCarKeyHelper.getInstance().setPairingState(false);
        ThreadUtils.sleep(1000);
        String defaultCardAid = DefaultCardManager.getDefaultCardAid();
        Logger2.warn(TAG, "opEnd defaultCardAid = " + defaultCardAid);
        if(CardAids.isEntranceCardAid(defaultCardAid)){
            SEManager.getInstance().updateCrsState(defaultCardAid, true);
        }
        SmartCardManager.getInstance().recoverSak();
        // The default card's SAK is refreshed only when the default card is not the digital key
        // itself, because opStart already refreshed the DK's SAK.
        if(!CardAids.DK_AID.equals(defaultCardAid)){
            SeKeyManager.refreshSak(defaultCardAid);
        }
        DigitalKeyManager.reset();
    }

    private void opStart(){
        CCCCarKeyHelper.getInstance().setPairingState(true);
        String defaultCardAid = DefaultCardManager.getDefaultCardAid();
        Logger2.warn(TAG, "opStart defaultCardAid = " + defaultCardAid);
        // An entrance card that is the default is disabled during pairing so the DK applet gets
        // the field. opEnd re-enables it.
        if(CardAids.isEntranceCardAid(defaultCardAid)){
            SEManager.getInstance().updateCrsState(defaultCardAid, false);
        }
        SmartCardManager.getInstance().updateNfcSakForAid(CardAids.DK_AID);
        SeKeyManager.refreshSak(CardAids.DK_AID);
    }

    @Override
    public void doInBackground() throws Throwable {
        if(mIsOpStart){
            opStart();
        }else{
            opEnd();
        }
        t = true;
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

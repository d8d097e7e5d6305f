/*
 * Deletes one car key share, choosing the route by whether this device received the share and
 * whether the local digital key framework still holds its session. A received share is cancelled
 * locally, or deleted as a friend key when no session exists. A missing session on the owner side
 * deletes the record on the server only. An imported or activated session is reported as received
 * and then cancelled locally. Any other session is deleted on the server and then cancelled
 * locally. Every route ends by delivering t, after a latch wait or a fixed sleep for the
 * asynchronous callbacks.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

public class DKShareDeleteJob extends AbsSeAccessJob<Boolean> {
    private static final String TAG = "DKShareDeleteJob";
    private final CCCReceiverInfo mReceiverInfo;
    private final String mMailBoxID;
    private final boolean mIsReceived;
    private final boolean mIsUserTarget;
    /**
     * These "" defaults are always replaced by the constructor's values from the receiver info.
     */
    private String mSessionId  = "";
    private String mCn  = "";

    public DKShareDeleteJob(CCCReceiverInfo info, boolean isUserTarget, JobCallback<Boolean> callback) {
        // One queued job per mailbox identifier; the job needs network.
        super(new Params(JobConfig.JOB_PRIORITY).singleInstanceBy("DKShareDeleteJob-" + info.getMailboxIdentifier())
                .setRequiresNetwork(true), callback);
        mReceiverInfo = info;
        mMailBoxID = info.getMailboxIdentifier();
        mSessionId = info.getSessionId();
        mCn = info.getCn();
        mIsReceived = info.isReceived();
        mIsUserTarget =  isUserTarget;

    }

    @Override
    public void doInBackground() throws Throwable {
        log.Logger2.debug(this, "doing...");
        try {

            DigitalKeySharingSession lastSession = CCCCarKeyHelper.getSharingSession(mSessionId);
            if(mIsReceived){
                log.Logger2.info(TAG,"Received, delete from dkf");
                // TRUE is set first, so it is the delivered value if the framework callback does
                // not arrive within the wait.
                t =Boolean.  TRUE;
                if(lastSession == null){
                    deleteByDkfRemote();
                } else {
                    deleteByDkf();
                }

                return;
            }
            if (lastSession == null) {
                log.Logger2.info(TAG, "dkf null, delete from service");
                deleteByServices();
                return;
            }

            // This is the same imported-or-activated test the create job uses to choose
            // shareStatus 2.
            boolean hasImported = "STATUS_SHARING_SESSION_IMPORT".equals(lastSession.getStatus()) ||
                    "STATUS_SHARING_SESSION_ACTIVATE".equalsIgnoreCase(lastSession.getStatus());
            if (hasImported) {
                log.Logger2.debug(this, "Report service friend received");
                // The return value of the report is not kept; t comes from the cancel callback in
                // deleteByDkf.
                MzCarKeyServerAccess.reportShareReceived(lastSession.getMailboxId(),lastSession.getAcceptedDigitalKeyId());
                log.Logger2.debug(this, "When delete after check, CCCCarKeyHelper.cancelShareSession = " + mSessionId);
                deleteByDkf();
                return;
            }
            // The server result is stored first and is then replaced by the cancel callback's
            // outcome if that callback fires within the wait.
            t =MzCarKeyServerAccess.deleteShare(mMailBoxID);
            deleteByDkf();


        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the delivered result is FALSE.
            t =Boolean.  FALSE;
            deliverResponseOnUiThread();
        }
        log.Logger2.debug(this, "done!!!");
    }


    public void deleteByDkf(){
        log.Logger2.info(TAG,"deleteByDkf mIsUserTarget = " + mIsUserTarget);
        final CountDownLatch latch = new CountDownLatch(1);
        // The second argument is 1 when the share is user-targeted and 0 otherwise.
        CCCCarKeyHelper.cancelShareSession(mSessionId,mIsUserTarget?1:0,new ResultCallback() {
            @Override
            public void onSuccess() {
                boolean hasImported = true;
                 t = Boolean.valueOf(hasImported);
                 latch.countDown();
            }

            @Override
            public void onFailure() {
                boolean hasImported = false;
                 t = Boolean.valueOf(hasImported);
                 latch.countDown();
            }
        });
        // Wait until the async callback has set t before delivery; a callback that never comes
        // (the framework call failed) ends the wait after 10 s with the value already in t.
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        deliverResponseOnUiThread();
    }

    /**
     * With no local session, the share is deleted as a friend key by key cn and friend key id.
     * There is no latch here: delivery uses whatever t holds after a 3 s sleep.
     */
    public void deleteByDkfRemote(){
        log.Logger2.info(TAG,"deleteByDkfRemote ");
        CCCCarKeyHelper.deleteFriendKey(mCn,mReceiverInfo.getFriendKeyId(),new ResultCallback() {
            @Override
            public void onSuccess() {
                boolean hasImported = true;
                t = Boolean.valueOf(hasImported);
            }

            @Override
            public void onFailure() {
                boolean hasImported = false;
                t = Boolean.valueOf(hasImported);
            }
        });
        ThreadUtils.sleep(3000);
        deliverResponseOnUiThread();
    }

    public void deleteByServices(){
        // The server's delete result is delivered after a fixed 2 s pause.
        t =MzCarKeyServerAccess.deleteShare(mMailBoxID);
        ThreadUtils.sleep(2000);
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

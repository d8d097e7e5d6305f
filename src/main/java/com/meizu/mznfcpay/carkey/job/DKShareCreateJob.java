/*
 * Registers a new car key share on the server. The constructor copies the sharing session and the
 * share details into an ordered list of name/value fields. doInBackground then sends that list to
 * the server in one call and delivers a result carrying the server's success flag and message.
 * Nothing is read from the session after construction.
 */
package com.meizu.mznfcpay.carkey.job;

import android.text.TextUtils;
import android.util.Pair;

import com.birbit.android.jobqueue.Params;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.MailboxResponse;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建共享会话队列任务
 */
public class DKShareCreateJob extends AbsMeizuPayJob<Result> {
    private static final String TAG = "DKShareCreateJob";
    /**
     * Request fields in the order the constructor adds them, built only there and sent unchanged
     * by doInBackground.
     */
    private List<Pair<String, String>> infos;

    public DKShareCreateJob(DigitalKeySharingSession lastSession,
                            String receiverMcDeviceId,
                            String shareCardName,
                            String expire,
                            int functionArea,
                            String pinCode,
                            CarKeyItem mCarKeyItem,
                            JobCallback<Result> callback) {
        // The job queue keeps one instance per session id, so a second create for the same session
        // is not queued alongside the first; the job waits for network.
        super(new Params(JobConfig.JOB_PRIORITY).singleInstanceBy("DKShareCreateJob-" + lastSession.getSessionId()).setRequiresNetwork(true)
                , callback);
        infos = new ArrayList<>();
        infos.add(Pair.create("expireDate", expire));
        // Values go over as strings, so functionArea 3 is sent as "3".
        infos.add(Pair.create("functionArea", "" + functionArea));
        infos.add(Pair.create("mailboxIdentifier", lastSession.getMailboxId()));
        infos.add(Pair.create("ownerKeyId", lastSession.getOwnerKeyId()));
        infos.add(Pair.create("shareKeyId", lastSession.getAcceptedDigitalKeyId()));
        infos.add(Pair.create("shareKeyName", shareCardName));
        infos.add(Pair.create("sharePhone", receiverMcDeviceId));
        infos.add(Pair.create("sessionId", lastSession.getSessionId()));
        infos.add(Pair.create("pinCode",pinCode ));

        // shareStatus is 2 when the session status is exactly "STATUS_SHARING_SESSION_IMPORT" or
        // matches the activate status ignoring case, for example
        // "status_sharing_session_activate"; any other status, including null, gives 1.
        int shareStatus = !"STATUS_SHARING_SESSION_IMPORT".equals(lastSession.getStatus())
                && !"STATUS_SHARING_SESSION_ACTIVATE".equalsIgnoreCase(lastSession.getStatus())
                ? 1 : 2;
        // hasCode is 1 only for a non-empty pin, so a null or "" pin gives "?hasCode=0" after the
        // sharing URL, and pin "1234" gives "?hasCode=1".
        String shareUrl = lastSession.getSharingURL().toString() + "?hasCode=" + ((!TextUtils.isEmpty(pinCode)) ? 1 : 0);
        // Brand and colour are appended only when a key item is given; otherwise the URL ends at
        // hasCode.
        if(mCarKeyItem != null)
            shareUrl = shareUrl + "&brandId=" + mCarKeyItem.getBrandId() + "&color=" + mCarKeyItem.getVehicleColor();
        infos.add(Pair.create("shareStatus", "" + shareStatus));
        infos.add(Pair.create("shareUrl", shareUrl));
    }

    @Override
    public void doInBackground() throws Throwable {
        log.Logger2.debug(this, "doing...");
        try {
            MailboxResponse response = MzCarKeyServerAccess.createShare(infos);
            // Starting from a failure means a null server response is delivered as a failure with
            // no message.
            Result result = Result.newFailure();

            if (response != null) {
                result.setSuccess(response.isSuccess());
                result.setMessage(response.getMessage());
            }
            // If createShare throws, t is not assigned here and the value delivered is whatever t
            // already held.
            t = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.Logger2.debug(this, "done!!!");
        // Delivery runs after both the normal path and a caught exception, so the callback is
        // reached either way.
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

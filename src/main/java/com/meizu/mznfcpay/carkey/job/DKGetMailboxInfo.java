/*
 * Fetches the mailbox info for one mailbox id from the server and delivers it on the UI thread,
 * with null meaning the request threw or returned an unsuccessful response.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.carkey.model.MailboxInfo;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.MailboxResponse;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

import log.Logger2;

public class DKGetMailboxInfo extends AbsMeizuPayJob<MailboxInfo> {

    private static final String TAG = "DKGetMailboxInfo";

    private String mMailboxId;

    public DKGetMailboxInfo(String mailboxId
            , JobCallback<MailboxInfo> jobCallback) {
        // The single-instance id includes the mailbox id, so requests for different mailboxes stay
        // separate jobs, while getTag returns TAG for all of them.
        super(new Params(JobConfig.PRIORITY_DEFAULT).singleInstanceBy(TAG + "-" + mailboxId).setRequiresNetwork(true),
                jobCallback);

        mMailboxId = mailboxId;
    }

    @Override
    public void doInBackground() throws Throwable {

        Logger2.debug(this, "doing...");

        try {
            // Any exception from the call, including a null response being asked isSuccess, lands
            // in the catch below and yields null.
            MailboxResponse<MailboxInfo> response = MzCarKeyServerAccess.getMailboxInfo(mMailboxId);
            Logger2.info(TAG, "mailboxInfo " + response);
            if (response.isSuccess()) {
                t = response.getData();
            } else {
                t = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        Logger2.debug(this, "done!!!");

        deliverResponseOnUiThread();

    }

    @Override
    public String getTag() {
        return TAG;
    }

}

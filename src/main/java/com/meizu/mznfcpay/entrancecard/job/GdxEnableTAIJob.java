/*
 * Switches on the NFC adapter's secure element interface, then asks the server through
 * SEManager.createTmsMifareAmsd to create the TMS AMSD, and delivers true or false on the UI
 * thread. A TimedAsyncWait with a 30-second limit links the worker task to doInBackground, which
 * blocks in await until the task completes it. mIsDelivered stops both cancel paths from
 * cancelling the wait once a result has been delivered.
 */
package com.meizu.mznfcpay.entrancecard.job;

import android.nfc.NfcAdapter;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.cardwallet.utils.ThreadUtils;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.tsmagent.se.SEManager;
import com.ralvelor.nfc.NxpNfcAdapter;
import log.Logger2;

public class GdxEnableTAIJob extends AbsSeAccessJob<Boolean> {

    public static final String TAG = "GdxEnableTAIJob";
    /**
     * Set in deliverResponse and read by cancel and onCancel.
     */
    private boolean mIsDelivered = false;
    private final NfcAdapter nfcAdapter;
    private final NxpNfcAdapter mNxpNfcAdapter;
    private final TimedAsyncWait<Boolean> asyncWait;


    public GdxEnableTAIJob(JobCallback<Boolean> jobCallback) {
        super(new Params(JobConfig.QUEUE_CONFIG)
                .groupBy(TAG)
                .setRequiresNetwork(true), jobCallback);
        Logger2.trace(TAG, "Who call me");
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(MeizuPayApp.getAppContext());
        this.mNxpNfcAdapter = NxpNfcAdapter.getNxpNfcAdapter(nfcAdapter);
        // 30000L milliseconds, i.e. 30 seconds.
        asyncWait = new TimedAsyncWait<>(TAG,  30000L);
        // Preset to false, so the callback sees false unless await assigns a result.
        t = false;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (!mIsDelivered) {
            asyncWait.cancel();
        }
    }

    @Override
    public void deliverResponse() {
        super.deliverResponse();
        mIsDelivered = true;
    }

    @Override
    public void onCancel(int i, Throwable throwable) {
        super.onCancel(i, throwable);
        if (!mIsDelivered) {
            asyncWait.cancel();
        }
    }


    @Override
    public void doInBackground() throws Throwable {
        // The SE interface is activated before the server task starts, so the server request runs
        // with the interface on.
        mNxpNfcAdapter.activateSeInterface();
        asyncWait.execute(this::authScp03FromServer);
        t = asyncWait.await(false);
        deliverResponseOnUiThread();
    }

    private void authScp03FromServer() {
        // Called on the main thread, the method re-posts itself to the shared executor, where this
        // check fails and the network request runs.
        if (ThreadUtils.isMainThread()) {
            ExecutorHolder.getExecutor().execute(this::authScp03FromServer);
        } else {
            // A user cancel completes the wait with false without contacting the server.
            if (isCanceledByUser()) {
                asyncWait.complete(false);
                return;
            }
            String appInfo = SEManager.createTmsMifareAmsd();
            SnbResultModel snbResultModel = new Gson().fromJson(appInfo, SnbResultModel.class);
            if (snbResultModel != null && snbResultModel.isSuccess()) {
                Logger2.info(getTag(), "authScp03FromServer success appInfo: " + snbResultModel.getExtData());
                this.asyncWait.complete(true);
                return;
            }

            if (snbResultModel != null) {
                int resultCode = snbResultModel.getResultCode();
                String resultMsg = snbResultModel.getResultMsg();
                // With no message, one is built from the server-error string and the code; code
                // 500 gives "<error text>: 500".
                if (TextUtils.isEmpty(resultMsg)) {
                    resultMsg = MeizuPayApp.getAppContext().getString(R.string.str_server_error) + ": "
                            + snbResultModel.getResultCode();
                }

                Logger2.info(getTag(), "authScp03FromServer end, failed, code = [" + resultCode +
                        "], msg = [" + resultMsg + "]");
            } else {
                Logger2.info(getTag(), "authScp03FromServer end, failed, response is null");
            }
            // Every failure path, including a reply that parses to null, completes the wait with
            // false.
            this.asyncWait.complete(false);
        }
    }

    @Override
    public String getTag() {
        // The hex hash code tells instances apart in the log, e.g. "GdxEnableTAIJob@1b6d3586".
        return TAG + "@" + Integer.toHexString(hashCode());
    }
}

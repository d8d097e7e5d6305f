/*
 * Connects to the secure element service, then turns on M1 raw-data mode and asks the server to
 * create the TMS AMSD, delivering a Boolean on the UI thread. doInBackground only starts the
 * connection. onServiceConnected calls enableM1RawDataMode, which registers
 * tmsM1RawDataModeCallback and runs authScp03FromServer. Only the raw-data callback completes the
 * wait with true; that callback, a server failure, an exception or a user cancel complete it with
 * false, within a 30-second TimedAsyncWait. When the outcome is false, raw-data mode is disabled
 * before delivery.
 */
package com.meizu.mznfcpay.entrancecard.job;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.cardwallet.utils.ThreadUtils;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.nfc.NfcRawDataHelper;
import com.meizu.mznfcpay.nfc.SeKeyManager;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.tsmagent.se.SEManager;
import com.tms.nfc.TmsNfcAdapter;
import log.Logger2;

public class TmsScp03AuthJob extends AbsSeAccessJob<Boolean> {

    public static final String TAG = "TmsScp03AuthJob";
    private boolean mIsDelivered = false;
    private final Activity activity;
    private final TmsNfcAdapter tmsNfcAdapter;
    private final NfcAdapter nfcAdapter;
    private final TimedAsyncWait<Boolean> asyncWait;
    /**
     * Key bytes used only in the test environment, to build the SeKeyConfig that is set before
     * raw-data mode is enabled.
     */
    byte[] SCP_KEYSET_TEST = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    public TmsScp03AuthJob(Activity activity, JobCallback<Boolean> jobCallback) {
        // Unlike the other jobs here, this one sets no group; it only requires network access.
        super(new Params(JobConfig.QUEUE_CONFIG)
                .setRequiresNetwork(true), jobCallback);
        Logger2.trace(TAG, "Who call me");
        this.activity = activity;
        // Both adapters come from the activity passed in, which enableReaderMode also uses.
        this.tmsNfcAdapter = TmsNfcAdapter.getDefaultAdapter(activity);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        asyncWait = new TimedAsyncWait<>(TAG,  30000L);
        t = false;
    }

    /**
     * Result 0 completes the wait with true and 1 with false; any other value is only logged and
     * leaves the wait open until another completion or the timeout.
     */
    private final TmsNfcAdapter.M1RawDataModeCallback tmsM1RawDataModeCallback = new TmsNfcAdapter.M1RawDataModeCallback() {
        @Override
        public void onM1RawDataModeAuthResult(int result) {
            if (result == 0) {
                Logger2.info(getTag(), "Turn on RAW DATA mode successfully");
                asyncWait.complete(true);
            } else if (result == 1) {
                Logger2.info(getTag(), "Failed to enable RAW DATA mode");
                asyncWait.complete(false);
            } else {
                Logger2.info(getTag(), "onM1RawDataModeAuthResult " + result);
            }
        }
    };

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
        // The task only obtains the SEManager instance with mServiceConnCallback, and the outcome
        // arrives later through the callbacks.
        asyncWait.execute(() -> SEManager.getInstance(MeizuPayApp.getAppContext(), mServiceConnCallback));
        t = asyncWait.await(false);
        // A false outcome switches raw-data mode off before the result is delivered.
        if (asyncWait.await(false)) {
            deliverResponseOnUiThread();
        } else {
            NfcRawDataHelper.disableRawDataMode();
            deliverResponseOnUiThread();
        }
    }

    @Deprecated
    private void enableReaderMode() {
        Bundle bundle = new Bundle();
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
        nfcAdapter.enableReaderMode(activity, null,
                NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                        | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, bundle);
    }

    private final IServiceConnCallback mServiceConnCallback = new IServiceConnCallback() {
        @Override
        public void onServiceConnected(Object obj) {
            // Once a result is delivered, a late connection starts neither raw-data mode nor a
            // server request.
            if (mIsDelivered) return;//if timeout
            if (isCanceledByUser()) {
                asyncWait.complete(false);
                return;
            }
            // In the test environment the key config is replaced before any SE command is issued.
            if (DebugFlags.isTestEnv) {
                SeKeyManager.SeKeyConfig defaultConfig = new SeKeyManager.SeKeyConfig(SCP_KEYSET_TEST, false, false);
                SeKeyManager.setKeyConfig(defaultConfig);
            }
            Logger2.info(getTag(), "Successfully connected to eSE @" + Integer.toHexString(hashCode()));
            enableM1RawDataMode();
        }
    };

    public void enableM1RawDataMode() {
        // Raw-data mode is requested before the server call, and an exception thrown by the server
        // call completes the wait with false.
        NfcRawDataHelper.enableRawDataMode(tmsM1RawDataModeCallback);
        try {
            authScp03FromServer();
        } catch (Exception e) {
            Logger2.info(getTag(), "verification failed:" + e.getMessage());
            e.printStackTrace();
            asyncWait.complete(false);
        }
    }

    private void authScp03FromServer() {
        // On the main thread the method re-posts itself to the shared executor, so the network
        // request runs off the main thread.
        if (ThreadUtils.isMainThread()) {
            ExecutorHolder.getExecutor().execute(this::authScp03FromServer);
        } else {
            if (isCanceledByUser()) {
                asyncWait.complete(false);
                return;
            }
            String appInfo = SEManager.createTmsMifareAmsd();
            SnbResultModel snbResultModel = new Gson().fromJson(appInfo, SnbResultModel.class);
            // Success does not complete the wait, because the raw-data callback supplies the true
            // result.
            if (snbResultModel != null && snbResultModel.isSuccess()) {
                Logger2.info(getTag(), "authScp03FromServer success appInfo: " + snbResultModel.getExtData());
                return;
            }

            if (snbResultModel != null) {
                int resultCode = snbResultModel.getResultCode();
                String resultMsg = snbResultModel.getResultMsg();
                // With no message, the server-error string plus the code is logged, e.g. "<error
                // text>: 500".
                if (TextUtils.isEmpty(resultMsg)) {
                    resultMsg = MeizuPayApp.getAppContext().getString(R.string.str_server_error) + ": "
                            + snbResultModel.getResultCode();
                }

                Logger2.info(getTag(), "authScp03FromServer end, failed, code = [" + resultCode +
                        "], msg = [" + resultMsg + "]");
            } else {
                Logger2.info(getTag(), "authScp03FromServer end, failed, response is null");
            }
            this.asyncWait.complete(false);
        }
    }

    @Override
    public String getTag() {
        // The hex hash suffix tells instances apart in the log.
        return TAG + "@" + Integer.toHexString(hashCode());
    }
}

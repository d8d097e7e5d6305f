/*
 * Removes a bank card through the wallet service in the background and tracks the removal in the
 * card's local row with status codes. doInBackground makes sure NFC or its reader is on, then
 * marks the card status 5 and registers its id with BankCardEventHandler. It then calls appDelete
 * with mCallback. A result of type 13 deletes the local row. A result of type 28 picks a new
 * default card and clears quick pay. An error or a thrown exception sets status 6 and unregisters
 * the id. Each of these outcomes calls recoverNfcReaderState, which turns the reader back off only
 * if checkNfcReaderState found it off.
 */
package com.meizu.mznfcpay.bankcard.job;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.bankcard.data.cache.CardCacheUpdater;
import com.meizu.mznfcpay.bankcard.util.BankCardEventHandler;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.QuickPayManager;

/**
 * 删除银行卡
 */
public class RemoveCardJob extends AbsMeizuPayJob<RemoveCardJob.Result> {

    private static final String TAG = "RemoveCardJob";

    private String mVirtualRefId;
    private boolean mIsDefaultCard;

    //Reader mode
    private boolean mNfcReaderOff;

    /**
     * Static, so every RemoveCardJob instance shares this one monitor for the reader wait and
     * notify.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Receives the outcome of appDelete and reads mVirtualRefId and mIsDefaultCard from the
     * enclosing job.
     */
    private ICardWalletCallback mCallback = new ICardWalletCallback() {
        @Override
        public void onResult(Bundle result) {
            // Runs first so the reader state is restored whatever the result type.
            recoverNfcReaderState();

            int callbackType = result.getInt("callbackType");
            Logger.withTag(TAG).debug("RemoveCardService callbackType = " + callbackType);
            //删除成功
            if (callbackType == 13) {
                // Type 13 drops the card's row from the local database and unregisters the id with
                // the same kind 2 that addCardId used when the removal started.
                new CardDaoImpl(MeizuPayApp.getAppContext()).deleteCard(mVirtualRefId);
                Logger.log("RemoveCardService delete card virtualReferenceId = " + mVirtualRefId);
                BankCardEventHandler.getInstance().removeCardId(mVirtualRefId, 2);

                StatsTracker.getInstance().trackBankDeleted();
            } else if (callbackType == 28) {
                if (mIsDefaultCard) {
                    Logger.withTag(TAG).debug("RemoveCardService delete default card. Try reset another one.");
                    DefaultCardManager.getInstance().resetDefaultCard();
                }
                if (QuickPayManager.isQuickPayCard(mVirtualRefId)) {
                    QuickPayManager.clear();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            recoverNfcReaderState();

            Logger.withTag(TAG).error("RemoveCardService onError errorCode = " + errorCode + ", errorDesc = " + errorDesc + ", vid : " + mVirtualRefId);
            // Status 6 with default flag 0 records the failed removal; passing false leaves the
            // stored default card AID alone.
            updateCardStatus(6, false, 0);

            BankCardEventHandler.getInstance().removeCardId(mVirtualRefId, 2);
        }
    };

    public RemoveCardJob(String vid, boolean isDefaultCard) {
        // Queued at high priority and run only with network; no response callback is given to the
        // base job.
        super(new Params(JobPriority.PRIORITY_HIGH).setRequiresNetwork(true));
        this.mVirtualRefId = vid;
        this.mIsDefaultCard = isDefaultCard;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // With no service, the job only logs, and the card status and NFC state stay as they were.
        ICardWalletService cardWalletService = WalletServiceHelper.getService();
        if (cardWalletService != null) {

            // Must run before appDelete so NFC is on for the deletion; it may block for up to 3
            // seconds.
            checkNfcReaderState();

            Logger.withTag(TAG).debug("RemoveCardService remove virtualCardRefId = " + mVirtualRefId + ", defaultCard = " + mIsDefaultCard);
            // Status 5 with default flag -1 marks the removal as in progress; for the default card
            // this also clears the stored default card AID.
            updateCardStatus(5, mIsDefaultCard, -1);

            BankCardEventHandler.getInstance().addCardId(mVirtualRefId, 2);

            try {
                final Bundle appDeleteInput = new Bundle();
                // The request names the service-provider TSM owner and carries the virtual ref id
                // as the alias PAN.
                appDeleteInput.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                appDeleteInput.putString("virtualCardAliasPan", mVirtualRefId);
                cardWalletService.appDelete(mCallback, new IProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        Logger.withTag(TAG).debug("RemoveCardService onProgress virtualCardRefId = " + mVirtualRefId + ", progress = " + progress);
                    }
                }, appDeleteInput);
            } catch (Exception e) {
                // A throw from appDelete is handled like onError: the reader is restored, status 6
                // is written and the id is unregistered.
                Logger.withTag(TAG).debug("RemoveCardService remove virtualCardRefId = " + mVirtualRefId, e);
                recoverNfcReaderState();
                updateCardStatus(6, false, 0);
                BankCardEventHandler.getInstance().removeCardId(mVirtualRefId, 2);
            }
        } else {
            Logger.withTag(TAG).error("RemoveCardService startRemoveCard cardWalletService is null");
        }
    }

    /**
     * Where card emulation is supported, checks reader mode and stores in mNfcReaderOff whether it
     * was off; otherwise checks the NFC adapter and leaves mNfcReaderOff as it is. If the reader
     * or adapter is off, enables it and blocks until the listener notifies LOCK or 3000 ms pass.
     */
    private void checkNfcReaderState() {
        boolean needWait = true;
        Context cx = MeizuPayApp.getAppContext();
        if (NfcModeManager.getInstance().isCardEmulationSupported()) {
            if (NfcModeManager.getInstance().isReaderEnabled(cx)) {
                needWait = false;
            }
            mNfcReaderOff = needWait;
        } else {
            if (NfcUtils.isNfcEnabled(cx)) {
                needWait = false;
            }
        }

        if (needWait) {
            Logger.withTag(TAG).debug("checkNfcReaderState() enableReader...");
            // enableReaderWithListener turns the reader (or the adapter) on.
            // The listener wakes the waiting thread only when the reader reports enabled. A
            // disable report or no report leaves the wait to time out.
            NfcUtils.enableReaderWithListener(cx, new NfcModeManager.StateListener() {
                @Override
                public void onReaderStateChanged(boolean enable) {
                    if (enable) {
                        Logger.withTag(TAG).debug("checkNfcReaderState() enable OK");
                        try {
                            synchronized (LOCK) {
                                LOCK.notify();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            try {
                synchronized (LOCK) {
                    // Returns on notify or after 3000 ms, and the job goes on either way.
                    LOCK.wait(3000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Disables the reader only when this job found it off, so a reader that was already on stays
     * on.
     */
    private void recoverNfcReaderState() {
        if (mNfcReaderOff) {
            Context cx = MeizuPayApp.getAppContext();
            if (NfcModeManager.getInstance().isReaderEnabled(cx)) {
                NfcModeManager.getInstance().disableReader(cx);
            }
            Logger.withTag(TAG).debug("recoverNfcReaderState() !");
        }
    }

    /**
     * Clears the saved default card AID when isDefaultCard is true, refreshes the cache entry,
     * then writes card_status and defalut_card to this card's row.
     */
    private void updateCardStatus(int status, boolean isDefaultCard, int defalutCard) {
        if (isDefaultCard) {
            DefaultCardUtils.clearDefaultCardAid();
        }

        CardCacheUpdater.refresh(MeizuPayApp.getAppContext(), mVirtualRefId);

        ContentValues values = new ContentValues(2);
        values.put("card_status", status);
        values.put("defalut_card", defalutCard);
        new CardDaoImpl(MeizuPayApp.getAppContext()).updateCard(mVirtualRefId, values);

        Logger.withTag(TAG).debug("RemoveCardService updateCardStatus virtualReferenceId = " + mVirtualRefId + ", cardStatus = " + status);
    }

    @Keep
    public final class Result {
        public boolean success;
        public String msg;

        private Result(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }
    }
}

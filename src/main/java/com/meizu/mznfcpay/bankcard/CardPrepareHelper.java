/*
 * Checks a card reference ID with the wallet service's applyCardPrepare on a new background thread
 * and hands the outcome back on the Activity's UI thread. A reply with callbackType 8 passes its
 * "result" bundle to ResultCallback.onResult; a service error passes its real code to onError, and
 * a missing service gives -1. Delivery is dropped when the activity is null or destroyed.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Activity;
import android.os.Bundle;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.CardNumberHasher;

public class CardPrepareHelper {

    private Activity activity;

    public interface ResultCallback {
        void onResult(Bundle result);

        void onError(int error);
    }

    private ResultCallback callback;

    public CardPrepareHelper(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Each call starts its own thread with no cancellation, so calls made close together can run
     * and answer in any order.
     */
    public void checkCard(final String cardReferenceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                // The request carries the fixed TSM owner id from Constants and the reference ID
                // being checked.
                params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                params.putString("cardReferenceID", cardReferenceId);
                ICardWalletService cardWalletService = WalletServiceHelper.getService();
                Logger.info("startReallyCheckCard start applyCardPrepare cardWalletService = " + cardWalletService);
                if (cardWalletService != null) {
                    cardWalletService.applyCardPrepare(new ICardWalletCallback() {
                        @Override
                        public void onResult(Bundle args) {
                            // Replies of any type other than 8 are ignored, so the callback may
                            // receive nothing for this check.
                            if (args.getInt("callbackType") == 8) {
                                Logger.info("ICardWalletCallback onDefaultCardSet applyCardPrepare");
                                notifyResult(args.getBundle("result"));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorDesc) {
                            Logger.error("applyCardPrepare onError errorCode = " + Constants.getRealErrCode(errorCode)
                                    + ", errorDesc = " + errorDesc);

                            CardNumberHasher.hash(cardReferenceId, null);
                            notifyError(Constants.getRealErrCode(errorCode));
                        }
                    }, params);
                } else {
                    // -1 is the code reported when the wallet service cannot be obtained.
                    notifyError(-1);
                    Logger.error("startReallyCheckCard start applyCardPrepare cardWalletService is null!");
                }
            }
        }).start();
    }

    private void notifyResult(final Bundle result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void notifyError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Skips the runnable when the activity is gone or destroyed, so results never reach a closed
     * screen and are lost instead.
     */
    private void runOnUiThread(Runnable runnable) {
        if (activity != null) {
            if (!activity.isDestroyed()) {
                activity.runOnUiThread(runnable);
            }
        }
    }
}

/*
 * Takes a BankCardItem from the intent and asks the wallet service, on a worker thread, to open
 * it. On success it stores the card and returns it. onOpened does its database work on whatever
 * thread the service's callback arrives on and posts only the screen work with runOnUiThread. A
 * missing card item, a missing service or a service error all end in onFailed, which shows a
 * message built by BankCardApi and sets result 100.
 */
package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.util.BankCardApi;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;

/**
 * Downloads the one card a token flow gave (TokenHandleActivity): the wallet service's
 * retryOpenCupCard (command 122) opens the card the card network knows by its virtual card ref id on
 * the phone, and the card is stored opened. Ends with RESULT_OK and the card ("card_item"), or 100
 * when the card could not be opened.
 */
public class BankCardDownloadingActivity extends NoDisplayActivity {
    private static final String TAG = "TK2-BankCardDownloadingAct";

    private BankCardItem cardItem;

    public static Intent newIntent(Context context, BankCardItem cardItem) {
        return new Intent(context, BankCardDownloadingActivity.class).putExtra("card_item", cardItem);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void handleIntent(Intent intent) {
        cardItem = intent.getParcelableExtra("card_item");
        if (cardItem == null) {
            // With nothing to download, the screen returns 100 at once without showing the loading
            // view.
            setResult(100);
            finish();
            return;
        }
        showLoading(getString(R.string.token_card_downloading));
        final Bundle params = new Bundle();
        params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        params.putString("virtualCardRefId", cardItem.getVirtualCardRefId());
        new Thread(() -> {
            // Fetched off the main thread; a null service fails with code -1.
            ICardWalletService service = WalletServiceHelper.getService();
            if (service == null) {
                runOnUiThread(() -> onFailed(-1));
                return;
            }
            service.retryOpenCupCard(new ICardWalletCallback() {
                @Override
                public void onResult(Bundle args) {
                    // Only answers of callbackType 26 are handled; any other onResult is ignored.
                    if (args.getInt("callbackType") == 26) {
                        Bundle result = args.getBundle("result");
                        // A missing result bundle stores a null aid.
                        onOpened(result == null ? null : result.getString("appletID"));
                    }
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    // The raw code is mapped by Constants.getRealErrCode before the message is
                    // built.
                    runOnUiThread(() -> onFailed(Constants.getRealErrCode(errCode)));
                }
            }, (IProgressCallback) null, params);
        }, TAG).start();
    }

    private void onOpened(String aid) {
        cardItem.setCardAid(aid);
        cardItem.setCardStatus(1);
        // When the ref id is already stored, only its aid and status change, so a retried download
        // adds no second row.
        if (BankCardDao.isCardExists(this, cardItem.getVirtualCardRefId())) {
            BankCardDao.updateCardStatus(this, cardItem.getVirtualCardRefId(), aid, 1);
        } else {
            BankCardDao.saveCard(cardItem);
        }
        runOnUiThread(() -> {
            hideLoading();
            // The returned card carries the new aid and status 1 set above.
            setResult(Activity.RESULT_OK, new Intent().putExtra("card_item", cardItem));
            finish();
        });
    }

    private void onFailed(int errCode) {
        hideLoading();
        Toast.makeText(this, BankCardApi.buildResultInfo(errCode, getString(R.string.server_is_bussy)).message,
                Toast.LENGTH_SHORT).show();
        setResult(100);
        finish();
    }
}

package com.meizu.mznfcpay.eid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.util.DialogUtils;
import com.elterix.net.R;

import cn.telvotec.service.EIDService;

/**
 * Another app asked for an eID while this phone keeps an eID card that is not usable yet (its
 * creation did not finish): the user is asked to open it again, which starts the opening flow
 * for that app; leaving tells the engine the creation was cancelled.
 */
public class EIDExportOpenRetryActivity extends com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity {

    public static final String EXTRA_CARD = "card_item";

    public EIDCardItem card;
    public boolean retrying;

    /**
     * Only the card is put here. The retry passes on a caller only if the starter also adds a
     * "from" extra.
     */
    public static Intent newIntent(Context context, EIDCardItem card) {
        return new Intent(context, EIDExportOpenRetryActivity.class)
                .putExtra(EXTRA_CARD, card)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public String getPageName() {
        return "eID_export_retry_page";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent was built without the card extra.
        card = getIntent().getParcelableExtra(EXTRA_CARD);
        DialogUtils.showDialog(this, null, getString(R.string.eid_update_retry), false, null,
                getString(R.string.dialog_retry), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Set before finish() so that onDestroy() does not send a cancel for a
                        // retry.
                        retrying = true;
                        startActivity(EIDExportOpenActivity.newIntent(EIDExportOpenRetryActivity.this,
                                getIntent().getStringExtra("from")));
                        finish();
                    }
                }, null, null, getString(android.R.string.cancel), new DialogUtils.CancelListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }

    /**
     * isFinishing() is false when the activity is destroyed for a configuration change, so a
     * rotation sends no cancel.
     */
    @Override
    protected void onDestroy() {
        // leaving without a retry ends the other app's createeID
        if (!retrying && isFinishing()) {
            EIDService.getInstance().notifyCancel();
        }
        super.onDestroy();
    }
}

/*
 * Shows an entrance card's details on top of BaseCardDetailActivity, with the trade list, the
 * service number and the name and number rows turned off. It adds an editable card label saved
 * through updateNameAndType, a menu toggle for verification, and card deletion run as a
 * DeleteCardJob on SeJobManager. Turning verification off opens EntranceCardVerifySettingsFragment
 * in an inline container, and the setting flips only in onVerifyOffConfirmed. Turning it on asks
 * for confirmation, then goes through VerifyHelper, and flips it in switchVerify. verifyShown
 * tracks the inline panel and disables the menu toggle while it is open.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.dialog.EnableNfcDialog;
import com.meizu.mznfcpay.entrancecard.job.DeleteCardJob;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.widget.SimpleTextWatcher;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.QuickPayManager;
import com.meizu.mznfcpay.util.SoftKeyboardUtil;
import com.meizu.mznfcpay.util.VerifyHelper;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;

import flyme.support.v7.app.AlertDialog;

public class EntranceCardDetailsActivity extends BaseCardDetailActivity {

    /**
     * Delegates to the base createIntent with this class as the target.
     */
    public static Intent createIntent(Context context, BaseCardItem cardItem) {
        return createIntent(context, cardItem, EntranceCardDetailsActivity.class);
    }

    private View verifyContainer;
    /**
     * True between showVerifyFragment and hideVerifyFragment; onVerifySettingsCancel and
     * onVerifyOffConfirmed act only while it is set.
     */
    private boolean verifyShown;
    private EditText labelEdit;
    private View submitButton;
    private View editButton;

    /**
     * The label stub is inflated before the lookups that follow. The label starts with the card's
     * current name, and the card name and number rows of the base layout are hidden.
     */
    @Override
    protected void initViews() {
        super.initViews();
        ((ViewStub) findViewById(R.id.entrance_card_label)).inflate();
        verifyContainer = findViewById(R.id.entrance_card_verify_container);
        editButton = findViewById(R.id.btn_edit);
        submitButton = findViewById(R.id.btn_submit);
        labelEdit = (EditText) findViewById(R.id.label);
        labelEdit.setText(cardItem.getCardName());
        // Labels are capped at 12 characters.
        labelEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // Lifting a finger from the label enters edit mode; returning false still lets the
        // EditText handle the touch itself.
        labelEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClickEdit(null);
                }
                return false;
            }
        });
        labelEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is visible only while the label is non-empty.
                submitButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.tv_card_name).setVisibility(View.GONE);
        findViewById(R.id.tv_ecard_number).setVisibility(View.GONE);
        cardWithStatusView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onStatus(int errCode) {
                EnableNfcDialog.Companion.show(errCode, EntranceCardDetailsActivity.this.getSupportFragmentManager());
            }


            @Override
            public void onSafeClick(View btn) {
                // When promptWifiSetting returns true, the retry stops here.
                if (MapEncoder.promptWifiSetting(EntranceCardDetailsActivity.this)) {
                    return;
                }
                // Only card status 6 has a retry action, which runs the deletion again.
                switch (cardItem.getCardStatus()) {
                    case 6:
                        StatsTracker.trackCustomEvent("entr_delete_retry");
                        onDeleteCard();
                        break;
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "ep_activity_detail";
    }

    @Override
    protected void onTradeDetailClick() {
    }

    @Override
    protected String getCardNumber() {
        return "";
    }

    @Override
    protected String getCardName() {
        return "";
    }

    @Override
    protected boolean isTradeListEnabled() {
        return false;
    }

    @Override
    protected boolean needsCardObserver() {
        return true;
    }

    @Override
    protected boolean shouldShowFpVerifyToggle() {
        // The verify toggle is offered only when ActivityUtils2.isDeviceSecure returns true.
        return ActivityUtils2.isDeviceSecure(this);
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createLoader() {
        // we have hide the trade button.
        return null;
    }

    @Override
    protected BaseTradeAdapter createTradeAdapter(Cursor c) {
        // we have hide the trade button.
        return null;
    }

    /**
     * Hides the more-info row, the name and the divider. It reuses a fragment tagged ECDAPF4 if
     * the FragmentManager has one, or creates one with setPaying(false). It then calls
     * startPayment with the card and puts the fragment into the container.
     */
    private void showVerifyFragment() {
        verifyContainer.setVisibility(View.VISIBLE);
        ((View) findViewById(R.id.btn_more_info).getParent()).setVisibility(View.GONE);
        findViewById(R.id.entrance_detail_name).setVisibility(View.GONE);
        findViewById(R.id.divider_card_detail).setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        EntranceCardVerifySettingsFragment fragment =
                (EntranceCardVerifySettingsFragment) fm.findFragmentByTag("ECDAPF4");
        if (fragment == null) {
            // create new fragment
            fragment = new EntranceCardVerifySettingsFragment();
            fragment.setPaying(false);
        }
        fragment.startPayment(cardItem);
        fm.beginTransaction()
                .replace(R.id.entrance_card_verify_container, fragment, "ECDAPF4")
                .commit();
        verifyShown = true;
    }

    /**
     * Reverses showVerifyFragment: it removes the tagged fragment if present and shows the hidden
     * rows again. It also runs from the delete menu item when no panel is open, and then only
     * resets visibility.
     */
    private void hideVerifyFragment() {
        verifyShown = false;
        FragmentManager fm = getSupportFragmentManager();
        EntranceCardVerifySettingsFragment fragment =
                (EntranceCardVerifySettingsFragment) fm.findFragmentByTag("ECDAPF4");
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
        verifyContainer.setVisibility(View.GONE);
        ((View) findViewById(R.id.btn_more_info).getParent()).setVisibility(View.VISIBLE);
        findViewById(R.id.entrance_detail_name).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_card_detail).setVisibility(View.VISIBLE);
    }


    /**
     * The verify settings panel has verified the user: the choice to turn verification off is
     * offered, confirming calls {@link #onVerifyOffConfirmed()}, cancelling
     * {@link #onVerifySettingsCancel()}.
     */
    void setupActionBar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.entranceCard_fp_verity_off_confirm_msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onVerifyOffConfirmed();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onVerifySettingsCancel();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /** The screen lock check of the verify panel was cancelled: the card is read again. */
    void registerCardObserver() {
        loadCardData();
    }

    void onVerifySettingsCancel() {
        if (verifyShown) {
            hideVerifyFragment();
        }
    }

    /**
     * Hides the panel first; switchVerify(false) runs only while the panel is shown.
     */
    void onVerifyOffConfirmed() {
        if (verifyShown) {
            hideVerifyFragment();
            switchVerify(false);
        }
    }

    private EntranceCardItem getEntranceCard() {
        return (EntranceCardItem) cardItem;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When needAuth is true the item offers to turn verification off, otherwise to turn it on.
        // The item is disabled while the inline panel is visible.
        MenuItem item = menu.findItem(R.id.fp_verify_toggle);
        if (item != null) {
            item.setTitle(cardItem.needAuth() ? R.string.entranceCard_menu_fp_verity_off
                    : R.string.entranceCard_menu_fp_verity_on);
            item.setEnabled(!verifyShown);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Delete hides the verify panel but leaves handled false, so the item still goes to super.
        if (item.getItemId() == R.id.fp_verify_toggle && cardItem != null) {
            toggleVerify();
            handled = true;
        } else if (item.getItemId() == R.id.delete_item) {
            hideVerifyFragment();
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void toggleVerify() {
        // needAuth true leads to the inline verify panel; false leads to the confirm dialog for
        // turning verification on.
        setVerifyEnabled(!cardItem.needAuth());
    }

    private void setVerifyEnabled(boolean enabled) {
        CardLog.log(this, "setVerifySettingsEnabled: " + enabled);
        if (!enabled) {
            showVerifyFragment();
        } else {
            showVerifyOnConfirm();
        }
    }

    private void showVerifyOnConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.entranceCard_fp_verity_on_confirm_title);
        builder.setMessage(R.string.entranceCard_fp_verity_on_confirm_msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startFingerprintAuth();
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }


    /**
     * Created on first use and kept, so onActivityResult can forward the results of activities it
     * launched.
     */
    private VerifyHelper fingerprintAuth;

    private void startFingerprintAuth() {
        if (fingerprintAuth == null) {
            // launchAuthActivity starts requests from this activity, so their results return to
            // onActivityResult.
            fingerprintAuth = new VerifyHelper(this, false) {
                @Override
                public void launchAuthActivity(Intent intent, int requestCode) {
                    EntranceCardDetailsActivity.this.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onAuthSuccess() {
                    // enable fingerprint
                    switchVerify(true);
                }

                @Override
                public void onAuthFailure() {
                }
            };
        }
        // If checkAuthReady returns true, verification is switched on at once; otherwise switching
        // is left to onAuthSuccess.
        if (fingerprintAuth.checkAuthReady()) {
            switchVerify(true);
        }
    }

    /**
     * enabled is not passed to the card. It only picks the ABF mask for the default card: 1 when
     * enabling and 4 when disabling.
     */
    private void switchVerify(boolean enabled) {
        getEntranceCard().switchVerifySettingsEnabled();
        if (getEntranceCard().isDefaultCard()) {
            NxpNfcAdapterProxy.setAbfMask(enabled ? 1 : 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CardLog.log(this, "onActivityResult() req: " + requestCode + ", resp: " + resultCode);
        // Request 20 with RESULT_OK leads to setVerifyEnabled(true), which opens the confirm
        // dialog. Request 20 is passed neither to fingerprintAuth nor to super.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) { // auth success.
                setVerifyEnabled(true);
            }
        } else {
            if (fingerprintAuth != null) {
                fingerprintAuth.onActivityResult(requestCode, resultCode);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean shouldShowServiceNumber() {
        return false;
    }

    @Override
    protected String getServiceNumber() {
        return "12345";
    }

    @Override
    protected void updateCardState(BaseCardItem cardItem) {
        // Also rebinds cardWithStatusView so it shows the updated item.
        super.updateCardState(cardItem);
        cardWithStatusView.bindData(cardItem);
    }

    /**
     * isDefault and isQuickPay are read before the job runs, so the callback can clear the
     * default-card and quick-pay state that belonged to the deleted card.
     */
    @Override
    protected void onDeleteCard() {
        showLoading(getString(R.string.processing));
        final boolean isDefault = cardItem.isDefaultCard();
        final boolean isQuickPay = cardItem.isQuickPayCard();

        DeleteCardJob job = new DeleteCardJob(cardItem.getCardAid(), new ResponseCallback<SnbResultModel>() {
            @Override
            public void onResponse(final SnbResultModel model) {
                Logger.forTag("EntranceCardDetailsActivity").debug("delete result:" + model);
                // The UI work in the callback is posted with runOnUiThread, since it touches views
                // and the toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EntranceCardDetailsActivity.this.hideLoading();
                        // A null model counts as failure: a toast is shown and the activity stays
                        // open.
                        if (model == null || !model.isSuccess()) {
                            Toast.makeText(EntranceCardDetailsActivity.this, "删除门卡失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showMessage(R.string.delete_card_result_success);
                        if (isDefault) {
                            DefaultCardManager.getInstance().clearDefaultCardAll();
                        }
                        if (isQuickPay) {
                            QuickPayManager.clear();
                        }
                        Logger.forTag("EntranceCardDetailsActivity").debug("delete entrance card success.");
                        finish();
                    }
                });
            }
        });
        SeJobManager.getInstance().addJob(job);
    }

    /**
     * Leaves edit mode. The card is updated only when the text differs from the current name, and
     * its type is kept.
     */
    public void onClickSubmit(View view) {
        labelEdit.setCursorVisible(false);
        editButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        String name = labelEdit.getText().toString();
        if (!TextUtils.equals(name, cardItem.getCardName())) {
            ((EntranceCardItem) cardItem).updateNameAndType(name, ((EntranceCardItem) cardItem).getType());
        }
        SoftKeyboardUtil.hideSoftInput(editButton);

    }

    public void onClickEdit(View view) {
        labelEdit.setCursorVisible(true);
        editButton.setVisibility(View.GONE);
        // The cursor moves to the end of the text; with length 0 it goes to 0.
        int length = labelEdit.getText().length();
        submitButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
        // seek cursor to end.
        labelEdit.setSelection(length > 0 ? length : 0);
        SoftKeyboardUtil.showSoftInput(labelEdit);
    }


}

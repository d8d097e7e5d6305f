/*
 * Hint shown at most once per process, in a transparent activity, for one of two types: sync
 * settings or secure verification. showHint checks login, the network state and the stored "don't
 * remind" flags before starting the activity with the type in an extra. handleIntent picks the
 * layout, registers for EventBus and marks the hint shown. Tapping the positive button opens the
 * matching settings screen and sets openedSettings. onResume then closes the hint when the user
 * comes back, and onHintDismiss stores the "don't remind" choice in SmartCardSettings so later
 * showHint calls return early.
 */
package com.meizu.mznfcpay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.common.util.SmartCardSettings;
import com.meizu.mznfcpay.event.QuickPayEvent;
import com.meizu.mznfcpay.settings.SecureVerifyingManagerActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.DeviceUtil2;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.elterix.net.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import flyme.support.v7.app.AlertDialog;

public class NewFunctionHintDialog extends NoDisplayActivity {
    private static final String EXTRA_TYPE = "type";
    public static final int TYPE_SYNC_SETTINGS = 2;
    public static final int TYPE_SECURE_VERIFY = 1;
    /**
     * Static, so it covers the whole process; nothing here clears it, so once handleIntent sets it
     * every later showHint returns at once.
     */
    public static boolean hintShown = false;

    public int hintType;
    public boolean openedSettings;

    public static void showSettingsHint(Activity activity) {
        showHint(activity, TYPE_SYNC_SETTINGS);
    }

    public static void showHint(Activity activity, int type) {
        if (hintShown) return;

        if (!AccountUtils.isLoggedIn()) return;

        // The sync hint is skipped only when the network is enabled and the hint was dismissed;
        // with the network off it can still appear.
        if (TYPE_SYNC_SETTINGS == type &&
                NetworkUtils.isEnabled(activity) &&
                SmartCardSettings.isSettingsHintDismissed(activity))
            return;

        if (TYPE_SECURE_VERIFY == type &&
                SmartCardSettings.isSecureVerifyHintDismissed(activity))
            return;

        if (!NetworkUtils.isAvailable()) return;
        activity.startActivity(new Intent(activity, NewFunctionHintDialog.class).putExtra(EXTRA_TYPE, type));
        // Zero resources turn off the transition animation, so only the dialog appears, not an
        // activity switch.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public String getPageName() {
        return "NewFunctionHintDialog";
    }

    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing extra reads as 0, which matches neither type and leads to finish below.
        hintType = intent.getIntExtra(EXTRA_TYPE, 0);
        switch (hintType) {
            case TYPE_SECURE_VERIFY:
                showSecureVerifyHint();
                break;
            case TYPE_SYNC_SETTINGS:
                showSettingsDialog();
                break;
            default:
                finish();
                return;
        }
        // Only reached for the two known types, so an unknown type never registers or marks the
        // hint as shown.
        EventBus.getDefault().register(this);
        hintShown = true;
    }

    public final void showSettingsDialog() {
        String appName = getString(DeviceUtil2.isCardReader() ?
                com.meizu.mznfcpay.R.string.hint_app_name_card_reader :
                com.meizu.mznfcpay.R.string.hint_app_name_wallet);
        View view = View.inflate(this, com.meizu.mznfcpay.R.layout.dlg_new_function_hint, null);
        // With the network enabled the hint is shown inline as the activity's content, with the
        // inline button group; otherwise it goes through the AlertDialog path.
        if (NetworkUtils.isEnabled(getApplicationContext())) {
            setContentView(view);

            View rootView = findViewById(R.id.flyme6_appinfo_content);
            rootView.setBackgroundResource(com.meizu.mznfcpay.R.color.hint_dialog_background);

            TextView content = (TextView) findViewById(R.id.settings_recover_sms_dialog_content);
            content.setText(getString(com.meizu.mznfcpay.R.string.hint_sync_settings_content, appName));

            findViewById(R.id.flyme6_alertdialog_btns).setVisibility(View.VISIBLE);
            findViewById(R.id.alertdialog_btns).setVisibility(View.GONE);
        } else {
            // The stored dismissal is cleared here, so with the network off this hint keeps
            // appearing until dismissed again.
            SmartCardSettings.setSettingsHintDismissed(NewFunctionHintDialog.this,
                    false);
            showHintDialog(view, appName);
        }
    }

    public final void showSecureVerifyHint() {
        View layout = View.inflate(this, com.meizu.mznfcpay.R.layout.dlg_new_function_hint, null);
        // The secure-verify message takes no app name, so an empty string is passed.
        showHintDialog(layout, "");
    }

    public final void showHintDialog(View layout, String appName) {
        if (layout == null) return;

        // The two button groups are switched opposite to the inline path in showSettingsDialog.
        layout.findViewById(R.id.flyme6_alertdialog_btns).setVisibility(View.GONE);
        layout.findViewById(R.id.alertdialog_btns).setVisibility(View.VISIBLE);

        TextView title = (TextView) layout.findViewById(R.id.miuix_appcompat_alertTitle);
        TextView content = (TextView) layout.findViewById(R.id.miuix_appcompat_message);
        TextView confirm = (TextView) layout.findViewById(com.meizu.mznfcpay.R.id.hint_dont_remind_button);

        title.setText((TYPE_SECURE_VERIFY == hintType) ?
                com.meizu.mznfcpay.R.string.hint_secure_verify_title :
                com.meizu.mznfcpay.R.string.hint_sync_settings_title);
        content.setText((TYPE_SECURE_VERIFY == hintType) ?
                getString(com.meizu.mznfcpay.R.string.hint_secure_verify_message) :
                getString(com.meizu.mznfcpay.R.string.hint_sync_settings_message, appName));
        confirm.setText(com.meizu.mznfcpay.R.string.hint_dont_remind);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setView(layout);
        DialogUtils.applyStyle(builder);
        builder.setPositiveButton(com.meizu.mznfcpay.R.string.hint_go_settings,
                (dialog, which) -> {
                    dialog.dismiss();
                    onConfirm(null);
                });
        // Any dismissal of the dialog finishes this activity, so the transparent activity never
        // outlives its dialog.
        builder.setOnDismissListener((dialog) -> onDismiss(null));
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // disable back key
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickPayEnter(QuickPayEvent event) {
        // Only the sync-settings hint closes for a double-tap quick-pay event; the secure-verify
        // hint ignores it.
        if (TYPE_SYNC_SETTINGS == hintType &&
                null != event &&
                event.isFromDoubleTab()) {
            onDismiss(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (hintType) {
            case TYPE_SYNC_SETTINGS:
                // openedSettings is false on the first resume, so the hint is not closed as soon
                // as it appears.
                if (openedSettings) {
                    // After returning from settings, the sync hint closes only if the user
                    // actually enabled the network.
                    if (NetworkUtils.isEnabled(getApplicationContext())) {
                        onDismiss(null);
                    }
                }
                break;
            case TYPE_SECURE_VERIFY:
                // The secure-verify hint closes on any return from its settings screen, whatever
                // was changed there.
                if (openedSettings) {
                    onDismiss(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onConfirm(View view) {
        switch (hintType) {
            case TYPE_SYNC_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                // Setting this flag is what lets onResume close the hint when the user comes back.
                openedSettings = true;
                break;
            case TYPE_SECURE_VERIFY:
                startActivity(new Intent(this, SecureVerifyingManagerActivity.class));
                openedSettings = true;
                break;

            default:
                break;
        }
    }

    public void onDismiss(View view) {
        finish();
        // Repeated after finish so that closing also runs without an animation.
        overridePendingTransition(0, 0);
    }

    public void onHintDismiss(View view) {
        // The activity is finished first; the flag written below is what makes the matching check
        // in showHint return early from then on.
        onDismiss(view);
        switch (hintType) {
            case TYPE_SECURE_VERIFY:
                SmartCardSettings.setSecureVerifyHintDismissed(NewFunctionHintDialog.this,
                        true);
                break;
            case TYPE_SYNC_SETTINGS:
                SmartCardSettings.setSettingsHintDismissed(NewFunctionHintDialog.this,
                        true);
                break;
            default:
                break;
        }
    }
}

/*
 * Asks the user for consent in a permission dialog and stores "IS_PERMISSION_GRANTED" in the
 * default preferences file when they agree with remember ticked. checkFlymePermissionWithMode
 * skips the dialog while that flag is set. Otherwise it builds a dialog whose message, window and
 * button labels depend on mode, and reports the user's choice to the listener. Mode 0 also shows
 * service and privacy agreement links that open in WebActivity.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.widget.listener.SpannableTextBuilder;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;

public class PermissionUtils {

    public static boolean isPermissionGranted() {
        final SharedPreferences preferences = getPermissionPrefs();
        return preferences != null && preferences.getBoolean("IS_PERMISSION_GRANTED", false);
    }

    private static void setPermissionGranted() {
        final SharedPreferences preferences = getPermissionPrefs();
        if (preferences != null) {
            preferences.edit().putBoolean("IS_PERMISSION_GRANTED", true).apply();
        }
    }

    private static SharedPreferences getPermissionPrefs() {
        // Both branches name the default preferences file; before N the name is built by hand as
        // package name plus "_preferences", because getDefaultSharedPreferencesName exists only
        // from API 24.
        String prefsName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? PreferenceManager.getDefaultSharedPreferencesName(MeizuPayApp.getInstance()) : MeizuPayApp.getInstance().getPackageName() + "_preferences";

        // MODE_MULTI_PROCESS makes a later getSharedPreferences reload a file that another process
        // changed.
        return MeizuPayApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    public interface PermissionCheckListener {
        void OnCheckFlymePermissionResult(boolean bIsPermissionGranted);
    }

    public static void checkFlymePermission(Activity context, final PermissionCheckListener listener) {
        // Mode 0 is the agreement dialog.
        checkFlymePermissionWithMode(context, listener, 0);
    }

    public static void checkFlymePermissionWithMode(final Context context, final PermissionCheckListener listener, final int mode) {
        // Once the flag is stored the listener hears true at once, with no dialog.
        if (PermissionUtils.isPermissionGranted()) {
            if (listener != null) {
                listener.OnCheckFlymePermissionResult(true);
            }
        } else {
            PermissionDialogBuilder builder = new PermissionDialogBuilder(context,
                    R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            // Modes 1 and 2 change only the message; any other value keeps the default message,
            // and every nonzero mode follows the system-alert window path.
            final boolean isLogAgreement = (mode == 0);
            final boolean needWindowTypeSystemAlert = (mode != 0);
            int msgID = R.string.permission_message;
            switch (mode) {
                case 1:
                    msgID = R.string.permission_message_export;
                    break;
                case 2:
                    msgID = R.string.permission_message_alipay_share_token;
                    break;
            }
            builder.setMessage(context.getString(msgID));
            builder.setOnPermissionClickListener(new PermissionDialogBuilder.OnPermissionClickListener() {
                @Override
                public void onPermissionClick(DialogInterface dialog, boolean bRememberChecked, boolean bPositive) {
                    // Agreeing without remember passes this time only, so the dialog appears again
                    // on the next check; refusing never stores anything.
                    if (bPositive && bRememberChecked) {
                        PermissionUtils.setPermissionGranted();
                    }
                    if (listener != null) {
                        listener.OnCheckFlymePermissionResult(bPositive);
                    }
                }
            });

            AlertDialog dialog = builder.create();
            // The agreement dialog may turn the screen on and show over the lock screen; other
            // modes become system alerts only when context is not an Activity.
            if (isLogAgreement) {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }
            } else if (needWindowTypeSystemAlert && (!(context instanceof Activity)) && dialog.getWindow() != null) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // Buttons and the text view are looked up after show, because AlertDialog builds its
            // content then and getButton returns null before.
            dialog.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            TextView textView = (TextView) dialog.findViewById(R.id.mz_pm_textView);
            if (isLogAgreement) {
                if (textView != null) {
                    final String serviceAgreement = context.getString(R.string.agreement_service);
                    final String privacyAgreement = context.getString(R.string.agreement_privacy);
                    // agreement_message is formatted with both agreement names, then each name
                    // becomes a click span.
                    SpannableTextBuilder builder1 = new SpannableTextBuilder(context.getString(R.string.agreement_message, serviceAgreement, privacyAgreement));
                    builder1.setClickSpan(serviceAgreement, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The page title drops the first and last characters of the agreement
                            // name, e.g. a six-character name yields its middle four.
                            final String title = serviceAgreement.substring(1, serviceAgreement.length() - 1);
                            final String urlService = "https://nfc.example/resources/nfc/html/agreement/pay_service.html";
                            Intent intent = WebActivity.createIntent(urlService, title);
                            context.startActivity(intent);
                        }
                    });

                    builder1.setClickSpan(privacyAgreement, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String title = privacyAgreement.substring(1, privacyAgreement.length() - 1);
                            final String urlPrivate = "https://nfc.example/resources/nfc/html/agreement/pay_privacy.html";
                            Intent intent = WebActivity.createIntent(urlPrivate, title);
                            context.startActivity(intent);
                        }
                    });

                    textView.setText(builder1);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if (positiveButton != null && negativeButton != null) {
                    positiveButton.setText(R.string.btn_agree);
                    negativeButton.setText(R.string.mc_cancel_button_text);
                }
            } else {
                // Modes other than 0 get the permission button label instead of the agree label.
                if (positiveButton != null && negativeButton != null) {
                    positiveButton.setText(R.string.permission_btn_positive);
                    negativeButton.setText(R.string.mc_cancel_button_text);
                }
            }
        }
    }
}

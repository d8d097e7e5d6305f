/*
 * Shows an uninstall-preparation dialog, built from the app name and icon, that offers to delete
 * the cards first: confirming opens DeleteAllCardsActivity and closes this screen, while
 * cancelling just closes it. On each resume it reads the global setting mp_seC_cnt and finishes at
 * once when the value is zero, negative or missing.
 */
package com.meizu.mznfcpay.export;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.export.ui.DeleteAllCardsActivity;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.DialogUtils;

import log.Logger2;

import org.libpag.R;

public class UninstallPrepareActivity extends NoDisplayActivity {

    @Override
    public void onResume() {
        super.onResume();
        if (Settings.Global.getInt(getContentResolver(), "mp_seC_cnt", 0) <= 0) {
            finish();
        }
    }

    public String getTitleOrNull() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        // The caller package and action are only logged; neither changes the dialog.
        Logger2.log("UninstallPrepareActivity", String.format("handleIntent(%1s, %2s)",
                intent.getStringExtra("callerPkg"), intent.getAction()));

        final String content = getString(R.string.uninstall_pre_prompt,
                getString(R.string.app_name));
        View view = View.inflate(this, R.layout.activity_enforce_uninstall, null);
        // The views inside the inflated layout are looked up with ids from com.bun.miitmdid.R, not
        // the app's own R class.
        TextView contentTxt = (TextView) view.findViewById(com.bun.miitmdid.R.id.title);
        contentTxt.setText(content);
        ImageView icon = (ImageView) view.findViewById(com.bun.miitmdid.R.id.icon);
        // If the package's own icon can't be found, the error is only printed and the image view
        // keeps what the layout gave it.
        try {
            icon.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Delete goes to onConfirmed; cancel only finishes, leaving the cards as they are.
        DialogUtils.showDialog(UninstallPrepareActivity.this, null, null, true, view,
                getString(R.string.delete), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        onConfirmed();
                    }
                }, null, null,
                getString(R.string.mz_defense_btn_cancel) , new DialogUtils.CancelListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });

    }

    /** The user chose to delete the cards first: the card wipe screen takes over. */
    public void onConfirmed() {
        // The wipe screen gets an empty string and false as its arguments, and this prompt
        // finishes so it does not stay behind it.
        ActivityUtil.startActivity(this, DeleteAllCardsActivity.createIntent(this, "", false));
        finish();
    }
}

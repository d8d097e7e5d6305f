/*
 * Builds the dialog; the user's choice is saved either way, and accepting also turns the feature
 * on at once.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.smartcard.SmartCardManager;

/**
 * Offers to turn smart card selection on once there are several cards to choose from.
 */
public class SmartCardEnableDialog {

    public static Dialog create(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.smart_card_enable_dialog_message)
                .setPositiveButton(R.string.smart_card_enable_dialog_ok, (dialog, which) -> {
                    // The switch setting is saved before updateEnabledState, so the state it
                    // applies matches what is stored.
                    SmartCardManager.saveSwitchSetting(true);
                    SmartCardManager.getInstance().updateEnabledState(true, null);
                })
                .setNegativeButton(R.string.smart_card_enable_dialog_cancel, (dialog, which) -> SmartCardManager.saveSwitchSetting(false))
                .create();
    }
}

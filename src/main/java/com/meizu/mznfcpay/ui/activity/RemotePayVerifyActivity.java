package com.meizu.mznfcpay.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.event.RemoteVerifyEvent;

/**
 * Asks the user to prove they own the phone before a protected detail is shown (a card's
 * number, a vehicle's VIN), and posts the outcome as a RemoteVerifyEvent: OK, CANCEL or FAIL.
 * The check is the phone's own lock-screen credential; a phone with no secure lock screen has
 * nothing to check and passes.
 */
public class RemotePayVerifyActivity extends Activity {
    public static final String EXTRA_AID = "aid";
    public static final String EXTRA_PAY = "isPay";
    private static final int REQUEST_CONFIRM = 1;

    public static Intent createIntent(Context context, String aid, boolean isPay) {
        return new Intent(context, RemotePayVerifyActivity.class)
                .putExtra(EXTRA_AID, aid)
                .putExtra(EXTRA_PAY, isPay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the credential request is already out, and its result still arrives in
        // onActivityResult. Starting it again would ask twice.
        if (savedInstanceState != null) return;
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // With no secure lock screen, or no confirm intent from the system, there is nothing to
        // check and the outcome is OK.
        Intent confirm = km != null && km.isDeviceSecure()
                ? km.createConfirmDeviceCredentialIntent(null, null) : null;
        if (confirm == null) {
            finishWith(RemoteVerifyEvent.OK);
            return;
        }
        startActivityForResult(confirm, REQUEST_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM) {
            // Any result other than RESULT_OK counts as CANCEL. This screen never posts FAIL.
            finishWith(resultCode == RESULT_OK ? RemoteVerifyEvent.OK : RemoteVerifyEvent.CANCEL);
        }
    }

    private void finishWith(int status) {
        RemoteVerifyEvent event = new RemoteVerifyEvent(status, null);
        // The event carries the aid extra as cardRefId, and a null aid stays null.
        event.cardRefId = getIntent().getStringExtra(EXTRA_AID);
        RemoteVerifyEvent.post(event);
        finish();
    }
}

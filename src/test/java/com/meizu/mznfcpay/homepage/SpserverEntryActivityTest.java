/*
 * Drives SpserverEntryActivity through two cases. With no channel extra, it must already be
 * finishing right after onCreate. With a channel the server does not serve, a signed-in account
 * holding a "basic" token lets the lookup run. The main looper is then advanced past the lookup's
 * delay, and the OK button of the WarningDialogFragment must finish the activity with
 * RESULT_CANCELED.
 */
package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.meizu.mznfcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The other-pay-channel entry: it needs a channel extra, looks the channel up once the Flyme token
 * is there, and ends with RESULT_CANCELED when no such channel is served.
 */
@RunWith(RobolectricTestRunner.class)
public class SpserverEntryActivityTest {

    @Test
    public void withoutAChannelItFinishesAtOnce() {
        // Only create() runs, so the finish has to happen inside onCreate itself.
        SpserverEntryActivity activity = Robolectric.buildActivity(SpserverEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpserverEntryActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnservedChannelShowsTheInvalidWarningAndOkCancels() {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("flyme-user", "com.meizu.account");
        shadowOf(accountManager).addAccount(account);
        // Stores the token under the "basic" type; the channel lookup waits for this token.
        accountManager.setAuthToken(account, "basic", "token-1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpserverEntryActivity.class)
                .putExtra("channel", "nosuchpay");
        ActivityController<SpserverEntryActivity> controller =
                Robolectric.buildActivity(SpserverEntryActivity.class, intent).setup();
        SpserverEntryActivity activity = controller.get();
        // Advances the clock 600 ms so that delayed posts run. The second idle then runs whatever
        // those posts queued, such as the dialog fragment's commit.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is found by its tag; the cast and the getDialog call both depend on the
        // warning having been shown by now.
        DialogFragment warning = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        AlertDialog dialog = (AlertDialog) warning.getDialog();
        assertEquals(activity.getString(R.string.spserver_invalid),
                shadowOf(dialog).getMessage().toString());

        // OK is the positive button, and its click is handled on the main looper, hence the idle
        // before the result code is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

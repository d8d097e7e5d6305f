/*
 * Tests NewFunctionHintDialog, the activity that shows a new-feature hint of a given type. A test
 * asks the static showHint on a plain host activity, picks up the started intent from the shadow
 * application, then builds the hint activity from that intent and works its dialog or in-page
 * buttons. Whether a hint opens depends on a Flyme account being present, the static hintShown
 * flag and a remembered don't-remind choice for that type. setUp resets hintShown and creates a
 * fresh host, so each test starts with no hint shown and no account.
 */
package com.meizu.mznfcpay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.SmartCardSettings;
import com.meizu.mznfcpay.settings.SecureVerifyingManagerActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewFunctionHintDialogTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // hintShown is static and lasts for the process; without the reset an earlier test would
        // block every showHint here.
        NewFunctionHintDialog.hintShown = false;
        // A bare Activity serves only as the context showHint starts the hint from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void signIn() {
        // One account of type com.meizu.account is what the hint checks count as signed in.
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
    }

    /** Asks the host to show the hint; returns the hint screen it started, or null. */
    private Intent showHint(int type) {
        // Returns null when showHint decided not to open a hint; any activity it did start must be
        // the hint itself.
        NewFunctionHintDialog.showHint(host, type);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            assertEquals(NewFunctionHintDialog.class.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    @Test
    public void secureVerifyHintOpensAndGoToSettingsOpensSecureVerifyingPage() {
        signIn();
        Intent intent = showHint(NewFunctionHintDialog.TYPE_SECURE_VERIFY);
        NewFunctionHintDialog hint = Robolectric.buildActivity(NewFunctionHintDialog.class, intent).setup().get();
        assertTrue(NewFunctionHintDialog.hintShown);

        // The secure-verify type shows its message in an AlertDialog rather than in the activity
        // layout, so it is read from the latest shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(R.id.miuix_appcompat_message);
        assertEquals(app.getString(R.string.hint_secure_verify_message), ((TextView) content).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of the settings page runs on the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SecureVerifyingManagerActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(hint.isFinishing());

        // The page it opens lists the verifications, each with its state.
        SecureVerifyingManagerActivity page =
                Robolectric.buildActivity(SecureVerifyingManagerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.secure_verifying_title), page.getTitle().toString());
        // The verification list is a PreferenceFragment in R.id.container; with screen lock off,
        // that entry's summary is the off text.
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                page.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(app.getString(R.string.secure_verifying_off), fragment.findPreference(
                app.getString(R.string.pref_key_verify_screen_lock)).getSummary().toString());
    }

    @Test
    public void hintShowsOnlyToSignedInUsersOncePerProcessAndNotAfterDontRemind() {
        // Not signed in: nothing opens.
        assertNull(showHint(NewFunctionHintDialog.TYPE_SECURE_VERIFY));

        signIn();
        Intent intent = showHint(NewFunctionHintDialog.TYPE_SECURE_VERIFY);
        NewFunctionHintDialog hint = Robolectric.buildActivity(NewFunctionHintDialog.class, intent).setup().get();
        // Already shown in this process: no second one.
        assertNull(showHint(NewFunctionHintDialog.TYPE_SECURE_VERIFY));

        // Back is swallowed; "don't remind me again" closes it and is remembered.
        hint.onBackPressed();
        assertFalse(hint.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hint_dont_remind_button).performClick();
        assertTrue(hint.isFinishing());
        assertTrue(SmartCardSettings.isSecureVerifyHintDismissed(app));

        // Clearing the flag stands for a new process, yet the remembered dismissal still stops the
        // secure-verify hint.
        NewFunctionHintDialog.hintShown = false;
        assertNull(showHint(NewFunctionHintDialog.TYPE_SECURE_VERIFY));
        // The other hint type is not affected.
        assertEquals(NewFunctionHintDialog.TYPE_SYNC_SETTINGS,
                showHint(NewFunctionHintDialog.TYPE_SYNC_SETTINGS).getIntExtra("type", 0));
    }

    @Test
    public void syncHintWithNetworkOnShowsInPageAndClosesAfterSettings() {
        signIn();
        Intent intent = showHint(NewFunctionHintDialog.TYPE_SYNC_SETTINGS);
        ActivityController<NewFunctionHintDialog> controller =
                Robolectric.buildActivity(NewFunctionHintDialog.class, intent).setup();
        NewFunctionHintDialog hint = controller.get();
        // The sync type puts its buttons in the activity layout; the other button row stays
        // hidden.
        assertEquals(View.VISIBLE, hint.findViewById(R.id.flyme6_alertdialog_btns).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.alertdialog_btns).getVisibility());
        String content = ((TextView) hint.findViewById(R.id.settings_recover_sms_dialog_content)).getText().toString();
        assertTrue(content.contains(app.getString(R.string.hint_app_name_wallet)));

        hint.findViewById(R.id.hint_go_settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Coming back from settings through pause and resume closes the hint.
        controller.pause().resume();
        assertTrue(hint.isFinishing());
    }

    @Test
    public void unknownTypeFinishesAtOnce() {
        // Type 7 is neither hint type, so the hint finishes during setup and never marks itself
        // shown.
        NewFunctionHintDialog hint = Robolectric.buildActivity(NewFunctionHintDialog.class,
                new Intent(app, NewFunctionHintDialog.class).putExtra("type", 7)).setup().get();
        assertTrue(hint.isFinishing());
        assertFalse(NewFunctionHintDialog.hintShown);
    }
}

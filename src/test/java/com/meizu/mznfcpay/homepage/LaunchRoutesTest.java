package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.cardlist.ScreenOffQuickPayActivity;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.util.QuickPayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two launch routes besides the home page: the show-pay-page action of a signed-in user with
 * the scan-code quick-pay card goes to the QR scanner, and a launch on the lock screen goes to the
 * lock-screen quick pay, carrying the launch intent along.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutesTest {
    private static final String SHOW_PAY_PAGE = "com.meizu.mznfcpay.SHOW_PAY_PAGE_ACTION";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The quick-pay card is set through a static, so it is cleared for the tests after this
        // one.
        QuickPayManager.setQuickPayCard(null);
    }

    @Test
    public void showPayPageOfSignedInUserWithScanCodeQuickPayOpensTheScanner() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        QuickPayManager.setQuickPayCard(new ScanCodeItem());

        Intent intent = showPayPageIntent();
        WakeUpHomeActivity wakeUp = Robolectric.buildActivity(WakeUpHomeActivity.class, intent).setup().get();

        // WakeUpHomeActivity only routes: it finishes itself once it has started the next
        // activity.
        assertTrue(wakeUp.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        // The scanner is told that it was opened by quick pay.
        assertTrue(next.getBooleanExtra("quickpay", false));
    }

    @Test
    public void showPayPageWithoutSignInOrQuickPayCardDoesNotOpenTheScanner() {
        // signed in, but the quick-pay card is not the scan code
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        Robolectric.buildActivity(WakeUpHomeActivity.class, showPayPageIntent()).setup();
        // Each getNextStartedActivity call takes one intent off the queue, so the second check
        // sees only the second launch.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // quick-pay card set, but nobody signed in
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        QuickPayManager.setQuickPayCard(new ScanCodeItem());
        Robolectric.buildActivity(WakeUpHomeActivity.class, showPayPageIntent()).setup();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchOnTheLockScreenOpensLockScreenQuickPayWithTheLaunchIntent() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Makes the keyguard report restricted input mode, which is the lock-screen state this
        // route needs.
        shadowOf(keyguard).setinRestrictedInputMode(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WakeUpHomeActivity.class, launch).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenOffQuickPayActivity.class.getName(), next.getComponent().getClassName());
        Intent passed = next.getParcelableExtra("pass_through_intent");
        assertNotNull(passed);
        // The launcher's ACTION_MAIN intent is passed along unchanged, not replaced.
        assertEquals(Intent.ACTION_MAIN, passed.getAction());
    }

    private Intent showPayPageIntent() {
        Intent intent = new Intent(SHOW_PAY_PAGE).setPackage(app.getPackageName());
        // resolved the way the system resolves it: to the activity the manifest names first
        intent.setComponent(new android.content.ComponentName(app, WakeUpHomeActivity.class));
        return intent;
    }
}

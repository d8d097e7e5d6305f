package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddAlibusAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddAlibusAccountFinishActivity;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.AlibusPaymentFragment;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The transit-code account: adding it takes the partner's transit deeplink from the backend, needs
 * the partner app (recent enough) and opens the deeplink; the account's pay page opens the
 * partner's transit code, or shows the expired state when the partner app cannot take it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlibusAccountTest {
    private static final String DEEPLINK = "alipays://platformapi/startapp?appId=200011235&source=wallet";
    /**
     * Adding and removing this component switches whether a VIEW intent for the deeplink can be
     * resolved.
     */
    private static final ComponentName PARTNER_SCHEME = new ComponentName(PayCodeStandIns.ALIPAY_PKG,
            "com.alipay.mobile.quinox.SchemeLauncherActivity");
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = PayCodeStandIns.phone(126);
        backend = PayCodeStandIns.backend();
        // Every call to the deeplink path gets the JSON built from the key deeplink and DEEPLINK,
        // passed through PayCodeStandIns.value.
        backend.answer(PayCodeStandIns.DEEPLINK, call -> PayCodeStandIns.value(PayCodeStandIns.json("deeplink", DEEPLINK)));
    }

    @After
    public void tearDown() {
        backend.close();
        // After each test, even a failing one, the backend is closed and the phone state is handed
        // to PayCodeStandIns.leave.
        PayCodeStandIns.leave(app);
    }

    /** The partner app opens its alipays:// links. */
    private void partnerTakesLinks() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PARTNER_SCHEME);
        // The filter matches ACTION_VIEW with the default category and the alipays scheme, which
        // is what a VIEW intent for DEEPLINK resolves against.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("alipays");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(PARTNER_SCHEME, links);
        } catch (Exception e) {
            // Any failure is rethrown as an AssertionError, which fails the test and lets the
            // helper do without a throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void addingTheTransitAccountOpensThePartnersTransitCodeAndItsPayPageOpensItAgain() throws Exception {
        partnerTakesLinks();
        AddAlibusAccountActivity add = Robolectric.buildActivity(AddAlibusAccountActivity.class).setup().get();
        PayAccountDao dao = new PayAccountDao(app);
        // The account is saved only after the backend call, so the test waits for it instead of
        // reading it at once.
        PayCodeStandIns.waitFor(() -> dao.getAlibusAccount() != null, "the transit account is saved");
        assertEquals(DEEPLINK, dao.getAlibusAccount().getAccessToken());
        PayCodeStandIns.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, "the partner opens");
        java.util.List<Intent> started = new java.util.ArrayList<>();
        // Drains every started activity, because both the finish page and the deeplink are started
        // and their order is not checked.
        for (Intent i = shadowOf(add).getNextStartedActivity(); i != null; i = shadowOf(add).getNextStartedActivity()) {
            started.add(i);
        }
        assertTrue("the finish page opens", started.stream().anyMatch(i -> i.getComponent() != null
                && AddAlibusAccountFinishActivity.class.getName().equals(i.getComponent().getClassName())));
        assertTrue("the partner's transit code opens", started.stream().anyMatch(i ->
                Intent.ACTION_VIEW.equals(i.getAction()) && DEEPLINK.equals(i.getDataString())));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // the pay page of the account opens the partner's transit code
        PayAccountInfo account = dao.getAlibusAccount();
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlibusPaymentFragment page = (AlibusPaymentFragment) CardPaymentFragment.createCardFragment(31);
        page.startPayment(new AlibusCardItem(account));
        // commitNow attaches the fragment and creates its view at once, so getView is non-null on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "payment").commitNow();
        View pay = page.getView().findViewById(R.id.pay_action_btn);
        assertEquals(View.VISIBLE, pay.getVisibility());
        // Earlier starts from the host are cleared, so the next started activity is the one the
        // pay click caused.
        shadowOf(host).clearNextStartedActivities();
        pay.performClick();
        Intent code = shadowOf(host).getNextStartedActivity();
        assertNotNull(code);
        assertEquals(DEEPLINK, code.getDataString());

        // the partner app is gone: the page shows the expired state instead of the button
        shadowOf(app.getPackageManager()).removeActivity(PARTNER_SCHEME);
        // The same button is clicked again after its link can no longer be resolved.
        pay.performClick();
        assertEquals(View.GONE, pay.getVisibility());
    }

    @Test
    public void withoutThePartnerAppTheUserIsAskedToInstallItAndCancellingAddsNothing() throws Exception {
        // Removing the whole partner package, not just its link activity, makes the add page show
        // the install prompt.
        shadowOf(app.getPackageManager()).removePackage(PayCodeStandIns.ALIPAY_PKG);
        AddAlibusAccountActivity add = Robolectric.buildActivity(AddAlibusAccountActivity.class).setup().get();
        PayCodeStandIns.waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("InstallAlipayConfirmDialog") != null,
                "the install prompt shows");
        DialogFragment prompt = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("InstallAlipayConfirmDialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PayCodeStandIns.waitFor(add::isFinishing, "the page closes");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertNull(new PayAccountDao(app).getAlibusAccount());
        // The backend saw at least one call, even though no account was saved.
        assertTrue(backend.calls.get() > 0);
    }
}

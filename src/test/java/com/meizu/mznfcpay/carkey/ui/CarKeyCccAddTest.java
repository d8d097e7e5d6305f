/*
 * Drives both CCC add-key screens: CCCPassiveAddActivity takes the car's code and starts
 * CCCActiveAddActivity with a pairing link. Once the user agrees, the active page installs the
 * applet, has the CA made through the TSM, and pairs the key through the framework. The tests read
 * the outcome from CarKeyStandIns (installed SE AIDs, recorded TSM operations, framework keys,
 * backend key records) and use failingOperations to make one step fail. Card sync is marked done
 * before each test, and closeAndAwaitPairingEnd drains the SE queue after an active page closes.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.cccAddKey.CCCActiveAddActivity;
import com.meizu.mznfcpay.carkey.ui.cccAddKey.CCCPassiveAddActivity;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.simalliance.openmobileapi.SecureElement;

import flyme.support.v7.app.AlertDialog;
import pairing.CardKeyIntentFactory;

/**
 * The add-key screens: CCCActiveAddActivity (the phone touches the car) started
 * the way the car-key home starts it (CarKeyRootActivity.buildAddKeyIntent with a pairing link),
 * and CCCPassiveAddActivity (the car's 8-character code), with the TSM, SE and digital key
 * framework stand-ins of CarKeyStandIns.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyCccAddTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    @Before
    public void setUp() {
        // The store is marked as synced and as not syncing for every test, and tearDown clears the
        // synced mark again.
        SyncStateStore.setCardSynced(standIns.app);
        SyncStateStore.setCardSyncing(standIns.app, false);
    }

    @After
    public void tearDown() {
        SyncStateStore.clearCardSynced(standIns.app);
    }

    private ActivityController<CCCActiveAddActivity> startActive(String keyId) {
        // The brand's pairing URL for a fixed code, with vkey and the key id appended; the
        // framework later names the paired key by that key id, as the first test checks.
        String link = CardKeyIntentFactory.buildUrl(CarKeyStandIns.LYNKCO, "20241234") + "&vkey=EX11&keyId=" + keyId;
        Intent intent = CarKeyRootActivity.buildAddKeyIntent(standIns.app, link, "Message");
        // Resolving through the package manager shows that the manifest routes the home's intent
        // to a page; the page is then built from that same intent.
        ResolveInfo resolved = standIns.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest declares the add-key page", resolved);
        ActivityController<CCCActiveAddActivity> controller =
                Robolectric.buildActivity(CCCActiveAddActivity.class, intent).setup();
        // Runs work the page posted during setup before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The page ends pairing as it closes (DkPairingCrsJob, which takes the smart-card manager): it
     * runs its course inside this test, not in the next one.
     */
    private static void closeAndAwaitPairingEnd(ActivityController<CCCActiveAddActivity> controller) {
        controller.pause().stop().destroy();
        // the SE queue runs one job at a time: a last one of the lowest priority runs after it
        boolean[] ran = {false};
        // The marker job's onRun only sets the flag, and shouldReRunOnThrowable cancels on any
        // error, so a failing marker never retries.
        SeJobManager.getInstance().addJob(new Job(new Params(Integer.MIN_VALUE)) {
            @Override
            public void onAdded() {
            }

            @Override
            public void onRun() {
                ran[0] = true;
            }

            @Override
            protected void onCancel(int cancelReason, Throwable throwable) {
            }

            @Override
            protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
                return RetryConstraint.CANCEL;
            }
        });
        // Blocks until the marker has run, which means every job queued ahead of it, the pairing
        // end included, has run too.
        EntranceStandIns.await(() -> ran[0]);
    }

    @Test
    public void touchingTheCarAddsTheKey() throws Exception {
        // Backend key record for dk-ccc-1 with its VIN and name, the key that pairing is expected
        // to produce.
        standIns.serverKey("dk-ccc-1", "LVIN0000000005678", "My 08");
        ActivityController<CCCActiveAddActivity> controller = startActive("dk-ccc-1");
        CCCActiveAddActivity activity = controller.get();
        // the page asks the user to agree before pairing
        assertEquals(View.VISIBLE, activity.agreeCheckBox.getVisibility());
        assertFalse(activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).isEnabled());
        // Checking the box is what enables the main button; before that, a click would not start
        // pairing.
        activity.agreeCheckBox.setChecked(true);
        assertTrue(activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).isEnabled());

        // pairing: the applet goes onto the SE, the maker's CA is made, the framework pairs the key
        activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        // A non-null carKeyItem is taken as the sign that pairing is done, before the SE, TSM and
        // framework are checked.
        EntranceStandIns.await(() -> activity.carKeyItem != null);
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.DK_AID));
        // dkRequestCsr among the recorded TSM operations shows that the CA step asked for a CSR.
        assertTrue(standIns.tsmOperations.contains("dkRequestCsr"));
        assertEquals("dk-ccc-1", activity.carKeyItem.getCarKeyId());
        assertTrue(standIns.framework.hasKey("dk-ccc-1"));
        // The stored CCC card is polled for, since the test does not assume it is saved by the
        // time carKeyItem is set.
        EntranceStandIns.await(() -> CarKeyUtils.getCccItems().size() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the success page follows, and its button opens the new key's card
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.keyDisplayView.getVisibility());
        activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarKeyDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the new key under BaseCardDetailActivity.EXTRA_CARD_ITEM, and
        // its key id must match the paired one.
        CarKeyItem shown = next.getParcelableExtra(BaseCardDetailActivity.EXTRA_CARD_ITEM);
        assertEquals("dk-ccc-1", shown.getCarKeyId());
        assertTrue(activity.isFinishing());
        // Always the last step, so that the pairing-end job finishes inside this test.
        closeAndAwaitPairingEnd(controller);
    }

    @Test
    public void aRefusedAppletInstallOffersARetry() {
        // With dkPersonalize failing, pairing stops before the framework step, so no framework key
        // is made.
        standIns.failingOperations.put("dkPersonalize", true);
        ActivityController<CCCActiveAddActivity> controller = startActive("dk-ccc-2");
        CCCActiveAddActivity activity = controller.get();
        activity.agreeCheckBox.setChecked(true);
        activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        // Waits for a showing dialog of the flyme support AlertDialog type, which the error uses.
        EntranceStandIns.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(standIns.app.getString(com.meizu.mznfcpay.R.string.ccc_add_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(standIns.framework.hasKey("dk-ccc-2"));
        // giving up closes the page with the add-failed result
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        closeAndAwaitPairingEnd(controller);
    }

    @Test
    public void theCarsCodeStartsTouchingTheCarAndAWrongCodeIsShown() {
        // The code page runs with GET_ACCOUNTS granted, and BRAND_ID picks the brand that the
        // pairing link is built for.
        shadowOf(standIns.app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        Intent intent = new Intent(standIns.app, CCCPassiveAddActivity.class)
                .putExtra("BRAND_ID", CarKeyStandIns.LYNKCO);
        assertNotNull(standIns.app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<CCCPassiveAddActivity> controller =
                Robolectric.buildActivity(CCCPassiveAddActivity.class, intent).setup();
        CCCPassiveAddActivity activity = controller.get();
        // signed in and synced: the applet and the maker's CA are made before a code is taken
        EntranceStandIns.await(() -> activity.caCreated);
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.DK_AID));
        // With no code entered, the button stays disabled.
        assertFalse(activity.bottomBar.findViewById(com.meizu.mznfcpay.R.id.main_button).isEnabled());

        // Eight characters enable the button; the last test shows that six do not.
        activity.codeEditText.setText("A1B2C3D4");
        assertTrue(activity.bottomBar.findViewById(com.meizu.mznfcpay.R.id.main_button).isEnabled());
        activity.bottomBar.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        Intent active = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCCActiveAddActivity.class.getName(), active.getComponent().getClassName());
        assertEquals("CCCPassiveAddActivity", active.getStringExtra("from"));
        // CardKeyIntentFactory parses the link back into its brand id and pairingCode, which must
        // match the chosen brand and the typed code.
        CardKeyIntentFactory link = new CardKeyIntentFactory(active.getStringExtra("EXTRA_PAIRING_URL"));
        assertEquals(CarKeyStandIns.LYNKCO, link.getBrandId());
        assertEquals("A1B2C3D4", link.pairingCode);

        // the car refused the code (result 2001): the error shows and the button waits for a new code
        shadowOf(activity).receiveResult(active, 2001, null);
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertFalse(activity.bottomBar.findViewById(com.meizu.mznfcpay.R.id.main_button).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDigitalKeyRowWithoutALinkTakesTheCarsCodeAndAddsTheKey() throws Exception {
        // the framework names a key paired by a link without a key id after the link; the maker reports it
        String link = CardKeyIntentFactory.buildUrl(CarKeyStandIns.LYNKCO, "A1B2C3D4");
        standIns.serverKey(link, "LVIN0000000005679", "My 08");
        shadowOf(standIns.app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        // the maker's app is on the phone; the home is opened from the wallet (no pairing link)
        android.content.pm.PackageInfo lynk = new android.content.pm.PackageInfo();
        lynk.packageName = "com.lynkco.customer";
        // The maker's package is installed before the home is built; the row's button then leads
        // to the code page.
        shadowOf(standIns.app.getPackageManager()).installPackage(lynk);
        CarKeyRootActivity home = Robolectric.buildActivity(CarKeyRootActivity.class,
                CarKeyRootActivity.buildIntent(standIns.app, "car_key_home")).setup().get();
        ShadowLooper.idleMainLooper();
        // CarKeyRootScreenTest.row finds this brand's row on the home; its button is the one
        // clicked.
        CarKeyRootScreenTest.row(home, CarKeyStandIns.LYNKCO).findViewById(com.meizu.mznfcpay.R.id.button).performClick();
        // peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
        // then takes it.
        EntranceStandIns.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent codePage = shadowOf(home).getNextStartedActivity();
        assertEquals(CCCPassiveAddActivity.class.getName(), codePage.getComponent().getClassName());
        assertEquals(CarKeyStandIns.LYNKCO, codePage.getIntExtra("BRAND_ID", -1));

        ActivityController<CCCPassiveAddActivity> codeController =
                Robolectric.buildActivity(CCCPassiveAddActivity.class, codePage).setup();
        CCCPassiveAddActivity page = codeController.get();
        EntranceStandIns.await(() -> page.caCreated);
        View next = page.bottomBar.findViewById(com.meizu.mznfcpay.R.id.main_button);
        // Six characters leave the button disabled.
        page.codeEditText.setText("A1B2C3");
        assertFalse(next.isEnabled());
        page.codeEditText.setText("A1B2C3D4");
        next.performClick();
        Intent pairing = shadowOf(page).getNextStartedActivity();
        // The code page builds the same link that buildUrl gives for this brand and code, so the
        // key named after it can be checked later.
        assertEquals(link, pairing.getStringExtra("EXTRA_PAIRING_URL"));

        // the pairing page takes the built link and the framework adds the key
        ActivityController<CCCActiveAddActivity> controller =
                Robolectric.buildActivity(CCCActiveAddActivity.class, pairing).setup();
        CCCActiveAddActivity activity = controller.get();
        activity.agreeCheckBox.setChecked(true);
        activity.bottomButtonBar.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        EntranceStandIns.await(() -> activity.carKeyItem != null);
        // The framework key is named after the link, matching the backend record made at the
        // start.
        assertTrue(standIns.framework.hasKey(link));
        closeAndAwaitPairingEnd(controller);
        // The code page is destroyed only after the pairing queue has drained.
        codeController.pause().stop().destroy();
    }
}

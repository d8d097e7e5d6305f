/*
 * Runs RepairActivity against Robolectric's NFC shadows and the default SecureElement, whose
 * applets the tests install and remove, and checks the result text, which applet ends up activated
 * and which failure detail opens. setUp enables NFC, installs two applets, empties the card table
 * and makes sure the SEManager singleton is bound to this application. Each test seeds a default
 * card row with insertDefaultCard before building the screen, and repair polls until the result
 * view shows. tearDown restores NFC, fires NfcHelper's death recipient, clears the card table,
 * both SE singletons and the applets.
 */
package com.meizu.mznfcpay.personalcenter.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.personalcenter.repair.ui.RepairActivity;
import com.meizu.mznfcpay.personalcenter.repair.ui.RepairFailureDetailActivity;
import com.meizu.mznfcpay.personalcenter.repair.ui.view.RepairResultView;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

/**
 * The repair screen checks NFC and the SE and makes the default card the active card on the SE
 * again; a failed step is shown and opens the failure detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairActivityTest {
    private static final String BANK_AID = "A0000003330101010000000000000001";
    private static final String BUS_AID = "D1560000401000000000000100000000";
    /**
     * Never installed, so a default card with this AID cannot be made active on the SE.
     */
    private static final String MISSING_AID = "A0000003330101010000000000000099";

    private Application app;
    private boolean nfcWasEnabled;
    private final SecureElement se = SecureElement.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // NFC is declared as a system feature and the default adapter enabled, so the screen's NFC
        // step can pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        nfcWasEnabled = NfcHelper.getNfcAdapter(app).isEnabled();
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        se.installApplet(BANK_AID);
        se.installApplet(BUS_AID);
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // As in SEManagerTest: a singleton left by an earlier test may hold a dropped connection.
        SEManager manager = SEManager.getInstance(app, null);
        // Idled so anything getInstance posts to the main looper runs before reader 0 is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A singleton bound to another Context or without reader 0 is reset with cleanData and
        // asked for again with this application.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(nfcWasEnabled);
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Nulls are passed and results checked for null, so tearDown runs whether or not a test
        // created the singletons.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        se.deleteApplet(BANK_AID);
        se.deleteApplet(BUS_AID);
    }

    private void insertDefaultCard(String aid) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", "Bank card");
        card.put("card_type", 1);
        // 1 in defalut_card marks this row as the default card that repair restores.
        card.put("defalut_card", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /** Runs the repair screen until it shows a result; returns the result text. */
    private String repair(RepairActivity activity) {
        View result = activity.repairContainer.getResultView();
        long end = SystemClock.uptimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper, until the result view is visible;
        // the assertion below fails if it never appeared.
        while (result.getVisibility() != View.VISIBLE && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        return activity.repairContainer.getResultView().getMessage().toString();
    }

    @Test
    public void repairMakesTheDefaultCardTheActiveCardOnTheSeAgain() {
        // The other applet is activated first, so a pass shows the repair switched the SE back to
        // the bank card.
        assertEquals(0, SEManager.getInstance(app, null).setDefaultCard(BUS_AID));
        insertDefaultCard(BANK_AID);

        RepairActivity activity = Robolectric.buildActivity(RepairActivity.class).setup().get();

        assertEquals("Repaired: payments can be made again", repair(activity));
        assertTrue(se.isActivated(BANK_AID));
        assertFalse(se.isActivated(BUS_AID));
        // A successful repair opens no failure detail.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedStepIsShownAndOpensTheFailureDetail() {
        // NFC off: the first step fails and nothing reaches the SE.
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(false);
        RepairActivity activity = Robolectric.buildActivity(RepairActivity.class).setup().get();
        // The NFC step's failure is handed to the detail screen as repair_type 1.
        assertEquals("The repair failed: NFC is off", repair(activity));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairFailureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("repair_type", 0));

        // The default card's applet is not on the SE: restoring it fails.
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        // NFC is on again but the default card's AID has no applet, so the steps pass NFC and fail
        // at restoring, reported as repair_type 4.
        insertDefaultCard(MISSING_AID);
        activity = Robolectric.buildActivity(RepairActivity.class).setup().get();
        assertEquals("The repair failed: the card could not be made the payment card again", repair(activity));
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, detail.getIntExtra("repair_type", 0));

        // Built from the detail intent, the failure screen shows the general failed message and
        // its button bar.
        RepairFailureDetailActivity failure = Robolectric.buildActivity(RepairFailureDetailActivity.class, detail).setup().get();
        assertEquals("The repair failed", ((RepairResultView) failure.findViewById(R.id.resultView)).getMessage().toString());
        assertEquals(View.VISIBLE, failure.findViewById(R.id.button_bar).getVisibility());
    }
}

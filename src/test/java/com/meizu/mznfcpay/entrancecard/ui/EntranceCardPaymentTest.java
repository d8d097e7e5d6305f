package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meizu.cardwallet.CardWalletService;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import java.time.Duration;

/** A door card that needs verifying is, once verified, the default card for a minute. */
@RunWith(RobolectricTestRunner.class)
public class EntranceCardPaymentTest {
    private android.app.Application app;
    private static final String AID = "F0000000E1000002";

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        SecureElement.getDefault().installApplet(AID);
        EntranceStandIns.cardEmulationPhone(true);
        // The wallet service is bound first, on the main thread, as the app start does (binding
        // it from the default-card worker while the SE connects on the main thread can deadlock).
        ReflectionHelpers.setStaticField(CardWalletService.class, "instance", null);
        // These singletons and the helper's fields are put back to their starting values so
        // initialize binds again, instead of reusing a service from an earlier test.
        ReflectionHelpers.setStaticField(com.meizu.cardwallet.mzserver.MzServerClient2.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.meizu.cardwallet.SnowballManager.class, "sInstance", null);
        Object helper = ReflectionHelpers.getStaticField(WalletServiceHelper.class, "INSTANCE");
        ReflectionHelpers.setField(helper, "walletService", null);
        ReflectionHelpers.setField(helper, "initializing", false);
        ReflectionHelpers.setField(helper, "lastRetryTime", 0L);
        WalletServiceHelper.initialize();
        // Blocks until the bind has set the helper's service field; the card work below depends on
        // it.
        EntranceStandIns.await(() -> ReflectionHelpers.getField(helper, "walletService") != null);
    }

    @After
    public void tearDown() {
        EntranceStandIns.cardEmulationPhone(false);
        EntranceStandIns.leave(app);
        SecureElement.getDefault().deleteApplet(AID);
    }

    @Test
    public void verifiedCardIsInUseForOneMinute() {
        EntranceCardItem card = new EntranceCardItem();
        card.setCardAid(AID);
        card.setCardStatus(1);
        card.setActivateStatus(2);
        // Verify mode is what makes the fragment wait for the lock check before the card is used.
        card.setSecurityMode(EntranceCardItem.SECURITY_MODE_VERIFY);
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // createCardFragment(4) returns the entrance-card payment fragment, as the cast requires.
        EntranceCardPaymentFragment page = (EntranceCardPaymentFragment) CardPaymentFragment.createCardFragment(4);
        // The card is handed over before the fragment is attached, so it is in place when the
        // fragment starts.
        page.startPayment(card);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "payment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // A card that needs verifying is not in use before the check.
        assertFalse(page.getCurrentPayCode());

        // the screen-lock check answers OK
        page.onActivityResult(3, Activity.RESULT_OK, null);
        // Activation on the SE is asynchronous, so the test polls until the fragment reports the
        // card in use.
        EntranceStandIns.await(page::getCurrentPayCode);
        assertTrue(SecureElement.getDefault().isActivated(AID));

        // Moving the clock 61 seconds runs every timer due within a minute, so the in-use window
        // has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(page.getCurrentPayCode());
    }
}

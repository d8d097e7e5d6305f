package com.meizu.mznfcpay.receiver;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.simalliance.openmobileapi.SecureElement;

/**
 * The NFC service's shutdown broadcast to PowerStateReceiver: a card made the default for one
 * payment gives the place back to the user's default card before the power goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventPowerRecoveryTest {
    private static final String DEFAULT_AID = "A0000003330101010000000000000301";
    private static final String TMP_AID = "A0000003330101010000000000000302";
    private Application app;

    /** The bank-card tests' wallet connection (the card wallet service brought up as the app does). */
    private static Class<?> walletConnection() throws ClassNotFoundException {
        // Looked up by name and called through reflection, so this test has no compile-time
        // reference to that class.
        return Class.forName("com.meizu.mznfcpay.bankcard.WalletConnection");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.callStaticMethod(walletConnection(), "connect", ClassParameter.from(Application.class, app));
        for (String aid : new String[]{DEFAULT_AID, TMP_AID}) {
            SecureElement.getDefault().installApplet(aid);
            ContentValues card = new ContentValues();
            card.put("card_aid", aid);
            // The reference id comes from the aid's last three characters, giving ref-301 and
            // ref-302, one distinct id per card.
            card.put("virtual_card_ref_id", "ref-" + aid.substring(aid.length() - 3));
            card.put("card_type", 0);
            card.put("card_status", 1);
            card.put("card_activate_status", 2);
            app.getContentResolver().insert(Provider.cardUri, card);
        }
        // the user's default card
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_card_aid", DEFAULT_AID).commit();
        // The cached default aid is cleared so it is read again from the preference just written.
        DefaultCardUtils.defaultCardAid = null;
    }

    @After
    public void tearDown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("default_card_aid").commit();
        DefaultCardUtils.defaultCardAid = null;
        // Releases the temporary default so a later test does not start with one in place.
        TmpDefaultCardHelper.release();
        SecureElement.getDefault().deleteApplet(DEFAULT_AID);
        SecureElement.getDefault().deleteApplet(TMP_AID);
        ReflectionHelpers.callStaticMethod(walletConnection(), "leave", ClassParameter.from(Application.class, app));
    }

    @Test
    public void shutdownGivesTheDefaultBackToTheUsersCard() {
        // Making the second card the temporary default activates its applet and deactivates the
        // user's default card, as the two checks below confirm.
        TmpDefaultCardHelper.getInstance().setTmpDefaultCard(TMP_AID, 0, null);
        EntranceStandIns.await(() -> SecureElement.getDefault().isActivated(TMP_AID));
        assertFalse(SecureElement.getDefault().isActivated(DEFAULT_AID));

        app.sendBroadcast(new Intent("flyme.intent.action.ACTION_NFC_SHUTDOWN"));
        // The shutdown broadcast is handled asynchronously, so the test waits for the default card
        // to be activated before checking the temporary card is not.
        EntranceStandIns.await(() -> SecureElement.getDefault().isActivated(DEFAULT_AID));
        assertFalse(SecureElement.getDefault().isActivated(TMP_AID));
    }
}

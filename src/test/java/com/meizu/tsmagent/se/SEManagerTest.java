package com.meizu.tsmagent.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.meizu.apdu.bean.Content;
import com.meizu.apdu.oma.OmaApdu;
import com.meizu.tsmagent.se.data.CRSGetStatusRsp;
import com.meizu.tsmagent.se.service.SEManagerService;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SecureElement;
import org.simalliance.openmobileapi.Session;

/** SEManager over the Open Mobile API stand-in: CPLC, default card, applet selection. */
@RunWith(RobolectricTestRunner.class)
public class SEManagerTest {
    private static final String DEFAULT_CARD_KEY = "com.meizu.nfc.DEFAULT_CARD_AID";
    private static final String BANK_AID = "A0000003330101010000000000000001";
    private static final String BUS_AID = "D1560000401000000000000100000000";
    // In SEConstants.IGNORED_AIDS: never chosen as default card.
    private static final String IGNORED_AID = "A0000003334355502D4D4F42494C45";

    private Application app;
    private ContentResolver resolver;
    private final SecureElement se = SecureElement.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        se.installApplet(BANK_AID);
        se.installApplet(BUS_AID);
        se.installApplet(IGNORED_AID);
    }

    @After
    public void tearDown() {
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
        se.deleteApplet(IGNORED_AID);
    }

    // The app's way in: getInstance binds the SE service, whose connection arrives on the main
    // thread.
    private SEManager connect() {
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            // The app start of an earlier test (CardWalletService on its own thread) made the
            // singleton after that test ended, for its own application and with its connection
            // dropped when the main looper was reset between tests.
            manager.cleanData();
            manager = SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    // A worker's first SE call waits for the bind; the connection wakes it, not the 10 s timeout.
    @Test
    public void firstCallOnAWorkerResumesAsSoonAsTheServiceConnects() throws Exception {
        for (int i = 0; i < 2; i++) {
            tearDown();
            se.installApplet(BANK_AID);
            Settings.Global.putString(resolver, "cplc", null);
            java.util.function.Supplier<String> cplc = i == 0
                    ? SEManager.getInstance(app, null)::getCplc
                    : SEManagerService.getInstance(app, null)::getCplc;
            String[] read = new String[1];
            Thread worker = new Thread(() -> read[0] = cplc.get());
            long start = System.currentTimeMillis();
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertEquals(se.getCplc(), read[0]);
        }
    }

    // The APDU executor's first channel on a worker waits for the SE service too; when the
    // connection never comes (the main thread never delivers it), the call fails in time with the
    // executor's fetch-channel failure code.
    @Test
    public void apduChannelOnAWorkerFailsWhenTheServiceNeverConnects() throws Exception {
        Content content = new Content();
        content.setInstance_id(BANK_AID);
        String[] code = new String[1];
        Thread worker = new Thread(() -> code[0] = new OmaApdu().fetchChannel(app, content).getResult_code());
        worker.start();
        worker.join(30000);
        assertFalse(worker.isAlive());
        assertEquals("400954", code[0]);
    }

    @Test
    public void readsCplcAndSetsAndReadsDefaultCardOnTheSe() {
        SEManager manager = connect();

        String cplc = manager.getCplc();
        assertEquals(84, cplc.length());
        assertEquals(se.getCplc(), cplc);
        assertEquals(cplc, Settings.Global.getString(resolver, "cplc"));

        assertEquals(0, manager.setDefaultCard(BANK_AID));
        assertTrue(se.isActivated(BANK_AID));
        assertEquals(0, manager.setDefaultCard(BUS_AID));
        assertTrue(se.isActivated(BUS_AID));
        assertFalse(se.isActivated(BANK_AID));
        assertEquals(BUS_AID, Settings.Global.getString(resolver, DEFAULT_CARD_KEY));

        // The stored setting is lost; a new SEManager reads the default card back from the SE.
        manager.cleanData();
        Settings.Global.putString(resolver, DEFAULT_CARD_KEY, null);
        String[] defaultAid = new String[1];
        assertEquals(0, connect().getDefaultCard(defaultAid, true));
        assertEquals(BUS_AID, defaultAid[0]);
        assertEquals(BUS_AID, Settings.Global.getString(resolver, DEFAULT_CARD_KEY));
    }

    @Test
    public void unknownAppletIsReportedAndRejectedStatusKeepsTheOldDefault() {
        SEManager manager = connect();

        // SELECT answers 6A82 for an applet that is not on the SE.
        assertEquals(0, manager.hasSD("A0000003B0444D53442053425499"));
        assertEquals(1, manager.hasSD(BANK_AID));

        assertEquals(0, manager.setDefaultCard(BANK_AID));
        // SET STATUS of an applet that is not installed answers 6A88: the switch fails and the
        // old default card stays active.
        assertEquals(-1700012, manager.setDefaultCard("A0000003330101010000000000000099"));
        assertTrue(se.isActivated(BANK_AID));
        assertEquals(BANK_AID, Settings.Global.getString(resolver, DEFAULT_CARD_KEY));
        String[] defaultAid = new String[1];
        manager.getDefaultCard(defaultAid, false);
        assertEquals(BANK_AID, defaultAid[0]);
    }

    @Test
    public void getStatusWithSeveralActiveCardsKeepsFirstNotIgnoredOne() throws Exception {
        SEManager manager = connect();
        activateOnSe(IGNORED_AID, BANK_AID, BUS_AID);

        String[] defaultAid = new String[1];
        assertEquals(0, manager.getDefaultCard(defaultAid, true));
        // GET STATUS lists all three as active; the ignored aid is passed over, the first other
        // one is kept and the rest are deactivated.
        assertEquals(BANK_AID, defaultAid[0]);
        assertTrue(se.isActivated(BANK_AID));
        assertFalse(se.isActivated(BUS_AID));
        assertTrue(se.isActivated(IGNORED_AID));

        // With nothing active and nothing stored, there is no default card.
        manager.cleanData();
        Settings.Global.putString(resolver, DEFAULT_CARD_KEY, null);
        manager = connect();
        deactivateOnSe(BANK_AID, IGNORED_AID);
        defaultAid[0] = null;
        assertEquals(0, manager.getDefaultCard(defaultAid, true));
        assertNull(defaultAid[0]);
    }

    // A CRS GET STATUS entry that carries a display control template (7F20) before its 9F70.
    @Test
    public void getStatusEntryWithDisplayControlTemplateIsKept() {
        byte[] entry = SEManager.StringToByteArray("611C4F10" + BANK_AID + "7F200200009F70020701");
        ArrayList<CRSGetStatusRsp> parsed = new ArrayList<>();
        ReflectionHelpers.callInstanceMethod(SEManagerService.getInstance(app, null),
                "parseGetStatusForCRSResponse", ClassParameter.from(byte[].class, entry),
                ClassParameter.from(int.class, 0x90), ClassParameter.from(int.class, 0x00),
                ClassParameter.from(ArrayList.class, parsed));
        assertEquals(1, parsed.size());
        assertEquals("0701", SEManager.ByteArrayToString(parsed.get(0).getTag9F70(), 0));
    }

    @Test
    public void nfcServiceBroadcastsUpdateTheStoredDefaultCard() throws Exception {
        SEManager manager = connect();
        assertEquals(0, manager.setDefaultCard(BANK_AID));
        String[] defaultAid = new String[1];

        // A deactivation list (4F TLVs, any case) that holds the default card clears it.
        app.sendBroadcast(new Intent("com.meizu.nfc.action.SET_DEFAULT_CARD")
                .putExtra("com.meizu.nfc.EXTRA_AID", ("4F10" + BUS_AID + "4F10" + BANK_AID).toLowerCase())
                .putExtra("com.meizu.nfc.EXTRA_IS_DEFAULT_CARD", false));
        shadowOf(Looper.getMainLooper()).idle();
        waitForDefaultCard(manager, null);

        // An activation makes the first listed aid the default card.
        app.sendBroadcast(new Intent("com.meizu.nfc.action.SET_DEFAULT_CARD")
                .putExtra("com.meizu.nfc.EXTRA_AID", "4F10" + BUS_AID)
                .putExtra("com.meizu.nfc.EXTRA_IS_DEFAULT_CARD", true));
        shadowOf(Looper.getMainLooper()).idle();
        waitForDefaultCard(manager, BUS_AID);

        app.sendBroadcast(new Intent(SEChangedReceiver.ACTION_CLEAR_DEFAULT_CARD));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Settings.Global.getString(resolver, DEFAULT_CARD_KEY));
        manager.getDefaultCard(defaultAid, false);
        assertNull(defaultAid[0]);
    }

    @Test
    public void walletServiceAnswersOtherAppsInJson() throws Exception {
        connect();
        // Bound as another app binds it; its calls reach the SEManager singleton.
        Intent bind = new Intent().setClassName(app, WalletService.class.getName());
        WalletService service = Robolectric.buildService(WalletService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        shadowOf(Looper.getMainLooper()).idle();
        IWalletService wallet = IWalletService.Stub.asInterface(binder);

        JSONObject cplc = new JSONObject(wallet.getCplc());
        assertEquals("0", cplc.getString("result_code"));
        assertEquals(se.getCplc(), cplc.getJSONObject("data").getString("cplc"));

        assertEquals("0", new JSONObject(wallet.setDefaultCard(BUS_AID)).getString("result_code"));
        assertTrue(se.isActivated(BUS_AID));
        JSONObject defaultCard = new JSONObject(wallet.getDefaultCard());
        assertEquals("0", defaultCard.getString("result_code"));
        assertEquals(BUS_AID, defaultCard.getJSONObject("data").getString("instance_id"));

        // A failed switch carries the SE error code.
        assertEquals("-1700012", new JSONObject(wallet.setDefaultCard("A0000003330101010000000000000099"))
                .getString("result_code"));
    }

    // The receiver stores the change on a background thread: the setting, then SEManager's cache.
    private void waitForDefaultCard(SEManager manager, String expected) throws InterruptedException {
        String[] defaultAid = new String[1];
        for (int i = 0; i < 50; i++) {
            manager.getDefaultCard(defaultAid, false);
            String value = Settings.Global.getString(resolver, DEFAULT_CARD_KEY);
            if (expected == null ? value == null && defaultAid[0] == null
                    : expected.equals(value) && expected.equals(defaultAid[0])) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals(expected, Settings.Global.getString(resolver, DEFAULT_CARD_KEY));
        assertEquals(expected, defaultAid[0]);
    }

    // Another client of the SE (the NFC service, a TSM) switching applets through the CRS.
    private void activateOnSe(String... aids) throws Exception {
        setStateOnSe(0x01, aids);
    }

    private void deactivateOnSe(String... aids) throws Exception {
        setStateOnSe(0x00, aids);
    }

    private void setStateOnSe(int state, String... aids) throws Exception {
        StringBuilder data = new StringBuilder();
        for (String aid : aids) {
            data.append(String.format("4F%02X", aid.length() / 2)).append(aid);
        }
        String apdu = String.format("80F001%02X%02X", state, data.length() / 2) + data;
        Session session = SEManager.getInstance(null, null).getSEReader(1).openSession();
        try {
            Channel channel = session.openLogicalChannel(SEManager.StringToByteArray(SecureElement.CRS_AID));
            byte[] response = channel.transmit(SEManager.StringToByteArray(apdu));
            assertEquals("9000", SEManager.ByteArrayToString(response, response.length - 2));
        } finally {
            session.close();
        }
    }
}

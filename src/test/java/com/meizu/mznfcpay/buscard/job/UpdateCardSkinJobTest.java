package com.meizu.mznfcpay.buscard.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import cardinfo.CardSkinInfo;

/**
 * A bus card that may wear a skin of its own asks the wallet server for it and shows the picture the
 * server names; a card this phone does not hold gets no skin and costs no server call.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCardSkinJobTest {
    private static final String AID = "535A542E57414C4C45542E454E56";
    /**
     * Marks a callback that delivered null, because a null in the reference means no report yet.
     */
    private static final Object NONE = new Object();

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        backend = new BackendStandIn();
        backend.answer("/bus/getCardSkinInfo.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"instance_id\":\""
                + call.form.get("instance_id") + "\",\"card_no\":\"" + call.form.get("card_no")
                + "\",\"skin_url\":\"http://127.0.0.1/skin/" + call.form.get("card_no") + ".png\"}}");
    }

    @After
    public void tearDown() {
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
    }

    private static CardSkinInfo run(String aid, String cardNo) {
        AtomicReference<Object> answer = new AtomicReference<>();
        JobCallback<CardSkinInfo> callback = t -> answer.set(t == null ? NONE : t);
        JobManager.getInstance().addJob(new UpdateCardSkinJob(aid, cardNo, callback));
        // Waits up to 15 seconds, idling the main looper each round so callbacks posted there run,
        // and fails the test if nothing arrives.
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("job did not report");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Turns the marker back into null for the caller.
        return answer.get() == NONE ? null : (CardSkinInfo) answer.get();
    }

    @Test
    public void cardWithCustomSkinShowsTheServersSkin() {
        ContentValues card = new ContentValues();
        card.put("card_aid", AID);
        card.put("card_name", "Shenzhen Tong");
        card.put("card_type", 1);
        card.put("card_status", 1);
        card.put("card_icon_url", "http://127.0.0.1/default.png");
        // The ext_data flag marking that this card may wear a skin of its own.
        card.put("ext_data", "{\"custom_skin\":\"1\"}");
        app.getContentResolver().insert(Provider.cardUri, card);

        CardSkinInfo skin = run(AID, "31000012");

        assertEquals("http://127.0.0.1/skin/31000012.png", skin.skinUrl);
        // The job sends the AID as the form field instance_id.
        assertEquals(AID, backend.lastCall.form.get("instance_id"));
        // The job also writes the skin URL into the stored card, replacing its default icon.
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_icon_url"},
                "card_aid = ?", new String[]{AID}, null)) {
            c.moveToFirst();
            assertEquals("http://127.0.0.1/skin/31000012.png", c.getString(0));
        }
    }

    @Test
    public void unknownCardGetsNoSkinWithoutAskingTheServer() {
        // Call count before the run. setUp left the card table empty, so the phone holds no card
        // with this AID.
        int before = backend.calls.get();

        assertNull(run(AID, "31000012"));
        assertEquals(before, backend.calls.get());
    }
}

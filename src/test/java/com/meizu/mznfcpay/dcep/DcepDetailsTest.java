package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.dcep.ui.DcepDetailsActivity;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * The DCEP wallet detail page shows the stored wallet under its masked id,
 * warns when few offline payments are left, and deletes the wallet through the wallet server.
 */
@RunWith(RobolectricTestRunner.class)
public class DcepDetailsTest {
    /**
     * The AID is shared with DcepPowerStateTest so its store helper saves the wallet under the
     * same key this test reads.
     */
    private static final String WALLET_AID = DcepPowerStateTest.WALLET_AID;

    private Application app;
    private BackendStandIn backend;
    private ActivityController<DcepDetailsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // the wallet server's requests are signed with the app's signature
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            // The package info is edited in place, so the page and the signing code see this
            // certificate as the app's signature.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        // The answer copies the submitted wallet_id into "value", so a request without that form
        // field gets a reply naming no wallet.
        EntranceStandIns.answer(backend, "/dcep/deleteWallet.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                + call.form.get("wallet_id") + "\"}");
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never open the page, such as the parcel test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.close();
        EntranceStandIns.leave(app);
    }

    private DcepDetailsActivity open(int availableCount) {
        DcepCardItem card = new DcepCardItem();
        card.setCardAid(WALLET_AID);
        card.setWalletId("0081900006056066");
        card.setWalletIdWithMask("0081****6066");
        card.setAvailableCount(availableCount);
        DcepPowerStateTest.store(app, card);
        // The page is started with the row as read back from the database, not with the object
        // that was built.
        DcepCardItem stored = (DcepCardItem) CardDatabase.getCardByAid(WALLET_AID);
        controller = Robolectric.buildActivity(DcepDetailsActivity.class,
                BaseCardDetailActivity.createIntent(app, stored, DcepDetailsActivity.class)).setup();
        return controller.get();
    }

    @Test
    public void aWalletHandedToItsPageThroughAParcelKeepsItsBalance() {
        DcepCardItem card = new DcepCardItem();
        card.setCardBalance(12345);
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DcepCardItem shown = DcepCardItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(12345, shown.getCardBalance());
    }

    @Test
    public void theWalletShowsItsMaskedIdAndWarnsWhenFewPaymentsAreLeft() {
        DcepDetailsActivity activity = open(3);
        assertEquals("0081****6066", ((TextView) activity.findViewById(R.id.tv_ecard_number)).getText().toString());
        // With 3 payments left the warning banner shows, and with 12 (the next test) it stays
        // hidden; the cut-off lies somewhere between the two.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning_banner_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fingerprint_mode_content).getVisibility());
    }

    @Test
    public void enoughPaymentsLeftShowNoWarning() {
        DcepDetailsActivity activity = open(12);
        assertEquals(View.GONE, activity.findViewById(R.id.warning_banner_view).getVisibility());
    }

    @Test
    public void deletingTheWalletRemovesItOnTheServerAndFromTheCardList() {
        DcepDetailsActivity activity = open(12);
        // onDeleteCard is called directly, skipping any confirm step the UI would show.
        activity.onDeleteCard();
        EntranceStandIns.await(() -> CardDatabase.getCardByAid(WALLET_AID) == null);
        // The stored full wallet id, not the masked one, is what reaches the server.
        assertEquals("0081900006056066", EntranceStandIns.last("/dcep/deleteWallet.do").form.get("wallet_id"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheWalletAndSaysSo() {
        // Registered after setUp's echoing answer, and the test relies on this refusal with code
        // 4003 being the one used.
        EntranceStandIns.answer(backend, "/dcep/deleteWallet.do", call -> "{\"code\":4003,\"message\":\"wallet busy\"}");
        DcepDetailsActivity activity = open(12);
        activity.onDeleteCard();
        // The wait is for a toast, since a refused delete leaves the row in place and there is no
        // removal to await.
        EntranceStandIns.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(WALLET_AID, EntranceStandIns.last("/dcep/deleteWallet.do").form.get("aid"));
        assertNotNull(CardDatabase.getCardByAid(WALLET_AID));
    }
}

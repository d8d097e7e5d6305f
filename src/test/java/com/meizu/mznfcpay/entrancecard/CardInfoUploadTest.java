/*
 * Checks that door-card info is uploaded once and then marked as uploaded. setUp stores one card
 * through EntranceCardOpenHelper.createCard, so it starts as pending. The tests call
 * CardInfoUploadAction.uploadPendingCards and read the stored flag and the backend's recorded
 * calls. A refused upload must leave the flag false.
 */
package com.meizu.mznfcpay.entrancecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.action.CardInfoUploadAction;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backup: door cards whose info the server has not got yet are uploaded once. */
@RunWith(RobolectricTestRunner.class)
public class CardInfoUploadTest {
    private static final String AID = "F0000000E1000007";
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        SnbSeCardInfo.ExtraInfo issued = new SnbSeCardInfo.ExtraInfo();
        issued.instanceID = AID;
        issued.cardLabel = "Gate 3";
        // A card created this way starts with isInfoUploaded false, which the first assertion of
        // the upload test relies on.
        EntranceCardOpenHelper.createCard(app, issued);
    }

    @After
    public void tearDown() {
        new CardDaoImpl(app).deleteCard(AID);
        backend.close();
        EntranceStandIns.leave(app);
    }

    private EntranceCardItem stored() {
        return (EntranceCardItem) new CardDaoImpl(app).getCard(AID);
    }

    @Test
    public void pendingCardIsUploadedAndMarked() {
        assertFalse(stored().isInfoUploaded());
        CardInfoUploadAction.uploadPendingCards();
        // The upload is asynchronous, so the test polls the stored card until the flag is set.
        EntranceStandIns.await(() -> stored().isInfoUploaded());
        BackendStandIn.Call call = EntranceStandIns.last(EntranceStandIns.UPLOAD_INFO);
        assertEquals(AID, call.form.get("instanceID"));
        // The label is sent hex-encoded with HexFieldCodec, so the expected value is encoded the
        // same way.
        assertEquals(HexFieldCodec.hexEncode("Gate 3"), call.form.get("cardLabel"));

        // nothing left to send
        int calls = backend.calls.get();
        // The call count is read before a second pass; an unchanged count shows the marked card is
        // no longer picked up.
        CardInfoUploadAction.uploadPendingCards();
        assertEquals(calls, backend.calls.get());
    }

    @Test
    public void refusedUploadLeavesTheCardPending() throws Exception {
        backend.status(EntranceStandIns.UPLOAD_INFO, 500);
        CardInfoUploadAction.uploadPendingCards();
        EntranceStandIns.await(() -> backend.calls.get() > 0);
        // The short sleep after the first request lets the failure handling finish, so a flag set
        // late would still be caught.
        Thread.sleep(300);
        assertFalse(stored().isInfoUploaded());
    }
}

/*
 * Checks what EIDPresentationActivity shows for each state of the stored eID. Each test may store
 * a type-51 card row through the content provider and may set the id card that b_2.DEVICE returns.
 * It then opens the activity with Robolectric and polls the EIDCardView until the expected state
 * appears, because the page loads its data asynchronously. tearDown undoes every piece of shared
 * state so one test's holder data cannot leak into the next: the activity, b_2.DEVICE, the
 * EIDCardHolder singleton and the app set up by EntranceStandIns.phone.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixlano.eidapi.b_2;
import com.ixlano.eidapi.c_2;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.ui.activity.EIDPresentationActivity;
import com.meizu.mznfcpay.eid.ui.widget.EIDCardView;
import com.meizu.mznfcpay.eid.utils.EIDHelper;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

/**
 * The eID presentation page shows the eID stored by the opening jobs (a card row of type
 * 51), with the holder's data read from the eID applet; without that data it shows the
 * placeholder and the validity period; without a stored eID it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDPresentationTest {

    private Application app;
    private ActivityController<EIDPresentationActivity> controller;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before open() runs, so tearDown only walks the
        // lifecycle of an activity that was actually built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        b_2.DEVICE.reset();
        // The holder singleton keeps both the holder data and a loaded flag, so both are reset;
        // otherwise the next activity could show cached data instead of reading it again.
        EIDManager.EIDCardHolder.getInstance().clear();
        EIDManager.EIDCardHolder.getInstance().setLoaded(false);
        EntranceStandIns.leave(app);
    }

    /** Stores the eID row the opening jobs leave (type 51). */
    static void storeEid(Application app, long openedAt) {
        EIDCardItem card = new EIDCardItem();
        card.setCardAid(CardAids.EID_AID);
        card.setCardType(51);
        ContentValues cv = card.toContentValues();
        // insert_time is put after toContentValues so the row carries the chosen opening time,
        // which is where the validity period shown on the placeholder starts.
        cv.put("insert_time", openedAt);
        app.getContentResolver().insert(Provider.cardUri, cv);
    }

    private EIDCardView open() {
        // setup() drives the activity through create, start and resume, so the card view is
        // inflated and findViewById can find it.
        controller = Robolectric.buildActivity(EIDPresentationActivity.class).setup();
        return controller.get().findViewById(com.meizu.mznfcpay.R.id.eid_card_view);
    }

    @Test
    public void theStoredEidShowsItsHoldersData() {
        storeEid(app, System.currentTimeMillis());
        c_2 idCard = new c_2();
        idCard.name = "Zhang San";
        idCard.cardNo = "110101199001011234";
        // A real 4x4 grey PNG is encoded so that the photo bytes decode as an image, as the view
        // needs.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        idCard.photo = png.toByteArray();
        b_2.DEVICE.idCard = idCard;

        EIDCardView cardView = open();
        assertNotNull(cardView);
        // The visible verified view marks that holder data has arrived; only after that are the
        // name and number texts worth checking.
        EntranceStandIns.await(() -> cardView.verifiedView.getVisibility() == View.VISIBLE);
        assertEquals("Zhang San", cardView.nameView.getText().toString());
        assertEquals("110101199001011234", cardView.idNumberView.getText().toString());
        assertEquals(View.INVISIBLE, cardView.placeholderView.getVisibility());
    }

    @Test
    public void withoutTheHoldersDataThePlaceholderShowsTheValidity() {
        // A fixed opening time makes the expected dates the same on every run.
        long openedAt = 1700000000000L;
        storeEid(app, openedAt);
        // the eID applet gives no id card

        EIDCardView cardView = open();
        // The expected text is built with the same EIDHelper.formatDate and getValidEnd the page
        // uses, so this test checks the wiring and not the date arithmetic.
        String period = app.getString(com.meizu.mznfcpay.R.string.eid_validity_period,
                EIDHelper.formatDate(openedAt), EIDHelper.formatDate(EIDHelper.getValidEnd(openedAt)));
        EntranceStandIns.await(() -> period.equals(cardView.dateView.getText().toString()));
        assertEquals(View.VISIBLE, cardView.placeholderView.getVisibility());
        assertEquals(View.INVISIBLE, cardView.verifiedView.getVisibility());
    }

    @Test
    public void withoutAStoredEidThePageCloses() {
        open();
        // The activity finishes on its own once it finds no eID row, so the test polls isFinishing
        // rather than checking it right after open().
        EntranceStandIns.await(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
    }
}

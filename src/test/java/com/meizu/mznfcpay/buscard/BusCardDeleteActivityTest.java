package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.event.DeleteBusCardEvent;
import com.meizu.mznfcpay.buscard.ui.activity.BusCardDeleteActivity;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.event.CardDeleteEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deleting a transit card: the user confirms on the delete page, the operator's server removes the
 * applet from the SE, the card leaves the card table and the page closes; a refused delete leaves
 * the card and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardDeleteActivityTest {
    /**
     * Used as the row's card_aid and reference id, and expected back as the instance_id of the
     * delete request.
     */
    private static final String AID = "4351515041592E5359533331";

    private Application app;
    private BackendStandIn backend;
    private final List<String> operations = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        backend = new BackendStandIn();
        // Logs one "operation instance_id" entry per request, for example "deleteapp" followed by
        // the AID. A body that is not JSON is logged as "bad request". The reply always reports
        // result_code 0.
        backend.answer("/bus/v1.0/scripts/scripts-ota.do", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                operations.add(req.optString("operation") + " " + req.optString("instance_id"));
            } catch (Exception e) {
                operations.add("bad request");
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        // Runs any main-looper tasks queued so far before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
    }

    /**
     * Inserts the row through the provider and then reads it back with CardRowMapper, so the
     * returned item reflects what the table actually stores.
     */
    private BaseCardItem insertCard() {
        ContentValues card = new ContentValues();
        card.put("card_aid", AID);
        card.put("card_name", "Chongqing card");
        card.put("card_type", 1);
        card.put("card_status", 1);
        // a transit card's row keeps its AID as the reference id
        card.put("virtual_card_ref_id", AID);
        app.getContentResolver().insert(Provider.cardUri, card);
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, CardRowMapper.columns,
                "card_aid = ?", new String[]{AID}, null)) {
            // Assumes the insert succeeded; if no row matches, readCard is handed a cursor with no
            // current row.
            c.moveToFirst();
            return CardRowMapper.readCard(c);
        }
    }

    private boolean cardStored() {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"},
                "card_aid = ?", new String[]{AID}, null)) {
            // True when at least one row with the test AID remains.
            return c.moveToFirst();
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper on every 20 ms pass. On timeout it
     * returns without failing, so the assertion that follows reports the problem.
     */
    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void confirmedDeleteRemovesTheAppletAndTheCard() throws Exception {
        BusCardDeleteActivity activity = Robolectric.buildActivity(BusCardDeleteActivity.class,
                BusCardDeleteActivity.createIntent(app, insertCard())).setup().get();

        // The visible delete button is main_button, nested inside the primary_button layout.
        activity.findViewById(R.id.primary_button).findViewById(R.id.main_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one request was sent, and it was a deleteapp for this card's AID.
        assertEquals("[deleteapp " + AID + "]", operations.toString());
        // The row can disappear after the activity starts finishing, so this is polled separately.
        waitUntil(() -> !cardStored());
        assertFalse(cardStored());
    }

    @Test
    public void refusedDeleteKeepsTheCardAndOffersARetry() throws Exception {
        // the operator's server fails the request
        backend.status("/bus/v1.0/scripts/scripts-ota.do", 503);
        BusCardDeleteActivity activity = Robolectric.buildActivity(BusCardDeleteActivity.class,
                BusCardDeleteActivity.createIntent(app, insertCard())).setup().get();

        activity.findViewById(R.id.primary_button).findViewById(R.id.main_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry button appears once the failed request has been handled.
        waitUntil(() -> activity.findViewById(R.id.secondary_button).isShown());

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.secondary_button).isShown());
        assertTrue(cardStored());
    }

    public static class CardDeleteListener {
        final List<String> deleted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onCardDeleteEvent(CardDeleteEvent event) {
            deleted.add(event.cardType + " " + event.aid);
        }
    }

    @Test
    public void aDeletedTransitCardIsToldToTheCardDeleteListeners() {
        // only the generic card-delete event has a listener
        CardDeleteListener listener = new CardDeleteListener();
        EventBus.getDefault().register(listener);
        try {
            // Unregistering in finally keeps the listener from staying on the default bus for
            // later tests, even if post throws.
            DeleteBusCardEvent.post(AID);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // With the default posting thread mode the listener runs inside post, so the list is
        // already filled. The entry reads card type 1, the same type the delete test's rows use,
        // followed by the AID.
        assertEquals("[1 " + AID + "]", listener.deleted.toString());
    }
}

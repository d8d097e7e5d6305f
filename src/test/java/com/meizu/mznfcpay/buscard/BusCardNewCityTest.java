/*
 * Robolectric tests of the new-city bus card offer, driven through NewCityBusCardRecommender's
 * static calls against a stubbed backend. Each test moves the phone to a city with arrive(), which
 * waits for the app-list request and then lets the worker and main looper finish. The tests then
 * read three things: the notification with id 205, the recommender's kept apps for the city, and
 * the form the backend received. Preferences, the card table and the kept Shenzhen recommendation
 * are cleared both before and after each test, so an earlier run cannot hold back an offer.
 */
package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.ExportBinding;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.NewCityBusCardRecommender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

/**
 * Arriving in a new city: the backend's card list for the city is read, its recommended card that
 * the phone does not have yet is offered in a notice and kept for the city; a dismissed offer is
 * counted and not made again within the reset days.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardNewCityTest {
    /**
     * Instance id of the recommended entry in the stubbed list; the on-phone test uses it as
     * card_aid so the stored card matches that entry.
     */
    private static final String SZT = "5943542E55534552";
    /**
     * Path the recommender requests; setUp answers it, and EntranceStandIns.last reads back the
     * form it was sent.
     */
    private static final String APP_LIST = "/bank/getAppList.do";

    private Application app;
    private BackendStandIn backend;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        // A deleted count or kept recommendation left in preferences by an earlier test would stop
        // the offer, so they start empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // the backend's requests are signed with the app's signature and the phone's CPLC
        ExportBinding.signAsInstalled(app);
        CplcStore.saveCplc(app, SecureElement.getDefault().getCplc());
        // With no rows, the recommended card counts as not yet on the phone.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        notices = app.getSystemService(NotificationManager.class);
        backend = new BackendStandIn();
        // Two cards, and only the second has recommended 1, so the kept primary list has size 1
        // and its first app is SZT.
        EntranceStandIns.answer(backend, APP_LIST, call -> "{\"code\":200,\"message\":\"\",\"value\":{\"card_list\":["
                + "{\"instance_id\":\"A000000001\",\"card_name\":\"Shenzhen Bus Pass\",\"recommended\":0},"
                + "{\"instance_id\":\"" + SZT + "\",\"card_name\":\"Shenzhen Tong\",\"recommended\":1}]}}");
    }

    @After
    public void tearDown() {
        backend.close();
        // The recommender is reached only through static calls, so its kept Shenzhen
        // recommendation is dropped here rather than with the test object.
        NewCityBusCardRecommender.clearRecommendation("Shenzhen");
        app.getContentResolver().delete(Provider.cardUri, null, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        EntranceStandIns.leave(app);
    }

    /**
     * Returns the active notification with id 205, or null when there is none, which the negative
     * tests assert.
     */
    private Notification offer() {
        for (StatusBarNotification n : notices.getActiveNotifications()) {
            if (n.getId() == 205) {
                return n.getNotification();
            }
        }
        return null;
    }

    private void arrive(String city) {
        // The baseline is the current count, so calls made by an earlier arrival cannot end the
        // wait.
        int before = backend.calls.get();
        NewCityBusCardRecommender.onCityChange(city);
        EntranceStandIns.await(() -> backend.calls.get() > before);
        settle();
    }

    /** The answer is handled on a worker thread after the call. */
    private static void settle() {
        try {
            // A fixed pause gives the worker time to handle the answer; idling the main looper
            // then runs whatever it posted, such as the notice.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCitysRecommendedCardIsOffered() {
        arrive("Shenzhen");

        Notification offer = offer();
        assertEquals("Welcome to Shenzhen", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SZT, NewCityBusCardRecommender.getFirstBusCardApp("Shenzhen").instanceId);
        // Only one entry in the stub has recommended 1, so the primary list holds just SZT.
        assertEquals(1, NewCityBusCardRecommender.getPrimaryBusCardApps("Shenzhen").size());
        assertEquals("Shenzhen", EntranceStandIns.last(APP_LIST).form.get("city_name"));
    }

    @Test
    public void aDismissedOfferIsCountedAndNotMadeAgain() {
        arrive("Shenzhen");
        // Sent as the notice's delete action would be; idling the main looper lets the receiver
        // run before the checks.
        app.sendBroadcast(new Intent("ACTION_NEW_CITY_BUS_RECOMMEND_DELETED").putExtra("city", "Shenzhen"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(offer());
        assertNull(NewCityBusCardRecommender.getPrimaryBusCardApps("Shenzhen"));
        assertEquals(1, NewCityBusCardRecommender.getDeletedCount("Shenzhen"));

        // away and back: the count has reached its limit, the backend is not asked again
        arrive("Guangzhou");
        int calls = backend.calls.get();
        // Called directly rather than through arrive(), because arrive() would wait for a backend
        // call that must not come.
        NewCityBusCardRecommender.onCityChange("Shenzhen");
        settle();
        assertEquals(calls, backend.calls.get());
    }

    @Test
    public void nothingIsOfferedWhenTheCardIsOnThePhone() {
        // A card row whose card_aid equals the recommended instance id, with status 1, so the
        // phone already holds it.
        ContentValues card = new ContentValues();
        card.put("card_aid", SZT);
        card.put("card_name", "Shenzhen Tong");
        card.put("card_type", 1);
        card.put("card_status", 1);
        card.put("virtual_card_ref_id", SZT);
        app.getContentResolver().insert(Provider.cardUri, card);

        arrive("Shenzhen");

        assertNull(offer());
        assertNull(NewCityBusCardRecommender.getFirstBusCardApp("Shenzhen"));
    }
}

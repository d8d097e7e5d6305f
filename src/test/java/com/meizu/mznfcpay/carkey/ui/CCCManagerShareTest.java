/*
 * Runs CCCManagerActivity for an owner key saved through CCCCarKeyHelper and CarKeyUtils, with the
 * framework and backend of the CarKeyStandIns rule. The create endpoint's answer copies each form
 * field into a JSON record in standIns.serverShares, which is where the test reads what each share
 * sent. The main test shares twice, checks the recorded fields and sessions, then opens the first
 * row's detail page and deletes that share. It expects one record left, the deleted share's
 * session cancelled and the other session still in INIT. A second test starts the screen with an
 * unknown key id and expects it to finish and open the card list.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.cccManager.CCCManagerActivity;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.velnevio.digitalkey.DigitalKeySharingSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cartype.CarKeyTypeUtils;

/**
 * Owner side: the car-key manager screen lists the key's shares (framework sessions
 * and the car-key backend's records), shares the key with a friend (a framework sharing session,
 * registered with the backend by DKShareCreateJob) and ends a share from its detail page
 * (DKShareDeleteJob: backend record deleted, framework session cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class CCCManagerShareTest {
    /**
     * Endpoint that the share page posts to; EntranceStandIns.last returns its latest request for
     * the shareUrl check.
     */
    private static final String SHARE_CREATE = "/dk/v1.0/share/create";

    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    private ActivityController<CCCManagerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the backend keeps the share it is told of, as the share list then shows it
        EntranceStandIns.answer(standIns.backend, SHARE_CREATE, call -> {
            try {
            JSONObject share = new JSONObject();
            for (String k : new String[]{"sessionId", "mailboxIdentifier", "shareKeyName", "sharePhone",
                    "expireDate", "pinCode", "shareKeyId"}) {
                share.put(k, call.form.get(k));
            }
            share.put("functionArea", Integer.parseInt(call.form.get("functionArea")));
            share.put("shareStatus", Integer.parseInt(call.form.get("shareStatus")));
            standIns.serverShares.add(share);
            return "{\"code\":200,\"message\":\"ok\",\"data\":null}";
            } catch (org.json.JSONException e) {
                // JSONObject.put declares a checked JSONException, which this lambda cannot throw,
                // so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Registers key dk-own-1 with the framework and saves a matching 3C item, so the manager has a
     * stored key whose shares it can list.
     */
    private CarKeyItem ownerKey() {
        // the car's vehicle id is not the key id
        standIns.framework.addKey("dk-own-1", "VIN-44", true);
        CarKeyItem item = CCCCarKeyHelper.createCarKeyItem(CarKeyStandIns.OEM_ID, CarKeyStandIns.LYNKCO, "EX11", 1,
                true, false, "dk-own-1", CarKeyTypeUtils.TYPE_3C, false);
        item.setCardName("My 08");
        // Saved before the activity is built, because the screen starts from this stored key; the
        // unknown-key test shows what happens without one.
        CarKeyUtils.saveCarKey(item);
        return item;
    }

    private RecyclerView list(CCCManagerActivity activity) {
        return activity.findViewById(R.id.receive_list);
    }

    @Test
    public void theOwnerSharesTheKeyAndEndsTheShare() {
        CarKeyItem key = ownerKey();
        controller = Robolectric.buildActivity(CCCManagerActivity.class,
                CCCManagerActivity.createIntent(standIns.app, key)).setup();
        CCCManagerActivity activity = controller.get();
        // With no shares yet, emptyView is shown; waiting for it means the first load is done
        // before the first share starts.
        EntranceStandIns.await(() -> activity.emptyView.getVisibility() == View.VISIBLE);

        // share with two friends: the bottom button opens the share page; name, phone and code are sent
        share(activity, "Tom", "13812345678");
        EntranceStandIns.await(() -> activity.adapter.getReceiverCount() == 1);
        // the bottom button counts a tap again once the click guard's 800 ms have passed
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        share(activity, "Ann", "13887654321");
        EntranceStandIns.await(() -> activity.adapter.getReceiverCount() == 2);
        // Each confirmed share reached the create endpoint once and in order, so index 0 is the
        // first share's record.
        assertEquals(2, standIns.serverShares.size());
        JSONObject share = standIns.serverShares.get(0);
        assertEquals("Tom", share.optString("shareKeyName"));
        assertEquals("13812345678", share.optString("sharePhone"));
        // The session id the backend was given names a framework session owned by dk-own-1, not
        // one named after VIN-44.
        assertEquals("dk-own-1", CCCCarKeyHelper.getShareSession(share.optString("sessionId")).getOwnerKeyId());
        // The share link must end with the key's own brand id and vehicle colour after hasCode=1.
        assertTrue(EntranceStandIns.last(SHARE_CREATE).form.get("shareUrl").endsWith("?hasCode=1&brandId="
                + key.getBrandId() + "&color=" + key.getVehicleColor()));
        assertEquals(View.VISIBLE, list(activity).getVisibility());

        // end the share: the row opens its detail, whose button deletes it
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 1000, 2000);
        // Row 0 is taken to be the first share, whose session the cancellation check below uses.
        list(activity).getChildAt(0).performClick();
        EntranceStandIns.await(() -> activity.findViewById(R.id.ccc_detail_delete) != null);
        activity.findViewById(R.id.ccc_detail_delete).performClick();

        // the other share stays
        EntranceStandIns.await(() -> standIns.serverShares.size() == 1 && activity.adapter.getReceiverCount() == 1);
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_CANCELLED,
                CCCCarKeyHelper.getShareSession(share.optString("sessionId")).getStatus());
        // After the delete, the only record in serverShares is the second share, and its session
        // must still be in INIT.
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT,
                CCCCarKeyHelper.getShareSession(standIns.serverShares.get(0).optString("sessionId")).getStatus());
    }

    /**
     * Used for both shares; a second call only works once the caller has idled past the click
     * guard, or the bottom-button tap is ignored.
     */
    private static void share(CCCManagerActivity activity, String name, String phone) {
        activity.findViewById(R.id.main_button).performClick();
        // The confirm view is polled for, so the fields are filled only once the share page
        // exists.
        EntranceStandIns.await(() -> activity.findViewById(R.id.ccc_share_confirm) != null);
        ((EditText) activity.findViewById(R.id.ccc_share_name)).setText(name);
        ((EditText) activity.findViewById(R.id.ccc_share_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.ccc_share_pin)).setText("2468");
        activity.findViewById(R.id.ccc_share_confirm).performClick();
    }

    @Test
    public void withoutAKeyTheScreenOpensTheCardList() {
        // No key is stored under this id, so the screen finishes during setup and starts the card
        // list.
        controller = Robolectric.buildActivity(CCCManagerActivity.class,
                new Intent(standIns.app, CCCManagerActivity.class).putExtra("keyId", "unknown")).setup();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(standIns.app).getNextStartedActivity();
        assertEquals("com.meizu.mznfcpay.cardlist.ManageCardsActivity", next.getComponent().getClassName());
    }
}

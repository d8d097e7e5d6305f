package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.job.CarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.MyVehicleActivity;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cartype.CarKeyTypeUtils;

/**
 * A stored digital (CCC) car key's detail page, opened from the my-vehicle page,
 * shows the key and unbinds it through the digital key framework stand-in; CarKeyDeleteJob, the
 * job the page runs for keys of the car makers' services: the framework's key goes, and a key the
 * framework no longer holds counts as deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyDetailsDeleteTest {
    /**
     * Two type flag bits combined with OR. The same value is used to store and to delete, so the
     * job is asked about the same kind of key that was saved.
     */
    private static final int TYPE = CarKeyTypeUtils.TYPE_BT | CarKeyTypeUtils.TYPE_3C;
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    private static void storeKey(String keyId) {
        CarKeyItem item = CarKeyItem.forBrand(CarKeyStandIns.LYNKCO, TYPE);
        item.setCardAid(CardAids.DK_AID);
        // The virtual card ref id is "vk-" plus the key id, so "dk-del-1" is saved with ref id
        // "vk-dk-del-1".
        item.setVirtualCardRefId("vk-" + keyId);
        item.setCarKeyId(keyId);
        CarKeyUtils.saveCarKeyItem(item);
    }

    /**
     * A separate answered flag is awaited rather than the result itself, so a callback that
     * delivers null is told apart from no callback at all.
     */
    private static SnbResultModel delete() {
        AtomicReference<SnbResultModel> result = new AtomicReference<>();
        boolean[] answered = {false};
        SeJobManager.getInstance().addJob(new CarKeyDeleteJob(CarKeyStandIns.LYNKCO, TYPE, CardAids.DK_AID,
                "cardDetail", r -> {
                    result.set(r);
                    answered[0] = true;
                }));
        EntranceStandIns.await(() -> answered[0]);
        return result.get();
    }

    /** A stored owner key of the framework, its page opened from the my-vehicle page's "car key" row. */
    private ActivityController<CarKeyDetailsActivity> openPage(String keyId, boolean frameworkHoldsIt) {
        // Only when asked is the key registered with the framework, so a test can model a key the
        // framework does not hold.
        if (frameworkHoldsIt) {
            standIns.framework.addKey(keyId, "VID-PAGE", true);
        }
        CarKeyItem item = CCCCarKeyHelper.createCarKeyItem(CarKeyStandIns.OEM_ID, CarKeyStandIns.LYNKCO, "EX11", 1,
                false, false, keyId, CarKeyTypeUtils.TYPE_3C, false);
        item.setCardName("My 08");
        item.setVin("LVIN0000000009876");
        // The digital key data names this key id and marks it as an owner key; the share layout
        // the test expects to see depends on the owner flag.
        item.setDigitalKeyData("{\"digitalKeyId\":\"" + keyId + "\",\"ownerDigitalKey\":true}");
        CarKeyUtils.saveCarKey(item);

        ActivityController<MyVehicleActivity> vehicle = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        // Position 1 is the "car key" row; MyVehicleActivityTest shows that this row starts
        // CarKeyDetailsActivity.
        vehicle.get().onItemClick(1);
        Intent open = shadowOf(vehicle.get()).getNextStartedActivity();
        ActivityController<CarKeyDetailsActivity> page = Robolectric.buildActivity(CarKeyDetailsActivity.class, open).setup();
        // Main-looper work scheduled up to 400 ms after setup runs before the test reads the
        // page's views.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return page;
    }

    /** More > unbind, confirmed. */
    private static void unbind(CarKeyDetailsActivity activity) {
        // The more button is clicked first so the popup exists; item 1 is then chosen by calling
        // the selection handler directly, and the confirm dialog's positive button starts the
        // unbind.
        activity.findViewById(R.id.card_detail_title_more).performClick();
        activity.onPopupItemSelected(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aKeyHandedToItsPageThroughAParcelKeepsItsBrand() {
        Parcel parcel = Parcel.obtain();
        CarKeyItem.forBrand(CarKeyStandIns.LYNKCO, TYPE).writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before reading, or createFromParcel would
        // start after the written data.
        parcel.setDataPosition(0);
        CarKeyItem shown = CarKeyItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(CarKeyStandIns.LYNKCO, shown.getSubType());
    }

    @Test
    public void theKeysPageShowsItAndUnbindsIt() {
        ActivityController<CarKeyDetailsActivity> page = openPage("dk-page-1", true);
        CarKeyDetailsActivity activity = page.get();

        assertEquals("Car key", ((TextView) activity.findViewById(R.id.card_detail_page_title)).getText().toString());
        assertEquals("My 08", ((TextView) activity.findViewById(R.id.card_name_tv)).getText().toString());
        // an active owner key can be shared
        assertEquals(View.VISIBLE, activity.shareManagerLayout.getVisibility());

        // the framework's key and the card go, and the page closes
        unbind(activity);
        // Framework removal is awaited first. The second wait drains the main looper on every
        // poll, because the card removal and finish() are only seen once posted work has run.
        EntranceStandIns.await(() -> !standIns.framework.hasKey("dk-page-1"));
        EntranceStandIns.await(() -> {
            ShadowLooper.idleMainLooper();
            return CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "dk-page-1") == null && activity.isFinishing();
        });
        page.pause().stop().destroy();
    }

    @Test
    public void withoutANetworkTheUnbindIsNotAsked() {
        ActivityController<CarKeyDetailsActivity> page = openPage("dk-page-2", true);
        CarKeyDetailsActivity activity = page.get();
        // A null active network makes the page see no connection. It is set after the page has
        // opened, so only the unbind is affected.
        shadowOf((ConnectivityManager) standIns.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        unbind(activity);
        // Eleven seconds of main-looper time let any delayed work and timeouts run out. After
        // that, key, card and page still being there shows the unbind was never started.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(standIns.app.getString(R.string.mz_wif_setting_dialog_message),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(standIns.framework.hasKey("dk-page-2"));
        assertNotNull(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "dk-page-2"));
        assertFalse(activity.isFinishing());
        page.pause().stop().destroy();
    }

    @Test
    public void deletesTheFrameworksKey() {
        standIns.framework.addKey("dk-del-1", "VID-DEL", true);
        storeKey("dk-del-1");

        SnbResultModel result = delete();

        assertTrue(String.valueOf(result), result.isSuccess());
        assertFalse(standIns.framework.hasKey("dk-del-1"));
    }

    @Test
    public void keyTheFrameworkNoLongerHoldsCountsAsDeleted() {
        // The key is only in the card store and never added to the framework.
        storeKey("dk-del-2");

        SnbResultModel result = delete();

        assertTrue(String.valueOf(result), result.isSuccess());
        assertNull(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-dk-del-2"));
    }
}

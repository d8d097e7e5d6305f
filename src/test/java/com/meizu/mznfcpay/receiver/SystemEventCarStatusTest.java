package com.meizu.mznfcpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The digital key framework's notice that a car sent news over its RKE link: RkeCarStatusUpdateReceiver
 * reads the car's functions again into the key's stored vehicle status.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventCarStatusTest {
    private static final String KEY_ID = "dk-rke-1";
    /**
     * Provides the app and the digital key framework used below.
     */
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    @Before
    public void setUp() throws Exception {
        CarKeyItem item = new CarKeyItem(CarKeyStandIns.LYNKCO);
        item.setCardAid(CardAids.DK_AID);
        // a CCC key is kept under its key id
        item.setVirtualCardRefId(KEY_ID);
        // The notification carries only the key id, so the item is stored under it as both its
        // card reference and its key id.
        item.setCarKeyId(KEY_ID);
        CarKeyUtils.saveCarKeyItem(item);
        // The timestamp is static. Resetting it to 0 stops the half-second skip from dropping this
        // test's first notice.
        RkeCarStatusUpdateReceiver.lastUpdateTime = 0;
    }


    private void notifyFromVehicle() {
        standIns.app.sendBroadcast(new Intent("org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_NOTIFICATION_FROM_VEHICLE")
                .putExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID", KEY_ID)
                .putExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_NOTIFICATION", new byte[]{0x01}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String vehicleStatus() {
        // Stays null until a read has stored the car's status.
        return CarKeyUtils.findCarKeyItem(CardAids.DK_AID, KEY_ID).getVehicleStatus();
    }

    @Test
    public void aVehicleNotificationRereadsTheCarFunctions() throws Exception {
        // The car's functions can only be read over a connected RKE link.
        standIns.framework.connectRke(KEY_ID);
        notifyFromVehicle();
        // half a second later the car's functions are read on a worker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The read runs on a worker, so the test polls for it.
        EntranceStandIns.await(() -> vehicleStatus() != null);
        JSONObject status = new JSONObject(vehicleStatus());
        // the car is locked and its windows are up: both read as closed (1003)
        assertEquals(1003, status.getInt("100"));
        assertEquals(1003, status.getInt("200"));
    }

    @Test
    public void aSecondNotificationWithinHalfASecondIsSkipped() throws Exception {
        // Acts as if an update had just run, so a notice within half a second counts as too soon.
        RkeCarStatusUpdateReceiver.lastUpdateTime = System.currentTimeMillis();
        standIns.framework.connectRke(KEY_ID);
        notifyFromVehicle();
        // 600 ms is past the delay a read would have used. The sleep and idle give any worker time
        // to store a status before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vehicleStatus());
    }
}

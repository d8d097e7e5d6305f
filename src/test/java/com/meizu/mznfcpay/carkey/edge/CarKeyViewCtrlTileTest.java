/*
 * Opens the tile's dialog and checks its control views against a CarCtrlMessengerService reached
 * through a registered binder, with the CarKeyStandIns rule supplying the stored owner key and the
 * framework's RKE link. openDialogControls creates the plugin, lets the main looper run the
 * exchange with the service, builds the tile view and then collects the dialog's direct
 * CarCtrlCenterItemView children. The unlock test taps the first control and polls the key's
 * stored vehicle status until the car's answer has been read back; statusOf reads that status as
 * JSON keyed by operation id.
 */
package com.meizu.mznfcpay.carkey.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.CarCtrlMessengerService;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.CarCtrlPlugin;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.widget.CarCtrlCenterItemView;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The control-center tile's dialog shows the selected car key's controls as
 * CarCtrlCenterItemViews (with their spinner, CarCtrlCenterLoadingView); a tap sends the control's
 * command through CarCtrlMessengerService to the car. Without a car key there are no controls.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyViewCtrlTileTest {
    private static final String KEY_ID = "dk-tile-1";
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    private CarCtrlPlugin plugin;

    @Before
    public void setUp() {
        // Current key, control bean and loading flag are static in CarKeyStateUtils; resetting
        // them on both sides of each test keeps a selection or a pending command from carrying
        // over into the next test.
        CarKeyStateUtils.setCurrentKeyItem(null);
        CarKeyStateUtils.setCurrentCtrlBean(null);
        CarKeyStateUtils.setLoading(false);
        // the tile runs in System UI: it reaches the app's service through its binder
        IBinder binder = Robolectric.buildService(CarCtrlMessengerService.class).create().get()
                .onBind(new Intent(standIns.app, CarCtrlMessengerService.class));
        shadowOf(standIns.app).setComponentNameAndServiceForBindService(
                new ComponentName(standIns.app, CarCtrlMessengerService.class), binder);
    }

    @After
    public void tearDown() {
        if (plugin != null) {
            plugin.onDestroy();
        }
        CarKeyStateUtils.setCurrentKeyItem(null);
        CarKeyStateUtils.setCurrentCtrlBean(null);
        CarKeyStateUtils.setLoading(false);
    }

    private List<CarCtrlCenterItemView> openDialogControls() {
        plugin = new CarCtrlPlugin();
        plugin.onCreate(standIns.app, standIns.app);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the dialog is used, but the tile view is still built first, so the dialog is read
        // after the tile has been set up.
        plugin.getCustomTileView();
        ViewGroup dialog = (ViewGroup) plugin.getDialogView();
        List<CarCtrlCenterItemView> controls = new ArrayList<>();
        // Only direct children that are control views are collected; a dialog without any gives an
        // empty list.
        for (int i = 0; i < dialog.getChildCount(); i++) {
            if (dialog.getChildAt(i) instanceof CarCtrlCenterItemView) {
                controls.add((CarCtrlCenterItemView) dialog.getChildAt(i));
            }
        }
        return controls;
    }

    /**
     * Returns -1 when the key is missing, has no vehicle status, lacks the operation id, or holds
     * a status that is not JSON; a status of {"100":1002} gives 1002 for operId 100.
     */
    private int statusOf(int operId) {
        try {
            String status = CarKeyUtils.findCarKeyItem(CardAids.DK_AID, KEY_ID).getVehicleStatus();
            return status == null ? -1 : new JSONObject(status).optInt(String.valueOf(operId), -1);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void dialogControlTapUnlocksTheCar() throws Exception {
        standIns.storeOwnerKey(KEY_ID);
        standIns.framework.connectRke(KEY_ID);
        List<CarCtrlCenterItemView> controls = openDialogControls();

        assertFalse(controls.isEmpty());
        CarCtrlCenterItemView lock = controls.get(0);
        // Before the tap the first control shows its normal container at full opacity, meaning it
        // is ready to take the tap.
        assertEquals(View.VISIBLE, lock.normalContainer.getVisibility());
        assertEquals(1.0f, lock.nameText.getAlpha(), 0.001f);
        lock.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the car answered over RKE and the key's functions were read back: unlocked
        EntranceStandIns.await(() -> statusOf(100) == 1002);
        // The command and the read-back finish after the click returns, which is why the value is
        // polled before it is asserted.
        assertEquals(1002, statusOf(100));
    }

    @Test
    public void withoutACarKeyTheDialogOffersNoControls() {
        // No key is stored, so the service offers none and the dialog holds no control views.
        assertTrue(openDialogControls().isEmpty());
    }
}

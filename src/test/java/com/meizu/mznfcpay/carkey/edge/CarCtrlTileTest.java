/*
 * Robolectric tests of the control-center tile talking to CarCtrlMessengerService through its
 * binder, with one car key card saved in the card store under a fixed AID. setUp creates the
 * service and registers its binder, so the plugin's bindService resolves to it in-process. Each
 * test stores a key, opens the tile and reads the text it shows. tearDown destroys the plugin,
 * deletes the card and clears the current key, because the store and CarKeyStateUtils outlive a
 * single test.
 */
package com.meizu.mznfcpay.carkey.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.CarCtrlMessengerService;
import com.meizu.mznfcpay.carkey.ctrlcenterplugin.CarCtrlPlugin;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDaoImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The control-center tile (CarCtrlPlugin in System UI) binds the app's
 * CarCtrlMessengerService and asks it for the car keys; the service answers with the keys that
 * can be controlled, and the tile shows the selected one.
 */
@RunWith(RobolectricTestRunner.class)
public class CarCtrlTileTest {
    private static final String AID = "A00000080942594401EE01";
    private Application app;
    private CarCtrlPlugin plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current key is static; clearing it stops one test's selection from leaking into the
        // next.
        CarKeyStateUtils.setCurrentKeyItem(null);
        // the tile runs in another process: it reaches the service through its binder
        IBinder binder = Robolectric.buildService(CarCtrlMessengerService.class).create().get()
                .onBind(new Intent(app, CarCtrlMessengerService.class));
        // Maps the service's component to its real binder, so the plugin's bindService is answered
        // by this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CarCtrlMessengerService.class), binder);
    }

    @After
    public void tearDown() {
        if (plugin != null) {
            plugin.onDestroy();
        }
        new CardDaoImpl(app).deleteCard(AID);
        CarKeyStateUtils.setCurrentKeyItem(null);
    }

    /**
     * Saves a card with the fixed AID and key id; only carKeyStatus varies, and the tests show
     * that 1 is offered to the tile and 0 is not.
     */
    private void storeKey(int carKeyStatus) {
        CarKeyItem key = new CarKeyItem(98);
        key.setCardAid(AID);
        key.setVirtualCardRefId(AID);
        key.setCarKeyId("key-1");
        key.setCardName("EX11 car key");
        key.setCardStatus(1);
        key.setCarKeyStatus(carKeyStatus);
        new BaseCardItemStore(app).save(key);
        // Idling lets the save's main-thread work finish before the tile asks the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView openTile() {
        // onCreate binds the service; idling the looper delivers the service's answer before the
        // tile view is read.
        plugin = new CarCtrlPlugin();
        plugin.onCreate(app, app);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) plugin.getCustomTileView();
    }

    @Test
    public void serviceAnswersTheTileWithTheActiveKey() {
        storeKey(1);
        TextView tile = openTile();

        assertEquals("EX11 car key", tile.getText().toString());
        assertTrue(plugin.getDialogView() != null);
    }

    @Test
    public void keyNotActiveIsNotOffered() {
        storeKey(0);
        TextView tile = openTile();

        // With no key offered, the tile falls back to the app's car key name and the service's
        // list is empty.
        assertEquals(app.getString(R.string.app_name_car_key), tile.getText().toString());
        assertTrue(CarCtrlMessengerService.getCarKeyBeanList().isEmpty());
    }

    @Test
    public void destroyingTheTileReleasesItsServiceBind() {
        storeKey(1);
        openTile();
        plugin.onDestroy();
        plugin = null;
        // The shadow application tracks live service connections; an empty list shows that
        // onDestroy released the bind that onCreate made.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}

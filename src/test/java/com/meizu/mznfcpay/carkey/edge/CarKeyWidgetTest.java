package com.meizu.mznfcpay.carkey.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.aicywidget.CarKeyCtrl4x2WidgetProvider;
import com.meizu.mznfcpay.carkey.aicywidget.CarKeyCtrlBaseWidgetProvider;
import com.meizu.mznfcpay.carkey.aicywidget.CarSelectDialogWidgetActivity;
import com.meizu.mznfcpay.carkey.aicywidget.Widget4x2GridViewService;
import com.meizu.mznfcpay.carkey.model.CarKey;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyActionHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.dk.DKVehicleOemDao;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import com.google.gson.Gson;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen car key widgets. The launcher's update broadcast makes the
 * provider draw the stored car key; a tap on a control button comes back as the provider's
 * ACTION_GRID_VIEW_CLICK and sends the command over the key's RKE link (the digital key framework
 * stand-in); the grid's remote-views service lists the key's control buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyWidgetTest {
    private static final String KEY_ID = "dk-widget-1";
    private static final int WIDGET_ID = 7;
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    private AppWidgetManager widgets;
    private ComponentName provider;

    @Before
    public void setUp() throws Exception {
        CarKeyStateUtils.setCurrentKeyItem(null);
        CarKeyStateUtils.setCurrentCtrlBean(null);
        CarKeyStateUtils.setLoading(false);
        // lastUpdateTimeMillis is static and survives between tests; zeroing it starts each test
        // as if the widget had never been updated.
        CarKeyCtrlBaseWidgetProvider.lastUpdateTimeMillis = 0L;
        widgets = AppWidgetManager.getInstance(standIns.app);
        provider = new ComponentName(standIns.app, CarKeyCtrl4x2WidgetProvider.class);
    }

    /** The user places the 4x2 widget on the home screen. */
    private void placeWidget() {
        // Binding the id to the provider plays the part of the launcher placing the widget;
        // getViewFor reads views by this same id.
        shadowOf(widgets).bindAppWidgetId(WIDGET_ID, provider);
    }

    @After
    public void tearDown() {
        CarKeyStateUtils.setCurrentKeyItem(null);
        CarKeyStateUtils.setCurrentCtrlBean(null);
        CarKeyStateUtils.setLoading(false);
    }

    /**
     * The owner's opened CCC key of an EX11, whose model record (synced from the car key backend)
     * names the lock, window and trunk buttons.
     */
    private void storeKey() throws Exception {
        standIns.storeOwnerKey(KEY_ID);
    }

    /**
     * The system finds the widget's receiver by the intent's action (manifest) and hands the intent
     * to a new instance of it, as it does for each broadcast.
     */
    private void broadcast(Intent intent) {
        // Asserting that the manifest resolves the action to this provider guards its
        // registration. Calling onReceive directly then skips the broadcast queue while still
        // using a new instance per broadcast.
        List<ResolveInfo> receivers = standIns.app.getPackageManager().queryBroadcastReceivers(
                new Intent(intent.getAction()).setPackage(standIns.app.getPackageName()), 0);
        assertTrue(receivers.stream().anyMatch(r -> r.activityInfo.name.equals(provider.getClassName())));
        new CarKeyCtrl4x2WidgetProvider().onReceive(standIns.app, intent.setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launcherUpdate() {
        // The update names only the placed widget's id, so the provider draws just that widget.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
    }

    private View widgetView() {
        return shadowOf(widgets).getViewFor(WIDGET_ID);
    }

    @Test
    public void updateBroadcastDrawsTheStoredKey() throws Exception {
        storeKey();
        placeWidget();
        launcherUpdate();

        View view = widgetView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_car_content_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widget_car_empty_layout).getVisibility());
        assertEquals("EX11 car key", ((TextView) view.findViewById(R.id.widget_car_name)).getText().toString());
        // one key: nothing to switch to, the selector arrow is hidden
        assertEquals(View.GONE, view.findViewById(R.id.widget_car_select_arrow).getVisibility());
    }

    @Test
    public void withoutACarKeyTheWidgetOffersToAddOne() {
        // No key is stored here, so the provider must show the empty layout in place of the
        // content.
        placeWidget();
        launcherUpdate();

        View view = widgetView();
        assertEquals(View.GONE, view.findViewById(R.id.widget_car_content_layout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_car_empty_layout).getVisibility());
    }

    @Test
    public void unlockTapSendsTheCommandToTheCar() throws Exception {
        storeKey();
        standIns.framework.connectRke(KEY_ID);
        placeWidget();
        launcherUpdate();

        // the grid's fill-in intent of the unlock button, merged into the provider's template
        broadcast(new Intent("com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK")
                .putExtra("appWidgetId", WIDGET_ID)
                .putExtra("car_ctrl_type_id", 100));
        // a tap within a second of the widget's update waits for that second to pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the car answered over RKE and its functions were read back into the key: unlocked
        EntranceStandIns.await(() -> !CarKeyStateUtils.isLoading());
        // The loading flag clears when the command finishes, but the status is polled separately
        // as well. The test expects 1002 under 100 and 1003 under 200 once the functions are read
        // back.
        EntranceStandIns.await(() -> statusOf(100) == 1002);
        assertEquals(1002, statusOf(100));
        assertEquals(1003, statusOf(200));
    }

    private int statusOf(int operId) {
        return statusOf(KEY_ID, operId);
    }

    /**
     * Returns the value under the operation id in the key's vehicleStatus JSON, or -1 when there
     * is no status, no entry for that id, or any exception, such as when no key is found. For
     * example, status {"100":1002} with operId 200 gives -1.
     */
    private int statusOf(String keyId, int operId) {
        try {
            String status = CarKeyUtils.findCarKeyItem(CardAids.DK_AID, keyId).getVehicleStatus();
            return status == null ? -1 : new JSONObject(status).optInt(String.valueOf(operId), -1);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void theCarPickedInTheDialogGetsTheUnlock() throws Exception {
        storeKey();
        standIns.storeOwnerKey("dk-widget-2");
        standIns.framework.connectRke(KEY_ID);
        standIns.framework.connectRke("dk-widget-2");
        placeWidget();
        launcherUpdate();

        // the car selector opens the dialog of the widget's cars; the user picks the first
        broadcast(new Intent("com.meizu.mznfcpay.carkey.aicywidget.ACTION_CAR_SELECT_CLICK").putExtra("appWidgetId", WIDGET_ID));
        // The select click starts the picker activity; building it from the next started intent
        // runs it with the intent the provider sent.
        CarSelectDialogWidgetActivity picker = Robolectric.buildActivity(CarSelectDialogWidgetActivity.class,
                shadowOf(standIns.app).getNextStartedActivity()).setup().get();
        String first = picker.carKeyItems.get(0).getCarKeyId();
        String second = picker.carKeyItems.get(1).getCarKeyId();
        // The picker shows its cars in an AlertDialog; clicking position 0 picks the first car in
        // picker.carKeyItems.
        android.widget.ListView cars = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        cars.performItemClick(null, 0, 0);
        // The pick comes back as a broadcast, and the test replays the last recorded one into the
        // provider by hand, since broadcasts here reach the provider only through broadcast().
        List<Intent> sent = shadowOf(standIns.app).getBroadcastIntents();
        broadcast(sent.get(sent.size() - 1));

        broadcast(new Intent("com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK")
                .putExtra("appWidgetId", WIDGET_ID)
                .putExtra("car_ctrl_type_id", 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EntranceStandIns.await(() -> !CarKeyStateUtils.isLoading());
        EntranceStandIns.await(() -> statusOf(first, 100) == 1002);
        // Only the picked car gets a status for 100; the other key has no entry, so it reads -1.
        assertEquals(-1, statusOf(second, 100));
    }

    @Test
    public void gridServiceListsTheKeysControlButtons() throws Exception {
        storeKey();
        // The factory is built for the widget id; its onCreate loads the current key's operations
        // before the count is read.
        RemoteViewsService service = Robolectric.buildService(Widget4x2GridViewService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(standIns.app, Widget4x2GridViewService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        factory.onCreate();

        List<String> expected = new ArrayList<>();
        // The expected names are the current key's operations in order, without ids 900 and 901,
        // which the grid is expected to leave out.
        for (CarOperateType.OperateBean bean : CarKeyStateUtils.getCarKeyBean(CarKeyStateUtils.getCurrentKeyItem()).getOperations()) {
            if (bean.getId() != 900 && bean.getId() != 901) {
                expected.add(bean.getName());
            }
        }
        // Without this guard, two empty lists would pass the comparison.
        assertTrue(expected.size() > 0);
        assertEquals(expected.size(), factory.getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews item = factory.getViewAt(i);
            // Applying each RemoteViews inflates the item so its name text can be read as the
            // launcher would show it.
            View view = item.apply(standIns.app, null);
            shown.add(((TextView) view.findViewById(R.id.tv_car_ctrl_item_name)).getText().toString());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void aKeyTheMakerNoLongerListsStopsBeingTheCurrentKey() {
        // A brand-97 key geely-1 is saved and made current; the maker's new list for user u1 then
        // holds only geely-2. The current key must afterwards be null or some other key.
        CarKeyItem selected = CarKeyItem.forBrand(97, 1);
        selected.setCarKeyId("geely-1");
        selected.setVirtualCardRefId("geely-1");
        selected.setCardAid("geely-1");
        selected.setUserId("u1");
        CarKeyUtils.saveCarKeyItem(selected);
        CarKeyStateUtils.setCurrentKeyItem(selected);
        CarKeyItem other = CarKeyItem.forBrand(97, 1);
        other.setCarKeyId("geely-2");
        other.setUserId("u1");

        // geely-1 is missing from the list passed here, which is what must drop it as the current
        // key.
        CarKeyActionHelper.forBrand(97).updateCarKeys("u1", new CarKey[]{new CarKey(other)});
        CarKeyItem current = CarKeyStateUtils.getCurrentKeyItem();
        assertFalse(current != null && "geely-1".equals(current.getCarKeyId()));
    }
}

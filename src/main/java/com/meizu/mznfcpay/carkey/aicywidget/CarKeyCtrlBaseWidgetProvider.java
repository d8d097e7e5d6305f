/*
 * App widget provider base for car keys. Each broadcast reloads the car key list and the selected
 * car from the widget controller and publishes the selection. It then acts on the intent's action:
 * it refreshes, opens the car dialog, forwards grid clicks or starts key authorization. Subclasses
 * supply the layout through createViews, updateWidgetContent and refreshData, which are empty
 * here, while the bind methods attach click PendingIntents to views. Static fields shared by all
 * instances hold the last update time, the display mode and the one instance waiting on EventBus
 * for an authorization result.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.CarKeyRootActivity;
import com.meizu.mznfcpay.carkey.ui.CarKeyUiManager;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.settings.CarKeyExternalAuthDispatchActivity;
import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.NetworkUtils;

import controller.WidgetController;
import controller.WidgetControllerImpl;

import page.PageController;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger2;

public class CarKeyCtrlBaseWidgetProvider extends AppWidgetProvider implements PageController {
    /**
     * Computed once per class from FLAG_UPDATE_CURRENT through ActivityUtil, so a re-created
     * PendingIntent that matches an existing one replaces that one's extras.
     */
    public static final int pendingIntentFlags = ActivityUtil.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    /**
     * Widget this instance works for, set by createViews or by the EXTRA_APPWIDGET_ID of an
     * incoming broadcast, and read by the PendingIntent builders and controller calls.
     */
    public int appWidgetId;
    public ArrayList<CarKeyCtrlBean> carKeyCtrlBeans;
    public String vehicleStatus;

    public CarKeyCtrlBean selectedBean;
    /**
     * Static, so the time survives across receiver instances; it is written after each
     * ACTION_APPWIDGET_UPDATE and read by the grid-click delay.
     */
    public static long lastUpdateTimeMillis = 0L;
    /**
     * Bound to the looper of the thread that constructs the provider; used to postpone grid clicks
     * that arrive too soon after an update.
     */
    public final Handler handler = new Handler(Looper.myLooper());

    /**
     * Set by checkDisplayMode and shared by every provider instance.
     */
    public static boolean isMaxDisplayMode = false;
    /**
     * The one provider instance registered on EventBus for an authorization result; a newer auth
     * request unregisters an older, different instance, so each result is handled once.
     */
    private static CarKeyCtrlBaseWidgetProvider authSubscriber;
    /**
     * Created lazily at the start of onReceive; loadWidgetData and every action branch there rely
     * on it being set first.
     */
    public WidgetController widgetController;

    /**
     * Empty hook that subclasses override to rebuild the widget after a data change or a new car
     * selection.
     */
    public void refreshData() {
    }

    /**
     * Records the widget id and returns null; subclasses override it to build the layout that
     * onUpdate pushes for each id.
     */
    public RemoteViews createViews(Context context, int appWidgetId) {
        this.appWidgetId = appWidgetId;
        return null;
    }
    /**
     * Pulls the car list and the selected bean from the controller and caches the selected car's
     * vehicle status; when the bean or its item is null, vehicleStatus keeps whatever value it
     * already had.
     */
    public void loadWidgetData() {
        carKeyCtrlBeans = widgetController.getCarKeyCtrlBeans();
        selectedBean = widgetController.getSelectedBean(carKeyCtrlBeans);

        if (carKeyCtrlBeans != null) {
            Logger2.info("CarKeyCtrlBaseWidgetProvider","getCarKeyCtrlWidgetData size=" + carKeyCtrlBeans.size());
        }
        if (selectedBean != null) {
            CarKeyItem carKeyItem = selectedBean.getCarKeyItem();
            if (carKeyItem != null) {
                Logger2.info("CarKeyCtrlBaseWidgetProvider","getCarKeyCtrlWidgetData curItem=" + carKeyItem.toShortStr());
                vehicleStatus = carKeyItem.getVehicleStatus();
            }
        }
    }

    /**
     * Builds an explicit broadcast to the concrete provider class carrying ACTION_CAR_TO_AUTH, the
     * widget id and the widget type, so a tap comes back to the authorization branch of onReceive.
     */
    public PendingIntent createActionPendingIntent(Context context, int type, CarKeyCtrlBaseWidgetProvider provider) {
        Intent actionIntent = new Intent(context, provider.getClass());
        actionIntent.setAction("com.meizu.mznfcpay.carkey.aicywidget.ACTION_CAR_TO_AUTH");
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        actionIntent.putExtra("widget_type", type);
        return PendingIntent.getBroadcast(context, 0, actionIntent, pendingIntentFlags);
    }

    @Override
    public void updateWidgetContent(Context context, CarKeyCtrlBean carKeyCtrlBean) {

    }

    /**
     * Loads the image for vehicleOemId into viewId and waits up to 100 ms on a slow network or 50
     * ms otherwise. The one-element array is shared with WidgetBitmapTarget. It is set true when
     * await does not return true, and a bitmap that arrives after that triggers a fresh widget
     * update.
     */
    public void loadCarImage(Context context, String vehicleOemId, final RemoteViews views, final int viewId,
                              final int appWidgetId) {
        final boolean[] timeOut = {false};
        RequestBuilder<Bitmap> requestBuilder = MeizuPayApp.getRequestManager().asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(R.mipmap.car_key_icon_3c)
                .error(R.mipmap.car_key_icon_3c)
                .load(vehicleOemId);

        // Waits briefly for the image so the first update can already show it
        TimedAsyncWait<Boolean> blockGlide = new TimedAsyncWait<>("blockGlide-" + viewId, NetworkUtils.isSlowNetwork() ? 100L : 50L);
        blockGlide.run(() -> {
            loadBitmapInto(requestBuilder, context, viewId, views, appWidgetId, blockGlide, timeOut);
        });
        timeOut[0] = !blockGlide.await(false);
    }

    public final void loadBitmapInto(RequestBuilder<Bitmap> requestBuilder, Context context,
                                int type, final RemoteViews views, final int appWidgetId,
                                final TimedAsyncWait<Boolean> blockGlide,
                                final boolean[] timeOut) {
        ThreadUtils.setPriority(5);
        // The same views and view id are passed twice: once for the AppWidgetTarget base and once
        // as the views the target writes the bitmap into. The widget id is wrapped in an array for
        // the base constructor.
        requestBuilder.into(new WidgetBitmapTarget(this, context, type, views, new int[]{appWidgetId}, views, type,
                blockGlide, timeOut));
    }

    /**
     * Binds a tap that opens the finder app's phone-finder activity with this car's VIN. If that
     * app is missing, the tap opens the install prompt with app type 1 instead. A null bean leaves
     * the view unbound, and a bean without an item sends an empty VIN.
     */
    public void bindFindCarClick(Context context, RemoteViews views, int type, CarKeyCtrlBean carKeyCtrlBean) {
        if (!AppInstalledUtils.isAppInstalled(context, "com.meizu.flyme.find")) {
            bindInstallClick(context, views, type,
                    context.getString(R.string.carkey_widget_find_app_name), "com.meizu.flyme.find", 1);
            return;
        }
        if (carKeyCtrlBean == null) {
            return;
        }
        CarKeyItem item = carKeyCtrlBean.getCarKeyItem();
        String vin = "";
        if (item != null) {
            vin = item.getVehicleIdentifier();
        }
        Logger2.info("CarKeyCtrlBaseWidgetProvider", " toFindCarApp--vin: " + vin);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.meizu.flyme.find",
                "com.meizu.flyme.find.ui.PhoneFinderActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "com.meizu.mznfcpay");
        intent.putExtra("vin", vin);
        views.setOnClickPendingIntent(type, PendingIntent.getActivity(context, 0, intent, pendingIntentFlags));
    }

    /**
     * Binds a tap that opens CarKeyAppInstallActivity with the app's display name, package and
     * type as extras.
     */
    public final void bindInstallClick(Context context, RemoteViews views, int type, String appName, String pkgName, int appType) {
        Intent intent = new Intent(context, CarKeyAppInstallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("install_app_name", appName);
        intent.putExtra("install_app_pkg", pkgName);
        intent.putExtra("install_app_type", appType);
        views.setOnClickPendingIntent(type, PendingIntent.getActivity(context, 0, intent,
                pendingIntentFlags));
    }

    /**
     * On a rooted device no click is bound at all. Otherwise the tap opens HomeActivity when no
     * account is logged in, or CarKeyRootActivity tagged with the car_widget source.
     */
    public void bindHomeClick(Context context, RemoteViews views, int type) {
        if (RootUtils.isRooted(MeizuPayApp.getAppContext())) {
            Logger2.warn("CarKeyCtrlBaseWidgetProvider", "ROOT Device is disallowed!!!");
            return;
        }
        if (!AccountUtils.isLoggedIn()) {
            views.setOnClickPendingIntent(type, PendingIntent.
                    getActivity(context, 0, HomeActivity.createIntent(context).setFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), pendingIntentFlags));
        } else {

            views.setOnClickPendingIntent(type, PendingIntent.
                    getActivity(context, 0, CarKeyRootActivity.buildIntent(context, "car_widget").setFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), pendingIntentFlags));
        }
    }

    /**
     * Opens the car selection dialog with the full bean list. The widget id doubles as request
     * code, so each widget keeps its own PendingIntent and another widget's extras do not replace
     * it.
     */
    public void bindCarSelectClick(Context context, RemoteViews views, int type, int appWidgetId, int widgetType, ArrayList<CarKeyCtrlBean> carKeyCtrlBeans) {
        Intent intent = new Intent(context, CarSelectDialogWidgetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("car_key_ctrl_bean_lists", carKeyCtrlBeans);
        intent.putExtra("widget_type", widgetType);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        views.setOnClickPendingIntent(type, PendingIntent.
                getActivity(context, appWidgetId, intent,
                        pendingIntentFlags));
    }

    /**
     * Binds a tap that opens HomeActivity positioned on the selected car's card by its virtual
     * card ref id; a null bean or item leaves the view unbound.
     */
    public void bindCardDetailClick(Context context,CarKeyCtrlBean carKeyCtrlBean, RemoteViews views, int type) {
        if (carKeyCtrlBean == null) {
            return;
        }
        BaseCardItem currentCardItem = carKeyCtrlBean.getCarKeyItem();
        if (currentCardItem == null) {
            return;
        }
        CardListInitParams params = CardListInitParams.create();
        params.targetCardRefId = currentCardItem.getVirtualCardRefId();
        views.setOnClickPendingIntent(type, PendingIntent.
                getActivity(context, 0, HomeActivity.createIntent(context).putExtra(CardListInitParams.EXTRA_KEY, params)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), pendingIntentFlags));
    }

    /**
     * Decides isMaxDisplayMode from density and pixel size. Example: density 3.5 at 1200x2670
     * passes the first test, density 3.0 at 1080x2400 passes the second, and density 2.75 passes
     * neither, leaving the flag false.
     */
    public final void checkDisplayMode(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;
        float percentage = metrics.density;
        int sDpi = metrics.densityDpi;
        Logger2.info("CarKeyCtrlBaseWidgetProvider", " onReceive screenWidthPx = " + screenWidthPx + " ,screenHeightPx = "
                + screenHeightPx + " ,density = " + percentage + " , densityDpi = " + sDpi);
        boolean gt_426 = percentage > 3.25f && screenWidthPx <= 1200 && screenHeightPx <= 2670;
        boolean gt_5_5 = percentage > 2.85f && screenWidthPx <= 1080 && screenHeightPx <= 2400;

        isMaxDisplayMode = gt_426 || gt_5_5;
        Logger2.info("CarKeyCtrlBaseWidgetProvider", " sIsMaxDisplayMode = " + isMaxDisplayMode);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onAppWidgetOptionsChanged ");
    }

    /**
     * Drops this instance's EventBus registration, if any, so a pending authorization result is no
     * longer delivered to it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  "onDeleted: unregister EventBus");
        if (EventBus.getDefault().isRegistered(this)) {
            Logger2.info("CarKeyCtrlBaseWidgetProvider",  "onEnabled: unregister EventBus");
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onDisabled ");
    }

    @Override
    public void onEnabled(Context context) {
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onEnabled ");
    }

    /**
     * Receives every broadcast for the widget. The receiver may be a fresh instance for each
     * broadcast, so the controller, widget id and car data are rebuilt here before the action is
     * handled. An intent without a widget id keeps the current appWidgetId.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (widgetController == null) {
            widgetController = new WidgetControllerImpl(this);
        }
        String action = intent.getAction();
        int intAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (intAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            this.appWidgetId = intAppWidgetId;
        }
        loadWidgetData();
        // Publishes the selection before any branch runs, so other code sees the same bean this
        // broadcast acts on.
        CarKeyStateUtils.setCurrentCtrlBean(selectedBean);
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onReceive action: " + action + " appWidgetId: "
                + appWidgetId + " --> " + intAppWidgetId + "  " + android.os.Process.myPid()  + "  " + this);

        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
                checkDisplayMode(context);
                updateWidgetContent(context, selectedBean);
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_DATA_CHANGE_UPDATE":
                refreshData();
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_SELECT_CAR_DIALOG":
                CarKeyCtrlBean newSelected = intent.getParcelableExtra("selected_car_key_ctrl_bean");
                String lastSelectCarId = "";
                // The status-refreshed flag is cleared only when both the old and the new bean
                // exist and their car key ids differ. If either is null the flag is left alone,
                // and the new bean, possibly null, still replaces the selection before
                // refreshData.
                if (newSelected != null && selectedBean != null) {
                    String currentSelectCarId = newSelected.getCarKeyId();
                    lastSelectCarId = selectedBean.getCarKeyId();
                    if (!TextUtils.equals(currentSelectCarId, lastSelectCarId)) {
                        CarKeyStateUtils.setStatusRefreshed(false);
                    }
                }
                selectedBean = newSelected;
                refreshData();
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK":
                long currClickTimeMillis = System.currentTimeMillis();
                // Clicks shortly after a widget update are handled once the second has passed
                if (currClickTimeMillis - lastUpdateTimeMillis < 1000L) {
                    // Example: an update at t=0 and a click at t=300 ms post the click with a 700
                    // ms delay. This path returns early, so super.onReceive is skipped.
                    handler.postDelayed(() -> {
                        Logger2.info("CarKeyCtrlBaseWidgetProvider", "widget just updated wait ..." +
                                (1000L - (currClickTimeMillis - lastUpdateTimeMillis)));
                        widgetController.onGridViewClick(context, intent, appWidgetId, selectedBean);
                    }, 1000L - (currClickTimeMillis - lastUpdateTimeMillis));
                    return;
                } else {
                    widgetController.onGridViewClick(context, intent, appWidgetId, selectedBean);
                }
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_CAR_SELECT_CLICK":
                // While the widget is loading, the tap is dropped and super.onReceive is not
                // called.
                if (CarKeyStateUtils.isWidgetLoading()) {
                    Logger2.info("CarKeyCtrlBaseWidgetProvider",  "widget is loading return");
                    return;
                }
                // Falls back to type 2 when the intent carries no widget_type.
                int widgetType = intent.getIntExtra("widget_type", 2);
                widgetController.onCarSelectClick(context, appWidgetId, widgetType, carKeyCtrlBeans);
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_FIND_CAR_CLICK":
                widgetController.onFindCarClick(context, selectedBean);
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_ADD_CAR_CLICK":
                widgetController.onAddCarClick(context);
                break;
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateWidgetContent(context, selectedBean);
                // Stamped after the content update, so the grid-click delay is measured from the
                // finished update.
                lastUpdateTimeMillis = System.currentTimeMillis();
                break;
            case "com.meizu.mznfcpay.carkey.aicywidget.ACTION_CAR_TO_AUTH":
                // CCC brands bind the key through the brand's service proxy, but only after the
                // owner app check passes; a failed check breaks out before EventBus registration.
                // Other brands run CarKeyUiManager's pre-auth check, which then starts OEM
                // authorization with the vehicle OEM id.
                if (CarKeyUtils.isCccBrand(selectedBean.getCarKeyItem().getBrandId())) {
                    Logger2.info("CarKeyCtrlBaseWidgetProvider",  "goto auth");
                    if (!CCCCarKeyHelper.getInstance().checkOwnerAppStatus(context, selectedBean.getCarKeyItem())) {
                        Logger2.info("CarKeyCtrlBaseWidgetProvider",  "owner app status no pass");
                        break;
                    }
                    CarKeyServiceProxy.getInstance(
                            selectedBean.getCarKeyItem().getBrandId()).requestBindCarKey(
                            selectedBean.getCarKeyItem());
                } else {
                    CarKeyUiManager.checkBeforeAuth(context, selectedBean.getCarKeyItem(), () -> {
                        CarKeyUiManager.getInstance().startVehicleOemAuth(context, selectedBean.getCarKeyItem().getVehicleOemId());
                        return null;
                    });
                }
                // Moves the auth-result subscription to this instance; an older, different
                // registered subscriber is unregistered first, so onVehicleOemAuthEvent runs on
                // one provider only.
                if (authSubscriber != null && authSubscriber != this
                        && EventBus.getDefault().isRegistered(authSubscriber)) {
                    EventBus.getDefault().unregister(authSubscriber);
                }
                if (!EventBus.getDefault().isRegistered(this)) {
                    Logger2.info("CarKeyCtrlBaseWidgetProvider",  "onEnabled: register EventBus");
                    EventBus.getDefault().register(this);
                }
                authSubscriber = this;
                break;
            // Sent when the first widget of this provider is added; it computes the display mode
            // up front.
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                checkDisplayMode(context);
                break;
            default:
                Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onReceive --default--: " + action);
        }
        // Lets AppWidgetProvider route the standard actions to onUpdate, onDeleted, onEnabled and
        // the other callbacks after the custom handling.
        super.onReceive(context, intent);
    }

    /**
     * True when the selected bean has no item or its item has not been authorized yet.
     */
    public boolean needsAuthorization() {
        CarKeyItem carKeyItem = selectedBean.getCarKeyItem();
        if (carKeyItem != null) {
            return !carKeyItem.hasBeenAuthorized();
        }
        return true;
    }

    /**
     * Delivered on the main thread. Progress events are ignored. The end event unregisters this
     * instance and clears authSubscriber if it still points here. On success it notifies
     * CCCCarKeyHelper and opens CarKeyExternalAuthDispatchActivity with the car key item as JSON
     * under keyData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleOemAuthEvent(VehicleOemAuthEvent event) {
        Logger2.info("CarKeyCtrlBaseWidgetProvider",  "onVehicleOemAuthEvent " + new Gson().toJson(event));
        if (!event.isEnd()) {
            return;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (authSubscriber == this) {
            authSubscriber = null;
        }
        if (event.isSuccess()) {
            CCCCarKeyHelper.onOemAuthSuccess(selectedBean.getCarKeyItem());
            Intent intent = new Intent(MeizuPayApp.getAppContext(), CarKeyExternalAuthDispatchActivity.class);
            intent.putExtra("keyData",
                    new Gson().toJson(selectedBean.getCarKeyItem()));
            MapEncoder.startActivitySafely(MeizuPayApp.getAppContext(), intent);
        }
    }

    /**
     * Builds views through createViews for each id and pushes them; in this base class those views
     * are null.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Logger2.info("CarKeyCtrlBaseWidgetProvider",  " onUpdate  appWidgetId: " + appWidgetId);
            RemoteViews views = createViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

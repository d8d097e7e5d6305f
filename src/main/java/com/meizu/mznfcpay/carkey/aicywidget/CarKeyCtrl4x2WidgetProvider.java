/*
 * Builds and pushes a 4x2 home-screen widget for controlling a car key, driven by the inherited
 * fields selectedBean, carKeyCtrlBeans, vehicleStatus and widgetController. createViews picks a
 * layout and grid from the number of control items in the selected bean. It then fills either the
 * content area (car name, find-car button, car selector, one of a tip, authorization or status
 * panel, and a grid backed by a RemoteViewsService) or an empty state that links home.
 * updateWidgetContent stores the bean, rebuilds every placed instance of this provider and tells
 * each grid to reload. refreshData decides whether that rebuild happens at all, skipping it for a
 * Bluetooth key while a load is in progress.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.util.ThemeUtils;

import java.util.Arrays;

import cartype.CarKeyTypeUtils;
import log.Logger2;

public class CarKeyCtrl4x2WidgetProvider extends CarKeyCtrlBaseWidgetProvider {
   /**
    * Reassigned on every createViews; the status helpers below write into this field, so they only
    * make sense after createViews has set it for the current instance.
    */
   public RemoteViews remoteViews;
   public int layoutResId;
   /**
    * Set by createViews to match the chosen layout and read by updateWidgetContent right
    * afterwards, so the data-changed notice reaches the grid that was actually inflated.
    */
   public int gridViewId;

   @Override
   public RemoteViews createViews(Context context, int appWidgetId) {
      // Example: 3 control items pick the three layout and grid, 2 pick the two layout and grid,
      // and any other count (or no selected bean) falls back to the default layout. A non-null
      // bean must return a non-null item list here.
      if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 3) {
         this.layoutResId = R.layout.widget_car_ctrl_4x2_three;
         this.gridViewId = R.id.widget_car_ctrl_grid_three;
      } else if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
         this.layoutResId = R.layout.widget_car_ctrl_4x2_two;
         this.gridViewId = R.id.widget_car_ctrl_grid_two;
      } else {
         this.layoutResId = R.layout.widget_car_ctrl_4x2;
         this.gridViewId = R.id.widget_car_ctrl_grid;
      }

      this.remoteViews = new RemoteViews(context.getPackageName(), this.layoutResId);
      Logger2.info("CarKeyCtrl4x2WidgetProvider", " buildRemoteViews -appWidgetId: " + appWidgetId + "  @" + Integer.toHexString(this.hashCode()));
      // The content area needs both a non-empty key list, as judged by the controller, and a
      // selected bean; otherwise the empty layout is shown and linked home.
      if (widgetController.hasCarKeys(this.carKeyCtrlBeans) && this.selectedBean != null) {
         this.remoteViews.setViewVisibility(R.id.widget_car_empty_layout, View.GONE);
         this.remoteViews.setViewVisibility(R.id.widget_car_content_layout, View.VISIBLE);
         bindCardDetailClick(context, this.selectedBean, this.remoteViews, R.id.widget_car_content_layout);
         CarKeyStateUtils.checkButtonState(this.selectedBean);
         this.remoteViews.setTextColor(R.id.widget_find_car_button, ThemeUtils.getTextColor());
         this.remoteViews.setTextViewCompoundDrawables(R.id.widget_find_car_button, ThemeUtils.getButtonIcon(context), 0, 0, 0);
         bindFindCarClick(context, this.remoteViews, R.id.widget_find_car_button, this.selectedBean);
         CarKeyItem cardItem = this.selectedBean.getCarKeyItem();
         // The find-car button is hidden when the key item does not support finding the car, even
         // though its click was bound just above.
         this.remoteViews.setViewVisibility(R.id.widget_find_car_button, CarKeyUtils.supportsFindCar(cardItem) ? View.VISIBLE : View.GONE);
         CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_find_car_button, context.getString(R.string.my_vehicle_function_find_car));
         CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_name, "" + (this.selectedBean != null ? this.selectedBean.getDisplayName() : "--"));
         // With exactly one bean there is nothing to switch to, so the arrow is hidden and the
         // click is cleared with a null PendingIntent. Any other count, including a null list,
         // shows the arrow and binds car selection.
         if (this.carKeyCtrlBeans != null && this.carKeyCtrlBeans.size() == 1) {
            this.remoteViews.setViewVisibility(R.id.widget_car_select_arrow, View.GONE);
            this.remoteViews.setOnClickPendingIntent(R.id.widget_car_select_layout, null);
         } else {
            this.remoteViews.setViewVisibility(R.id.widget_car_select_arrow, View.VISIBLE);
            bindCarSelectClick(context, this.remoteViews, R.id.widget_car_select_layout, appWidgetId, 2, this.carKeyCtrlBeans);
         }

         // The tip, authorization and status panels are mutually exclusive: each branch sets all
         // of them so no panel from an earlier render stays visible.
         if (widgetController.shouldShowTip(this.selectedBean)) {
            this.remoteViews.setViewVisibility(R.id.widget_car_tip_layout, View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.widget_car_status_layout, View.GONE);
            this.remoteViews.setViewVisibility(R.id.widget_car_tip_text, View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.widget_car_auth_layout, View.GONE);
            CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_tip_text, widgetController.getTipText(context, this.selectedBean));
            loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, R.id.widget_car_tip_image, appWidgetId);
         } else {
            this.remoteViews.setViewVisibility(R.id.widget_car_tip_layout, View.GONE);
            this.remoteViews.setViewVisibility(R.id.widget_car_tip_text, View.GONE);
            // Authorization takes precedence over the status panel, but only when no tip is shown.
            if (this.needsAuthorization()) {
               this.remoteViews.setViewVisibility(R.id.widget_car_status_layout, View.GONE);
               this.remoteViews.setViewVisibility(R.id.widget_car_auth_layout, View.VISIBLE);
               loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, R.id.widget_car_auth_image, appWidgetId);
               CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_auth_text, widgetController.getAuthorizationText(context, this.selectedBean));
               this.remoteViews.setOnClickPendingIntent(R.id.widget_car_auth_button, createActionPendingIntent(context, 1, this));
               this.remoteViews.setTextColor(R.id.widget_car_auth_button, ThemeUtils.getTextColor());
               CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_auth_button, context.getString(R.string.carkey_widget_go_authorize));
            } else {
               this.remoteViews.setViewVisibility(R.id.widget_car_status_layout, View.VISIBLE);
               this.remoteViews.setViewVisibility(R.id.widget_car_auth_layout, View.GONE);
               this.updateOilAndBatteryViews(context, appWidgetId);
            }
         }

         Intent serviceIntent;
         // Must agree with the layout choice above: two control items use the wide-item service
         // for grid_two, and every other count uses the normal grid service.
         if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
            serviceIntent = new Intent(context, Widget4x2ItemWideGridViewService.class);
         } else {
            serviceIntent = new Intent(context, Widget4x2GridViewService.class);
         }

         // The service reads this extra to know which widget instance its grid belongs to.
         serviceIntent.putExtra("appWidgetId", appWidgetId);
         this.remoteViews.setRemoteAdapter(this.gridViewId, serviceIntent);
         Intent clickIntent = new Intent(context, CarKeyCtrl4x2WidgetProvider.class);
         clickIntent.setAction("com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK");
         clickIntent.putExtra("appWidgetId", appWidgetId);
         // Using appWidgetId as the request code gives each instance its own PendingIntent; with a
         // shared code, intents differing only in extras would match the same PendingIntent.
         PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, pendingIntentFlags);
         // Grid items fill in this template, so every item click arrives as an
         // ACTION_GRID_VIEW_CLICK broadcast to this provider, which passes it to the base
         // onReceive.
         this.remoteViews.setPendingIntentTemplate(this.gridViewId, clickPendingIntent);
      } else {
         this.remoteViews.setViewVisibility(R.id.widget_car_content_layout, View.GONE);
         this.remoteViews.setViewVisibility(R.id.widget_car_empty_layout, View.VISIBLE);
         this.remoteViews.setTextColor(R.id.widget_car_empty_text, ThemeUtils.getTextColor());
         bindHomeClick(context, this.remoteViews, R.id.widget_car_empty_layout);
      }

      return this.remoteViews;
   }

   @Override
   public void updateWidgetContent(Context context, CarKeyCtrlBean carKeyCtrlBean) {
      // Stored first because createViews reads selectedBean for every instance built below.
      this.selectedBean = carKeyCtrlBean;
      ComponentName ctrlProviderName = new ComponentName(context, CarKeyCtrl4x2WidgetProvider.class);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(ctrlProviderName);
      Logger2.info("CarKeyCtrl4x2WidgetProvider", new String[]{" 4X2---refreshAppWidgets " + Arrays.toString(appWidgetIds)});
      int length = appWidgetIds.length;

      for(int index = 0; index < length; ++index) {
         int appWidgetId = appWidgetIds[index];
         // createViews must run before the notify call, since it is what sets gridViewId for this
         // instance.
         appWidgetManager.updateAppWidget(appWidgetId, this.createViews(context, appWidgetId));
         // Makes the grid's factory reload its items, which updateAppWidget alone does not trigger
         // for the remote adapter data.
         appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, this.gridViewId);
         Logger2.info("CarKeyCtrl4x2WidgetProvider", new String[]{" 4X2---refreshAppWidgets end!! " + appWidgetId});
      }

   }

   @Override
   public void refreshData() {
      if (this.selectedBean != null) {
         CarKeyItem item = this.selectedBean.getCarKeyItem();
         boolean needRefreshActiveStatus = false;
         // Only Bluetooth keys affect the skip decision; for other keys the flag stays false and
         // the widget always refreshes.
         if (item != null && item.isBTCard()) {
            // Gson returns null for a null or empty JSON string, so a key with no stored status
            // triggers a fresh status request.
            VehicleStatus bleVehicleStatus = new Gson().fromJson(item.getVehicleStatus(), VehicleStatus.class);
            if (bleVehicleStatus == null) {
               CarKeyServiceProxy.getInstance(item.getBrandId()).requestVehicleStatus(item);
            }

            // True when the parsed status reports BLE connected; otherwise the item's isNet()
            // value decides. Example: status missing and isNet() true gives true.
            needRefreshActiveStatus = bleVehicleStatus != null && bleVehicleStatus.isBleConnected() ? true : item.isNet();
         }

         Logger2.warn("CarKeyCtrl4x2WidgetProvider", "updateUIByDataChange, bleConnected: " + this.selectedBean.isBleConnected() + "-" + needRefreshActiveStatus);
         // The refresh is skipped only when a load is running and the flag is true; either
         // condition alone lets the refresh go ahead.
         if (CarKeyStateUtils.isLoading() && needRefreshActiveStatus) {
            Logger2.info("CarKeyCtrl4x2WidgetProvider", "skip 4X2--refreshAppWidgets, Loading or BLE unconnected!!! ");
         } else {
            this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
         }
      } else {
         // With no selected bean the widgets are still rebuilt, which renders the empty state.
         this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
      }

   }

   @Override
   public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
   }

   public final void updateOilAndBatteryViews(Context context, int appWidgetId) {
      loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, R.id.widget_car_status_image, appWidgetId);
      // UWB keys read vehicleStatus as a VehicleStatus. Other keys parse it as a UspVehicleStatus,
      // but only when the string is non-empty.
      if (this.selectedBean != null && this.selectedBean.getKeyType() == CarKeyTypeUtils.TYPE_UWB) {
         this.updateDistanceViews(context, this.vehicleStatus, appWidgetId);
      } else if (!TextUtils.isEmpty(this.vehicleStatus)) {
         UspVehicleStatus vehicleStatus = new Gson().fromJson(this.vehicleStatus, UspVehicleStatus.class);
         // Without a VIN the distance and location views keep whatever the freshly inflated layout
         // shows.
         if (vehicleStatus != null && !TextUtils.isEmpty(vehicleStatus.getVin())) {
            int oilDistance = vehicleStatus.getOilDistanceToEmpty();
            int batteryDistance = vehicleStatus.getBatteryDistanceToEmpty();
            // The shown range is the sum of the two remaining ranges, e.g. 300 by fuel plus 50 by
            // battery gives 350.
            int distance = oilDistance + batteryDistance;
            String latestLocation = vehicleStatus.getLatestLocation();
            this.remoteViews.setTextViewText(R.id.widget_car_total_distance, String.valueOf(distance));
            CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_location, latestLocation);
         }
      }

   }

   public final void updateDistanceViews(Context context, String vehicleStatus, int appWidgetId) {
      // Gson returns null for a null or empty string, in which case the distance and location
      // views are left untouched.
      VehicleStatus bleVehicleStatus = new Gson().fromJson(vehicleStatus, VehicleStatus.class);
      if (bleVehicleStatus != null) {
         // The distance-to-empty value is converted with 0 passed as the fallback, so an
         // unconvertible value is shown as 0.
         int distance = NumberUtils.toInt(bleVehicleStatus.getDistanceToEmpty(), 0);
         String latestLocation = bleVehicleStatus.getLatestLocation();
         this.remoteViews.setTextViewText(R.id.widget_car_total_distance, String.valueOf(distance));
         CarKeyUtils.setViewText(context, this.remoteViews, R.id.widget_car_location, latestLocation);
      }

   }
}

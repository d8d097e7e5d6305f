/*
 * Builds and pushes a 4x4 home-screen widget for controlling a car key, driven by the inherited
 * fields selectedBean, carKeyCtrlBeans, vehicleStatus and widgetController. createViews picks a
 * layout and grid from the number of control items in the selected bean. It then fills the content
 * area (name, find-car button, selector, one of a tip, authorization or status panel, and a
 * service-backed grid) or an empty state linking home. The status panel is richer than the 4x2
 * one. Non-UWB keys show a hybrid view with separate fuel and battery ranges, charge and fuel
 * progress bars and the park time. UWB keys show an EV view. updateWidgetContent rebuilds every
 * placed instance, and refreshData decides whether to do so.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.annotation.SuppressLint;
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
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

import java.util.Arrays;

import cartype.CarKeyTypeUtils;
import log.Logger2;

public class CarKeyCtrl4x4WidgetProvider extends CarKeyCtrlBaseWidgetProvider {
   /**
    * Reassigned on every createViews; updateHybridStatusViews and updateEvStatusViews write into
    * this field, so they depend on createViews having just set it.
    */
   public RemoteViews remoteViews;
   public int layoutResId;
   /**
    * Set by createViews and read by updateWidgetContent immediately afterwards to notify the grid
    * that belongs to the inflated layout.
    */
   public int gridViewId;

   @Override
   public RemoteViews createViews(Context context, int appWidgetId) {
      // Example: 3 control items pick the three layout, 2 pick the two layout, and any other count
      // or a null bean uses the default layout. A non-null bean must return a non-null item list.
      if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 3) {
         this.layoutResId = com.meizu.mznfcpay.R.layout.widget_car_ctrl_4x4_three;
         this.gridViewId = com.meizu.mznfcpay.R.id.widget_car_ctrl_grid_three;
      } else if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
         this.layoutResId = com.meizu.mznfcpay.R.layout.widget_car_ctrl_4x4_two;
         this.gridViewId = com.meizu.mznfcpay.R.id.widget_car_ctrl_grid_two;
      } else {
         this.layoutResId = com.meizu.mznfcpay.R.layout.widget_car_ctrl_4x4;
         this.gridViewId = com.meizu.mznfcpay.R.id.widget_car_ctrl_grid;
      }

      this.remoteViews = new RemoteViews(context.getPackageName(), this.layoutResId);
      Logger2.info("CarKeyCtrl4x4WidgetProvider", " buildRemoteViews -appWidgetId: " + appWidgetId + "  @" + Integer.toHexString(this.hashCode()));
      // Content is shown only with a non-empty key list, as judged by the controller, and a
      // selected bean; otherwise the empty layout is shown and linked home.
      if (widgetController.hasCarKeys(this.carKeyCtrlBeans) && this.selectedBean != null) {
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_empty_layout, View.GONE);
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_content_layout, View.VISIBLE);
         bindCardDetailClick(context, this.selectedBean, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_content_layout);
         CarKeyStateUtils.checkButtonState(this.selectedBean);
         this.remoteViews.setTextColor(com.meizu.mznfcpay.R.id.widget_find_car_button, ThemeUtils.getTextColor());
         this.remoteViews.setTextViewCompoundDrawables(com.meizu.mznfcpay.R.id.widget_find_car_button, ThemeUtils.getButtonIcon(context), 0, 0, 0);
         bindFindCarClick(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_find_car_button, this.selectedBean);
         CarKeyItem cardItem = this.selectedBean.getCarKeyItem();
         // The button's visibility follows supportsFindCar for the current key item, overriding
         // whatever the layout declares.
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_find_car_button, CarKeyUtils.supportsFindCar(cardItem) ? View.VISIBLE : View.GONE);
         CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_find_car_button, context.getString(com.meizu.mznfcpay.R.string.my_vehicle_function_find_car));
         CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_name, "" + (this.selectedBean != null ? this.selectedBean.getDisplayName() : "--"));
         // A single bean leaves nothing to choose, so the arrow is hidden and the click cleared
         // with a null PendingIntent. A null list or any other count shows the arrow and binds
         // selection.
         if (this.carKeyCtrlBeans != null && this.carKeyCtrlBeans.size() == 1) {
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_select_arrow, View.GONE);
            this.remoteViews.setOnClickPendingIntent(com.meizu.mznfcpay.R.id.widget_car_select_layout, null);
         } else {
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_select_arrow, View.VISIBLE);
            bindCarSelectClick(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_select_layout, appWidgetId, 2, this.carKeyCtrlBeans);
         }

         // Each branch sets the tip, status and authorization panels explicitly so that exactly
         // one of them is visible.
         if (widgetController.shouldShowTip(this.selectedBean)) {
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_tip_layout, View.VISIBLE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_status_layout, View.GONE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_tip_text, View.VISIBLE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_auth_layout, View.GONE);
            CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_tip_text, widgetController.getTipText(context, this.selectedBean));
            // Only in the two-item layout is the tip area pushed down by 51dp, converted to pixels
            // for the current screen density.
            if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
               this.remoteViews.setViewPadding(com.meizu.mznfcpay.R.id.widget_car_tip_layout, 0, DensityUtils2.dp2px(51.0F), 0, 0);
            }

            loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_tip_image, appWidgetId);
         } else {
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_tip_layout, View.GONE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_tip_text, View.GONE);
            // Authorization is checked only when no tip is shown, and it replaces the status
            // panel.
            if (this.needsAuthorization()) {
               this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_status_layout, View.GONE);
               this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_auth_layout, View.VISIBLE);
               loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_auth_image, appWidgetId);
               CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_auth_text, widgetController.getAuthorizationText(context, this.selectedBean));
               // This provider passes 2 here, where the 4x2 provider passes 1.
               this.remoteViews.setOnClickPendingIntent(com.meizu.mznfcpay.R.id.widget_car_auth_button, createActionPendingIntent(context, 2, this));
               this.remoteViews.setTextColor(com.meizu.mznfcpay.R.id.widget_car_auth_button, ThemeUtils.getTextColor());
               CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_auth_button, context.getString(com.meizu.mznfcpay.R.string.carkey_widget_go_authorize));
            } else {
               this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_status_layout, View.VISIBLE);
               this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_auth_layout, View.GONE);
               this.updateHybridStatusViews(context, appWidgetId);
            }
         }

         Intent serviceIntent;
         // Pairs with the layout choice: two items use the wide-item service for grid_two, and all
         // other counts use the normal 4x4 grid service.
         if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
            serviceIntent = new Intent(context, Widget4X4ItemWideGridViewService.class);
         } else {
            serviceIntent = new Intent(context, Widget4X4GridViewService.class);
         }

         // Lets the service tell which widget instance its grid belongs to.
         serviceIntent.putExtra("appWidgetId", appWidgetId);
         this.remoteViews.setRemoteAdapter(this.gridViewId, serviceIntent);
         Intent clickIntent = new Intent(context, CarKeyCtrl4x4WidgetProvider.class);
         clickIntent.setAction("com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK");
         clickIntent.putExtra("appWidgetId", appWidgetId);
         // The per-instance request code keeps the PendingIntents of different instances from
         // matching, since their intents differ only in extras.
         PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, pendingIntentFlags);
         // Grid items fill in this template, so item clicks come back as ACTION_GRID_VIEW_CLICK
         // broadcasts handled through the base onReceive.
         this.remoteViews.setPendingIntentTemplate(this.gridViewId, clickPendingIntent);
      } else {
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_content_layout, View.GONE);
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_empty_layout, View.VISIBLE);
         this.remoteViews.setTextColor(com.meizu.mznfcpay.R.id.widget_car_empty_text, ThemeUtils.getTextColor());
         bindHomeClick(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_empty_layout);
      }

      return this.remoteViews;
   }

   @Override
   public void updateWidgetContent(Context context, CarKeyCtrlBean carKeyCtrlBean) {
      // Stored before the loop because createViews reads selectedBean for each instance.
      this.selectedBean = carKeyCtrlBean;
      ComponentName ctrlProviderName = new ComponentName(context, CarKeyCtrl4x4WidgetProvider.class);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(ctrlProviderName);
      Logger2.info("CarKeyCtrl4x4WidgetProvider", new String[]{" 4X4--refreshAppWidgets " + Arrays.toString(appWidgetIds)});
      int length = appWidgetIds.length;

      for(int index = 0; index < length; ++index) {
         int appWidgetId = appWidgetIds[index];
         // createViews runs first, because it sets the gridViewId that the next line notifies.
         appWidgetManager.updateAppWidget(appWidgetId, this.createViews(context, appWidgetId));
         appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, this.gridViewId);
         Logger2.info("CarKeyCtrl4x4WidgetProvider", new String[]{" 4X4---refreshAppWidgets end!! " + appWidgetId});
      }

   }

   @Override
   public void refreshData() {
      Logger2.info("CarKeyCtrl4x4WidgetProvider", new String[]{"--4X4--updateUIByDataChange----"});
      if (this.selectedBean != null) {
         CarKeyItem item = this.selectedBean.getCarKeyItem();
         boolean needRefreshActiveStatus = false;
         // Only Bluetooth keys can set the flag; for other keys it stays false, so the refresh
         // always proceeds.
         if (item != null && item.isBTCard()) {
            // Gson yields null for a null or empty JSON string, which triggers a fresh status
            // request for the key's brand.
            VehicleStatus bleVehicleStatus = new Gson().fromJson(item.getVehicleStatus(), VehicleStatus.class);
            if (bleVehicleStatus == null) {
               CarKeyServiceProxy.getInstance(item.getBrandId()).requestVehicleStatus(item);
            }

            // BLE connected in the parsed status forces true; otherwise the value comes from
            // item.isNet(). Example: no stored status and isNet() false gives false, so no skip.
            needRefreshActiveStatus = bleVehicleStatus != null && bleVehicleStatus.isBleConnected() ? true : item.isNet();
         }

         Logger2.warn("CarKeyCtrl4x4WidgetProvider", "updateUIByDataChange, bleConnected: " + this.selectedBean.isBleConnected() + "-" + needRefreshActiveStatus);
         // Skipping needs both a running load and the flag set; otherwise every instance is
         // rebuilt.
         if (CarKeyStateUtils.isLoading() && needRefreshActiveStatus) {
            Logger2.info("CarKeyCtrl4x4WidgetProvider", "skip 4X4--refreshAppWidgets, Loading or BLE unconnected!!! ");
         } else {
            this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
         }
      } else {
         // A null bean still rebuilds the widgets, which then show the empty state.
         this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
      }

   }

   @Override
   public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
   }

   /**
    * Fills the status panel of the current remoteViews. UWB keys are routed to the EV view, and
    * other keys with a non-empty, VIN-bearing status get the hybrid view.
    */
   @SuppressLint({"NewApi"})
   private void updateHybridStatusViews(Context context, int appWidgetId) {
      loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_status_image, appWidgetId);
      if (this.selectedBean != null && this.selectedBean.getKeyType() == CarKeyTypeUtils.TYPE_UWB) {
         this.updateEvStatusViews(context, this.vehicleStatus, appWidgetId);
      } else if (!TextUtils.isEmpty(this.vehicleStatus)) {
         UspVehicleStatus vehicleStatus = new Gson().fromJson(this.vehicleStatus, UspVehicleStatus.class);
         if (vehicleStatus != null && !TextUtils.isEmpty(vehicleStatus.getVin())) {
            // Assumes the selected bean has a key item. Pure-EV brands hide both the hybrid and
            // fuel sections, and the EV section is always hidden on this path.
            boolean isPureEv = CarKeyUtils.isPureEvBrand(this.selectedBean.getCarKeyItem().getBrandId());
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_ev_layout, View.GONE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_hybrid_layout, isPureEv ? View.GONE : View.VISIBLE);
            this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_fuel_layout, isPureEv ? View.GONE : View.VISIBLE);
            // Percentages are parsed as floats and truncated, e.g. "67.8" becomes 67; text that
            // cannot be parsed falls back to 0.
            int chargeLevelPct = (int) NumberUtils.parseFloat(vehicleStatus.getChargeLevelPct(), 0.0F);
            int fuelLevelPct = (int) NumberUtils.parseFloat(vehicleStatus.getFuelLevelPct(), 0.0F);
            int oilDistance = vehicleStatus.getOilDistanceToEmpty();
            int batteryDistance = vehicleStatus.getBatteryDistanceToEmpty();
            // Total range is fuel plus battery, e.g. 420 + 60 = 480, while each part is also shown
            // on its own below.
            int totalDistance = oilDistance + batteryDistance;
            String latestLocation = vehicleStatus.getLatestLocation();
            long parkTime = vehicleStatus.getParkTime();
            // In max display mode the info column and car image get fixed sizes; unit 1 is
            // TypedValue's dip unit. These RemoteViews setters need API 31, which the NewApi
            // suppression covers.
            if (CarKeyCtrlBaseWidgetProvider.isMaxDisplayMode) {
               this.remoteViews.setViewLayoutWidth(com.meizu.mznfcpay.R.id.widget_car_status_info_layout, 150.0F, 1);
               this.remoteViews.setViewLayoutWidth(com.meizu.mznfcpay.R.id.widget_car_status_image, 159.0F, 1);
               this.remoteViews.setViewLayoutHeight(com.meizu.mznfcpay.R.id.widget_car_status_image, 85.0F, 1);
            }

            this.remoteViews.setTextViewText(com.meizu.mznfcpay.R.id.widget_car_total_distance, String.valueOf(totalDistance));
            CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_location, latestLocation);
            this.remoteViews.setTextViewText(com.meizu.mznfcpay.R.id.widget_car_battery_distance, String.valueOf(batteryDistance));
            this.remoteViews.setTextViewText(com.meizu.mznfcpay.R.id.widget_car_oil_distance, String.valueOf(oilDistance));
            // Both bars use a 0–100 scale, so the truncated percentages map directly onto them.
            this.remoteViews.setProgressBar(com.meizu.mznfcpay.R.id.widget_car_charge_progress, 100, chargeLevelPct, false);
            this.remoteViews.setProgressBar(com.meizu.mznfcpay.R.id.widget_car_fuel_progress, 100, fuelLevelPct, false);
            // The park time is formatted as month/day hour:minute behind a fixed label, while the
            // UWB path builds its label from a string resource instead.
            CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_update_time, "更新：" + DateUtils.format(parkTime, "MM/dd HH:mm"));
         }
      }

   }

   /**
    * Shows the EV-only panel for UWB keys. The hybrid and fuel sections are hidden, and range,
    * location, charge bar and park time come from a VehicleStatus parsed from the given string.
    */
   private void updateEvStatusViews(Context context, String vehicleStatus, int appWidgetId) {
      // A null or empty string parses to null, leaving all status views as the layout inflated
      // them.
      VehicleStatus bleVehicleStatus = new Gson().fromJson(vehicleStatus, VehicleStatus.class);
      if (bleVehicleStatus != null) {
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_hybrid_layout, View.GONE);
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_ev_layout, View.VISIBLE);
         this.remoteViews.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_fuel_layout, View.GONE);
         int chargeLevelPct = (int)NumberUtils.parseFloat(bleVehicleStatus.getChargeLevelPct(), 0.0F);
         // Distance-to-empty is converted with 0 passed as the fallback, so unconvertible text is
         // shown as 0.
         int distance = NumberUtils.toInt(bleVehicleStatus.getDistanceToEmpty(), 0);
         String latestLocation = bleVehicleStatus.getLatestLocation();
         long parkTime = bleVehicleStatus.getParkTime();
         this.remoteViews.setTextViewText(com.meizu.mznfcpay.R.id.widget_car_total_distance, String.valueOf(distance));
         CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_location, latestLocation);
         this.remoteViews.setProgressBar(com.meizu.mznfcpay.R.id.widget_car_ev_charge_progress, 100, chargeLevelPct, false);
         CarKeyUtils.setViewText(context, this.remoteViews, com.meizu.mznfcpay.R.id.widget_car_update_time, context.getString(R.string.mc_change_num) + "："+DateUtils.format(parkTime,"MM/dd HH:mm"));
      }

   }
}

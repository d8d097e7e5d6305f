package com.meizu.mznfcpay.carkey.aicywidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

import log.Logger2;

/**
 * 4x4 car key widget: the same selection and binding rules as the 4x2 widget, plus charge and fuel
 * bars and a park time.
 */
public class CarKeyCtrl4x4WidgetProvider extends CarKeyCtrlBaseWidgetProvider {
   public RemoteViews remoteViews;
   public int layoutResId;
   public int gridViewId;

   @Override
   public RemoteViews createViews(Context context, int appWidgetId) {
      // Three items and two items get dedicated layouts and grids; any other count, or no selected
      // key, uses the default.
      if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 3) {
         this.layoutResId = 2131493033;
         this.gridViewId = 2131296598;
      } else if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
         this.layoutResId = 2131493032;
         this.gridViewId = 2131296597;
      } else {
         this.layoutResId = 2131493027;
         this.gridViewId = 2131296596;
      }

      this.remoteViews = new RemoteViews(context.getPackageName(), this.layoutResId);
      Logger2.info("CarKeyCtrl4x4WidgetProvider", " buildRemoteViews -appWidgetId: " + appWidgetId + "  @" + Integer.toHexString(this.hashCode()));
      if (widgetController.hasCarKeys(this.carKeyCtrlBeans) && this.selectedBean != null) {
         this.remoteViews.setViewVisibility(2131296355, 8);
         this.remoteViews.setViewVisibility(2131296594, 0);
         bindCardDetailClick(context, this.selectedBean, this.remoteViews, 2131296594);
         CarKeyStateUtils.checkButtonState(this.selectedBean);
         this.remoteViews.setTextColor(2131296948, ThemeUtils.getTextColor());
         this.remoteViews.setTextViewCompoundDrawables(2131296948, ThemeUtils.getButtonIcon(context), 0, 0, 0);
         bindFindCarClick(context, this.remoteViews, 2131296948, this.selectedBean);
         CarKeyItem cardItem = this.selectedBean.getCarKeyItem();
         this.remoteViews.setViewVisibility(2131296948, CarKeyUtils.supportsFindCar(cardItem) ? 0 : 8);
         CarKeyUtils.setViewText(context, this.remoteViews, 2131296948, context.getString(2131887251));
         CarKeyUtils.setViewText(context, this.remoteViews, 2131296616, "" + (this.selectedBean != null ? this.selectedBean.getDisplayName() : "--"));
         // With exactly one key the selector arrow is hidden and its click is cleared; a null list
         // still shows the selector.
         if (this.carKeyCtrlBeans != null && this.carKeyCtrlBeans.size() == 1) {
            this.remoteViews.setViewVisibility(2131297447, 8);
            this.remoteViews.setOnClickPendingIntent(2131296617, null);
         } else {
            this.remoteViews.setViewVisibility(2131297447, 0);
            bindCarSelectClick(context, this.remoteViews, 2131296617, appWidgetId, 2, this.carKeyCtrlBeans);
         }

         if (widgetController.shouldShowTip(this.selectedBean)) {
            this.remoteViews.setViewVisibility(2131297970, 0);
            this.remoteViews.setViewVisibility(2131296747, 8);
            this.remoteViews.setViewVisibility(2131296493, 0);
            this.remoteViews.setViewVisibility(2131297203, 8);
            CarKeyUtils.setViewText(context, this.remoteViews, 2131296493, widgetController.getTipText(context, this.selectedBean));
            // Only the two-item layout pushes the tip down by 51 dp.
            if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
               this.remoteViews.setViewPadding(2131297970, 0, DensityUtils2.dp2px(51.0F), 0, 0);
            }

            loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, 2131296615, appWidgetId);
         } else {
            this.remoteViews.setViewVisibility(2131297970, 8);
            this.remoteViews.setViewVisibility(2131296493, 8);
            if (this.needsAuthorization()) {
               this.remoteViews.setViewVisibility(2131296747, 8);
               this.remoteViews.setViewVisibility(2131297203, 0);
               loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, 2131297148, appWidgetId);
               CarKeyUtils.setViewText(context, this.remoteViews, 2131298265, widgetController.getAuthorizationText(context, this.selectedBean));
               // Action code 2 identifies this 4x4 widget; the 4x2 widget passes 1.
               this.remoteViews.setOnClickPendingIntent(2131296569, createActionPendingIntent(context, 2, this));
               this.remoteViews.setTextColor(2131296569, ThemeUtils.getTextColor());
               CarKeyUtils.setViewText(context, this.remoteViews, 2131296569, context.getString(2131886788));
            } else {
               this.remoteViews.setViewVisibility(2131296747, 0);
               this.remoteViews.setViewVisibility(2131297203, 8);
               this.updateHybridStatusViews(context, appWidgetId);
            }
         }

         Intent serviceIntent;
         // The wide-item grid service must match the two-item layout chosen above.
         if (this.selectedBean != null && this.selectedBean.getCtrlItems().size() == 2) {
            serviceIntent = new Intent(context, Widget4X4ItemWideGridViewService.class);
         } else {
            serviceIntent = new Intent(context, Widget4X4GridViewService.class);
         }

         serviceIntent.putExtra("appWidgetId", appWidgetId);
         this.remoteViews.setRemoteAdapter(this.gridViewId, serviceIntent);
         Intent clickIntent = new Intent(context, CarKeyCtrl4x4WidgetProvider.class);
         clickIntent.setAction("com.meizu.mznfcpay.carkey.aicywidget.ACTION_GRID_VIEW_CLICK");
         clickIntent.putExtra("appWidgetId", appWidgetId);
         // Request code is the widget id so each instance keeps its own click template.
         PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, pendingIntentFlags);
         this.remoteViews.setPendingIntentTemplate(this.gridViewId, clickPendingIntent);
      } else {
         this.remoteViews.setViewVisibility(2131296594, 8);
         this.remoteViews.setViewVisibility(2131296355, 0);
         this.remoteViews.setTextColor(2131296356, ThemeUtils.getTextColor());
         bindHomeClick(context, this.remoteViews, 2131296355);
      }

      return this.remoteViews;
   }

   @Override
   public void updateWidgetContent(Context context, CarKeyCtrlBean carKeyCtrlBean) {
      // Stores the key first because createViews reads selectedBean.
      this.selectedBean = carKeyCtrlBean;
      ComponentName ctrlProviderName = new ComponentName(context, CarKeyCtrl4x4WidgetProvider.class);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(ctrlProviderName);
      Logger2.info("CarKeyCtrl4x4WidgetProvider", new String[]{" 4X4--refreshAppWidgets " + Arrays.toString(appWidgetIds)});
      int length = appWidgetIds.length;

      for(int index = 0; index < length; ++index) {
         int appWidgetId = appWidgetIds[index];
         // createViews resets gridViewId for this layout before the grid is notified.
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
         // Only Bluetooth keys are checked; if their stored status does not parse, a fresh status
         // is requested while the redraw still goes ahead.
         if (item != null && item.isBTCard()) {
            VehicleStatus bleVehicleStatus = new Gson().fromJson(item.getVehicleStatus(), VehicleStatus.class);
            if (bleVehicleStatus == null) {
               CarKeyServiceProxy.getInstance(item.getBrandId()).requestVehicleStatus(item);
            }

            needRefreshActiveStatus = bleVehicleStatus != null && bleVehicleStatus.isBleConnected() ? true : item.isNet();
         }

         Logger2.warn("CarKeyCtrl4x4WidgetProvider", "updateUIByDataChange, bleConnected: " + this.selectedBean.isBleConnected() + "-" + needRefreshActiveStatus);
         // The redraw is skipped only while loading is in progress and the key is connected or
         // online.
         if (CarKeyStateUtils.isLoading() && needRefreshActiveStatus) {
            Logger2.info("CarKeyCtrl4x4WidgetProvider", "skip 4X4--refreshAppWidgets, Loading or BLE unconnected!!! ");
         } else {
            this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
         }
      } else {
         this.updateWidgetContent(MeizuPayApp.getInstance(), this.selectedBean);
      }

   }

   @Override
   public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
   }

   @SuppressLint({"NewApi"})
   private void updateHybridStatusViews(Context context, int appWidgetId) {
      loadCarImage(context, widgetController.getCarImage(this.selectedBean), this.remoteViews, 2131297147, appWidgetId);
      // Key type 64 uses the EV-only view; other types need a parsed status with a non-empty VIN,
      // or the old values stay.
      if (this.selectedBean != null && this.selectedBean.getKeyType() == 64) {
         this.updateEvStatusViews(context, this.vehicleStatus, appWidgetId);
      } else if (!TextUtils.isEmpty(this.vehicleStatus)) {
         UspVehicleStatus vehicleStatus = new Gson().fromJson(this.vehicleStatus, UspVehicleStatus.class);
         if (vehicleStatus != null && !TextUtils.isEmpty(vehicleStatus.getVin())) {
            // Pure EV brands hide both views that the hybrid view shows.
            boolean isPureEv = CarKeyUtils.isPureEvBrand(this.selectedBean.getCarKeyItem().getBrandId());
            this.remoteViews.setViewVisibility(2131296482, 8);
            this.remoteViews.setViewVisibility(2131296480, isPureEv ? 8 : 0);
            this.remoteViews.setViewVisibility(2131297635, isPureEv ? 8 : 0);
            // The percentage is truncated toward zero, so 87.9 shows as 87; the bars below use 100
            // as their maximum.
            int chargeLevelPct = (int) NumberUtils.parseFloat(vehicleStatus.getChargeLevelPct(), 0.0F);
            int fuelLevelPct = (int) NumberUtils.parseFloat(vehicleStatus.getFuelLevelPct(), 0.0F);
            int oilDistance = vehicleStatus.getOilDistanceToEmpty();
            int batteryDistance = vehicleStatus.getBatteryDistanceToEmpty();
            // Unparseable values count as 0, so fuel 300 and battery 50 show a total of 350.
            int totalDistance = oilDistance + batteryDistance;
            String latestLocation = vehicleStatus.getLatestLocation();
            long parkTime = vehicleStatus.getParkTime();
            // The widths and height only change in the max display mode; otherwise the layout's
            // own sizes stay.
            if (CarKeyCtrlBaseWidgetProvider.isMaxDisplayMode) {
               this.remoteViews.setViewLayoutWidth(2131296857, 150.0F, 1);
               this.remoteViews.setViewLayoutWidth(2131297147, 159.0F, 1);
               this.remoteViews.setViewLayoutHeight(2131297147, 85.0F, 1);
            }

            this.remoteViews.setTextViewText(2131298332, String.valueOf(totalDistance));
            CarKeyUtils.setViewText(context, this.remoteViews, 2131298271, latestLocation);
            this.remoteViews.setTextViewText(2131298269, String.valueOf(batteryDistance));
            this.remoteViews.setTextViewText(2131298303, String.valueOf(oilDistance));
            this.remoteViews.setProgressBar(2131297698, 100, chargeLevelPct, false);
            this.remoteViews.setProgressBar(2131297700, 100, fuelLevelPct, false);
            // Time is shown as month/day hour:minute.
            CarKeyUtils.setViewText(context, this.remoteViews, 2131298344, "更新：" + DateUtils.format(parkTime, "MM/dd HH:mm"));
         }
      }

   }

   private void updateEvStatusViews(Context context, String vehicleStatus, int appWidgetId) {
      VehicleStatus bleVehicleStatus = new Gson().fromJson(vehicleStatus, VehicleStatus.class);
      // An unparseable status leaves the previous values on screen.
      if (bleVehicleStatus != null) {
         // Only the EV view is shown; the hybrid view and the fuel view are hidden.
         this.remoteViews.setViewVisibility(2131296480, 8);
         this.remoteViews.setViewVisibility(2131296482, 0);
         this.remoteViews.setViewVisibility(2131297635, 8);
         int chargeLevelPct = (int)NumberUtils.parseFloat(bleVehicleStatus.getChargeLevelPct(), 0.0F);
         int distance = NumberUtils.toInt(bleVehicleStatus.getDistanceToEmpty(), 0);
         String latestLocation = bleVehicleStatus.getLatestLocation();
         long parkTime = bleVehicleStatus.getParkTime();
         this.remoteViews.setTextViewText(2131298332, String.valueOf(distance));
         CarKeyUtils.setViewText(context, this.remoteViews, 2131298271, latestLocation);
         this.remoteViews.setProgressBar(2131297699, 100, chargeLevelPct, false);
         CarKeyUtils.setViewText(context, this.remoteViews, 2131298344, context.getString(R.string.mc_change_num) + "："+DateUtils.format(parkTime,"MM/dd HH:mm"));
      }

   }
}

/*
 * Shows a car key's vehicle status as a grouped list. createIntent packs a CarKeyItem under
 * "CARD_ITEM", and onCreate reads it back. initViews then sets up the recycler, adapter and
 * divider decoration. buildInfoList parses the item's vehicle status JSON with Gson into
 * UspVehicleStatus and turns battery, tyre, maintenance, fluid and trip values into
 * CarKeyInfoListBean rows for the adapter. Row order is shared state: the decoration adds spacing
 * at fixed adapter positions 3, 8 and 14, which only line up with group titles while the list
 * keeps its current order.
 */
package com.meizu.mznfcpay.carkey.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CarKeyInfoAdapter;

import com.google.gson.Gson;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.CarKeyInfoListBean;
import com.meizu.mznfcpay.carkey.sp.bean.EngineStatus;
import com.meizu.mznfcpay.carkey.sp.bean.MaintainStatus;
import com.meizu.mznfcpay.carkey.sp.bean.TyreStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import flyme.support.v7.widget.MzRecyclerView;

import log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CarKeyInformationActivity extends AbsMeizuPayActivity {

    public MzRecyclerView recyclerView;

    /**
     * The extra key must match the one onCreate reads, and the item travels as a Parcelable.
     */
    public static Intent createIntent(Context context, CarKeyItem item) {
        Intent intent = new Intent(context, CarKeyInformationActivity.class);
        intent.putExtra("CARD_ITEM", item);
        return intent;
    }

    @Override
    public String getPageName() {
        return "CarKeyInformationActivity";
    }

    public CarKeyInfoAdapter adapter;
    //车钥匙信息
    public CarKeyItem keyItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meizu_car_key_activity_information);
        Intent intent = getIntent();
        if (intent != null) {
            keyItem = intent.getParcelableExtra("CARD_ITEM");
        }
        // This runs after setContentView because initViews looks up the recycler inside the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_information);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.W0();
        adapter = new CarKeyInfoAdapter();
        recyclerView.setAdapter(adapter);
        InformationDividerDecoration divider = new InformationDividerDecoration();
        recyclerView.addItemDecoration(divider);
        // The list is built last because it hands rows to the adapter created just above.
        buildInfoList();
    }

    private void buildInfoList() {
        if (keyItem == null) {
            Logger2.logError("CarKeyInformationActivity", "mKeyItem is null");
            return;
        }
        List<CarKeyInfoListBean> uspBeans = new ArrayList<>();
        Gson gson = new Gson();
        // The vehicle status arrives as a JSON string and is parsed into nested beans for tyres,
        // maintenance and engine fluids.
        UspVehicleStatus vehicleStatus = gson.fromJson(keyItem.getVehicleStatus(), UspVehicleStatus.class);
        Logger2.logInfo("CarKeyInformationActivity", ("mKeyItem vehicleStatus = " + vehicleStatus.toString()));
        // These values are later shown with only a unit appended, so "85" becomes "85%".
        String chargeLevelPct = vehicleStatus.getChargeLevelPct();
        String fuelLevelPct = vehicleStatus.getFuelLevelPct();
        // These start empty so the four tyre rows show blank values and no alert when the JSON has
        // no tyre section.
        String driverStatus = "";
        String rearDriverStatus = "";
        String passengerStatus = "";
        String rearPassengerStatus = "";
        String driverAlertMessage = "";
        String rearDriverAlertMessage = "";
        String passengerAlertMessage = "";
        String rearPassengerAlertMessage = "";

        //胎压
        TyreStatus tyreStatus = vehicleStatus.getTyreStatus();
        if (tyreStatus != null) {
            // The same rule applies to each wheel: with no warning message, the pressure gets "
            // bar" appended ("2.4" becomes "2.4 bar"); otherwise the message replaces the
            // pressure, and the non-empty message later marks that row as an alert.
            driverAlertMessage = tyreStatus.getWaringMessage(this, tyreStatus.getTyrePreWarningDriver());
            driverStatus = tyreStatus.getTyreStatusDriver();
            if (TextUtils.isEmpty(driverAlertMessage)) {
                driverStatus = driverStatus + " bar";
            } else {
                driverStatus = driverAlertMessage;
            }
            rearDriverAlertMessage = tyreStatus.getWaringMessage(this, tyreStatus.getTyrePreWarningDriverRear());
            rearDriverStatus = tyreStatus.getTyreStatusDriverRear();
            if (TextUtils.isEmpty(rearDriverAlertMessage)) {
                rearDriverStatus = rearDriverStatus + " bar";
            } else {
                rearDriverStatus = rearDriverAlertMessage;
            }

            passengerAlertMessage = tyreStatus.getWaringMessage(this, tyreStatus.getTyrePreWarningPassenger());
            passengerStatus = tyreStatus.getTyreStatusPassenger();
            if (TextUtils.isEmpty(passengerAlertMessage)) {
                passengerStatus = passengerStatus + " bar";
            } else {
                passengerStatus = passengerAlertMessage;
            }
            rearPassengerAlertMessage = tyreStatus.getWaringMessage(this, tyreStatus.getTyrePreWarningPassengerRear());
            rearPassengerStatus = tyreStatus.getTyreStatusPassengerRear();
            if (TextUtils.isEmpty(rearPassengerAlertMessage)) {
                rearPassengerStatus = rearPassengerStatus + " bar";
            } else {
                rearPassengerStatus = rearPassengerAlertMessage;
            }

        }

        //服务状态
        String brakeFluid = "";
        String washerLiquid = "";
        // This stays false unless the service warning status parses as a number.
        boolean maintenance = false;
        String engineOilLevelStatus = "";
        int warningStatus;

        MaintainStatus maintainStatus = vehicleStatus.getMaintainStatus();
        if (maintainStatus != null) {
            // Integer.parseInt throws NumberFormatException when the service warning status is not
            // a number; the reminder then stays off.
            try {
                warningStatus = Integer.parseInt(maintainStatus.getServiceWarningStatus());
                // For example, "1" or "3" turns the reminder on, while "0" or "2" leave it off.
                maintenance = warningStatus != 0 && warningStatus != 2;
            } catch (NumberFormatException e) {
                Logger2.logError("CarKeyInformationActivity", "invalid service warning status");
            }
            // The engine oil level is passed to getStatusLevel without the empty or "null" check
            // used for the engine fluids below.
            engineOilLevelStatus = maintainStatus.getStatusLevel(this, maintainStatus.getEngineOilLevelStatus());
        }
        String coolantLevelStatus = "";
        EngineStatus engineStatus = vehicleStatus.getEngineStatus();
        if (engineStatus != null) {
            // An empty value or the literal text "null" skips conversion, so that row keeps an
            // empty string; the brake and washer fluid checks below follow the same rule.
            if (TextUtils.isEmpty(engineStatus.getEngineCoolantLevelStatus()) || "null".equals(engineStatus.getEngineCoolantLevelStatus())) {
            } else {
                coolantLevelStatus = engineStatus.getStatusLevel(this, engineStatus.getEngineCoolantLevelStatus());
            }
            if (TextUtils.isEmpty(engineStatus.getBrakeFluidLevelStatus()) || "null".equals(engineStatus.getBrakeFluidLevelStatus())) {
            } else {
                brakeFluid = engineStatus.getStatusLevel(this, engineStatus.getBrakeFluidLevelStatus());
            }
            if (TextUtils.isEmpty(engineStatus.getWasherFluidLevelStatus()) || "null".equals(engineStatus.getWasherFluidLevelStatus())) {
            } else {
                washerLiquid = engineStatus.getStatusLevel(this, engineStatus.getWasherFluidLevelStatus());
            }


        }

        // Mileage and consumption are shown as received, each with its unit appended.
        String odometer = vehicleStatus.getOdometer();
        String oilConsumption = vehicleStatus.getAveFuelConsumption();
        String electricityConsumption = vehicleStatus.getAverPowerConsumption();

        // Rows use a pattern in the first argument: 4 on each group title (with an empty value),
        // then 0 on a group's first row, 1 on middle rows and 2 on its last row.
        uspBeans.add(new CarKeyInfoListBean(4, false, getString(R.string.meizu_car_key_battery_computer), "", false));

        uspBeans.add(new CarKeyInfoListBean(0, false, getString(R.string.meizu_car_key_endurance), chargeLevelPct + "%", false));
        uspBeans.add(new CarKeyInfoListBean(2, false, getString(R.string.meizu_car_key_lance), fuelLevelPct + "%", false));

        //胎压
        uspBeans.add(new CarKeyInfoListBean(4, false, getString(R.string.meizu_car_key_tire_pressure), "", false));
        // The last argument marks an alert only when that wheel produced a warning message.
        uspBeans.add(new CarKeyInfoListBean(0, false, getString(R.string.meizu_car_key_driver), driverStatus, !TextUtils.isEmpty(driverAlertMessage)));
        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_passenger), passengerStatus, !TextUtils.isEmpty(passengerAlertMessage)));
        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_after_driver), rearDriverStatus, !TextUtils.isEmpty(rearDriverAlertMessage)));
        uspBeans.add(new CarKeyInfoListBean(2, false, getString(R.string.meizu_car_key_after_the_passenger), rearPassengerStatus, !TextUtils.isEmpty(rearPassengerAlertMessage)));
        //服务
        uspBeans.add(new CarKeyInfoListBean(4, false, getString(R.string.meizu_car_key_remind), "", false));
        // The service reminder row has no value text and is the only row that passes true as the
        // second argument; its flag comes from the parsed warning status.
        uspBeans.add(new CarKeyInfoListBean(0, true, getString(R.string.meizu_car_key_warning_status), "", maintenance));
        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_engine_oil_level_status), engineOilLevelStatus, false));
        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_engine_coolant_level_status), coolantLevelStatus, false));
        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_brake_fluid_level_status), brakeFluid, false));
        uspBeans.add(new CarKeyInfoListBean(2, false, getString(R.string.meizu_car_key_washer_fluid_level_status), washerLiquid, false));
        // This title sits at position 14, one of the fixed positions the divider decoration
        // spaces.
        uspBeans.add(new CarKeyInfoListBean(4, false, getString(R.string.meizu_car_key_car_cache), "", false));

        uspBeans.add(new CarKeyInfoListBean(0, false, getString(R.string.meizu_car_key_mileage), odometer + " km", false));

        uspBeans.add(new CarKeyInfoListBean(1, false, getString(R.string.meizu_car_key_oil_consumption), oilConsumption + " L/100km", false));
        uspBeans.add(new CarKeyInfoListBean(2, false, getString(R.string.meizu_car_key_electricity_consumption), electricityConsumption + " kWh/100km", false));

        // The whole list is handed to the adapter at once after all rows are built.
        adapter.setItems(uspBeans);
    }


    /**
     * This always reports the feature as enabled.
     */
    public boolean isFeatureEnabled() {
        return true;
    }


    //分割线
    public class InformationDividerDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions 3, 8 and 14 are the tyre, reminder and trip titles in the order
            // buildInfoList adds them (titles at 0, 3, 8, 14 with their rows between), so adding
            // or removing a row shifts these numbers.
            int positon = parent.getChildAdapterPosition(view);
            //分组标题上方留出间距
            if (positon == 3 || positon == 8 || positon == 14) {
                // 16 dp is converted to pixels so the gap above each title keeps the same size on
                // screens of any density.
                outRect.top = DensityUtils2.dp2px(16.0F);
            }
        }
    }
}

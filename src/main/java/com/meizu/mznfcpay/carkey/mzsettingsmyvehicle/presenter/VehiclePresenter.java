package com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarVehicle;

import java.util.List;

/**
 * The my-vehicle screen's presenter: stored vehicles, the selected one, its status from the
 * vehicle service and the OPA update service.
 */
public interface VehiclePresenter {
    void loadVehicleStatus(CarKeyItem carKeyItem);

    List<CarVehicle> loadVehicleList();

    /**
     * Vehicles are keyed by VIN, so a vehicle without a key (a null VIN) cannot be told apart.
     */
    boolean isCurrentSelectedVehicle(String vin);

    void setCurrentSelectedVehicle(String vin, boolean isCurrentSelected);

    void bindOPAUpdateService(CarKeyItem carKeyItem);

    /**
     * Pairs with bindOPAUpdateService; call it when the screen stops using the service.
     */
    void unbindOPAService();
}

package com.meizu.mznfcpay.carkey.model;

import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter.MyVehiclePresenter;

import java.util.List;

/**
 * A vehicle on the my-vehicle screen: its car key, whether it is the selected one, and the
 * function rows shown for it. Its VIN is the key's vehicle identifier.
 */
public class CarVehicle {
    /**
     * The key may be null; then the VIN is null.
     */
    private final CarKeyItem carKeyItem;
    /**
     * Selection is the only state that changes after construction.
     */
    private boolean selected;
    /**
     * The caller's list is stored as passed, not copied, so later changes to it show here.
     */
    private final List<VehicleFunctionEntry> functionList;

    public CarVehicle(CarKeyItem carKeyItem, boolean selected, List<VehicleFunctionEntry> functionList) {
        this.carKeyItem = carKeyItem;
        this.selected = selected;
        this.functionList = functionList;
    }

    public CarKeyItem getCarKeyItem() {
        return carKeyItem;
    }

    public String getVin() {
        return carKeyItem != null ? carKeyItem.getVehicleIdentifier() : null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<VehicleFunctionEntry> getFunctionList() {
        return functionList;
    }

    /** Whether the OPA update row was shown for this vehicle (stored per VIN). */
    public boolean isOpaUpdateEnterShowed() {
        // A null VIN is passed on as it is, so vehicles without a key share one answer.
        return MyVehiclePresenter.isVehicleOpaUpdateEnterShowed(getVin());
    }
}

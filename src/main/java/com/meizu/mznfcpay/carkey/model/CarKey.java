package com.meizu.mznfcpay.carkey.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * A car key as the car makers' apps and the car key web pages describe it (JSON): the key, its
 * car and the maker account it belongs to. The app keeps it as a {@link CarKeyItem} card.
 */
@Keep
public class CarKey {
    private String carKeyId;
    private String userId;
    private String vin;
    private String carModel;
    private String displayName;
    private String vehicleColor;
    /**
     * Not filled from a card, so a key built from a card has a null token, and applyTo then leaves
     * the card's token as it is.
     */
    private String token;
    /**
     * Read from the card but never written back by applyTo. The card keeps its own brand id.
     */
    private int brandId;
    private int carKeyType;
    private int carKeyStatus;

    public CarKey() {
    }

    /** The key of a stored card, as the maker's app is told of it. */
    public CarKey(CarKeyItem item) {
        carKeyId = item.getCarKeyId();
        userId = item.getUserId();
        vin = item.getVehicleIdentifier();
        carModel = item.getCarModel();
        displayName = item.getCardName();
        vehicleColor = item.getVehicleColor();
        brandId = item.getBrandId();
        carKeyType = item.getCarKeyType();
        carKeyStatus = item.getCarKeyStatus();
    }

    public String getCarKeyId() {
        return carKeyId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVin() {
        return vin;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getToken() {
        return token;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getCarKeyType() {
        return carKeyType;
    }

    public int getCarKeyStatus() {
        return carKeyStatus;
    }

    /** Writes this key's values into its card (a new card or the stored one). */
    public CarKeyItem applyTo(CarKeyItem item) {
        // carKeyId, type and status are always overwritten, even with null or 0. The string fields
        // below change only when non-empty, so an empty value keeps the stored one.
        item.setCarKeyId(carKeyId);
        if (!TextUtils.isEmpty(userId)) item.setUserId(userId);
        if (!TextUtils.isEmpty(vin)) item.setVin(vin);
        if (!TextUtils.isEmpty(carModel)) item.setCarModel(carModel);
        if (!TextUtils.isEmpty(displayName)) item.setCardName(displayName);
        if (!TextUtils.isEmpty(vehicleColor)) item.setVehicleColor(vehicleColor);
        if (!TextUtils.isEmpty(token)) item.setToken(token);
        item.setCarKeyType(carKeyType);
        item.setCarKeyStatus(carKeyStatus);
        return item;
    }

    @Override
    public String toString() {
        // The user id, VIN and token are left out of this text.
        return "CarKey{carKeyId=" + carKeyId + ", brandId=" + brandId + ", type=" + carKeyType
                + ", status=" + carKeyStatus + "}";
    }
}

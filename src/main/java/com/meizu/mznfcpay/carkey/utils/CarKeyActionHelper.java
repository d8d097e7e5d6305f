package com.meizu.mznfcpay.carkey.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.model.CarKey;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.db.BaseCardItemStore;

import java.util.HashSet;
import java.util.Set;

import log.Logger2;

/**
 * What the app does with the answers of a car maker's app or web page for one brand: the maker
 * account signing in and out, and the keys it reports, which become (or update) the brand's car
 * key cards.
 */
public class CarKeyActionHelper {
    private static final String TAG = "CarKeyActionHelper";
    /** Sent to the app's screens once a new key is ready (CCC pairing done). */
    public static final String ACTION_CAR_KEY_READY = "com.meizu.mznfcpay.action.CAR_KEY_READY";

    private final int brandId;

    private CarKeyActionHelper(int brandId) {
        this.brandId = brandId;
    }

    public static CarKeyActionHelper getHelper(int brandId) {
        return new CarKeyActionHelper(brandId);
    }

    public static CarKeyActionHelper forBrand(int brandId) {
        return getHelper(brandId);
    }

    private static String userKey(int brandId) {
        return "user_id_" + brandId;
    }

    /** The maker account the brand's keys belong to. */
    public String getUserId() {
        return MeizuPayApp.getInstance().getSharedPreferences("car_key_utils", Context.MODE_PRIVATE)
                .getString(userKey(brandId), null);
    }

    public void saveUserId(String userId) {
        MeizuPayApp.getInstance().getSharedPreferences("car_key_utils", Context.MODE_PRIVATE)
                .edit().putString(userKey(brandId), userId).apply();
    }

    public void login(String userId) {
        saveUserId(userId);
        CarKeyStateUtils.refreshAll();
    }

    /** The account signed out: its keys stay, marked as no longer signed in (no user id). */
    public void logout() {
        saveUserId(null);
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems(brandId, false)) {
            item.setUserId("");
            CarKeyUtils.updateCarKeyItem(item);
        }
        CarKeyStateUtils.refreshAll();
    }

    public void onNotLogin() {
        logout();
    }

    /** One key the maker's app reported (bound, its info asked for, used). */
    public void onCarKeyInfo(String requestAction, CarKey carKey, String message) {
        Logger2.info(TAG, "onCarKeyInfo " + requestAction + ": " + carKey + " " + message);
        if (carKey == null || TextUtils.isEmpty(carKey.getCarKeyId())) return;
        saveCarKey(carKey);
        CarKeyStateUtils.refreshAll();
    }

    /** The account's whole key list: its keys are stored, the brand's other keys of the account dropped. */
    public void onCarKeyList(String userId, CarKey[] carKeys) {
        updateCarKeys(userId, carKeys);
    }

    public void updateCarKeys(String userId, CarKey[] carKeys) {
        if (!TextUtils.isEmpty(userId)) saveUserId(userId);
        Set<String> reported = new HashSet<>();
        if (carKeys != null) {
            for (CarKey carKey : carKeys) {
                if (carKey == null || TextUtils.isEmpty(carKey.getCarKeyId())) continue;
                reported.add(carKey.getCarKeyId());
                saveCarKey(carKey);
            }
        }
        BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems(brandId, false)) {
            if (item.supports3C() || reported.contains(item.getCarKeyId())) continue;
            if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, item.getUserId())) {
                store.deleteCard(item.getVirtualCardRefId());
                CarKeyStateUtils.onCarKeyDeleted(item);
            }
        }
        CarKeyStateUtils.refreshAll();
    }

    private void saveCarKey(CarKey carKey) {
        CarKeyItem item = null;
        for (CarKeyItem stored : CarKeyUtils.getCarKeyItems(brandId, false)) {
            if (TextUtils.equals(stored.getCarKeyId(), carKey.getCarKeyId())) {
                item = stored;
                break;
            }
        }
        if (item == null) {
            item = new CarKeyItem(brandId);
            item.setVirtualCardRefId(carKey.getCarKeyId());
            item.setCardAid(carKey.getCarKeyId());
        }
        CarKeyUtils.saveCarKey(carKey.applyTo(item));
    }

    /** Tells the screens that the key is ready for use. */
    public static void notifyCarKeyReady(Context context, CarKeyItem item) {
        Intent intent = new Intent(ACTION_CAR_KEY_READY).setPackage(context.getPackageName());
        if (item != null) intent.putExtra("card_ref_id", item.getVirtualCardRefId());
        context.sendBroadcast(intent);
        CarKeyStateUtils.refresh();
    }

    /** Binds the key's car over Bluetooth: the key's model is bound through the car key flow. */
    public static void startBindBle(Activity activity, CarKeyItem item) {
        if (item == null) return;
        DKVehicleOem.Brand.Model model = CarKeyUtils.findModel(item, CarKeyUtils.getOemModels(item.getBrandId()));
        CarKeyModelUpdater.bindModel(activity, item.getBrandId(), model);
    }

    /** An older card of the same car (VIN) gives way to the new one: the new one keeps its name. */
    public static void handleDuplicateCard(CarKeyItem item, CarKeyItem duplicate) {
        if (item == null || duplicate == null) return;
        if (TextUtils.isEmpty(item.getCardName()) && !TextUtils.isEmpty(duplicate.getCardName())) {
            item.setCardName(duplicate.getCardName());
        }
        if (duplicate.isCurrSelectCarKey()) item.setCurrSelectCarKey(true);
    }
}

/*
 * Presents the user's vehicles: it turns stored car key cards into a reversed list of CarVehicle
 * entries, keeps per-vehicle flags in preferences, and fetches a vehicle's status through an OEM
 * client, saving it as JSON before telling the view to refresh. It also binds to an external
 * update-query service by explicit component, and once connected it registers an
 * OPAUpdateChangeListener whose callbacks pass the has-vehicle and has-update flags on to the
 * view. queryUpdateService and updateListener are shared by the connection callbacks,
 * bindOPAUpdateService and unbindOPAService, and unbindOPAService sets both back to null. Binding
 * is asynchronous, so the service can be used only after onServiceConnected has run.
 */
package com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alnovia.opaupdate.service.IQueryUpdateService;
import com.alnovia.opaupdate.service.IUpdateChangeListener;
import com.google.gson.Gson;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.VehicleFunctionEntry;
import com.meizu.mznfcpay.carkey.model.CarVehicle;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import myvehicle.OpaCallback;
import oemauth.OemAuthManager;
import log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MyVehiclePresenter implements VehiclePresenter {
    /**
     * Both preference keys are per vehicle, built by appending the given id to the prefix, so each
     * vehicle keeps its own stored flag.
     */
    private static final String PREF_KEY_CAR_CURRENT_SELECTED_PREFIX = "is_current_selected_vehicle";
    private static final String PREF_KEY_CAR_IS_SHOWED_OPA_UPDATE_ENTER_PREFIX = "is_showed_vehicle_opa_update_enter";
    public Context context;
    public OpaCallback view;
    public OPAUpdateChangeListener updateListener;
    /**
     * Set only in onServiceConnected and cleared in unbindOPAService, so a non-null value means a
     * connection is live and a listener may be registered on it.
     */
    public IQueryUpdateService queryUpdateService;
    /**
     * The same instance is passed to bindService and unbindService, which Android needs in order
     * to match the unbind to the binding.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.info("MyVehiclePresenter", " IQueryUpdateService onServiceConnected " + componentName + "  "
                    + iBinder);
            // If asInterface yields null, no listener is registered and the presenter stays
            // without a usable service.
            queryUpdateService = IQueryUpdateService.Stub.asInterface(iBinder);
            try {
                if (queryUpdateService != null) {
                    // A fresh listener is made for each connection, so unbindOPAService can
                    // unregister exactly the one that was registered.
                    updateListener = new OPAUpdateChangeListener();
                    queryUpdateService.registerListener(updateListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("MyVehiclePresenter", " MyVehicle IQueryUpdateService onServiceConnected  Exception!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unbinding here drops the binding rather than waiting for the system to reconnect, so
            // a new bindOPAUpdateService call is needed to query again.
            unbindOPAService();
            Logger2.info("MyVehiclePresenter", " IQueryUpdateService onServiceDisconnected ");
        }
    };

    public MyVehiclePresenter(Context context, OpaCallback callback) {
        this.context = context;
        view = callback;
    }

    /**
     * When nothing is stored for this vin, the default is DebugFlags.DEBUG, so debug builds count
     * the entry as already shown.
     */
    public static boolean isVehicleOpaUpdateEnterShowed(String vin) {
        return PreferenceUtils.getBoolean(PREF_KEY_CAR_IS_SHOWED_OPA_UPDATE_ENTER_PREFIX + vin,
                DebugFlags.DEBUG);
    }

    public static void setVehicleOpaUpdateEnterShowed(String vin, boolean isShowed) {
        PreferenceUtils.putBoolean(PREF_KEY_CAR_IS_SHOWED_OPA_UPDATE_ENTER_PREFIX + vin, isShowed);
    }

    @Override
    public void loadVehicleStatus(final CarKeyItem carKeyItem) {
        if (carKeyItem == null) {
            Logger2.warn("getVehicleMaintenanceInfo ", " carKeyItem is null ");
            return;
        }
        String oemId = carKeyItem.getVehicleOemId();
        String brand = carKeyItem.getVehicleBrandName();
        String vin = carKeyItem.getVehicleIdentifier();
        // The request runs asynchronously through a client chosen for this item; the callback
        // below fires later, not before this method returns.
        OemAuthManager.getClient(carKeyItem).getVehicleStatus(GetVehicleStatusReq.create(brand, oemId, vin), new
                ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        Logger2.info("getVehicleMaintenanceInfo ", " result = " + result);
                        if (result.isSuccess()) {
                            // On success the data is cast to UspVehicleStatus, stored on the item
                            // as a Gson JSON string and persisted, so later reads of the item see
                            // the new status.
                            UspVehicleStatus status = (UspVehicleStatus) result.getData();
                            carKeyItem.setVehicleStatus(new Gson().toJson(status, UspVehicleStatus.class));
                            CarKeyUtils.updateCarKeyItem(carKeyItem);
                        }
                        // The view is told to refresh whether or not the request succeeded.
                        view.onDataChanged();
                    }
                });
    }

    @Override
    public List<CarVehicle> loadVehicleList() {
        List<BaseCardItem> temp = CarKeyUtils.getCarKeyCardList();
        List<CarVehicle> carVehicles = null;
        if (!CollectionUtils.isEmpty(temp)) {
            carVehicles = new ArrayList<>();
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i) instanceof CarKeyItem) {
                    CarKeyItem carKeyItem = (CarKeyItem) temp.get(i);
                    if (DebugFlags.DEBUG) {
                        // Debug builds only; i is the index in the full card list, non-car cards
                        // included.
                        fixCarKeyId(carKeyItem, i);
                    }
                    // The selection flag is read under the car key id, and each vehicle gets its
                    // own new function list.
                    carVehicles.add(new CarVehicle(carKeyItem, isCurrentSelectedVehicle(carKeyItem.getCarKeyId()),
                            createFunctionItems()));
                }
            }
            Collections.reverse(carVehicles);
        }
        return carVehicles;
    }

    /**
     * Builds five entries with types 0 to 4 in that order; VehicleFunctionItemView treats type 4,
     * the update entry, as special and may leave it out.
     */
    public final List<VehicleFunctionEntry> createFunctionItems() {
        List<VehicleFunctionEntry> functions = new ArrayList<>();
        functions.add(new VehicleFunctionEntry(context.getString(R.string.my_vehicle_function_car_app), 0));
        functions.add(new VehicleFunctionEntry(context.getString(R.string.my_vehicle_function_card_detail), 1));
        functions.add(new VehicleFunctionEntry(context.getString(R.string.my_vehicle_function_find_car), 2));
        functions.add(new VehicleFunctionEntry(context.getString(R.string.my_vehicle_function_link), 3));
        functions.add(new VehicleFunctionEntry(context.getString(R.string.my_vehicle_function_opa_update), 4));
        return functions;
    }

    public final void fixCarKeyId(CarKeyItem carKeyItem, int index) {
        // The id is changed only when the vin or the car key id is empty, and the change is
        // persisted. For example, an empty id at index 2 becomes "2", and by string concatenation
        // a null id becomes "null2".
        if (carKeyItem != null && (TextUtils.isEmpty(carKeyItem.getVehicleIdentifier()) || TextUtils.isEmpty
                (carKeyItem.getCarKeyId()))) {
            carKeyItem.setCarKeyId(carKeyItem.getCarKeyId() + index);
            CarKeyUtils.updateCarKeyItem(carKeyItem);
        }
    }

    @Override
    public boolean isCurrentSelectedVehicle(String vin) {
        // A vehicle counts as not selected until a value is stored under its key.
        return PreferenceUtils.getBoolean(PREF_KEY_CAR_CURRENT_SELECTED_PREFIX + vin, false);
    }

    @Override
    public void setCurrentSelectedVehicle(String vin, boolean isCurrentSelected) {
        PreferenceUtils.putBoolean(PREF_KEY_CAR_CURRENT_SELECTED_PREFIX + vin, isCurrentSelected);
    }

    @Override
    public void bindOPAUpdateService(CarKeyItem carKeyItem) {
        // Without a context nothing can be bound, so the call does nothing.
        if (context == null) {
            return;
        }
        // A connected binding is dropped first, so only one listener stays registered at a time.
        if (queryUpdateService != null) {
            unbindOPAService();
        }
        String brand = "";
        String model = "";
        String vin = "";
        // With no item, the three extras go out as empty strings.
        if (carKeyItem != null) {
            brand = carKeyItem.getVehicleBrandName();
            model = carKeyItem.getCarModel();
            vin = carKeyItem.getVehicleIdentifier();
        }
        try {
            Intent intent = new Intent("com.alnovia.opaupdate.QUERY_UPDATE");
            ComponentName componentName = new ComponentName("com.alnovia.opaupdate",
                    "com.alnovia.opaupdate.service.QueryUpdateService");
            intent.setComponent(componentName);
            intent.putExtra("vehicle_brand", brand);
            intent.putExtra("vehicle_model", model);
            intent.putExtra("vin", vin);
            // The call returns at once; the service arrives later through serviceConnection.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger2.error("MyVehiclePresenter", " bindOPAUpdateService exception " + e);
        }
    }

    @Override
    public void unbindOPAService() {
        try {
            context.unbindService(serviceConnection);
            if (queryUpdateService != null && updateListener != null) {
                queryUpdateService.unrRegisterListener(updateListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        queryUpdateService = null;
        updateListener = null;
    }

    /**
     * Receives update results from the remote service through the binder and hands them straight
     * to the view callback without switching threads.
     */
    public class OPAUpdateChangeListener extends IUpdateChangeListener.Stub {

        /**
         * Private, so only the presenter creates it, in onServiceConnected.
         */
        private OPAUpdateChangeListener() {
        }

        @Override
        public void onUpdateChange(boolean hasVehicle, boolean hasUpdate) {
            Logger2.warn("MyVehiclePresenter", " OPA update hasCar: " + hasVehicle + " hasUpdate: " + hasUpdate);
            boolean newVehicle;
            boolean newUpdate;
            if (DebugFlags.DEBUG) {
                /* 调试时随机模拟结果 */
                newVehicle = new Random().nextInt(10) % 2 == 0;
                newUpdate = new Random().nextInt(10) % 2 == 0;
                Logger2.info("MyVehiclePresenter", " Dbg OPA update hasCar: " + newVehicle + " hasUpdate: " +
                        newUpdate);
            } else {
                newVehicle = hasVehicle;
                newUpdate = hasUpdate;
            }
            view.onOpaUpdateChecked(newVehicle, newUpdate);
        }
    }
}

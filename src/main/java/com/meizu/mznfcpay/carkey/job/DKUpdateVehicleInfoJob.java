/*
 * Refreshes one car key's vehicle data from the vehicle maker's remote service and hands back a
 * single Result. doInBackground checks the item, fills in missing control abilities, and then
 * either hands the work to a brand service proxy or runs updateAllInfo. updateAllInfo chains three
 * callbacks in order: getVin, then getInfo, then getStatus. Each stage maps a failure to one of
 * the ERR_ codes. The field t starts as an ERR_FAILED failure, so every early exit delivers that
 * failure unless a stage has replaced it. deliverResponse also handles the expired OEM token case
 * before the callback runs.
 */
package com.meizu.mznfcpay.carkey.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.VehicleBrand;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleInfoReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleInfoResp;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVinByVehicleIdReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVinByVehicleIdResp;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlCapabilitiesReq;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.ui.CarKeyUiManager;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.dk.DKVehicleOemDao;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.common.util.ToastUtils;

import java.util.function.Consumer;

import log.Logger2;
import oemauth.OemAuthManager;
import remote.TokenAwareRemoteClient;

public class DKUpdateVehicleInfoJob extends AbsMeizuPayJob<Result> {

    private static final String TAG = "DKUpdateVehicleInfoJob";

    /**
     * Error codes placed in Result.errCode by the stages below, and read by toastError and
     * deliverResponse.
     */
    public static final String ERR_VIN = "ERR_VIN";
    public static final String ERR_OEM_OVERDUE = "ERR_OEM_OVERDUE";
    public static final String ERR_INFO = "ERR_INFO";
    public static final String ERR_STATUS = "ERR_STATUS";
    public static final String ERR_FAILED = "ERR_FAILED";

    private final CarKeyItem mCarKeyItem;
    /**
     * When true, doInBackground skips its check that the key supports remote control and is
     * active.
     */
    private boolean mForce = false;

    public DKUpdateVehicleInfoJob(CarKeyItem item, JobCallback<Result> callback) {
        this(item, false, callback);
    }

    /**
     * force is unboxed into mForce, so it must not be null.
     */
    public DKUpdateVehicleInfoJob(CarKeyItem item, Boolean force, JobCallback<Result> callback) {
        // Queued jobs are kept to one per car key id, and a null item gives the key
        // "DKUpdateVehicleInfoJob-". The job waits for a network connection.
        super(new Params(JobConfig.DEFAULT_QUEUE).singleInstanceBy("DKUpdateVehicleInfoJob-" + (item == null ? "" : item.getCarKeyId())).requireNetwork(), callback);
        mCarKeyItem = item;
        mForce = force;
        // This is the default outcome: any return that never assigns t delivers this ERR_FAILED
        // failure.
        t = Result.newFailure().setErrCode(ERR_FAILED);
        Logger2.info(TAG, "who call DKUpdateVehicleInfoJob: force update = " + force);
    }


    /**
     * Swaps braces before logging, so "{\"a\":1}" becomes "~\"a\":1$". A null input returns null.
     */
    private String extraDataToLogStr(String s) {
        if (s != null) {
            return s.replace("{", "~").replace("}","$");
        }
        return null;
    }

    /**
     * 获取车辆设置信息和支持的控车功能
     */
    private void getInfo(TokenAwareRemoteClient client, CarKeyItem item, String vin, Consumer<Result> callback) {
        // Two requests run one after the other, and the callback gets a success only when both
        // succeed. The vehicle info data is only logged, and the success Result passed on carries
        // no data.
        GetVehicleInfoReq getVehicleInfoReq = GetVehicleInfoReq.create(item.getVehicleBrandName(), item.getVehicleOemId(), vin);
        client.getVehicleInfo(getVehicleInfoReq,
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (result.isSuccess()) {
                            GetVehicleInfoResp data = (GetVehicleInfoResp) result.getData();
                            Logger2.debug(TAG, "getVehicleInfo " + extraDataToLogStr(new Gson().toJson(data)));
                            RemoteCtrlCapabilitiesReq remoteCtrlCapabilitiesReq = RemoteCtrlCapabilitiesReq.create(
                                    item.getVehicleBrandName(), item.getVehicleOemId(), vin);
                            client.getRemoteCtrlCapacities(remoteCtrlCapabilitiesReq,
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(Result result) {
                                            if (result.isSuccess()) {
                                                Logger2.debug(TAG, "getRemoteCtrlCapacities " + extraDataToLogStr(new Gson().toJson(result)));
                                                callback.accept(Result.newSuccess());
                                            } else {
                                                // The expired token check comes before the generic
                                                // error, so an expired token is reported as
                                                // ERR_OEM_OVERDUE and not as ERR_INFO.
                                                if (client.isOemTokenOverdue(result)) {
                                                    callback.accept(Result.newFailure().setErrCode(ERR_OEM_OVERDUE));
                                                } else {
                                                    Logger2.debug(TAG, "getRemoteCtrlCapacities failed");
                                                    callback.accept(Result.newFailure().setErrCode(ERR_INFO).setMessage("getRemoteCtrlCapacities failed"));
                                                }
                                            }
                                        }
                                    });
                        } else {
                            //getInfo失败
                            if (client.isOemTokenOverdue(result)) {
                                callback.accept(Result.newFailure().setErrCode(ERR_OEM_OVERDUE));
                            } else {
                                callback.accept(Result.newFailure().setErrCode(ERR_INFO).setMessage("getVehicleInfo failed"));
                            }
                        }
                    }
                });
    }

    /**
     * 获取车辆状态
     */
    private void getStatus(TokenAwareRemoteClient client, CarKeyItem item, String vin, Consumer<Result> callback) {
        GetVehicleStatusReq vehicleStatusReq = GetVehicleStatusReq.create(item.getVehicleBrandName(), item.getVehicleOemId(), vin);

        client.getVehicleStatus(vehicleStatusReq, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if (result.isSuccess()) {
                    UspVehicleStatus data = (UspVehicleStatus) result.getData();
                    Logger2.debug(TAG, "getVehicleStatus " + extraDataToLogStr(new Gson().toJson(data)));
                    // The UspVehicleStatus becomes the data of the job's final Result through
                    // updateAllInfo.
                    callback.accept(Result.newSuccess().setData(data));
                } else {
                    if (client.isOemTokenOverdue(result)) {
                        callback.accept(Result.newFailure().setErrCode(ERR_OEM_OVERDUE));
                    } else {
                        Logger2.warn(TAG, "getVehicleStatus failed");
                        callback.accept(Result.newFailure().setErrCode(ERR_STATUS).setMessage("getVehicleStatus failed"));
                    }
                }
            }
        });
    }

    /**
     * 根据vehicleId获取vin码
     */
    private void getVin(TokenAwareRemoteClient client, CarKeyItem item, Consumer<Result> callback) {
        GetVinByVehicleIdReq req = GetVinByVehicleIdReq.create(item.getVehicleOemId(),
                item.getVehicleId(), item.getVehicleBrandName(),
                item.getCarModel());
        client.queryVinByVehicleId(req,
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (result.isSuccess()) {
                            GetVinByVehicleIdResp resp = (GetVinByVehicleIdResp) result.getData();
                            // A successful request with a null response or an empty VIN is still
                            // reported as ERR_VIN.
                            String vin = resp == null ? null : resp.getVin();
                            if (TextUtils.isEmpty(vin)) {
                                Logger2.warn(TAG, "queryVinByVehicleId failed");
                                callback.accept(Result.newFailure().setErrCode(ERR_VIN));
                            } else {
                                Logger2.debug(TAG, "queryVinByVehicleId: vin = " + vin);
                                callback.accept(Result.newSuccess().setData(vin));
                            }
                        } else {
                            if (client.isOemTokenOverdue(result)) {
                                callback.accept(Result.newFailure().setErrCode(ERR_OEM_OVERDUE));
                            } else {
                                callback.accept(Result.newFailure().setErrCode(ERR_VIN));
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing for a success. An expired token shows the CarKeyUiManager dialog only when text
     * is not empty. ERR_FAILED and unknown codes show nothing.
     */
    public static void toastError(Result result, String text) {
        if (result.isSuccess()) {
            return;
        }
        if (ERR_OEM_OVERDUE.equals(result.getErrCode())) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            CarKeyUiManager.getInstance().show(MeizuPayApp.getContext(), text, null);
        } else if (ERR_VIN.equals(result.getErrCode())) {
            ToastUtils.show("get vin error");
        } else if (ERR_INFO.equals(result.getErrCode())) {
            ToastUtils.show("get vehicle info error");
        } else if (ERR_STATUS.equals(result.getErrCode())) {
            ToastUtils.show("get vehicle status error");
        }
    }

    private void updateAllInfo(CarKeyItem item) {
        // Console logging is turned on before any request goes out, because all three requests
        // share this one client: its prompts are only logged, as this job has no screen. An
        // expired OEM token is not refreshed here; deliverResponse marks the VIN invalid so the
        // owner is asked to authorize again.
        TokenAwareRemoteClient client = OemAuthManager.getClient(item);
        client.setLogToConsole(true);
        // With no digital key, the current t is delivered. Unless it was set earlier, that is the
        // initial ERR_FAILED.
        if (item.getDigitalKey() == null) {
            deliverResponse();
            Logger2.warn(TAG, "getVehicleInfo, digitalKeyData is null");
            return;
        }
        // Each stage starts only after the one before it succeeds. The first failure becomes t,
        // and the status stage's result becomes t whether it succeeds or fails.
        getVin(client, item, (vinResult) -> {
            if (vinResult.isSuccess()) {
                String vin = (String) vinResult.getData();
                getInfo(client, item, vin, (infoResult) -> {
                    if (infoResult.isSuccess()) {
                        getStatus(client, item, vin, (statusResult) -> {
                            t = statusResult;
                            deliverResponse();
                        });
                    } else {
                        t = infoResult;
                        deliverResponse();
                    }
                });
            } else {
                t = vinResult;
                deliverResponse();
            }
        });
    }

    @Override
    public void deliverResponse() {
        // Acts only on an ERR_OEM_OVERDUE failure for an item whose vehicle identifier is not
        // empty. It stores the literal string "NULL" as the VIN and persists the item before super
        // delivers the result.
        if (t != null && !t.isSuccess()) {
            if (ERR_OEM_OVERDUE.equals(t.getErrCode())) {
                Logger2.debug(TAG, "deliverResponse: ERR_OEM_OVERDUE");
                if (mCarKeyItem != null && !TextUtils.isEmpty(mCarKeyItem.getVehicleIdentifier())) {
                    Logger2.warn(TAG, "deliverResponse: ERR_OEM_OVERDUE set vin null");
                    mCarKeyItem.setVin("NULL");
                    CarKeyUtils.saveCarKeyItem(mCarKeyItem);
                }
            }
        }
        super.deliverResponse();
    }

    @Override
    public void doInBackground() throws Throwable {
        try {
            // A null item delivers the initial ERR_FAILED result.
            if (mCarKeyItem == null) {
                Logger2.error(TAG, "mCarKeyItem == null");
                deliverResponse();
                return;
            }
            // Ids containing "fake" succeed at once with null data and send no requests.
            if (mCarKeyItem.getCarKeyId().contains("fake")) {
                t = Result.newSuccess().setData(null);
                deliverResponse();
                return;
            }
            // Abilities come from the stored OEM record when there is one, and otherwise from the
            // defaults. They are set before the remote control check below reads the item.
            if (mCarKeyItem.getCarCtrlAbilities() == null) {
                Logger2.warn(TAG, "carCtrlAbilities null!!! ");
                VehicleBrand brand = CarKeyUtils.getVehicleBrand(mCarKeyItem.getBrandId());
                DKVehicleOem oem = new DKVehicleOemDao(MeizuPayApp.getContext()).queryOem(brand.getOemId());
                DKVehicleOem.Brand.AbilityConfig[] configs;
                if (oem != null) {
                    configs = CarKeyUtils.buildAbilityConfigs(mCarKeyItem, oem);
                } else {
                    configs = CarKeyUtils.buildDefaultAbilities(mCarKeyItem);
                    Logger2.warn(TAG, "createCardItemFromCursor() assemble CarKey: no oem data for " + brand.getOemId());
                }
                mCarKeyItem.setCarCtrlAbilities(configs);
            }
            // Without force, a key that lacks remote control or is inactive ends with the initial
            // ERR_FAILED failure.
            if (!mForce && (!mCarKeyItem.supportRemoteCtrl() || !mCarKeyItem.is3cCardActive())) {
                Logger2.error(TAG, "mCarKeyItem not supportRemoteCtrl or unActive");
                deliverResponse();
                return;
            }
            // For proxy brands the status request goes through CarKeyServiceProxy and the job
            // delivers at once. t is still the initial ERR_FAILED at that point.
            if (CarKeyUtils.isServiceProxyBrand(mCarKeyItem.getBrandId())) {
                Logger2.warn(TAG, "get Vehicle status");
                CarKeyServiceProxy.getInstance(mCarKeyItem.getBrandId()).requestVehicleStatus(mCarKeyItem);
                deliverResponse();
                return;
            }
            updateAllInfo(mCarKeyItem);

        } catch (Exception e) {
            Logger2.warn(TAG, "error!! " + e.getMessage());
            deliverResponse();
        }
    }

    @Override
    public String getTag() {
        // The car key id is added so log lines can tell jobs apart, for example
        // "DKUpdateVehicleInfoJob 12".
        return TAG + (mCarKeyItem != null ? " " + mCarKeyItem.getCarKeyId() : " null");
    }
}

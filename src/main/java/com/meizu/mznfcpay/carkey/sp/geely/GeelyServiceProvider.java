/*
 * Talks to the vehicle service backend for one car key. It binds and unbinds the OEM account
 * token, lists vehicles, reads status, info and remote-control capabilities, resolves a VIN and
 * sends remote commands. Each network method posts a JSON body with the Flyme token header through
 * NetworkRequest, turns the MailboxResponse into a Result and passes it to the optional callback.
 * The query and command methods check whether they run on the main thread and, if so, re-dispatch
 * themselves to the background executor through an InBg wrapper, so the blocking request runs off
 * the UI thread. Results that change the car key are written back only after refreshCarKeyItem
 * reloads the key from storage, and token-expiry errors are reported through showMessage.
 */
package com.meizu.mznfcpay.carkey.sp.geely;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meizu.business.config.URLConfig;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.VehicleBrand;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleInfoReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleInfoResp;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleListAndStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleListReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVinByVehicleIdReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVinByVehicleIdResp;
import com.meizu.mznfcpay.carkey.sp.bean.OemAccountTokenAuthReq;
import com.meizu.mznfcpay.carkey.sp.bean.OemAccountTokenAuthResp;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlCapabilitiesReq;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlCapability;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlReq;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlResp;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicle;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyActionHelper;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.export.digitalkey.DckSdkHandler;
import com.meizu.mznfcpay.model.MailboxResponse;
import com.meizu.mznfcpay.network.NetworkRequest;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.mznfcpay.util.NetworkUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import remote.TokenAwareRemoteClient;

import log.Logger2;

import cartype.CarKeyTypeUtils;

import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * Instances act on one car key, while the static bind and unbind helpers work on every stored
 * LynkCo key instead of this instance's key.
 */
public class GeelyServiceProvider implements TokenAwareRemoteClient {
    private static final String TAG = "GeelyServiceProvider";
    /**
     * Command ids are compared with RemoteCtrlCapability.getCommandId to pick the seat ventilation
     * and seat heating capabilities; isSeatVentOrHeat and applySeatCapability ignore any other
     * command id.
     */
    private static final String AC_SEAT_VENTILATE = "ac_seat_ventilate";
    private static final String AC_SEAT_HEAT = "ac_seat_heat";

    /**
     * The key this provider acts on, which may be null; then commands build empty requests and
     * status results are not saved. refreshCarKeyItem replaces it with the stored copy and sets it
     * to null when the key no longer exists in storage.
     */
    public CarKeyItem carKeyItem;
    /**
     * When true, showMessage writes to the info log instead of showing a toast.
     */
    public boolean logToConsole = false;

    public GeelyServiceProvider(CarKeyItem carKeyItem) {
        this.carKeyItem = carKeyItem;
    }

    @Override
    public int getProviderId() {
        return 1005499;
    }

    @Override
    public void setLogToConsole(boolean logToConsole) {
        this.logToConsole = logToConsole;
    }

    @Override
    public void bindOem(OemAccountTokenAuthReq req, ResultCallback resultCallback) {
        // Always runs on the background executor, whatever the calling thread, because
        // bindOemToken blocks on the network.
        ExecutorHolder.getBgExecutor().execute(() -> bindOemToken(req, resultCallback));
    }

    /**
     * Blocking call. On success it stores the returned OpenId as the authed OEM open UID on every
     * LynkCo key returned by getCarKeyItemsByBrand and saves each key.
     */
    public static void bindOemToken(OemAccountTokenAuthReq req, ResultCallback resultCallback) {
        MailboxResponse response = new NetworkRequest.Builder("getOemToken", URLConfig.DK_AUTH_OEM_TOKEN)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(OemAccountTokenAuthResp.class);
        Logger2.debug(TAG, "getOemToken " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();
        if (response.isSuccess()) {
            OemAccountTokenAuthResp resp = (OemAccountTokenAuthResp) response.getData();
            for (CarKeyItem carKeyItem : CarKeyUtils.getCarKeyItemsByBrand(VehicleBrand.LynkCo.getBrandId(), true)) {
                carKeyItem.setAuthedOemOpenUid(resp.getOpenId());
                CarKeyUtils.updateCarKeyItem(carKeyItem);
            }
        }
        // The end event is posted whether or not the request succeeded, and before the callback,
        // so listeners learn the outcome even when resultCallback is null.
        VehicleOemAuthEvent.postEnd(response.isSuccess(), response.getErrCode(), response.getErrMsg());
        if (resultCallback != null) resultCallback.onResult(result);
    }

    @Override
    public void unbindOem(OemAccountTokenAuthReq req, ResultCallback resultCallback) {
        // Like bindOem, this always hands the blocking work to the background executor.
        ExecutorHolder.getBgExecutor().execute(() -> unbindOemToken(req, resultCallback));
    }

    /**
     * Mirror of bindOemToken: on success it clears the authed OEM open UID to an empty string on
     * every LynkCo key and saves each one; no auth event is posted here.
     */
    public static void unbindOemToken(OemAccountTokenAuthReq req, ResultCallback resultCallback) {
        MailboxResponse response = new NetworkRequest.Builder("unbindOemToken", URLConfig.DK_UNBIND_OEM_TOKEN)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(Boolean.class);
        Logger2.debug(TAG, "unbindOemToken " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();
        if (response.isSuccess()) {
            for (CarKeyItem carKeyItem : CarKeyUtils.getCarKeyItemsByBrand(VehicleBrand.LynkCo.getBrandId(), true)) {
                carKeyItem.setAuthedOemOpenUid("");
                CarKeyUtils.updateCarKeyItem(carKeyItem);
            }
        }
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * Maps a UI operation to a remote-control request for this key without any network call.
     * getId() picks the command, and getStatus() == 1003 gives curState, which the toggle-style
     * commands receive. Ids 201 and 202 pass a fixed true or false instead, and ids 203, 204, 300
     * to 302 and 1000 ignore curState. An unknown id and a null carKeyItem both yield a
     * RemoteCtrlReq of three empty strings.
     */
    @Override
    public RemoteCtrlReq genRemoteControlReq(CarOperateType.OperateBean operateBean) {
        if (carKeyItem == null) {
            Logger2.warn(TAG, "genRemoteControlReq, No card found");
            return new RemoteCtrlReq("", "", "");
        }
        final String vehicleBrand = carKeyItem.getVehicleBrandName();
        final String vehicleOemId = carKeyItem.getVehicleOemId();
        final String vin = carKeyItem.getVehicleIdentifier();
        final boolean curState = operateBean.getStatus() == 1003;
        // 1001 is the button's loading state
        if (operateBean.getStatus() == 1001) {
            // This is only logged; the request is still built from the current status.
            Logger2.warn(TAG, "genRemoteControlReq: sth wrong, btn status loading!!!");
        }
        switch (operateBean.getId()) {
            case 100: return RemoteCtrlReq.createLock(vehicleBrand, vehicleOemId, vin, curState);
            case 500: return RemoteCtrlReq.createTrunk(vehicleBrand, vehicleOemId, vin, curState);
            case 200: return RemoteCtrlReq.createWindow(vehicleBrand, vehicleOemId, vin, curState);
            case 201: return RemoteCtrlReq.createWindow(vehicleBrand, vehicleOemId, vin, true);
            case 202: return RemoteCtrlReq.createWindow(vehicleBrand, vehicleOemId, vin, false);
            // Both window variants pass fixed arguments (true, 0, and 50 or 80) rather than
            // curState.
            case 203: return RemoteCtrlReq.createWindow2(vehicleBrand, vehicleOemId, vin, true, 0, 50);
            case 204: return RemoteCtrlReq.createWindow2(vehicleBrand, vehicleOemId, vin, true, 0, 80);
            case 300:
            // Ids 300 and 1000 produce the same request.
            case 1000: return RemoteCtrlReq.createRHL(vehicleBrand, vehicleOemId, vin, 3);
            case 301: return RemoteCtrlReq.createRHL(vehicleBrand, vehicleOemId, vin, 2);
            case 302: return RemoteCtrlReq.createRHL(vehicleBrand, vehicleOemId, vin, 1);

            // Each seat id maps to a position string for createSeatsVent. Heating (7xx) uses the
            // same strings as ventilation (6xx) and adds id 703 with "8".
            case 601: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "1");
            case 602: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "2");
            case 603: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "0");

            case 611: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "6");
            case 612: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "7");
            case 613: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "3");
            case 614: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "4");
            case 615: return RemoteCtrlReq.createSeatsVent(vehicleBrand, vehicleOemId, vin, curState, "5");

            case 701: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "1");
            case 702: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "2");
            case 703: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "8");
            case 704: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "0");

            case 711: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "6");
            case 712: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "7");
            case 713: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "3");
            case 714: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "4");
            case 715: return RemoteCtrlReq.createSeatsHeat(vehicleBrand, vehicleOemId, vin, curState, "5");

            case 900:
            case 901: {
                // extraData is turned into a string and parsed with 0f as the default value. The
                // "#0.0" pattern keeps one decimal and at least one integer digit, so "22" becomes
                // "22.0" and 0.5 becomes "0.5".
                float temperature = NumberUtils.parseFloat(String.valueOf(operateBean.getExtraData()), 0f);
                final String temp = new DecimalFormat("#0.0").format(BigDecimal.valueOf(temperature));
                return RemoteCtrlReq.createRCETemp(vehicleBrand, vehicleOemId, vin, curState, temp);
            }
        }
        // Reached for any operation id not listed above.
        return new RemoteCtrlReq("", "", "");
    }

    /**
     * Returns the server list as ArrayList<UspVehicle> in the Result without touching stored keys
     * or checking for token expiry.
     */
    @Override
    public void getVehicleList(GetVehicleListReq req, ResultCallback resultCallback) {
        // On the main thread, the call re-enters through getVehicleListInBg on the background
        // executor and returns at once; the callback then fires from that background thread.
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> getVehicleListInBg(req, resultCallback));
            return;
        }
        MailboxResponse response = new NetworkRequest.Builder("getVehicleList", URLConfig.DK_USP_GET_VEHICLE_LIST)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(new TypeToken<ArrayList<UspVehicle>>(){}.getType());
        Logger2.debug(TAG, "getVehicleList " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * Fetches the live status and, on success, enriches it before returning. It stamps the fetch
     * time, builds the location against the stored status and may override the trunk fields with
     * the local RKE reading. The enriched object replaces the Result data and is saved as JSON on
     * the key when the key still exists.
     */
    @Override
    public void getVehicleStatus(GetVehicleStatusReq req, ResultCallback resultCallback) {
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> getVehicleStatusInBg(req, resultCallback));
            return;
        }
        MailboxResponse response = new NetworkRequest.Builder("getVehicleStatus", URLConfig.DK_USP_GET_VEHICLE_STATUS)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(UspVehicleStatus.class);
        Logger2.debug(TAG, "getVehicleStatus " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();
        // The expiry checks come first. On either token error only a message is shown, and the raw
        // Result is returned with nothing saved.
        if (isOemTokenOverdue(result)) {
            showMessage("需要重新授权车主账号");
        } else if (isFlymeTokenOverdue(result)) {
            showMessage("需要重新授权 Flyme 账号");
        } else if (response.isSuccess()) {
            UspVehicleStatus status = (UspVehicleStatus) response.getData();
            // Stored as a millisecond timestamp string.
            status.setUpdateTime(System.currentTimeMillis() + "");
            if (carKeyItem != null) {
                // The previously saved status, parsed from the key's JSON, is passed in. With no
                // key, null is passed in the else branch below.
                status.buildLocationAddress(new Gson().fromJson(carKeyItem.getVehicleStatus(), UspVehicleStatus.class));

                // When the local RKE path is available, the trunk state it reads overrides the
                // server's trunk fields; 500 is the same id that genRemoteControlReq uses for the
                // trunk. The values 1002 and 1004 set open and unlocked, and any other Integer
                // sets closed and locked. A failed read or a non-Integer value leaves the server
                // values in place.
                if (CCCCarKeyHelper.isRkeAvailable(carKeyItem.getCarKeyId())) {
                    Result rkeResult = CCCCarKeyHelper.getRkeStatus(carKeyItem.getCarKeyId(), 500);
                    Logger2.debug(TAG, "UspVehicleStatus: save CAR_TRUNK Rke status=" + rkeResult.getData());
                    if (rkeResult.isSuccess()) {
                        Object rkeStatus = rkeResult.getData();
                        if (rkeStatus != null && rkeStatus instanceof Integer) {
                            int trunkStatus = (Integer) rkeStatus;
                            if (trunkStatus == 1002 || trunkStatus == 1004) {
                                status.setTrunkOpen(true);
                                status.setTrunkLock(false);
                            } else {
                                status.setTrunkOpen(false);
                                status.setTrunkLock(true);
                            }
                        }
                    }
                }
            } else {
                status.buildLocationAddress(null);
            }
            result.setData(status);

            // The key is reloaded before the write because the network round trip may have
            // outlasted it; if the key was deleted, nothing is saved.
            if (refreshCarKeyItem()) {
                carKeyItem.setVehicleStatus(new Gson().toJson(status));
                CarKeyUtils.updateCarKeyItem(carKeyItem);
            }
        }
        boolean debug = DebugFlags.DEBUG;
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * Passes the server list of UspVehicleStatus straight through, with no token handling, no
     * enrichment and nothing saved.
     */
    @Override
    public void getVehicleListAndStatus(GetVehicleListAndStatusReq req, ResultCallback resultCallback) {
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> getVehicleListAndStatusInBg(req, resultCallback));
            return;
        }
        MailboxResponse response = new NetworkRequest.Builder("GetVehicleListAndStatus", URLConfig.DK_USP_GET_VEHICLE_LIST_AND_STATUS)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(new TypeToken<ArrayList<UspVehicleStatus>>(){}.getType());
        Logger2.debug(TAG, "getVehicleListAndStatus " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();

        if (resultCallback != null) resultCallback.onResult(result);
    }

    @Override
    public void getVehicleInfo(GetVehicleInfoReq req, ResultCallback resultCallback) {
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> getVehicleInfoInBg(req, resultCallback));
            return;
        }
        MailboxResponse response = new NetworkRequest.Builder("getVehicleInfo", URLConfig.DK_USP_GET_VEHICLE_INFO)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(GetVehicleInfoResp.class);
        Logger2.debug(TAG, "getVehicleInfo " + response.getErrCode() + "/" + response.getErrMsg());

        // The Result is built by hand from the success flag and error code only, so the response's
        // error message is not copied into it. Data is attached only when neither token check
        // matches and the call succeeded.
        Result result = Result.newFailure()
                .setSuccess(response.isSuccess())
                .setErrCode(response.getErrCode());
        if (isOemTokenOverdue(result)) {
            showMessage("需要重新授权车主账号");
        } else if (isFlymeTokenOverdue(result)) {
            showMessage("需要重新授权 Flyme 账号");
        } else if (response.isSuccess()) {
            result.setData((GetVehicleInfoResp) response.getData());
            result.setSuccess(true);
        }
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * Loads the remote-control capabilities and records on the key which seat positions support
     * ventilation and heating.
     */
    @Override
    public void getRemoteCtrlCapacities(RemoteCtrlCapabilitiesReq req, ResultCallback resultCallback) {
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> queryRemoteCtrlCapacitiesInBg(req, resultCallback));
            return;
        }
        MailboxResponse response = new NetworkRequest.Builder("RemoteCtrlCapabilities", URLConfig.DK_QUERY_RC_CAPACITIES)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(new TypeToken<ArrayList<RemoteCtrlCapability>>(){}.getType());
        Logger2.debug(TAG, "getRemoteCtrlCapacities " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();

        // isTokenOverdue covers both tokens, so one generic re-authorization message is shown.
        if (isTokenOverdue(result)) {
            showMessage("需要重新授权");
        } else if (response.isSuccess()) {
            Logger2.debug(TAG, "getVehicleRemoteCtrlCapacities = " + result.getMessage());
            if (response.isSuccess()) {
                List<RemoteCtrlCapability> capabilities = (ArrayList<RemoteCtrlCapability>) response.getData();
                Logger2.debug(TAG, "getVehicleRemoteCtrlCapacities capabilities: " + capabilities);
                // The key is reloaded first because applySeatCapability writes into carKeyItem.
                // All capability changes are then saved in a single update.
                if (refreshCarKeyItem()) {
                    capabilities.stream()
                            .filter(capability -> isSeatVentOrHeat(capability))
                            .forEach(capability -> applySeatCapability(capability));

                    CarKeyUtils.updateCarKeyItem(carKeyItem);
                }
            }
        }
        // The callback receives the unmodified Result, including on token errors.
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * Entered from the background executor. Re-calling the public method there passes its
     * main-thread check and does the work; the other InBg wrappers below follow the same pattern.
     */
    public final void queryRemoteCtrlCapacitiesInBg(RemoteCtrlCapabilitiesReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "getRemoteCtrlCapacities in BgExecutor");
        getRemoteCtrlCapacities(req, resultCallback);
    }

    /**
     * Copies the capability's supported-seat JSON into the matching field of carKeyItem without
     * saving it. The caller needs a non-null carKeyItem and must save it afterwards.
     */
    public final void applySeatCapability(RemoteCtrlCapability capability) {
        Logger2.debug(TAG, "getVehicleRemoteCtrlCapacities capability: " + capability.getAbilityName() + "=" + capability.getSupportSeatJson());
        if (AC_SEAT_VENTILATE.equals(capability.getCommandId())) {
            carKeyItem.setSupportsVentPositions(capability.getSupportSeatJson());
        } else if (AC_SEAT_HEAT.equals(capability.getCommandId())) {
            carKeyItem.setSupportsHeatPositions(capability.getSupportSeatJson());
        }
    }

    public final void getVehicleInfoInBg(GetVehicleInfoReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "getVehicleInfo in BgExecutor");
        getVehicleInfo(req, resultCallback);
    }

    public final void queryVinByVehicleIdInBg(GetVinByVehicleIdReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "queryVinByVehicleId in BgExecutor");
        queryVinByVehicleId(req, resultCallback);
    }

    public final void getVehicleStatusInBg(GetVehicleStatusReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "getVehicleStatus in BgExecutor");
        getVehicleStatus(req, resultCallback);
    }

    public final void getVehicleListInBg(GetVehicleListReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "getVehicleList in BgExecutor");
        getVehicleList(req, resultCallback);
    }

    public final void getVehicleListAndStatusInBg(GetVehicleListAndStatusReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "getVehicleListAndStatus in BgExecutor");
        getVehicleListAndStatus(req, resultCallback);
    }

    /**
     * Resolves the VIN for a vehicle id, notifies the SDK, stores the VIN on the key and, for
     * brand 98 keys, deletes Bluetooth keys already bound to the same VIN.
     */
    @Override
    public void queryVinByVehicleId(GetVinByVehicleIdReq req, ResultCallback resultCallback) {
        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> queryVinByVehicleIdInBg(req, resultCallback));
            return;
        }

        MailboxResponse response = new NetworkRequest.Builder("queryVinByVehicleId", URLConfig.DK_QUERY_VIN_BY_VID)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(GetVinByVehicleIdResp.class);
        Logger2.debug(TAG, "queryVinByVehicleId " + response.getErrCode() + "/" + response.getErrMsg());
        Result result = response.toResult();

        // An overdue OEM token skips all processing without a message; only the Flyme token case
        // is reported to the user.
        if (!isOemTokenOverdue(result)) {
            if (isFlymeTokenOverdue(result)) {
                showMessage("需要重新授权 Flyme 账号");
            } else if (response.isSuccess()) {
                GetVinByVehicleIdResp resp = (GetVinByVehicleIdResp) response.getData();
                if (!TextUtils.isEmpty(resp.getVin())) {
                    // The SDK is notified whenever a non-empty VIN comes back, even if the local
                    // key has since been deleted.
                    DckSdkHandler.notifyVehicleUpdated(new UspVehicle().setVin(resp.getVin()).setVehicleBrand(resp.getVehicleBrand()));
                }
                if (!TextUtils.isEmpty(resp.getVin()) && refreshCarKeyItem()) {
                    carKeyItem.setVin(resp.getVin());
                    CarKeyUtils.updateCarKeyItem(carKeyItem);
                    // Only this brand id triggers duplicate cleanup; keys of other brands just
                    // keep the new VIN.
                    if (carKeyItem.getBrandId() == 98) {
                        final String targetVIN = resp.getVin();
                        List carKeyItems = CarKeyUtils.getCarKeyItemsByBrand(98, true);
                        Logger2.info(TAG, "carKeyItems size" + carKeyItems.size() + " target vin:" + targetVIN);

                        // remove BLE keys bound to the same vehicle
                        List carKeyItemList = (List) carKeyItems.stream().filter(item -> isSameVehicle(targetVIN, (CarKeyItem) item)).collect(Collectors.toList());
                        Iterator iterator = carKeyItemList.iterator();
                        while (iterator.hasNext()) {
                            CarKeyItem duplicate = (CarKeyItem) iterator.next();
                            // The helper runs before the row is deleted by virtual card ref id.
                            // The matches were collected into a separate list beforehand, so the
                            // deletions do not disturb this iteration.
                            CarKeyActionHelper.handleDuplicateCard(carKeyItem, duplicate);
                            Logger2.info(TAG, "Same vin found in Ble card, Remove!!" + duplicate);
                            BaseCardItemStore db = new BaseCardItemStore(MeizuPayApp.getAppContext());
                            db.deleteCard(duplicate.getVirtualCardRefId());
                        }
                    }
                }
            }
        }
        if (resultCallback != null) resultCallback.onResult(result);
    }

    /**
     * True only for Bluetooth-type keys whose vehicle identifier equals targetVin exactly.
     * targetVin must be non-null, which the caller ensures by first checking that the VIN is not
     * empty.
     */
    public static boolean isSameVehicle(String targetVin, CarKeyItem carKeyItem) {
        return CarKeyTypeUtils.isBtType(carKeyItem.getCarKeyType()) && targetVin.equals(carKeyItem.getVehicleIdentifier());
    }

    /**
     * Sends a command, then polls for its outcome, so the callback may fire twice: first with the
     * send Result, then with the final poll Result. A null req does nothing and never calls back.
     * Otherwise the status is refreshed afterwards without a callback, which also updates the
     * stored status.
     */
    @Override
    public void sendRemoteCtrlCmd(RemoteCtrlReq req, ResultCallback resultCallback) {
        Logger2.debug(TAG, "sendRemoteCtrlCmd " + (req == null ? null : req.getCommandId()));

        if (ThreadUtils.isOnMainThread()) {
            ExecutorHolder.getBgExecutor().execute(() -> sendRemoteCtrlCmdInBg(req, resultCallback));
            return;
        }

        if (req != null) {
            Result result = realSendCommand(req);
            if (resultCallback != null) resultCallback.onResult(result);

            if (result.isSuccess() && result.getData() != null) {
                RemoteCtrlResp resp = (RemoteCtrlResp) result.getData();
                String requestId = resp.getRequestId();
                // poll the command result every 3 seconds, at most 15 times
                for (int i = 0; i < 15; i++){
                    SystemClock.sleep(3000);
                    Logger2.debug(TAG, "polling requestId times=" + (i + 1) + " [" + requestId + "]");
                    result = queryRemoteCtrlResult(requestId, req);
                    // A successful poll whose operation has neither succeeded nor failed counts as
                    // pending. If all 15 polls stay pending, about 45 s of sleeping passes and no
                    // second callback is sent.
                    if (result.isSuccess()) {
                        resp = (RemoteCtrlResp) result.getData();
                        if (resp.isOpSuccess() || resp.isOpFailure()) {
                            if (resultCallback != null) resultCallback.onResult(result);
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        Logger2.debug(TAG, "polling requestId fail, break");
                        if (resultCallback != null) {
                            // A failed poll is reported with the network-error string when the
                            // device is offline; otherwise the poll's own Result is passed on.
                            if (!NetworkUtils.isNetworkAvailable(MeizuPayApp.getAppContext())) {
                                Logger2.info(TAG, "network err = " + result);
                                result = Result.newFailure().setMessage(MeizuPayApp.getAppString(R.string.server_req_network_err));
                            }
                            resultCallback.onResult(result);
                        }
                        break;
                    }
                }
            }
            // refresh the vehicle status after the command
            GetVehicleStatusReq statusReq = GetVehicleStatusReq.create(req.getVehicleBrand(), req.getVehicleOemId(), req.getVin());
            // Runs synchronously here because this thread is not the main thread.
            getVehicleStatus(statusReq, null);
        }
    }

    public final void sendRemoteCtrlCmdInBg(RemoteCtrlReq req, ResultCallback resultCallback) {
        Logger2.verbose(TAG, "sendRemoteCtrlCmd in BgExecutor");
        sendRemoteCtrlCmd(req, resultCallback);
    }

    /**
     * Builds the poll body by hand (clientType "2", the requestId and the command's vehicleOemId)
     * and returns the raw Result; token expiry is not checked while polling.
     */
    public final Result queryRemoteCtrlResult(String requestId, RemoteCtrlReq req) {
        JsonObject object = new JsonObject();
        object.addProperty("clientType", "2");
        object.addProperty("requestId", requestId);
        object.addProperty("vehicleOemId", req.getVehicleOemId());

        MailboxResponse response = new NetworkRequest.Builder("getRemoteCtrlResult" + "-" + requestId, URLConfig.DK_USP_CONTROL_RESULT)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(object.toString())
                .post()
                .execute(RemoteCtrlResp.class);
        Logger2.debug(TAG, "getRemoteCtrlResult " + response.getErrCode() + "/" + response.getErrMsg());
        return response.toResult();
    }

    /**
     * Posts the command itself. Token expiry only triggers a message, and the Result is returned
     * unchanged either way.
     */
    public final Result realSendCommand(RemoteCtrlReq req) {
        MailboxResponse response = new NetworkRequest.Builder("carCmd" + "-" + req.getCommandId(), URLConfig.DK_USP_CONTROL)
                .setAuthorization(new NetworkRequest.TokenHeader(req.getFlymeToken()))
                .setBody(req.toString())
                .post()
                .execute(RemoteCtrlResp.class);
        Logger2.debug(TAG, "realSendCommand " + response.getErrCode() + "/" + response.getErrMsg());

        Result result = response.toResult();
        if (isOemTokenOverdue(result)) {
            showMessage("需要重新授权车主账号");
        } else if (isFlymeTokenOverdue(result)) {
            showMessage("需要重新授权 Flyme 账号");
        }
        return result;
    }

    /**
     * With logToConsole set, the message goes only to the info log; otherwise it is shown as a
     * toast.
     */
    public final void showMessage(String msg) {
        if (logToConsole) {
            Logger2.info(TAG, msg);
        } else {
            ToastUtils.show(msg);
        }
    }

    /**
     * Re-reads the key from storage by card AID and virtual card ref id so that later writes go to
     * the current copy. Returns false, leaving carKeyItem null, when there was no key or it has
     * been removed.
     */
    public final boolean refreshCarKeyItem() {
        if (carKeyItem != null) carKeyItem = CarKeyUtils.findCarKeyItem(carKeyItem.getCardAid(), carKeyItem.getVirtualCardRefId());
        return carKeyItem != null;
    }

    /**
     * Only failed Results can count as overdue. The Flyme check runs before the OEM check, so a
     * Result matching both logs the Flyme warning.
     */
    public boolean isTokenOverdue(Result result) {
        Logger2.debug(TAG, "isTokenOverdue: " + result.getErrorCode());
        if (!result.isSuccess()) {
            if (isFlymeTokenOverdue(result)) {
                Logger2.warn(TAG, "isTokenOverdue: Flyme token overdue");
                return true;
            } else if (isOemTokenOverdue(result)) {
                Logger2.warn(TAG, "isTokenOverdue: OEM token overdue");
                return true;
            }
        }
        return false;
    }

    /**
     * Used as the filter in getRemoteCtrlCapacities; it accepts exactly the two command ids that
     * applySeatCapability handles.
     */
    public static boolean isSeatVentOrHeat(RemoteCtrlCapability capability) {
        return AC_SEAT_VENTILATE.equals(capability.getCommandId()) || AC_SEAT_HEAT.equals(capability.getCommandId());
    }
}

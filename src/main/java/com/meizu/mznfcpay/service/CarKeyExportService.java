/*
 * Exposes car-key operations to other apps through a bound binder. request flattens the caller's
 * Bundle into string pairs, identifies the caller by its binder pid, and passes both to
 * handleRequest. handleRequest checks the action, the caller whitelist and the permission before
 * dispatching to the matching CarKeyExportHelper method and returning its JSON string. The client
 * callback set through the binder is stored on the service and forwarded to the helper whether
 * setCallback or onCreate runs first, and onDestroy releases the helper and drops the callback.
 */
package com.meizu.mznfcpay.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.utils.CarKeyExportHelper;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.export.MeizuPayExportService;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.util.CallerPidUtil;
import com.meizu.mznfcpay.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;

public class CarKeyExportService extends MeizuPayExportService {
    /**
     * Written by setCallback on a binder thread and read in onCreate, so it can hold a client
     * callback before the helper exists.
     */
    public ICarKeyServiceCallback callback;
    public CarKeyExportHelper carKeyHelper;
    public IBinder binder = new ICarKeyExportService.Stub() {
        @Override // com.meizu.mznfcpay.service.ICarKeyExportService
        public String request(Bundle params) {
            // Binder.getCallingPid only identifies the remote caller while this incoming call is
            // being handled, so it is read here on the binder thread rather than later.
            String callingPackage = CallerPidUtil.getPackageNameByPid(MeizuPayApp.getAppContext(), Binder.getCallingPid());
            Map<String, String> p = new HashMap<>();
            if (params != null) {
                // Non-string values are stored through String.valueOf, so an Integer 5 becomes "5"
                // and a null value becomes "null"; a null Bundle leaves the map empty, which
                // yields a null result for lack of requestAction.
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value instanceof String) {
                        p.put(key, (String) value);
                    } else {
                        p.put(key, String.valueOf(value));
                    }
                }
            }
            return CarKeyExportService.this.handleRequest(p, callingPackage);
        }

        @Override // com.meizu.mznfcpay.service.ICarKeyExportService
        public void setCallback(ICarKeyServiceCallback callback) {
            CarKeyExportService.this.callback = callback;
            // The helper is null until onCreate runs; in that case onCreate passes on the callback
            // stored above.
            if (CarKeyExportService.this.carKeyHelper != null) {
                CarKeyExportService.this.carKeyHelper.setCallback(CarKeyExportService.this.callback);
            }
        }
    };

    @Override // com.meizu.mznfcpay.export.MeizuPayExportService, android.app.Service
    public IBinder onBind(Intent intent) {
        Logger2.debug("CarKeyExportService", "onBind");
        return this.binder;
    }

    @Override // com.meizu.mznfcpay.export.MeizuPayExportService, android.app.Service
    public void onCreate() {
        super.onCreate();
        CarKeyExportHelper carKeyExportHelper = new CarKeyExportHelper();
        this.carKeyHelper = carKeyExportHelper;
        // Covers a callback that was set before the helper was created.
        ICarKeyServiceCallback iCarKeyServiceCallback = this.callback;
        if (iCarKeyServiceCallback != null) {
            carKeyExportHelper.setCallback(iCarKeyServiceCallback);
        }
    }

    @Override // com.meizu.mznfcpay.export.MeizuPayExportService, android.app.Service
    public void onDestroy() {
        Logger2.debug("CarKeyExportService", "onDestroy");
        this.carKeyHelper.onDestory();
        this.callback = null;
        super.onDestroy();
    }

    @Override // com.meizu.mznfcpay.export.MeizuPayExportService
    public void onSelfPermissionGranted() {
        // A sync is started only with a network connection; otherwise this grant triggers nothing.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Logger2.debug("CarKeyExportService", "onSelfPermissionGranted, startSyncCards --");
            CardSyncService.startSync(this);
        }
    }

    /**
     * Returns null rather than JSON when params is null, the action is empty, or the caller is not
     * whitelisted. A missing permission and an unknown action return error JSON instead. Because
     * the whitelist is checked before the permission, callers outside the whitelist never receive
     * the permission error.
     */
    public final String handleRequest(Map<String, String> params, String callingPackage) {
        if (params == null) {
            Logger2.debug("CarKeyExportService", "handleRequest(), params is null");
            return null;
        }
        String action = params.get("requestAction");
        Logger2.debug("CarKeyExportService", "handleRequest() action: " + action);
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (!isInWhiteList(callingPackage)) {
            Logger2.debug("CarKeyExportService", "handleRequest() not in write list mPkg=" + callingPackage);
            return null;
        }
        if (!hasPermission()) {
            return CarKeyExportHelper.setupResponse(CarKeyConstants.ResultStatus.ERROR_NO_PERMISSION).toJson();
        }
        // The full parameters are logged only after the caller has passed both checks.
        Logger2.detail("CarKeyExportService", "handleRequest() params: " + params);
        switch (action) {
            case "deleteCarkey":
                return this.carKeyHelper.deleteCarkey(this, params);
            case "getDeleteServiceStatus":
                return this.carKeyHelper.getDeleteServiceStatus(this, params);
            case "update":
                return this.carKeyHelper.update(this, params);
            case "getUpdateServiceStatus":
                return this.carKeyHelper.getUpdateServiceStatus(this, params);
            case "addCarkey":
                return this.carKeyHelper.addCarkey(this, params);
            case "getCplc":
                return this.carKeyHelper.getCplc(this, params);
            case "getCarKeyInfo":
                return this.carKeyHelper.getCarKeyInfo(this, params);
            case "issueCard":
                return this.carKeyHelper.issueCard(this, params);
            case "issueCardNfcDk":
                return this.carKeyHelper.issueCardNfcDk(this, params);
            case "deleteCardNfcDk":
                return this.carKeyHelper.deleteCardNfcDk(this, params);
            case "setDefaultCard":
                return this.carKeyHelper.setDefaultCard(this, params);
            case "notifyStatus":
                return this.carKeyHelper.notifyStatus(this, params);
            case "getIssueCardServiceStatus":
                return this.carKeyHelper.getIssueCardServiceStatus(this, params);
            case "deleteCard":
                return this.carKeyHelper.deleteCard(this, params);
            case "getCardInfo":
                return this.carKeyHelper.getCardInfo(this, params);
            // Any action not listed, for example "foo", gets the CODE_ERROR_PARAMETER response
            // instead of null.
            default:
                return CarKeyExportHelper.setupResponse(CarKeyConstants.ResultStatus.CODE_ERROR_PARAMETER).toJson();
        }
    }
}

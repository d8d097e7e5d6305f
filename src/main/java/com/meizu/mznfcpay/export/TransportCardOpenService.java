/*
 * Exposes bus card operations to other apps through an AIDL binder, and every binder method first
 * checks the caller's permission, answering with a no-permission JSON result if the check fails.
 * Permitted calls convert the incoming Map into a Bundle with ShangHaiParamConverter, pass it to
 * exportHelper from BusCardExportService along with an empty result Bundle, and turn the filled
 * result back into a string. The instance id taken from the map's issuerID picks the conversion:
 * the built-in Shanghai aid, which is also the fallback, goes through ShangHaiRespConverter, while
 * any other id returns the helper's "result" string as is. When the service's own permissions are
 * granted and the network is up, it starts a card sync.
 */
package com.meizu.mznfcpay.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.constant.BusExportConstants;
import com.meizu.mznfcpay.export.buscard.shanghai.ShangHaiParamConverter;
import com.meizu.mznfcpay.export.buscard.shanghai.ShangHaiRespConverter;
import com.meizu.mznfcpay.export.service.ITransportCardOpenService;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.util.NetworkUtils;

import log.Logger2;
import response.ResultBuilder;

import java.util.Map;

/**
 * Transport service
 */
public class TransportCardOpenService extends BusCardExportService {
    private static final String TAG           = "TransportCardOpenService";
    /**
     * Instance id used when a call gives no issuerID, and the only id whose results are converted
     * by ShangHaiRespConverter.
     */
    private static final String SHANG_HAI_AID = "A0000003330101020063485750415905";

    /**
     * Returned from onBind. Each method answers a refused caller with a JSON string instead of
     * throwing.
     */
    public IBinder binder = new ITransportCardOpenService.Stub() {
        @Override
        public String checkIssueConditions(final Map params) throws RemoteException {
            Logger2.log(TAG, "checkIssueConditions " +params);
            // A refused caller gets the ERROR_NO_PERMISSION code and description, and no helper
            // call is made.
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Bundle resultBundle = new Bundle();
            // buildBundle returns null when the converter produces nothing, and that null is
            // passed on to the helper.
            exportHelper.checkIssueConditions(getContext(), buildBundle(params), resultBundle);
            // The same params map picks the response format: an issuerID equal to the Shanghai
            // aid, or none at all, gives ShangHaiRespConverter output.
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String checkServiceStatus(final Map params) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "checkServiceStatus " + params);
            Bundle resultBundle = new Bundle();
            exportHelper.checkServiceStatus(getContext(), buildBundle(params), resultBundle);
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String deleteCard(final Map params) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "deleteCard " + params);
            Bundle resultBundle = new Bundle();
            exportHelper.deleteCard(getContext(), buildBundle(params), resultBundle);
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String issueCard(final Map params) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "issueCard " + params);
            Bundle resultBundle = new Bundle();
            exportHelper.issueCard(getContext(), buildBundle(params), resultBundle);
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String preIssueCard(final Map params) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "preIssueCard " + params);
            Bundle resultBundle = new Bundle();
            exportHelper.preIssueCard(getContext(), buildBundle(params), resultBundle);
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String queryTrafficCardInfo(final String instanceId, final int cardInfoType) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "queryTrafficCardInfo " + instanceId);
            // The request Bundle is built here directly, not through ShangHaiParamConverter, and
            // card_info_type is fixed at 31.
            Bundle params = new Bundle();
            params.putString("instance_id", instanceId);
            params.putInt("card_info_type", 31);
            Bundle resultBundle = new Bundle();
            exportHelper.getCardInfo(getContext(), params, resultBundle);
            // request_action is written after the helper returns, so it replaces any value the
            // helper put under that key.
            resultBundle.putString("request_action", "getCardInfo");
            return convertResultToJson(instanceId, resultBundle);
        }

        @Override
        public String recharge(final Map params) throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Logger2.log(TAG, "recharge " + params);
            Bundle resultBundle = new Bundle();
            exportHelper.recharge(getContext(), buildBundle(params), resultBundle);
            return convertResultToJson(getInstanceId(params), resultBundle);
        }

        @Override
        public String queryCplc() throws RemoteException {
            if (!checkCallerPermission()) {
                return ResultBuilder.create(
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getCode(),
                        BusExportConstants.ResultStatus.ERROR_NO_PERMISSION.getDesp()).toJson();
            }
            Bundle resultBundle = new Bundle();
            // There are no caller params here, so getInstanceId(null) always gives the Shanghai
            // aid and the result always goes through ShangHaiRespConverter.
            exportHelper.getCplc(getContext(), getInstanceId(null), resultBundle);
            resultBundle.putString("request_action", "getCplc");
            return convertResultToJson(getInstanceId(null), resultBundle);
        }

        // issuerID is cast to String, so it must hold a String; a null or empty value falls back
        // to the Shanghai aid.
        private String getInstanceId(final Map params) {
            if (params != null) {
                final Object instanceId = params.get("issuerID");
                if (instanceId != null && ((String)instanceId).length() > 0) {
                    return instanceId.toString();
                }
            }

            return SHANG_HAI_AID;
        }

        private Context getContext() {
            return TransportCardOpenService.this;
        }

        // For any other instance id the reply is the helper's raw "result" string, which is null
        // if the helper never set it.
        private String convertResultToJson(String actionKey, Bundle resultBundle) {
            if (SHANG_HAI_AID.equals(actionKey)) {
                return ShangHaiRespConverter.toJson(resultBundle);
            } else {
                return resultBundle.getString("result");
            }
        }
    };

    /**
     * Same as buildBundleFromMap; the binder methods call this one.
     */
    public static Bundle buildBundle(final Map paramsMap) {
        return buildBundleFromMap(paramsMap);
    }

    public static Bundle buildBundleFromMap(final Map paramsMap) {
        Bundle bundle = ShangHaiParamConverter.toBundle(paramsMap);
        // A non-null Bundle is logged in full before it is returned.
        if (bundle != null) {
            Logger2.logBundle(TAG, bundle);
            return bundle;
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log(TAG, "Service create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRef = null;
        Logger2.log(TAG, "Service destroy");
    }

    @Override
    public void onSelfPermissionGranted() {
        // The sync starts only with a network connection; without one, nothing happens here on the
        // grant.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            Logger2.log(TAG, "onSelfPermissionGranted, " + "startSyncCards --");
            CardSyncService.startSyncCards(this);
        }
    }
}

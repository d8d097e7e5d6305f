/*
 * Exposes bus-card operations to other processes as a bound service. handleRequest first runs the
 * parent service's invoker check, then dispatches on the request_action string to one handler, and
 * each handler writes its answer into the shared out Bundle. Most handlers first check permission.
 * On refusal they write an ERROR_NO_PERMISSION result under the key "result" and never reach the
 * helper. The card work itself is delegated to one BusCardExportHelper, which is created in
 * onCreate and released in onDestroy. When the service's own permission is granted and a network
 * is available, a card sync is started.
 */
package com.meizu.mznfcpay.export;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.constant.BusExportConstants;
import com.meizu.mznfcpay.export.buscard.BusCardExportHelper;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.util.NetworkUtils;
import response.ResultBuilder;
import com.meizu.mznfcpay.common.log.Logger;

public class BusCardExportService extends MeizuPayExportService {
    private static final String TAG = "BusCardExportService";

    /**
     * Null until onCreate assigns it, so every handler below depends on the service lifecycle
     * having created it before any request is handled.
     */
    public BusCardExportHelper exportHelper;

    public final void prepareSession() {
    }

    /**
     * Picks the status check from the service_id entry. "issueCardService" and "deleteCardService"
     * get their own checks. Any other value, including a missing one (in.get returns null, which
     * equals neither string), falls through to the recharge check.
     */
    public final void handleCheckServiceStatus(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            // ResultBuilder turns the status code and description into one string, so a refused
            // caller gets that code/description pair under "result" and the helper is never
            // called.
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }

        // service_id is read with the untyped get, so the match only succeeds when the stored
        // value is a String equal to the literal.
        if ("issueCardService".equals(in.get("service_id"))) {
            exportHelper.checkIssueCardServiceStatus(this, in, out);
        } else if ("deleteCardService".equals(in.get("service_id"))) {
            exportHelper.checkDeleteServiceStatus(this, in, out);
        } else {
            exportHelper.checkRechargeServiceStatus(this, in, out);
        }

    }

    public final void handleGetAppInfo(Bundle in, Bundle out) {
        exportHelper.getAppInfo(this, out);
    }

    public final void handleDeleteCard(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.deleteCard(this, in, out);
    }

    public final void handleGetCplc(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.getCplc(this, null, in, out);
    }

    public final void handleGetCardInfo(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.getCardInfo(this, in, out);
    }

    public final void handleIssueCard(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.issueCard(this, in, out);
    }

    public final void handleSetDefaultCard(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.setDefaultCard(this, in, out);
    }

    public final void handleRecharge(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.recharge(this, in, out);
    }

    public final void handleUpdateCard(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.updateCard(this, in, out);
    }

    /**
     * Answers the "getShiftableBusCards" action. It lacks the handle prefix but follows the same
     * permission gate as the handlers above.
     */
    public final void queryShiftableBusCards(Bundle in, Bundle out) {
        if (!hasPermission()) {
            BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_NO_PERMISSION;
            out.putString("result", ResultBuilder.create(status.getCode(), status.getDesp()).build());
            return;
        }
        exportHelper.getShiftableBusCards(this, in, out);
    }

    /**
     * 跨进程请求入口，按 request_action 分发
     *
     * @param in  请求参数
     * @param out 返回结果数据
     * @throws RemoteException RemoteException
     */
    @Override
    public void handleRequest(final Bundle in, final Bundle out) throws RemoteException {
        // When the invoker check fails, this method only logs a warning and returns, adding
        // nothing of its own to out.
        if (!checkInvoker(in, out, serviceCallback)) {
            Logger.warn(TAG, "Invoker unavailable!!!");
            return;
        }
        // A missing request_action gives null, which matches none of the branches below and so
        // ends up in the parent handler.
        String requestAction = in.getString("request_action");
        Logger.info(TAG, "handleRequest() action: " + requestAction);
        if ("checkServiceStatus".equals(requestAction)) {
            prepareSession();
            handleCheckServiceStatus(in, out);
        } else if ("getCardInfo".equals(requestAction)) {
            prepareSession();
            handleGetCardInfo(in, out);
        } else if ("deleteCard".equals(requestAction)) {
            prepareSession();
            handleDeleteCard(in, out);
        } else if ("getCplc".equals(requestAction)) {
            handleGetCplc(in, out);
        } else if ("getAppInfo".equals(requestAction)) {
            handleGetAppInfo(in, out);
        } else if ("issueCard".equals(requestAction)) {
            handleIssueCard(in, out);
        } else if ("updateCard".equals(requestAction)) {
            handleUpdateCard(in, out);
        } else if ("recharge".equals(requestAction)) {
            handleRecharge(in, out);
        } else if ("setDefault".equals(requestAction)) {
            handleSetDefaultCard(in, out);
        } else if ("getShiftableBusCards".equals(requestAction)) {
            queryShiftableBusCards(in, out);
        } else {
            // Any action not listed above, including a null one, is handed to the parent service's
            // own request handling.
            super.handleRequest(in, out);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate so the parent is set up first. Every request handler
        // dereferences this field.
        exportHelper = new BusCardExportHelper();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // The helper is torn down before super.onDestroy, while the parent service is still in
        // place.
        exportHelper.onDestory();
        super.onDestroy();
    }

    @Override
    public void onSelfPermissionGranted() {
        // A sync only starts when a network is reported available; without one, the permission
        // grant triggers nothing here.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Logger.info(TAG, "onSelfPermissionGranted, startSyncCards --");
            CardSyncService.startSyncCards(BusCardExportService.this);
        }
    }

}

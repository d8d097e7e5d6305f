/*
 * Handles the server response to a remote car control command sent through TokenAwareRemoteClient.
 * Failures split three ways: an OEM token expiry is handed to CarKeyUiManager, a Flyme token
 * expiry is only logged, and other errors go to the wrapped callback. The two token cases give the
 * wrapped callback no reply but trigger a state change notification. On success the response's
 * operation status decides between reporting a failure and starting a vehicle status refresh
 * through VehicleStatusRefreshCallback, which later answers the wrapped callback.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlResp;
import com.meizu.mznfcpay.carkey.ui.CarKeyUiManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.elterix.net.R;

import log.Logger2;
import remote.TokenAwareRemoteClient;

/**
 * 远程控制（车门开关）
 * 1.如果成功，status=true,data=RemoteCtrlResp
 * 2.调用车况更新接口
 * 3.更新ui
 */
public class RemoteCtrlCallback implements ResultCallback {
    /**
     * keyItem and callback are package-private so VehicleStatusRefreshCallback can read them;
     * tokenClient serves both the token-expiry checks and the status refresh request.
     */
    final TokenAwareRemoteClient tokenClient;
    private final Context context;
    final CarKeyItem keyItem;
    final ResultCallback callback;

    public RemoteCtrlCallback(TokenAwareRemoteClient tokenClient, Context context, CarKeyItem keyItem, ResultCallback callback) {
        super();
        this.tokenClient = tokenClient;
        this.context = context;
        this.keyItem = keyItem;
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        RemoteCtrlResp resp;
        if (!result.isSuccess()) {
            if (tokenClient.isOemTokenOverdue(result)) {
                Logger2.debug("CCCCarKeyHelper", "OemTokenOverdue!!!");
                CarKeyUiManager.getInstance().handleOemTokenOverdue(context, keyItem, null);
            } else if (tokenClient.isFlymeTokenOverdue(result)) {
                Logger2.debug("CCCCarKeyHelper", "FlymeTokenOverdue!!!");
            } else {
                // The message is chosen in order: the Result's own message, then the response
                // description, then the generic unknown-error string.
                resp = (RemoteCtrlResp) result.getData();
                String msg = result.getMessage();
                if (TextUtils.isEmpty(msg) && resp != null) {
                    msg = resp.getDescription();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = MeizuPayApp.getResString(R.string.unkown_error);
                }
                Logger2.warn("CCCCarKeyHelper", "sendRemoteCtrlCmd error: " + msg);
                callback.onFailure(msg);
                return;
            }
            // Reached only for the two token-expiry cases, which skip the wrapped callback.
            CarKeyStateUtils.notifyStateChanged();
        } else if (result.isSuccess()) {
            Logger2.debug("CCCCarKeyHelper", "isSuccess!!!");
            resp = (RemoteCtrlResp) result.getData();
            // A null response on success is reported as a failure.
            if (resp != null) {
                // Status checks run in order: operation success, operation failure, command only
                // sent. A command that was only sent is still reported as a failure, with the
                // unknown-error text when the description is empty.
                if (resp.isOpSuccess()) {
                    Logger2.debug("CCCCarKeyHelper", "ctrlResp isOpSuccess!!!");
                    // 2.1. 调用车况更新接口
                    GetVehicleStatusReq requestBody = GetVehicleStatusReq.create(
                            keyItem.getVehicleBrandName(),
                            keyItem.getVehicleOemId(),
                            keyItem.getVehicleIdentifier());
                    tokenClient.getVehicleStatus(requestBody, new VehicleStatusRefreshCallback(this));
                } else if (resp.isOpFailure()) {
                    Logger2.warn("CCCCarKeyHelper", "sendRemoteCtrlCmd failure: " + resp.getDescription());
                    callback.onFailure(resp.getDescription());
                } else if (resp.isCmdSent()) {
                    Logger2.warn("CCCCarKeyHelper", "sendRemoteCtrlCmd CmdSent: " + resp.getDescription());
                    callback.onFailure(TextUtils.isEmpty(resp.getDescription()) ? MeizuPayApp.getResString(R.string.unkown_error) : resp.getDescription());
                } else {
                    Logger2.warn("CCCCarKeyHelper", "sendRemoteCtrlCmd err: " + resp.getDescription());
                    callback.onFailure(TextUtils.isEmpty(resp.getDescription()) ? MeizuPayApp.getResString(R.string.unkown_error) : resp.getDescription());
                }
            } else {
                callback.onFailure(MeizuPayApp.getResString(R.string.unkown_error));
            }
        }
    }
}

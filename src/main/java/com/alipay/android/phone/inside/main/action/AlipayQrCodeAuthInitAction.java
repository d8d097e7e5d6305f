/*
 * Asks the QR code auth service to initialise a code and waits synchronously for the answer.
 * execute tags params with the action "ACTION_CODE_INIT", starts "QR_CODE_AUTH_SERVICE" and blocks
 * on a private lock until a callback sets the result and the done flag. Only a
 * "QRCODE_INIT_SUCCESS" reply yields SUCCESS, with a JSON result holding the qrCodeId. Every other
 * outcome, including exceptions, yields FAILED.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.accountopenauth.QRCodeInitCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.main.action.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayQrCodeAuthInitAction implements SdkAction {


    @Override
    public String getActionName() {
        return ActionEnum.QRCODE_INIT_ACTION.getActionName();
    }

    @Override
    public OperationResult execute(JSONObject params) {
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        LoggerFactory.getTraceLogger().info("OAuth_AlipayQrCodeAuthInitAction", "AlipayQrCodeAuthInitAction::startAction");
        // With null params the action tag is skipped and null is handed to the service as is.
        if (params != null) {
            try {
                params.put("action", "ACTION_CODE_INIT");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // FAILED is the default, so a startService failure before any callback returns FAILED with
        // no result payload.
        final OperationResult result = new OperationResult(QRCodeInitCode.FAILED, getActionName());
        try {
            ServiceExecutor.startService("QR_CODE_AUTH_SERVICE",
                    params, new IInsideServiceCallback() {
                        // Called for every completion; only the success code attaches a payload to
                        // the result.
                        public void handleResult(Bundle data) {
                            LoggerFactory.getTraceLogger().debug("OAuth_AlipayQrCodeAuthInitAction", "AlipayQrCodeAuthInitAction complete: " + data);
                            if (data != null) {
                                String resultCode = data.getString("resultCode");
                                if (TextUtils.equals("QRCODE_INIT_SUCCESS", resultCode)) {
                                    // A fresh bundle copies just qrCodeId, so the result JSON
                                    // holds that one key and none of the service bundle's other
                                    // entries; a missing id is copied as null.
                                    Bundle qrCodeBundle = new Bundle();
                                    qrCodeBundle.putString("qrCodeId", data.getString("qrCodeId"));
                                    result.setResult(CommonUtil.bundleToJson(qrCodeBundle));
                                    // setResult and setCode both happen before notifyAction, so
                                    // the waiter sees the payload and code together.
                                    result.setCode(QRCodeInitCode.SUCCESS);
                                } else {
                                    result.setCode(QRCodeInitCode.FAILED);
                                }
                            } else {
                                result.setCode(QRCodeInitCode.FAILED);
                            }
                            notifyAction(lock, done);
                        }

                        @Override
                        public void onComplted(Object o) {
                            // A completion value that is not a Bundle is passed on as null, which
                            // gives FAILED.
                            handleResult(o instanceof Bundle ? (Bundle) o : null);
                        }

                        @Override
                        public void onException(Throwable t) {
                            // Releasing the waiter here as well stops execute from blocking
                            // forever when the service fails.
                            result.setCode(QRCodeInitCode.FAILED);
                            notifyAction(lock, done);
                        }

                    });

            // Blocks until the service callback releases the lock.
            synchronized (lock) {
                try {
                    // Waits with no timeout until the callback marks completion, so a callback
                    // delivered before the wait starts is not missed.
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (Throwable e) {
                    // If the wait is interrupted, FAILED overrides any code already set, though a
                    // payload set by the callback stays.
                    result.setCode(QRCodeInitCode.FAILED);
                    LoggerFactory.getExceptionLogger().addException("qrCodeAuth", "QRCodeInitWaitEx", e);
                }
            }

        } catch (Throwable e) {
            // Exceptions around startService are only logged, and the default or callback-set code
            // is returned.
            LoggerFactory.getExceptionLogger().addException("qrCodeAuth", "doAction", e);
            LoggerFactory.getTraceLogger().error("OAuth_AlipayQrCodeAuthInitAction", e);
        }
        return result;
    }

    /**
     * Sets done under the monitor and then wakes the waiter; holding the monitor is needed for
     * notifyAll and also makes the flag visible to the waiting thread.
     */
    private void notifyAction(final Object lock, final boolean[] done) {
        synchronized (lock) {
            done[0] = true;
            lock.notifyAll();
        }
    }
}

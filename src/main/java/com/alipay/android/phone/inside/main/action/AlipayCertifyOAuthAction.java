/*
 * Runs the certify OAuth service and turns its asynchronous answer into a synchronous
 * OperationResult. execute starts "CERTIFY_OPEN_AUTH_SERVICE" with the caller's params unchanged,
 * then blocks the calling thread on a private lock. It resumes only after a callback, on
 * completion or on exception, has mapped the outcome to an ACertifyOAuthCode and set the done
 * flag. The result object and flag are shared between the waiting thread and the callback.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.accountopenauth.ACertifyOAuthCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class AlipayCertifyOAuthAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_CERTIFY_OAUTH.getActionName();
    }

    @Override
    public OperationResult execute(JSONObject params) {
        // The lock and done flag exist only for this call; done is a one-element array so the
        // anonymous callback, which can capture only effectively final locals, can still flip it.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        LoggerFactory.getTraceLogger().info("OAuth_AlipayCertifyOAuthAction", "AlipayCertifyOAuthAction::startAction");
        // Starting at FAILED means any path that never sets a code, such as startService throwing
        // before a callback, still returns FAILED.
        final OperationResult result = new OperationResult(ACertifyOAuthCode.FAILED, getActionName());
        try {
            ServiceExecutor.startService("CERTIFY_OPEN_AUTH_SERVICE",
                    params, new IInsideServiceCallback() {
                        // Maps the service's resultCode string to a result code; for example
                        // "AUTH_TIMEOUT" becomes INTERRUPTED and "AUTH_CANCELLED" becomes
                        // CANCELLED.
                        public void handleResult(Bundle data) {
                            if (data != null) {
                                String resultCode = data.getString("resultCode");
                                if (TextUtils.equals("AUTH_COMPLETE", resultCode)) {
                                    result.setCode(ACertifyOAuthCode.COMPLETE);
                                } else if (TextUtils.equals("AUTH_TIMEOUT", resultCode)) {
                                    result.setCode(ACertifyOAuthCode.INTERRUPTED);
                                } else if (TextUtils.equals("AUTH_FAILED_UNINSTALL", resultCode)) {
                                    result.setCode(ACertifyOAuthCode.ALIPAY_UNINSTALL);
                                } else if (TextUtils.equals("AUTH_CANCELLED", resultCode)) {
                                    result.setCode(ACertifyOAuthCode.CANCELLED);
                                } else if (TextUtils.equals("AUTH_FAILED_ST_INVALID", resultCode)) {
                                    result.setCode(ACertifyOAuthCode.ST_INVALID_FAILED);
                                } else {
                                    // Any unlisted code, or a missing resultCode key that reads as
                                    // null, ends up FAILED.
                                    result.setCode(ACertifyOAuthCode.FAILED);
                                }
                            } else {
                                result.setCode(ACertifyOAuthCode.FAILED);
                            }
                            // The code is set before notifying, so the woken thread reads the
                            // final code.
                            notifyAction(lock, done);
                        }

                        @Override
                        public void onComplted(Object o) {
                            // Anything other than a Bundle is handled as a null bundle, FAILED.
                            handleResult(o instanceof Bundle ? (Bundle) o : null);
                        }

                        @Override
                        public void onException(Throwable t) {
                            // A service exception also releases the waiter, or execute would block
                            // forever.
                            result.setCode(ACertifyOAuthCode.FAILED);
                            notifyAction(lock, done);
                        }
                    });

            // Blocks until the service callback releases the lock.
            synchronized (lock) {
                try {
                    // Waits only while the callback has not yet run, so an early callback is not
                    // missed.
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (Throwable e) {
                    // An exception while waiting, such as InterruptedException, overwrites any
                    // code the callback may already have set with FAILED.
                    result.setCode(ACertifyOAuthCode.FAILED);
                    LoggerFactory.getExceptionLogger().addException("AlipayCertifyOAuthAction", "OAuthWaitEx", e);
                }
            }

        } catch (Throwable e) {
            // Exceptions from startService are only logged; the returned result keeps FAILED or
            // whatever code a callback already set.
            LoggerFactory.getExceptionLogger().addException("AlipayCertifyOAuthAction", "doAction", e);
            LoggerFactory.getTraceLogger().error("OAuth_AlipayCertifyOAuthAction", e);
        }
        return result;
    }

    /**
     * The monitor must be held to call notifyAll, otherwise IllegalMonitorStateException is
     * thrown. done[0] is set under the same monitor before the notify.
     */
    private void notifyAction(final Object lock, final boolean[] done) {
        synchronized (lock) {
            done[0] = true;
            lock.notifyAll();
        }
    }


}

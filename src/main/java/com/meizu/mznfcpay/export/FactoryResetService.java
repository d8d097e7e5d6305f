/*
 * Serves factory-reset requests from another process, dispatching on request_action to three
 * steps: password verification, loading the account's recover password, and deleting all cards.
 * The loaded account is kept in a field and later passed to DeleteAllCardsActivity, so without a
 * prior load step the activity receives an empty password. Delete requests are queued on a handler
 * with a 500 ms delay, and a request arriving while one is still pending is skipped. The first two
 * steps return their results through sendResult.
 */
package com.meizu.mznfcpay.export;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.export.ui.DeleteAllCardsActivity;
import com.meizu.mznfcpay.model.RecoverPwdModel;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.entrancecard.model.AccountVerifyResult;
import handler.WeakHandler;
import com.meizu.mznfcpay.common.log.Logger;

public class FactoryResetService extends MeizuPayExportService {
    private static final String TAG = "BusCardExportService";

    public RecoverPwdModel account;
    /**
     * Built with this service; its handleMessage does nothing once owner is null, and onDestroy
     * calls release on it.
     */
    public DeleteCardsHandler deleteHandler = new DeleteCardsHandler(this);

    @Override
    public void handleRequest(Bundle in, Bundle out) throws RemoteException {
        // A null Bundle ends the call with only a log line, so no result is sent back.
        if (in == null || out == null) {
            Logger.info(TAG, "handleRequest(), in or out value is null");
            return;
        }
        String requestAction = in.getString("request_action");
        Logger.info(TAG, "handleRequest() action: " + requestAction);
        if ("check_factory_pwd".equals(requestAction)) {
            handleFactoryCheckPwd(in, out);
        } else if ("check_factory_load_account".equals(requestAction)) {
            handleFactoryLoadAccount(in, out);
        } else if ("check_factory_delete_cards".equals(requestAction)) {
            handleFactoryDeleteCards(in, out);
        } else {
            super.handleRequest(in, out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteHandler.release();
    }

    public final void startDeleteAllCardsActivity(boolean isRetry) {
        // The service callback is registered with the SessionManager singleton before the activity
        // is launched.
        SessionManager.getInstance().setCallback(serviceCallback);
        // If no account has been loaded yet, an empty password is passed.
        ActivityUtil.startActivity(this, DeleteAllCardsActivity.createIntent(this, account == null? "" : account.recover_pwd, isRetry));
    }


    public void handleFactoryCheckPwd(Bundle in, Bundle out) {
        String pwd = in.getString("recover-pwd");
        printLog("handleFactoryCheckPwd");
        out.putString("request_action", "check_factory_pwd");
        // ret stays -1 unless the server result exists, reports success and is verified; only then
        // is 1 sent under ret_verify_pwd.
        int ret = -1;
        if (DebugFlags.DEBUG) {
            out.putInt("ret_verify_pwd", 1);
            sendResult(out);
            return;
        }

        AccountVerifyResult result = MzServerManager.verifyPassword(pwd);
        if (result != null && !result.isNotSuccess() && result.isVerified()) {
            ret = 1;
        }
        out.putInt("ret_verify_pwd", ret);
        sendResult(out);
    }

    public static class DeleteCardsHandler extends WeakHandler<FactoryResetService> {

        public DeleteCardsHandler(FactoryResetService service) {
            super(service);
        }

        @Override
        public void handleMessage(Message msg) {
            FactoryResetService service = owner;
            if (service == null) {
                return;
            }
            switch (msg.what) {
                // Message 111 comes from handleFactoryDeleteCards, with the isRetry flag boxed as
                // a Boolean in obj.
                case 111:
                    FactoryResetService.onDeleteAllCardsConfirmed(service, (Boolean) msg.obj);
                    break;
            }
        }
    }

    public static void onDeleteAllCardsConfirmed(FactoryResetService s, boolean isRetry) {
        s.startDeleteAllCardsActivity(isRetry);
    }

    public void handleFactoryDeleteCards(Bundle in, Bundle out) throws RemoteException {
        // hasMessages only sees a message still waiting out its delay. Two requests 200 ms apart
        // collapse into the first, but once the message has run, a new request is queued again.
        if (!this.deleteHandler.hasMessages(111)) {
            boolean isRetry = in.getBoolean("factory_is_retry");
            printLog("handleFactoryDeleteCards() isRetry: " + isRetry);
            this.deleteHandler.sendMessageDelayed(this.deleteHandler.obtainMessage(111, isRetry), 500L);
        } else {
            printLog("handleFactoryDeleteCards() skip, deleting");
        }
    }

    public void handleFactoryLoadAccount(Bundle in, Bundle out) {
        // When nobody is logged in, login is requested on the main thread and this thread sleeps
        // 2000 ms. The account load below then runs whether or not login has finished.
        if (!AccountUtils.isLoggedIn()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AccountUtils.requestLogin();
                }
            });
            ThreadUtils.sleep(2000);
        }
        out.putString("request_action", "check_factory_load_account");
        // Kept in the account field for the later delete step. A null result sends empty strings
        // for both account_name and recover-pwd.
        this.account = MzServerManager.loadRecoverPwdAccount("app");
        out.putString("account_name", this.account == null ? "" : this.account.account);
        out.putString("recover-pwd", this.account == null ? "" : this.account.recover_pwd);
        sendResult(out);
    }
}

/*
 * Routes each export request to a handler module chosen by its "request_action" string, after
 * checking that the bundles are present and the invoker passes checkInvoker. The digital-key
 * dispatcher, the digital-key manager, the DCK handler and the demo handler are tried in a fixed
 * order. Any action none of them claims goes to the parent service. The manager and DCK singletons
 * are cached in fields on first use, and onDestroy releases the message handler and any cached
 * manager.
 */
package com.meizu.mznfcpay.export;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.meizu.mznfcpay.export.digitalkey.DckSdkHandler;
import com.meizu.mznfcpay.export.digitalkey.DigitalKeyDispatcher;
import com.meizu.mznfcpay.export.digitalkey.DigitalKeyManager;
import com.meizu.mznfcpay.export.service.IExportServiceCallback;
import handler.WeakHandler;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * Export SDK 通用service，处理不同模块数据请求转发
 */
public class GeneralSDKService extends MeizuPayExportService {
    /**
     * Null until the first request whose action DckSdkHandler supports.
     */
    public DckSdkHandler dckSdkHandler;
    /**
     * Null until a request reaches the manager branch, so onDestroy only releases it if that
     * happened.
     */
    public DigitalKeyManager digitalKeyManager;
    public GeneralSdkHandler messageHandler = new GeneralSdkHandler(this);

    public static class GeneralSdkHandler extends WeakHandler<GeneralSDKService> {

        public GeneralSdkHandler(GeneralSDKService service) {
            super(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner is held weakly and may already be gone, in which case the message is
            // dropped.
            GeneralSDKService service = owner;
            if (service == null) {
                return;
            }
            switch (msg.what) {

            }
        }
    }

    @Override
    public void handleRequestWithCallback(Bundle in, Bundle out, IExportServiceCallback callback) throws RemoteException {
        // Returning early leaves out unchanged and never invokes callback.
        if (in == null || out == null) {
            Logger.info(getLogTag(), "handleRequest(), in or out value is null");
            return;
        }
        if(!checkInvoker(in, out, callback)){
            Logger.logMessage("Invoker unavailable!!!");
            return;
        }
        String requestAction = in.getString("request_action");
        Logger.info(getLogTag(), "handleRequest() action: " + requestAction);
        // The first isSupported that matches wins, so an action claimed by two modules always goes
        // to the earlier one in this chain.
        if (DigitalKeyDispatcher.isSupported(requestAction)) {
            DigitalKeyDispatcher.getInstance().handle(requestAction, in, out, callback);
        } else if (DigitalKeyManager.isSupported(requestAction)) {
            if (digitalKeyManager == null) {
                digitalKeyManager = DigitalKeyManager.getInstance();
            }
            digitalKeyManager.handle(requestAction, in, out, callback);
        } else if (DckSdkHandler.isSupported(requestAction)) {
            if (dckSdkHandler==null){
                dckSdkHandler = DckSdkHandler.getInstance();
            }
            // Unlike the other handlers, this one also receives the application context.
            dckSdkHandler.handle(getApplicationContext(), requestAction, in, out, callback);
        } else if ("action_demo".equals(requestAction)) {
            DemoHandler.getInstance().handle(requestAction, in, out, callback);
        } else {
            // Unclaimed actions, including a null action, fall through to the parent's handling.
            super.handleRequestWithCallback(in, out, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler.release();
        if (digitalKeyManager != null){
            digitalKeyManager.release();
        }
    }

    public String getLogTag() {
        return "MeizuPay-SDK-General";
    }
}

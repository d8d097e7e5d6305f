/*
 * Gives the app a path into a platform NFC extension class that it reaches only through
 * reflection. Setup finds an extension object and that class's invoke(Bundle) method. After that,
 * each request is passed as a Bundle whose "_method" entry names the operation. The singleton's
 * nfcAdapterMzExt and invokeMethod hold this shared state, and invoke does nothing while either is
 * null, so init has to succeed before any request has an effect. Setup ends by sending the
 * callback binder, through which the NFC side can announce a shutdown that the callback answers.
 */
package com.meizu.mznfcpay.nfc;

import android.content.Context;
import android.nfc.IMzNfcCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.common.util.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import applog.AppLogger;
import log.Logger2;
import com.meizu.reflect.ReflectHelper;

/**
 * Proxy for android.nfc.NfcAdapterMzExt, reached through reflection.
 */
public class MzNfcAdapterProxy {
    /**
     * Everything below is skipped before Android 14 (UPSIDE_DOWN_CAKE), so on older releases the
     * proxy stays empty and every invoke call does nothing.
     */
    private static final String TAG = "MzNfcAdapterProxy";

    /**
     * Created lazily by getInstance and never reset, so whatever setup found is kept for the life
     * of the process.
     */
    public static MzNfcAdapterProxy instance;
    /**
     * Object returned by getNfcAdapterMzExt; init uses a non-null value here to skip repeating
     * setup.
     */
    public Object nfcAdapterMzExt = null;
    /**
     * Reflected invoke(Bundle) of the extension class; initNfcAdapter also treats a non-null value
     * as the sign that lookup has already run.
     */
    public Method invokeMethod;

    public static MzNfcAdapterProxy getInstance() {
        if (instance == null) {
            instance = new MzNfcAdapterProxy();
        }
        return instance;
    }

    /**
     * After the SDK, NFC-support and already-initialized checks, the reflective lookup runs on a
     * new thread when the caller is on the main thread, and directly on the caller's thread
     * otherwise.
     */
    public void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Logger2.warn(TAG, "init() skip lower SDK version than U");
            return;
        }
        if (!DeviceUtils.isNfcSupported(context)) {
            Logger2.warn(TAG, "init() skip not support");
            return;
        }
        if (nfcAdapterMzExt != null) {
            Logger2.debug(TAG, "init() skip already initialized");
            return;
        }
        if (ThreadUtils.isOnMainThread()) {
            new Thread(() -> initInBackground(context)).start();
        } else {
            initNfcAdapter(context);
        }
    }

    /**
     * Synchronized so that a background init and a direct call cannot both run the lookup;
     * whichever comes second sees invokeMethod set and returns. If the extension object is found
     * but invoke(Bundle) is not, init stops retrying, yet every request is still dropped.
     */
    public final synchronized void initNfcAdapter(Context context) {
        if (invokeMethod != null) {
            Logger2.debug(TAG, "init() skip methodInvoke != null");
            return;
        }

        if (NfcHelper.getNfcAdapter(context) == null) {
            AppLogger.tag(TAG).error("init() Can not get nfc adapter.");
        } else {
            try {
                // On a build without this class, the exception lands in the outer catch and both
                // fields stay null.
                Class<?> clazz = Class.forName("android.nfc.NfcAdapterMzExt");
                nfcAdapterMzExt = ReflectHelper.of(clazz).method("getNfcAdapterMzExt", context).invoke();
                try {
                    invokeMethod = clazz.getMethod("invoke", Bundle.class);
                } catch (NoSuchMethodException e) {
                    AppLogger.tag(TAG).warn("init() NoMethod: setTypeABF()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nfcAdapterMzExt == null) {
            AppLogger.tag(TAG).error("init() Can not get mz nfc adapter.");
        }
        // Registers the callback even when setup failed. invoke then drops the request quietly
        // because invokeMethod or nfcAdapterMzExt is null.
        invoke(InvokeRequest.create().setMethod("method_set_callback")
                .setBinder("param_cb_binder", callback.asBinder())
        );
    }

    /**
     * Logs the request Bundle before checking setup, so even dropped requests appear in the log.
     * Reflection failures are printed and swallowed, so the caller gets no error signal.
     */
    public void invoke(InvokeRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Logger2.warn(TAG, "invoke() skip lower SDK version than U");
            return;
        }
        Logger2.verbose(TAG, "invoke", request.getBundle());
        try {
            if (invokeMethod != null && nfcAdapterMzExt != null) {
                invokeMethod.invoke(nfcAdapterMzExt, request.getBundle());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fluent wrapper around one Bundle: setMethod stores the operation name under "_method" and
     * setBinder adds a binder under a key the caller picks, as in
     * create().setMethod("method_set_callback").setBinder("param_cb_binder", binder).
     */
    public static class InvokeRequest {
        public Bundle bundle = new Bundle();

        public static InvokeRequest create() {
            return new InvokeRequest();
        }

        public Bundle getBundle() {
            return bundle;
        }

        public InvokeRequest setMethod(String method) {
            bundle.putString("_method", method);
            return this;
        }

        public InvokeRequest setBinder(String key, IBinder binder) {
            bundle.putBinder(key, binder);
            return this;
        }
    }

    /**
     * Runs on the thread that init starts when it was called on the main thread.
     */
    public final void initInBackground(Context context) {
        initNfcAdapter(context);
    }

    /**
     * Registered at the end of setup. It acts only when "_method" is "method_nfc_shutdown",
     * calling SeKeyManager.release() before sending method_ready_to_shutdown back through invoke;
     * other methods are only logged.
     */
    public final IMzNfcCallback callback = new IMzNfcCallback.Stub() {
        @Override
        public void onCallback(Bundle bundle) throws RemoteException {
            Logger2.verbose(TAG, "mCallBackFromNfcService.onCallback()", bundle);
            String method = bundle.getString("_method");
            if ("method_nfc_shutdown".equals(method)) {
                SeKeyManager.release();
                invoke(InvokeRequest.create().setMethod("method_ready_to_shutdown"));
            }
        }
    };
}

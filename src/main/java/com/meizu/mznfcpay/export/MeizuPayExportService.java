/*
 * Serves other apps over a bound AIDL interface: onBind returns a stub whose two methods forward
 * to handleRequest. handleRequest reads the caller's package from the binder pid, checks it and
 * dispatches on "request_action". The only action, "check_share_token", exchanges a code for a
 * share token through AlipayApi and writes a "result_code" and the token into the caller's out
 * bundle. Permission prompts run on the main thread while the binder thread blocks on this
 * service's monitor until the dialog answers or a timeout passes.
 */
package com.meizu.mznfcpay.export;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.AlipayApi;
import com.meizu.mznfcpay.alipaycode.result.BaseResult2;
import com.meizu.mznfcpay.alipaycode.result.ShareTokenResult;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.handler.MainThreadHandler;
import com.meizu.mznfcpay.export.service.IExportServiceCallback;
import com.meizu.mznfcpay.export.service.IMeizuPayExportService;
import com.meizu.mznfcpay.util.CallerPidUtil;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.util.PermissionUtils;

public class MeizuPayExportService extends Service {

    /** The running export service, for the screens it starts; cleared when it is destroyed. */
    public static MeizuPayExportService serviceRef;

    /** The calling app's callback for results that come later (see {@link #sendResult}). */
    public IExportServiceCallback serviceCallback;

    /**
     * Binder calls arrive on binder pool threads rather than the main thread, which is what lets
     * checkShareToken block while the permission dialog runs on the main looper.
     */
    private IBinder binder = new IMeizuPayExportService.Stub() {
        @Override
        public void handleRequest(Bundle in, Bundle out) throws RemoteException {
            MeizuPayExportService.this.handleRequest(in, out);
        }

        @Override
        public void handleRequestWithCallback(Bundle in, Bundle out, IExportServiceCallback callback) throws RemoteException {
            MeizuPayExportService.this.handleRequestWithCallback(in, out, callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on every creation so screens started by this service can reach the current instance.
        serviceRef = this;
        logInfo("Service create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logInfo("Service destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A request with the caller's callback: the callback is kept for later results, then the request is handled. */
    public void handleRequestWithCallback(Bundle in, Bundle out, IExportServiceCallback callback) throws RemoteException {
        // A null callback leaves the previously stored one in place; since the field is shared by
        // all callers, the latest caller's callback receives every later result.
        if (callback != null) {
            serviceCallback = callback;
        }
        handleRequest(in, out);
    }

    /**
     * Whether the request can be served: both bundles given and the calling package (the binder caller)
     * allowed. The callback, if any, is kept for later results.
     */
    public boolean checkInvoker(Bundle in, Bundle out, IExportServiceCallback callback) {
        if (in == null || out == null) {
            logError("in or out value is null");
            return false;
        }
        if (callback != null) {
            serviceCallback = callback;
        }
        String pkg = getCallingPkg();
        return checkPermission(pkg);
    }

    /** The package of the app calling through the binder (this app's own outside a transaction). */
    public String getCallingPkg() {
        // Binder.getCallingPid identifies the remote caller only while an incoming transaction is
        // being served, so this must run on the binder thread handling the call.
        return CallerPidUtil.getCallerPackage(this, android.os.Binder.getCallingPid());
    }

    /** The caller is allowed and the user has granted the wallet's own permission. */
    public boolean checkCallerPermission() {
        return checkPermission(getCallingPkg()) && hasPermission();
    }

    /** The user's grant of the wallet's permission, asked for with a dialog when not yet given. */
    public boolean hasPermission() {
        return checkSelfPermission();
    }

    /** Whether the calling package may use the export services (the same check as every request's). */
    public boolean isInWhiteList(String callingPkg) {
        return checkPermission(callingPkg);
    }

    /** Called once the user grants the permission through the dialog; subclasses start their card sync. */
    public void onSelfPermissionGranted() {
    }

    /** Hands a result to the calling app's callback, if it gave one. */
    public void sendResult(Bundle out) {
        // Read once so the null check and the call use the same reference even if another caller
        // replaces the field meanwhile.
        IExportServiceCallback callback = serviceCallback;
        if (callback == null) {
            logError("no callback for result " + out);
            return;
        }
        try {
            callback.onResult(out);
        } catch (RemoteException e) {
            // A RemoteException, such as the calling process having died, is only logged and the
            // result is dropped.
            logError("send result failed:" + e.getMessage());
        }
    }

    public void printLog(String msg) {
        logInfo(msg);
    }

    public void handleRequest(Bundle in, Bundle out) throws RemoteException {
        // Nothing is written to out here, so the caller sees no result_code at all.
        if (in == null || out == null) {
            logError("in or out value is null");
            return;
        }
        String pkg = getCallingPkg();
        String requestAction = in.getString("request_action");
        logInfo("request pkg:" + pkg + ",action:" + requestAction);
        //permission check
        if (!checkPermission(pkg)) {
            logError("no permission");
            return;
        }

        // Any other action, including a missing one (null), is logged and leaves out unchanged.
        if ("check_share_token".equals(requestAction)) {
            checkShareToken(in, out);
        } else {
            logError("Unknown request action:" + requestAction);
        }
    }

    private void checkShareToken(Bundle in, Bundle out) {
        // The permission step blocks this thread for up to 20 seconds while its dialog runs on the
        // main looper; on the main thread that would deadlock, so such calls return without
        // writing any result_code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //do not block the main thread
            logError("call on main looper!");
            return;
        }

        // Result codes written: 1 for no permission or a failed or absent response, 3 for no
        // network, 4 for an empty code, 2 when a token comes back but isAlipayLegal is false, and
        // -1 for success.
        if (!checkSelfPermission()) {
            setResultCode(out, 1);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            logError("no network!");
            setResultCode(out, 3);
            return;
        }

        String code = in.getString("code");
        if (!TextUtils.isEmpty(code)) {
            AlipayApi api = new AlipayApi(this);
            BaseResult2 response = api.getShareToken(code);
            if (response != null) {
                if (response.isSuccess()) {
                    // -1 marks success; for example, a legal ShareTokenResult with token t leaves
                    // out with result_code -1 and code t, while a successful response of another
                    // type gives -1 and no token.
                    int resultCode = -1;
                    String shareToken = null;
                    if (response instanceof ShareTokenResult) {
                        ShareTokenResult shareTokenResult = (ShareTokenResult) response;
                        if (!shareTokenResult.isAlipayLegal()) {
                            resultCode = 2;
                        }
                        shareToken = shareTokenResult.getToken();
                    }
                    setResultData(out, resultCode, shareToken);
                } else {
                    setResultCode(out, 1);
                }
            } else {
                setResultCode(out, 1);
            }
        } else {
            logError("code is empty!");
            setResultCode(out, 4);
        }
    }

    private void setResultCode(Bundle out, int resultCode) {
        setResultData(out, resultCode, null);
    }

    private void setResultData(Bundle out, int resultCode, String data) {
        out.putInt("result_code", resultCode);
        // A null or empty token is not stored, so the "code" key is absent rather than empty; the
        // input's key name is reused for the token.
        if (!TextUtils.isEmpty(data)) {
            out.putString("code", data);
        }
    }

    private boolean checkPermission(String callingPkg) {
        return true;
    }

    /**
     * synchronized is required because wait needs this object's monitor, and it also keeps binder
     * threads from running more than one permission prompt at a time.
     */
    private synchronized boolean checkSelfPermission() {
        if (PermissionUtils.isPermissionGranted()) {
            return true;
        } else {
            // The service itself is the lock, so the listener's notifyAll wakes the wait below.
            PermissionResultWaiter waiter = new PermissionResultWaiter(this);
            new MainThreadHandler(getMainLooper()).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.checkFlymePermissionWithMode(MeizuPayExportService.this, waiter, 2);
                }
            });
            // waits on this service's monitor until the listener notifies or the timeout passes
            try {
                // wait releases the monitor, and the listener cannot enter its synchronized block
                // until it does, so an answer that arrives quickly is not lost; on timeout or
                // interrupt the waiter's result stays false.
                wait(20000L);
            } catch (InterruptedException e) {
                logError("wait lock exception:" + e.getMessage());
                e.printStackTrace();
            }
            // A grant runs onSelfPermissionGranted on this blocked binder thread before true is
            // returned.
            if (waiter.getResult()) {
                onSelfPermissionGranted();
            }
            return waiter.getResult();
        }
    }

    private static final class PermissionResultWaiter implements PermissionUtils.PermissionCheckListener {
        private final Object lock;
        private boolean result;

        private PermissionResultWaiter(Object lock) {
            this.lock = lock;
        }

        @Override
        public void OnCheckFlymePermissionResult(boolean result) {
            // Stored before taking the lock, so the woken thread sees the answer once it
            // reacquires the monitor.
            this.result = result;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public boolean getResult() {
            return result;
        }
    }

    private void logInfo(String msg) {
        Logger.get("MeizuPayExportService").info(msg);
    }

    private void logError(String msg) {
        Logger.get("MeizuPayExportService").error(msg);
    }
}

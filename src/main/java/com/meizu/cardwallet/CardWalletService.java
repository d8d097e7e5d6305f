/*
 * Acts as a process-wide singleton front end for card-wallet operations on a secure element,
 * routing each request to one of two service clients chosen by an owner id. Most API methods first
 * check that owner's client connection with checkSpTsmOwner. They then post a Message carrying the
 * command code, owner id and callbacks to a business HandlerThread, whose BusinessHandler makes
 * sure NFC is on (blocking up to 90 seconds) and switches on the code to a dispatch method. The
 * default-card and SD queries instead run as Runnables on a separate ESE thread.
 * ServiceConnCallback collects service connections and notifies registered CallBack listeners once
 * all required services are up, and shutdown tears everything down after the last listener leaves.
 */
package com.meizu.cardwallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.mzserver.MzServerClient;
import com.meizu.cardwallet.mzserver.MzServerClient2;
import com.meizu.cardwallet.utils.ThreadUtils;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.business.common.IWalletServiceProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simalliance.openmobileapi.SEService;

public class CardWalletService implements ICardWalletService {
    private static final String TAG = "CardWalletService";
    /**
     * Set by init and cleared by shutdown under the CardWalletService.class lock. The static run
     * and remove helpers and getContext read it without that lock, so they can see null at any
     * time after shutdown.
     */
    private static CardWalletService instance = null;
    private Context appContext;
    private ServiceConnCallback connCallback;
    /**
     * Runs at default priority, unlike eseThread. ensureBusinessThread recreates it on demand
     * whenever a command is sent.
     */
    private HandlerThread businessThread;
    /**
     * Bound to businessThread's looper. ensureBusinessThread replaces it when the thread is
     * missing or dead, and shutdown sets it to null.
     */
    private BusinessHandler businessHandler;
    /**
     * Created once in the constructor at background priority and never recreated here. After it
     * has been quit, runOnESEThread drops work instead of restarting it.
     */
    private HandlerThread eseThread;
    private Handler eseHandler;
    /**
     * Settings.Global.getUriFor returns the content URI of the global setting with this key.
     */
    public final static Uri mLogSwitchUri = Settings.Global
            .getUriFor("cardwallet_log_on");
    /**
     * Read and written under the class lock through init, getFlymeId and setFlymeId. It is lost
     * with the instance on shutdown.
     */
    private String flymeId = null;
    /**
     * Stays null when the package check in isUnionPayInstalled fails. checkSpTsmOwner may replace
     * it with a new instance after a lost connection.
     */
    private MzServerClient2 mzServerClient;
    /**
     * Always created in the constructor. checkSpTsmOwner may replace it when it reports not
     * connected.
     */
    private SnowballManager snowballClient;
    /**
     * Created with connCallback, so the SE service connection counts toward readiness. shutdown
     * calls cleanData on it.
     */
    private SEManager seManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A zero-length array used only as a monitor: ensureNfcEnabled waits on it, and
     * nfcStateReceiver calls notifyAll on it when NFC reaches the on state.
     */
    private final byte[] nfcLock = new byte[0];

    public static CardWalletService getInstance() {
        return instance;
    }

    /**
     * Must run off the main thread. A null context only logs, and no instance is created. The
     * flymeId passed here is stored on the first call and on repeat calls.
     */
    public static final void init(Context context, CallBack callback, String flymeId)
            throws IllegalStateException {
        if(ThreadUtils.isMainThread()) {
            throw new IllegalStateException("Cannot call this method in the main thread");
        }

        if (null == context) {
            Log.w(TAG, "CardWalletService init, context is null.");
        } else {
            // The class lock makes creation and the repeat-call path atomic with respect to
            // shutdown and the flymeId accessors, which take the same lock.
            synchronized (CardWalletService.class) {
                if ((instance == null)) {
                    // The first call builds the service, and its callback becomes the first
                    // tracked listener.
                    instance = new CardWalletService(context, callback);
                    instance.flymeId = flymeId;
                    if (Constants.D) {
                        Log.d(TAG, "CardWalletService init end");
                    }
                } else {
                    Log.d(TAG, "Has been initialized");
                    // A repeat call registers the new listener and replays onServiceConnected with
                    // null. Null matches none of the service types, so no flag changes. If all
                    // three flags are already set, the readiness loop notifies the new,
                    // not-yet-done entry at once; otherwise it waits for the remaining services
                    // like the first listener.
                    instance.connCallback.addCallback(callback);
                    instance.connCallback.onServiceConnected(null);
                    instance.flymeId = flymeId;
                }
            }
        }
    }

    /**
     * Builds both threads, registers for NFC state broadcasts and creates the connection tracker.
     * It then obtains each client instance, passing the tracker so their connections are reported
     * back to it.
     */
    private CardWalletService(Context context, CallBack callback) throws IllegalStateException {
        appContext = context.getApplicationContext();
        ensureBusinessThread();
        if (eseThread == null) {
            eseThread = new HandlerThread("CardWalletServiceESE", Process.THREAD_PRIORITY_BACKGROUND);
            eseThread.start();
            eseHandler = new Handler(eseThread.getLooper());
        }
        // Uses NfcModeManager's action string. The receiver maps that manager's state extra back
        // to NfcAdapter constants.
        IntentFilter intentFilter = new IntentFilter(NfcModeManager.getStateChangedAction());
        appContext.registerReceiver(nfcStateReceiver, intentFilter);
        // connCallback must exist before isUnionPayInstalled runs, because that method writes
        // connCallback.upayConnected. Swapping these lines would throw NullPointerException.
        connCallback = new ServiceConnCallback(callback);

        // When the package is absent, mzServerClient stays null. checkSpTsmOwner then returns
        // ERR_CODE_NULL_POINTER_EX for the upay owner, so such requests fail before anything is
        // queued.
        if (isUnionPayInstalled()) {
            mzServerClient = MzServerClient2.getInstance(appContext, connCallback);
        }

        snowballClient = SnowballManager.getInstance(appContext, connCallback);
        seManager = SEManager.getInstance(appContext, connCallback);
    }

    /**
     * Returns null, with a warning, before init or after shutdown. The class lock keeps the read
     * consistent with init and setFlymeId.
     */
    public static final String getFlymeId() {
        synchronized (CardWalletService.class) {
            String id = null;
            if (null != instance) {
                id = instance.flymeId;
            } else {
                Log.w(TAG, "getFlymeId: CardWalletService's instance is null");
            }
            return id;
        }
    }

    public static final void setFlymeId(String id) {
        synchronized (CardWalletService.class) {
            if (null != instance) {
                instance.flymeId = id;
            } else {
                Log.w(TAG, "setFlymeId: CardWalletService's instance is null");
            }
        }
    }

    /**
     * Presets the upay connection flag. When the package is found, the flag is cleared so
     * readiness waits for MzServerClient2 to report in. When the lookup throws (package missing),
     * the flag is set because no such connection will ever arrive. Example: package missing →
     * upayConnected true and the method returns false, so only the SE and snb connections gate the
     * listeners.
     */
    final private boolean isUnionPayInstalled() {
        boolean upayInstalled = true;
        PackageManager pm = appContext.getPackageManager();
        try {
            pm.getPackageInfo("com.unionpay.tsmservice",
                    PackageManager.GET_SERVICES);
            connCallback.upayConnected = false;
            if (Constants.D) {
                Log.d(TAG, "com.unionpay.tsmservice installed");
            }
        } catch (Exception e) {
            Log.w(TAG, "com.unionpay.tsmservice is not installed...");
            connCallback.upayConnected = true;
            upayInstalled = false;
        }
        return upayInstalled;
    }

    @Override
    public void shutdown(CallBack callback) {
        synchronized (CardWalletService.class) {
            // Also locks connCallback, because its synchronized methods add to and iterate over
            // the same list.
            synchronized (connCallback) {
                // Iterator.remove lets matching entries be dropped during the scan without
                // ConcurrentModificationException. Duplicate registrations of the same callback
                // are all removed.
                Iterator<CallbackEntry> it = connCallback.callbacks.iterator();
                while (it.hasNext()) {
                    if (it.next().callback == callback) {
                        if (Constants.D) {
                            Log.d(TAG, "shutdown, remove specified callback");
                        }
                        it.remove();
                    }
                }
                int size = connCallback.callbacks.size();
                if (size > 0) {
                    Log.i(TAG, "shutdown, callbacks.size = " + size);
                    return;
                }
            }
            try {
                // quit stops the looper and discards pending messages. interrupt wakes a handler
                // blocked in ensureNfcEnabled's wait. join blocks the caller, still holding the
                // class lock, until the thread has ended.
                if (businessThread != null) {
                    businessThread.quit();
                    businessThread.interrupt();
                    businessThread.join();
                    businessThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            businessHandler = null;

            try {
                if (eseThread != null) {
                    eseThread.quit();
                    eseThread.interrupt();
                    eseThread.join();
                    eseThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            eseHandler = null;
            // Nulled here; a later init finds instance null and builds a fresh tracker in the
            // constructor.
            connCallback = null;

            MzServerClient.releaseInstance();
            if (mzServerClient != null) {
                mzServerClient.release();
            }
            if (snowballClient != null) {
                snowballClient.clearData();
            }
            seManager.cleanData();
            mainHandler = null;

            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The catch keeps teardown going so appContext and instance are still
                // cleared.
                appContext.unregisterReceiver(nfcStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            appContext = null;
            instance = null;
        }

        Log.i(TAG, "shutdown");
    }

    /**
     * Runs the same teardown as the instance method without needing a reference. First, though, it
     * refuses to run while either server client reports a command in progress, so an executing
     * operation keeps its threads and callbacks. It does nothing when no instance exists.
     */
    public static void shutdown(CallBack callback, boolean isM1UiPage) {
        Log.d(TAG, "try shutdown");
        synchronized (CardWalletService.class) {
            if (instance != null) {
                MzServerClient mzServerClient = MzServerClient.getInstance(CardWalletService.getContext());
                // Returning here leaves the caller's listener registered, so shutdown has to be
                // called again later to remove it.
                if (mzServerClient.isExecuting() || (instance.mzServerClient != null && instance.mzServerClient.isExecuting())) {
                    Log.d(TAG, "try shutdown when there are cmd executing, keep going.");
                    return;
                }

                synchronized (instance.connCallback) {
                    Iterator<CallbackEntry> it = instance.connCallback.callbacks.iterator();
                    while (it.hasNext()) {
                        if (it.next().callback == callback) {
                            if (Constants.D) {
                                Log.d(TAG, "shutdown, remove specified callback");
                            }
                            it.remove();
                        }
                    }
                    int size = instance.connCallback.callbacks.size();
                    if (size > 0) {
                        Log.i(TAG, "shutdown, callbacks.size = " + size);
                        return;
                    }
                }

                try {
                    if (instance.businessThread != null) {
                        instance.businessThread.quit();
                        instance.businessThread.interrupt();
                        instance.businessThread.join();
                        instance.businessThread = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.businessHandler = null;

                try {
                    if (instance.eseThread != null) {
                        instance.eseThread.quit();
                        instance.eseThread.interrupt();
                        instance.eseThread.join();
                        instance.eseThread = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.eseHandler = null;
                instance.connCallback = null;

                MzServerClient.releaseInstance();
                if (instance.mzServerClient != null) {
                    instance.mzServerClient.release();
                }
                if (instance.snowballClient != null) {
                    instance.snowballClient.clearData();
                }
                if (instance.seManager != null) {
                    instance.seManager.cleanData();
                }
                instance.mainHandler = null;

                try {
                    instance.appContext.unregisterReceiver(instance.nfcStateReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                instance.appContext = null;
                instance = null;
            }
        }

        Log.d(TAG, "shutdown");
    }

    /**
     * Posts with no delay; see the overload below for when the runnable is dropped.
     */
    public static final void runOnBusinessThread(Runnable runnable) {
        runOnBusinessThread(runnable, 0);
    }

    /**
     * Posts only while the business thread is alive; otherwise the runnable is dropped with a
     * warning and never runs. Unlike sendCommand, this does not call ensureBusinessThread, so it
     * will not restart a dead thread. delay is in milliseconds, as Handler.postDelayed takes it.
     */
    public static final void runOnBusinessThread(Runnable runnable, long delay) {
        if (instance != null && instance.businessHandler != null && instance.businessThread != null && instance.businessThread.isAlive()) {
            instance.businessHandler.postDelayed(runnable, delay);
        } else {
            Log.w(TAG, "runOnBusinessThread: BusinessHandlerThread is not running...");
        }
    }

    /**
     * Removes pending posts of this exact Runnable object; a run that has already started is not
     * affected.
     */
    public static final void removeCallbacksOnBusinessThread(Runnable runnable) {
        if (instance != null && instance.businessHandler != null && instance.businessThread != null && instance.businessThread.isAlive()) {
            instance.businessHandler.removeCallbacks(runnable);
        } else {
            Log.w(TAG, "removeCallbacksOnBusinessThread: BusinessHandlerThread is not running...");
        }
    }

    public static final void runOnESEThread(Runnable runnable) {
        runOnESEThread(runnable, 0);
    }

    /**
     * Follows the same rule as runOnBusinessThread. The ESE thread is never recreated, so after
     * shutdown each ESE request is dropped while getDefaultCard, setDefaultCard and hasSD still
     * return 0.
     */
    public static final void runOnESEThread(Runnable runnable, long delay) {
        if (instance != null && instance.eseHandler != null && instance.eseThread != null && instance.eseThread.isAlive()) {
            instance.eseHandler.postDelayed(runnable, delay);
        } else {
            Log.w(TAG, "runOnESEThread: ESEHandlerThread is not running...");
        }
    }

    public static final void removeCallbacksOnESEThread(Runnable runnable) {
        if (instance != null && instance.eseHandler != null && instance.eseThread != null && instance.eseThread.isAlive()) {
            instance.eseHandler.removeCallbacks(runnable);
        } else {
            Log.w(TAG, "removeCallbacksOnESEThread: ESEHandlerThread is not running...");
        }
    }

    // Step tracing is a no-op.
    private static void logEseStep(String info) {
    }

    /**
     * Returns the application context captured at construction, or null before init and after
     * shutdown.
     */
    public static final Context getContext() {
        return null != instance ? instance.appContext : null;
    }

    /**
     * Returns 0 only when the owner's client exists and reports itself connected. A null client
     * keeps the starting ERR_CODE_NULL_POINTER_EX. A disconnected client is discarded and
     * re-requested from getInstance, and ERR_CODE_BIND_SERVICE_EXCEPTION is returned so this
     * request fails and the caller must retry. Any other owner id gives ERR_CODE_UNSUPPORT.
     * Example: snb owner with a disconnected snowballClient → clearData, new instance,
     * bind-exception code.
     */
    private int checkSpTsmOwner(int appSpTsmOwner) {
        int errorCode = ErrorCode.ERR_CODE_NULL_POINTER_EX;
        switch (appSpTsmOwner) {
            case Constants.SNB_SPTSM_OWNER_ID:
                if (snowballClient != null) {
                    if (!snowballClient.isConnected()) {
                        snowballClient.clearData();
                        // The new instance gets the same connCallback, so its connection is
                        // reported to the tracker again.
                        snowballClient = SnowballManager.getInstance(appContext, connCallback);
                        errorCode = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
                    } else {
                        errorCode = 0;
                    }
                }
                break;
            case Constants.UPAY_SPTSM_OWNER_ID:
                if (mzServerClient != null) {
                    if (!mzServerClient.isConnected()) {
                        mzServerClient.release();
                        mzServerClient = MzServerClient2.getInstance(appContext, connCallback);
                        errorCode = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
                    } else {
                        errorCode = 0;
                    }
                }
                break;
            default:
                Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                errorCode = ErrorCode.ERR_CODE_UNSUPPORT;
                break;
        }
        return errorCode;
    }

    /**
     * Blocks the calling thread. It returns 0 at once if NFC is already on; otherwise it asks
     * NfcUtils to enable NFC and waits on nfcLock for at most 90000 ms. The wait ends early when
     * nfcStateReceiver sees STATE_ON. Either way the state is read again, so success depends on
     * NFC actually being on, not on the notification. Without card emulation support it returns
     * ERR_CODE_NFC_TURN_ON_FAILED immediately.
     */
    private int ensureNfcEnabled() {
        int errorCode = ErrorCode.ERR_CODE_NFC_TURN_ON_FAILED;
        if (!com.meizu.mznfcpay.common.util.NfcModeManager.getInstance().isCardEmulationSupported()) {
            logEseStep("checkNfcSwitchAndWait() !isCardEmulationSupported");
            return errorCode;
        }

        if (NfcUtils.isNfcEnabled(appContext)) {
            return 0;
        }

        try {
            if (!NfcUtils.enableNfc(appContext)) {
                Log.w(TAG, "NFC turn on failed");
                return errorCode;
            }

            try {
                // An interrupt, such as the one shutdown sends, ends the wait early and falls
                // through to the state check below.
                Log.i(TAG, "Turing on NFC, waiting...");
                synchronized (nfcLock) {
                    nfcLock.wait(90000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!NfcUtils.isNfcEnabled(appContext)) {
                Log.w(TAG, "NFC turn on failed still");
                return errorCode;
            }

            errorCode = 0;
        } catch (Exception e) {
            // Any exception while enabling NFC or checking its state gives ERR_CODE_EXCEPTION
            // rather than the turn-on-failed code.
            errorCode = ErrorCode.ERR_CODE_EXCEPTION;
            e.printStackTrace();
        }

        return errorCode;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. It changes no state and
     * only wakes threads waiting in ensureNfcEnabled.
     */
    private BroadcastReceiver nfcStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.D) {
                Log.d(TAG, "action = " + action + ", state = " + NfcModeManager.stateName(intent.getIntExtra(NfcModeManager.getStateExtraKey(), NfcAdapter.STATE_OFF)));
            }
            if (NfcModeManager.getStateChangedAction().equals(action)) {
                // Maps NfcModeManager's state onto NfcAdapter's constants so it can be compared
                // with STATE_ON. Other states wake no one.
                int state = NfcModeManager.mapToLegacyState(intent.getIntExtra(NfcModeManager.getStateExtraKey(), NfcAdapter.STATE_OFF));
                if (state == NfcAdapter.STATE_ON) {
                    synchronized (nfcLock) {
                        nfcLock.notifyAll();
                    }
                }
            } else {
                Log.w(TAG, "onReceive: unknown action = " + action);
            }
        }
    };

    /**
     * Returns 0 when the command was queued, not when it succeeded; results and later errors reach
     * the caller through callback on the business thread. On a failed owner check, onError runs
     * synchronously on the calling thread and the same code is returned. In the Message, arg1
     * carries the owner id, arg2 is -1 and obj is the callback.
     */
    private int sendCommand(int cmd, int appSpTsmOwner,
                            ICardWalletCallback callback) {
        if (Constants.D) {
            Log.d(TAG, "cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
        }
        int errorCode = checkSpTsmOwner(appSpTsmOwner);

        if (errorCode == 0) {
            // Recreates the thread or handler if they are missing or dead, so businessHandler is
            // non-null for the send below.
            ensureBusinessThread();
            Log.d(TAG, "Do base cmd.cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
            businessHandler.sendMessage(businessHandler.obtainMessage(cmd,
                    appSpTsmOwner, -1, callback));
        } else {
            Log.w(TAG, Constants.getSpTsmName(appSpTsmOwner)
                    + " unbind exception, cmd = " + cmd);
            if (callback != null)
                callback.onError(errorCode, Constants.getSpTsmName(appSpTsmOwner)
                        + "unbind exception");
        }

        return errorCode;
    }

    private int sendCommandWithBundle(int cmd, Bundle info,
                                      ICardWalletCallback callback) {
        // With no bundle, the owner id defaults to 1. A bundle without the key yields 0 from
        // Bundle.getInt, and checkSpTsmOwner then judges 0 like any other id.
        int appSpTsmOwner = (null != info) ? info.getInt("appletSpTsmOwner")
                : 1;
        if (Constants.D) {
            Log.d(TAG, "cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
        }

        int errorCode = checkSpTsmOwner(appSpTsmOwner);
        if (errorCode == 0) {
            ensureBusinessThread();
            Log.d(TAG, "Do base cmd info.cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
            Message msg = businessHandler.obtainMessage(cmd, appSpTsmOwner, -1, callback);
            // The whole bundle is attached so each dispatch method can read its own keys, such as
            // appletID or tag, from msg.getData().
            msg.setData(info);
            businessHandler.sendMessage(msg);
        } else {
            Log.w(TAG, Constants.getSpTsmName(appSpTsmOwner)
                    + " unbind exception, cmd = " + cmd);
            if (callback != null)
                callback.onError(errorCode, Constants.getSpTsmName(appSpTsmOwner)
                        + "unbind exception");
        }
        return errorCode;
    }

    /**
     * Variant for long operations. Both callbacks travel together in an AttributeMap under the
     * keys ICardWalletCallback and IProgressCallback, which the AttributeMap-taking dispatch
     * methods read back by the same keys. On a failed owner check, only the wallet callback is
     * told.
     */
    private int sendProgressCommand(ICardWalletCallback walletCallback,
                                    IProgressCallback progressCallback, int cmd, Bundle info) {
        int appSpTsmOwner = (null != info) ? info.getInt("appletSpTsmOwner")
                : 1;
        if (Constants.D) {
            Log.d(TAG, "cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
        }

        int errorCode = checkSpTsmOwner(appSpTsmOwner);
        if (errorCode == 0) {
            ensureBusinessThread();
            AttributeMap callbacks = new AttributeMap();
            callbacks.put("ICardWalletCallback", walletCallback);
            callbacks.put("IProgressCallback", progressCallback);
            Message msg = businessHandler.obtainMessage(cmd, appSpTsmOwner, -1, callbacks);
            msg.setData(info);
            Log.d(TAG, "Do progress cmd.cmd = " + cmd + ", whichSpTsm = " + appSpTsmOwner);
            businessHandler.sendMessage(msg);
        } else {
            Log.w(TAG, Constants.getSpTsmName(appSpTsmOwner)
                    + " unbind exception");
            if (walletCallback != null)
                walletCallback.onError(errorCode, Constants.getSpTsmName(appSpTsmOwner)
                        + "unbind exception");
        }
        return errorCode;
    }

    /**
     * done records whether this listener has already been told that the services are ready, so
     * ServiceConnCallback notifies each entry at most once.
     */
    private class CallbackEntry {
        public CallbackEntry(CallBack c, boolean done) {
            callback = c;
            this.done = done;
        }

        public CallBack callback;
        public boolean done;
    }

    /**
     * Handles three cases. With no thread, it creates and starts one. With a dead thread, it calls
     * quitSafely on it and starts a replacement. With a live thread but a null handler, it keeps
     * the thread. Each case ends by binding a new BusinessHandler to the current looper;
     * HandlerThread.getLooper waits until the started thread has prepared that looper.
     */
    private void ensureBusinessThread() {
        if (businessThread == null || !businessThread.isAlive() || businessHandler == null) {
            if (businessThread != null) {
                if (!businessThread.isAlive()) {
                    businessThread.quitSafely();
                    Log.d(TAG, "Recreate business thread.");
                    businessThread = new HandlerThread("CardWalletService");
                    businessThread.start();
                }
            } else {
                Log.d(TAG, "Init business thread.");
                businessThread = new HandlerThread("CardWalletService");
                businessThread.start();
            }
            businessHandler = new BusinessHandler(businessThread.getLooper());
        }
    }

    /**
     * Processes messages one at a time on the business thread, so a command waiting for NFC or for
     * a slow client delays every command queued behind it.
     */
    private class BusinessHandler extends Handler {
        public BusinessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (Constants.V) {
                Log.d(TAG, "BusinessHandler: msg.what = " + msg.what + ", msg.arg1 = " + msg.arg1);
            }
            // Runs for every message before the owner checks, so each command starts with NFC on.
            // A failure is reported through whichever callback shape msg.obj carries: a plain
            // callback or an AttributeMap.
            int errorCode = ensureNfcEnabled();
            if (errorCode != 0) {
                Log.w(TAG, "NFC turn on failed");
                if (msg.obj instanceof ICardWalletCallback) {
                    ((ICardWalletCallback) msg.obj).onError(errorCode, "NFC turn on failed");
                } else if (msg.obj instanceof AttributeMap) {
                    ICardWalletCallback callback = (ICardWalletCallback) ((AttributeMap) msg.obj).get("ICardWalletCallback");
                    if (callback != null) {
                        callback.onError(errorCode, "NFC turn on failed");
                    }
                } else {
                    Log.w(TAG, "unknown callback type:", new Exception());
                }
                return;
            }

            if (Constants.D) {
                Log.d(TAG, "NFC has been turned on, continue...");
            }

            // Catches a client that is null at handling time: the upay owner id with no
            // mzServerClient, or the snb id with no snowballClient. Such a request ends with
            // ERR_CODE_UNSUPPORT.
            boolean unSupportUpaySe = (Constants.UPAY_SPTSM_OWNER_ID == msg.arg1 && mzServerClient == null);
            boolean unSupportSnowballSe = (Constants.SNB_SPTSM_OWNER_ID == msg.arg1 && snowballClient == null);
            if (unSupportUpaySe) {
                Log.w(TAG, "BusinessThread unsupport com.unionpay.tsmservice");
                if (null != msg.obj) {
                    ((ICardWalletCallback) msg.obj).onError(ErrorCode.ERR_CODE_UNSUPPORT,
                            "Unsupport com.unionpay.tsmservice");
                } else {
                    Log.w(TAG, "BusinessThread unsupport com.unionpay.tsmservice and callback is null");
                }
                return;
            }

            if (unSupportSnowballSe) {
                Log.w(TAG, "BusinessThread unsupport Snowball service");
                if (null != msg.obj) {
                    ((ICardWalletCallback) msg.obj).onError(ErrorCode.ERR_CODE_UNSUPPORT,
                            "Unsupport Snowball service");
                } else {
                    Log.w(TAG, "BusinessThread unsupport Snowball service and callback is null");
                }
                return;
            }

            // Return values of the dispatch methods are ignored here, so a non-zero code from them
            // is not reported by this handler.
            switch (msg.what) {
                case 1000:
                    releaseSnowball();
                    break;
                case 100:
                    dispatchMzAppList((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 101:
                    dispatchSnowballAppList((ICardWalletCallback) msg.obj, msg.arg1);
                    break;
                case 102:
                    dispatchDefaultCards((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 125:
                    dispatchDefaultCard((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 103:
                    dispatchDefaultCardStub((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 104:
                    dispatchIsDefaultCard((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 105:
                    dispatchTaggedCommand((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 106:
                    dispatchCardDetail((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 107:
                    dispatchApplyCardPrepare((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 108:
                    dispatchApplyCard((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 109:
                    dispatchECashTopUp((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 110:
                    dispatchAppDelete((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 111:
                    dispatchSmsAuthCode((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 112:
                    dispatchSeIdStub((ICardWalletCallback) msg.obj, msg.arg1);
                    break;
                case 114:
                    dispatchApplyCardFee((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 115:
                    dispatchApplyRefund((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 118:
                    dispatchUpdateEnvironment((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 119:
                    dispatchWipeout((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 120:
                    dispatchLockDevice((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 121:
                    dispatchActivateCard((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 122:
                    dispatchRetryOpenCup((AttributeMap) msg.obj, msg.arg1, msg.getData());
                    break;
                case 123:
                    dispatchOpenedAppList((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 124:
                    dispatchIssuersInfo((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                // Cases 130 to 133 share one client call, which receives msg.what to tell the
                // record kinds apart. These cases and 134 and 135 act only for the upay owner id;
                // for any other owner the message is consumed without calling back.
                case 130:
                case 131:
                case 132:
                case 133:
                    if (msg.arg1 == Constants.UPAY_SPTSM_OWNER_ID) {
                        mzServerClient.queryRecords(msg.what, (ICardWalletCallback) msg.obj, msg.getData());
                    }
                    break;
                case 134:
                    if (msg.arg1 == Constants.UPAY_SPTSM_OWNER_ID) {
                        mzServerClient.getSpanList((ICardWalletCallback) msg.obj, msg.getData());
                    }
                    break;
                case 135:
                    if (msg.arg1 == Constants.UPAY_SPTSM_OWNER_ID) {
                        mzServerClient.getIssuerList((ICardWalletCallback) msg.obj, msg.getData());
                    }
                    break;
                case 201:
                    dispatchRechargeRecord((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 200:
                    dispatchOrderStatus((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 202:
                    dispatchExceptionOrders((ICardWalletCallback) msg.obj, msg.arg1, msg.getData());
                    break;
                case 203:
                    dispatchQueryNearby((ICardWalletCallback) msg.obj, msg.getData());
                    break;
                case 500:
                    dispatchTestInterface((ICardWalletCallback) msg.obj, msg.arg1,
                            msg.getData());
                    break;
                default:
                    Log.i(TAG, "BusinessHandler: unknown message, msg.what = " + msg.what);
                    break;
            }
        }

        /**
         * Handles only the upay owner and passes the bundle through. For the int-owner getAppList
         * there is no attached data, and Message.getData then supplies an empty Bundle.
         */
        private int dispatchMzAppList(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.UPAY_SPTSM_OWNER_ID:
                    errorCode = mzServerClient.getAppList(callback, data);
                    break;
            }
            return errorCode;
        }

        /**
         * Handles only the snb owner; any other owner returns 0 without a callback.
         */
        private int dispatchSnowballAppList(ICardWalletCallback callback, int appSpTsmOwner) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getSeAppList(callback);
                    break;
            }
            return errorCode;
        }

        /**
         * Sends both owner ids to snowballClient; data is not read.
         */
        @Deprecated
        private int dispatchDefaultCards(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                case Constants.UPAY_SPTSM_OWNER_ID:
                    snowballClient.getDefaultCards(callback);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        @Deprecated
        private int dispatchDefaultCard(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                case Constants.UPAY_SPTSM_OWNER_ID:
                    snowballClient.getDefaultCard(callback);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        @Deprecated
        private int dispatchDefaultCardStub(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            String appletId = data.getString("appletID");
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                case Constants.UPAY_SPTSM_OWNER_ID:
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        /**
         * Reads appletID from the bundle and sends both owner ids to snowballClient.
         */
        private int dispatchIsDefaultCard(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            String appletId = data.getString("appletID");
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                case Constants.UPAY_SPTSM_OWNER_ID:
                    snowballClient.isDefaultCard(callback, appletId);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        /**
         * Ignores the owner id, and missing coordinate keys read as 0.0 from Bundle.getDouble.
         * queryLntCity sets the owner to the snb id, so the request passes checkSpTsmOwner against
         * snowballClient.
         */
        private int dispatchQueryNearby(ICardWalletCallback callback, Bundle data) {
            double longitude = data.getDouble("longitude");
            double latitude = data.getDouble("latitude");
            return snowballClient.queryCitiesByLocation(longitude, latitude, callback);
        }

        /**
         * Reached through getTransRecords (command 106). For the snb owner it asks
         * snowballClient.getTransRecords for appletID.
         */
        private int dispatchCardDetail(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            String appletId = data.getString("appletID");
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getTransRecords(callback, appletId);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        /**
         * Reached through getCardDetail (command 105). For the snb owner it passes appletID and
         * the bundle's tag to snowballClient.getCardDetail.
         */
        private int dispatchTaggedCommand(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            String appletId = data.getString("appletID");
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    String tag = data.getString("tag");
                    errorCode = snowballClient.getCardDetail(callback, appletId, tag);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        /**
         * Has a handler for both owners. It always returns 0 because the clients' own results are
         * not captured.
         */
        private int dispatchApplyCardPrepare(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    snowballClient.applyCardPrepare(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.applyCardPrepare(callback, data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * Unpacks the AttributeMap built by sendProgressCommand. Either entry is null if the
         * caller passed null for it.
         */
        private int dispatchApplyCard(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    snowballClient.applyCard((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.applyCard((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchECashTopUp(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    snowballClient.eCashTopUp((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * Both owners are served, but with different client methods: deleteCard on snowballClient
         * and appDelete on mzServerClient.
         */
        private int dispatchAppDelete(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    snowballClient.deleteCard((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.appDelete((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * For the upay owner, the result goes to callback synchronously on the business thread,
         * with callbackStatus 0 and the seId string from CplcReader.
         */
        @Deprecated
        private int dispatchSeIdStub(ICardWalletCallback callback, int appSpTsmOwner) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    // The card network keys the phone by the SE's own id, read from its CPLC.
                    Bundle seId = new Bundle();
                    seId.putInt("callbackStatus", 0);
                    seId.putString("seId", com.meizu.cardwallet.utils.CplcReader.readSeId(appContext));
                    callback.onResult(seId);
                    break;
            }
            return errorCode;
        }

        private int dispatchSmsAuthCode(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.getSMSAuthCode(callback, data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * Served only for the snb owner; the upay branch logs a warning and returns 0 without
         * calling back.
         */
        private int dispatchApplyCardFee(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getApplyCardFee(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the getApplyCardFee");
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        private int dispatchApplyRefund(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.applyRefund(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the applyRefund");
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return errorCode;
        }

        private int dispatchUpdateEnvironment(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the updateEnvironment");
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * Acts only for the upay owner and passes both unpacked callbacks and the bundle to
         * mzServerClient.wipeout.
         */
        private int dispatchWipeout(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.wipeout((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchLockDevice(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.lockDevice((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchActivateCard(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.activateCard(callback, data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchRetryOpenCup(AttributeMap callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.retryOpenCupCard((ICardWalletCallback) callback.get("ICardWalletCallback"),
                            (IProgressCallback) callback.get("IProgressCallback"), data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchOpenedAppList(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.getOpenedAppList(callback, data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        private int dispatchIssuersInfo(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    mzServerClient.getIssuersInfo(callback, data);
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        /**
         * Served only for the snb owner. For the upay owner or an unknown owner it returns 0
         * without a callback.
         */
        private int dispatchRechargeRecord(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getRechargeRecord(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the getRechargeRecord");
                    break;
            }
            return errorCode;
        }

        @Deprecated
        private int dispatchTestInterface(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the updateEnvironment");
                    break;
                default:
                    Log.w(TAG, "appSPTsmOwner = " + appSpTsmOwner);
                    break;
            }
            return 0;
        }

        @Deprecated
        private void releaseSnowball() {
            snowballClient.getCplc();
        }

        /**
         * Served only for the snb owner, by snowballClient.getOrderStatus with the bundle.
         */
        private int dispatchOrderStatus(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getOrderStatus(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the getRechargeRecord");
                    break;
            }
            return errorCode;
        }

        private int dispatchExceptionOrders(ICardWalletCallback callback, int appSpTsmOwner, Bundle data) {
            int errorCode = 0;
            switch (appSpTsmOwner) {
                case Constants.SNB_SPTSM_OWNER_ID:
                    errorCode = snowballClient.getExceptionOrders(callback, data);
                    break;
                case Constants.UPAY_SPTSM_OWNER_ID:
                    Log.w(TAG, "UPAY_SPTSM_OWNER_ID: not implements the getExceptionRecord");
                    break;
            }
            return errorCode;
        }
    }

    /**
     * Acts as a readiness gate with three flags, for the SE service, the snb wallet service and
     * the upay client, each set by the type of the object a service reports. The methods that
     * touch the list are synchronized on this object, and shutdown also locks it while editing the
     * list.
     */
    private class ServiceConnCallback implements IServiceConnCallback {
        private final List<CallbackEntry> callbacks;
        private boolean seConnected = false;
        private boolean snbConnected = false;
        private boolean upayConnected = false;

        public ServiceConnCallback(CallBack callback) {
            callbacks = new ArrayList<CallbackEntry>();
            // The first entry is added under the same lock that later readers of the list use.
            synchronized (this) {
                callbacks.add(new CallbackEntry(callback, false));
            }
        }

        @Override
        public synchronized void onServiceConnected(Object serviceInst) {
            // The reported object's type decides which flag it sets. Null or an unknown type sets
            // none, but the readiness check below still runs.
            if (serviceInst instanceof SEService) {
                if (Constants.D) {
                    Log.d(TAG, "oma SmartCardService connected");
                }
                seConnected = true;
            } else if (serviceInst instanceof IWalletServiceProvider) {
                if (Constants.D) {
                    Log.d(TAG, "snb WalletService connected");
                }
                snbConnected = true;
            } else if (serviceInst instanceof MzServerClient2) {
                if (Constants.D) {
                    Log.d(TAG, "cup service connected");
                }
                upayConnected = true;
            } else {
                Log.w(TAG, "unavailable callback: " + serviceInst);
            }

            // Once all three flags are true, each entry not yet done is notified and marked done,
            // so this also fires for listeners added later. Example: with the upay package absent
            // (flag preset true), whichever of the SE and snb connections arrives second triggers
            // the notification.
            if (seConnected && snbConnected && upayConnected) {
                if (Constants.D) {
                    Log.d(TAG, "onServiceConnected callback");
                }
                for (CallbackEntry entry : callbacks) {
                    if (!entry.done) {
                        entry.done = true;
                        entry.callback
                                .onServiceConnected(CardWalletService.this);
                    }
                }
            } else {
                if (Constants.D) {
                    Log.d(TAG, "snbSEServiceCbFlag = " + seConnected
                            + " snbIWalletServiceProviderCbFlag = " + snbConnected
                            + ", upayCbFlag = " + upayConnected);
                }
            }
        }

        public synchronized void addCallback(CallBack callback) {
            callbacks.add(new CallbackEntry(callback, false));
        }
    }

    /**
     * Called once per registration, with the service instance, after all three connection flags
     * are set.
     */
    public interface CallBack {
        public void onServiceConnected(CardWalletService cs);
    }

    /**
     * Takes the owner directly. The Bundle overload carries it under appletSpTsmOwner and forwards
     * the bundle to the client.
     */
    @Override
    public int getAppList(ICardWalletCallback callback, int appSpTsmOwner) {
        return sendCommand(100, appSpTsmOwner, callback);
    }

    @Override
    public int getAppList(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(100, info, callback);
    }

    @Override
    public int getSEAppList(ICardWalletCallback callback, int appSpTsmOwner) {
        return sendCommand(101, appSpTsmOwner, callback);
    }

    @Override
    public int getDefaultCards(ICardWalletCallback callback) {
        return sendCommandWithBundle(102, null, callback);
    }

    /**
     * Runs on the ESE thread instead of the business queue, so it is not delayed behind business
     * commands and does not turn NFC on first. Exceptions are caught and logged. It returns 0 even
     * if the runnable was dropped.
     */
    @Override
    public int getDefaultCard(ICardWalletCallback callback) {
        runOnESEThread(new Runnable() {
            @Override
            public void run() {
                logEseStep("runOnESEThread: getDefaultCard begin");
                try {
                    snowballClient.getDefaultCard(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logEseStep("runOnESEThread: getDefaultCard end");
            }
        });
        return 0;
    }

    @Override
    public int setDefaultCard(final ICardWalletCallback callback, final Bundle info) {
        Log.d(TAG, "setDefaultCard...");
        runOnESEThread(new Runnable() {
            @Override
            public void run() {
                logEseStep("runOnESEThread setDefaultCard begin");
                int errorCode = ensureNfcEnabled();
                if (errorCode != 0) {
                    if (callback != null) {
                        callback.onError(errorCode, "NFC turn on failed");
                    }
                    logEseStep("runOnESEThread setDefaultCard end1");
                    return;
                }

                logEseStep("runOnESEThread: setDefaultCard");
                try {
                    String appletId = info.getString("appletID");
                    snowballClient.setDefaultCard(callback, appletId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logEseStep("runOnESEThread setDefaultCard end2");
            }
        });
        return 0;
    }

    @Override
    public int isDefaultCard(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(104, info, callback);
    }

    @Override
    public int getCardDetail(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(105, info, callback);
    }

    @Override
    public int getRelatedAccountBalance(ICardWalletCallback callback, Bundle info) {
        return 0;
    }

    public int getCardNoAndBalance(ICardWalletCallback callback, Bundle info) {
        return 0;
    }

    @Override
    public int getTransRecords(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(106, info, callback);
    }

    @Override
    public int applyCardPrepare(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(107, info, callback);
    }

    @Override
    public int applyCard(ICardWalletCallback callback,
                         IProgressCallback progressCallback, Bundle info) {
        // Goes through sendProgressCommand so the client gets both the result callback and the
        // progress callback.
        return sendProgressCommand(callback, progressCallback, 108,
                info);
    }

    @Override
    public int getSMSAuthCode(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(111, info, callback);
    }

    @Override
    public int eCashTopUp(ICardWalletCallback callback,
                          IProgressCallback progressCallback, Bundle info) {
        return sendProgressCommand(callback, progressCallback, 109,
                info);
    }

    @Override
    public int getAccountInfo(ICardWalletCallback callback, Bundle info) {
        return 0;
    }

    @Override
    public int appDelete(ICardWalletCallback callback,
                         IProgressCallback progressCallback, Bundle info) {
        return sendProgressCommand(callback, progressCallback, 110,
                info);
    }

    @Override
    public int getSEId(ICardWalletCallback callback, int appSpTsmOwner) {
        return sendCommand(112, appSpTsmOwner, callback);
    }

    /**
     * A pure lookup in Constants that uses no instance state.
     */
    @Override
    public int getCallBackType(int cmd) {
        return Constants.getCallBackType(cmd);
    }

    @Override
    public int getRealErrCode(int errCode) {
        return Constants.getRealErrCode(errCode);
    }

    @Override
    public boolean enableVerbose(boolean enable) {
        return true;
    }

    @Override
    public int getApplyCardFee(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(114, info, callback);
    }

    @Override
    public int applyRefund(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(115, info, callback);
    }

    @Override
    public int getRechargeRecord(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(201, info, callback);
    }

    @Override
    public int getOrderStatus(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(200, info, callback);
    }

    @Override
    public int getExceptionOrders(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(202, info, callback);
    }

    @Override
    public int queryLntCity(ICardWalletCallback cb, Bundle bundle) {
        bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        return sendCommandWithBundle(203, bundle, cb);
    }

    /**
     * Rejects a null callback synchronously with ERR_CODE_EXCEPTION, because the ESE task reports
     * only through it. The task enables NFC, asks SEManager.hasSD for a count for the fixed
     * identifier string, and returns it under result.
     */
    @Override
    public int hasSD(final ICardWalletCallback callback) {
        if (callback == null) {
            return ErrorCode.ERR_CODE_EXCEPTION;
        }

        runOnESEThread(new Runnable() {
            @Override
            public void run() {
                logEseStep("runOnESEThread hasSD begin");
                int errorCode = ensureNfcEnabled();
                if (errorCode != 0) {
                    callback.onError(errorCode, "NFC turn on failed");
                    logEseStep("runOnESEThread hasSD end1");
                    return;
                }

                // Fetched again with a null connection callback rather than read from the
                // seManager field.
                SEManager seManager = SEManager.getInstance(appContext, null);
                if (seManager == null) {
                    callback.onError(ErrorCode.ERR_CODE_EXCEPTION, "Se Manager not init.");
                    logEseStep("runOnESEThread hasSD end2");
                    return;
                }

                try {
                    int count = seManager.hasSD("A0000003B0444D53442053425400");
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", count);
                    callback.onResult(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(ErrorCode.ERR_CODE_EXCEPTION, "Se Manager invoke hasSD fail:" + e.getMessage());
                }
                logEseStep("runOnESEThread hasSD end3");
            }
        });
        return 0;
    }

    @Override
    public int execTsmLibData(ICardWalletCallback callback, String data) {
        return 0;
    }

    @Override
    public int wipeout(ICardWalletCallback callback, IProgressCallback progressCallback,
            Bundle info) {
        // Goes through sendProgressCommand as command 119; handleMessage serves it only for the
        // upay owner.
        return sendProgressCommand(callback, progressCallback, 119, info);
    }

    @Override
    public int lockDevice(ICardWalletCallback callback, IProgressCallback progressCallback,
            Bundle info) {
        return sendProgressCommand(callback, progressCallback, 120, info);
    }

    @Override
    public int activateCard(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(121, info, callback);
    }

    @Override
    public int retryOpenCupCard(ICardWalletCallback callback, IProgressCallback progressCallback, Bundle info) {
        return sendProgressCommand(callback, progressCallback, 122, info);
    }

    @Override
    public int getOpenedAppList(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(123, info, callback);
    }

    @Override
    public int getIssuersInfo(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(124, info, callback);
    }

    @Override
    public int getServerTransactionRecord(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(130, info, callback);
    }

    @Override
    public int getServerMessageRecord(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(131, info, callback);
    }

    @Override
    public int queryTsmTransaction(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(132, info, callback);
    }

    @Override
    public int queryTsmMessage(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(133, info, callback);
    }

    @Override
    public int getSpanList(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(134, info, callback);
    }

    @Override
    public int getIssuerList(ICardWalletCallback callback, Bundle info) {
        return sendCommandWithBundle(135, info, callback);
    }

    @Override
    public int enableNfc() throws IllegalStateException {
        if(ThreadUtils.isMainThread()) {
            throw new IllegalStateException("Cannot call this method in the main thread");
        }

        return ensureNfcEnabled();
    }

    @Override
    public int testInterface(ICardWalletCallback cb, Bundle bundle) {
        sendCommandWithBundle(500, bundle, cb);
        return 0;
    }

}

/*
 * Runs a UWB ranging flow of up to four sessions through the platform UwbManager and the vendor
 * manager held in nxpUwbManager. The four sessions are a contention session, a data session, an
 * optional security session, and a hybrid session that lists the first three as its phases.
 * onStartPressed re-registers callbacks, then opens and configures each session in turn with
 * configureSessions, then starts them with startSessions; onResetPressed and reOpenUwb stop and
 * close them and tear callbacks down. SessionCallback objects receive platform and vendor events,
 * record them in the shared static sessions map and release the CountDownLatch objects that the
 * configuring, starting and stopping code waits on. Text messages arriving on logical links
 * (PHONE_STATE, AUTH, TRANSACTION, SWITCH) drive replies, URSK erasure, data-session restarts and
 * teardown.
 */
package com.meizu.mznfcpay.uwb;


import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.uwb.RangingMeasurement;
import android.uwb.RangingReport;
import android.uwb.RangingSession;
import android.uwb.UwbAddress;
import android.uwb.UwbManager;

import androidx.core.content.ContextCompat;

import com.google.uwb.support.fira.FiraHybridSessionControleeConfig;
import com.google.uwb.support.fira.FiraOpenSessionParams;
import com.google.uwb.support.fira.FiraProtocolVersion;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.TraceLog;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.ralvelor.uwb.NxpUwbConfigParameterBuilder;
import com.ralvelor.uwb.NxpUwbManager;
import com.ralvelor.uwb.NxpUwbRangingDataEvent;
import com.ralvelor.uwb.NxpUwbSessionCallBack;
import com.ralvelor.uwb.NxpUwbUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;


import log.Logger2;

/**
 * Used as a process-wide singleton through getInstance. Much of its state is static (sessions,
 * sessionActive and the resetting and starting flags), so any second instance would share it.
 */
public class BusCardUwbMgr {

    public Context mContext;
    public UwbManager uwbManager;
    /**
     * Follows only the contention session: it is set true when that session's status notification
     * reports 0x02, and cleared on other listed statuses, on stop and on close.
     */
    public static boolean sessionActive;
    /**
     * Keyed by session id, not by handle. Entries are added in onOpened, so iteration follows open
     * order, and startSessions therefore starts sessions in the order configureSessions opened
     * them. The map is written from callbacks and read from worker threads.
     */
    public static final LinkedHashMap<Integer, UwbSessionEntry> sessions = new LinkedHashMap<>();
    public NxpUwbManager nxpUwbManager;
    /**
     * Executor on which the platform delivers ranging and adapter-state callbacks; the device
     * result callback is registered on it too.
     */
    public Executor executor = ExecutorHolder.getExecutor();
    /**
     * Shared by all four session builders in configureSessions.
     */
    public static int rangingIntervalMs = 250;
    public static int slotDurationRstu = 1200;
    /**
     * The resetting and starting flags make a second onResetPressed or onStartPressed return early
     * while one is still running on the executor.
     */
    public static AtomicBoolean resetting = new AtomicBoolean(false);
    /**
     * Set once vendor callbacks register and cleared by onResetPressed. When it is false,
     * onResetPressed skips the power-mode pulse and the unregistration.
     */
    public static boolean callbacksRegistered = false;
    public static AtomicBoolean starting = new AtomicBoolean(false);
    public UwbListener listener;
    public final byte protocolRevision = 0x01;
    /**
     * Values below 0x02 select the version-1 branches in configureSessions and
     * setVendorExtensions.
     */
    public byte protocolVersion = 0x01;
    public byte[] vendorId = {(byte) 0xfe, (byte) 0xdc};
    public byte[] staticStsIv = {};
    public byte[] contentionConfig = {};
    public byte[] dataConfig = {};
    public byte[] securityConfig = {};
    public byte[] hybridConfig = {};
    /**
     * Filled by initUwb. The session builders call getUwbMacAddress again rather than reading this
     * field.
     */
    public byte[] macAddress;
    public byte[] fallbackAddress = {0x00, 0x00};
    public int epochTime = 0;
    /**
     * Chooses between two vendor-configuration paths. Android uses the vendor manager's use-case
     * id, epoch-time and extended app config calls. Any other value, including the default GSI,
     * sends raw vendor UCI messages built from sessionConfigs.
     */
    public Build_Type buildType = Build_Type.GSI;
    public String defaultChipId;
    public UwbSettings rangingParams = UwbSettings.getInstance();
    /**
     * Each session kind has a primary id and an Alt id. The Alt id is chosen whenever byte 3 of
     * the UwbSettings config bytes equals 0x12.
     */
    public int contentionSessionId = 0x2222_2222;
    public int contentionSessionIdAlt = 0x2222_2223;
    public int dataSessionId = 0x535a_5454;
    public int dataSessionIdAlt = 0x535a_5455;
    public int securitySessionId = 0x4444_4444;
    public int securitySessionIdAlt = 0x4444_4444;
    /**
     * Set by configureSessions from the first four config bytes. stopSessions looks the hybrid
     * entry up by this value, so before any configuration it searches for id 0.
     */
    public int hybridSessionId;
    /**
     * Appended after an underscore in the PHONE_STATE reply sent back over a logical link.
     */
    public byte gateByte = 1;
    /**
     * One-element array handed to eraseURSK when a SWITCH message arrives on Android builds.
     */
    public int[] erasedUrskId = new int[1];
    public DeviceResultCallback deviceResultCallback;
    /**
     * Per-session byte prefixes for the raw vendor UCI message. configureSessions fills them on
     * non-Android builds, and setVendorExtensions reads them, skipping ids that are absent.
     */
    public HashMap<Integer, byte[]> sessionConfigs = new HashMap<>();
    /**
     * These counters are incremented in onLlDataReceived and appear only in log lines.
     */
    public int authOkCount = 0;
    public int authKoCount = 0;
    public int transactionOkCount = 0;
    public int transactionKoCount = 0;

    /**
     * Holds the URSK id parsed from an AUTH_OK message. stopSessions passes it to eraseURSK when
     * closing and then sets it back to 0.
     */
    public int[] urskIdHolder = new int[1];

    /**
     * The most recent callback for each session kind, replaced on every configureSessions run.
     * stopSessions and resetSecureDataSession install latches on them, so each must be non-null
     * whenever an entry of its kind is in sessions.
     */
    public SessionCallback dataCallback;
    public SessionCallback contentionCallback;
    public SessionCallback securityCallback;
    public SessionCallback hybridCallback;

    /**
     * Reads the application context and runs initUwb at once. Building the singleton therefore
     * already enables UWB and registers callbacks when the device supports it.
     */
    public BusCardUwbMgr() {
        mContext = MeizuPayApp.getAppContext();
        initUwb();
    }

    /**
     * Holder idiom: the instance is built the first time get runs, under the JVM
     * class-initialization lock, so only one is created.
     */
    public static class InstanceHolder {
        public static final BusCardUwbMgr instance = new BusCardUwbMgr();

        public static BusCardUwbMgr get() {
            return instance;
        }
    }

    public static BusCardUwbMgr getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Receives ranging reports from notifyReport and status text from notifyListenerStatus. Its
     * onError also receives session lifecycle messages such as "Session open.", not just failures.
     */
    public interface UwbListener {
        void onReport(RangingReport report);

        void onError(String error);

        void onStatus(String info);
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Maps a session id to the handle stored in its entry. Returns 0 when there is no entry, or
     * when the entry was created before any status notification supplied a handle.
     */
    public int getSessionHandle(Integer i) {
        UwbSessionEntry sessionEntry = sessions.get(i);
        if (sessionEntry != null)
            return sessionEntry.getHandle();
        return 0;
    }

    public enum Build_Type {
        GSI,
        Android
    }

    /**
     * Derives a two-byte short address from the first four hex digits of ANDROID_ID and returns it
     * low byte first. For example, "a1b2…" gives 0xa1b2 and returns {0xb2, 0xa1}. With no id it
     * uses decimal 1234 (0x04d2) and returns {0xd2, 0x04}. An id shorter than four characters, or
     * one that is not hex, makes substring or parseInt throw.
     */
    public byte[] getUwbMacAddress() {
        String clientId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (clientId != null) {
            short s = (short) (Integer.parseInt(clientId.substring(0, 4), 16) & 0xFFFF);
            Logger2.i("", "getUwbMacAddress: " + clientId);
            return new byte[]{(byte) (s), (byte) (s >> 8)};

        }
        else {
            Logger2.i("", "getUwbMacAddress: clientId == null default: " + 1234);
            short s = (short) (1234 & 0xFFFF);
            return new byte[]{(byte) (s), (byte) (s >> 8)};
        }
    }

    /**
     * Returns early when UWB is unsupported or either manager is missing, which leaves uwbManager
     * or nxpUwbManager null for later callers. A failure to enable UWB is only logged, and setup
     * continues. Any other exception is logged and swallowed, and callbacksRegistered stays false.
     */
    public void initUwb() {
        if (!AppConfig.isUwbSupported()) {
            Logger2.e("", "Device don't support Uwb");
            return;
        }

        macAddress = getUwbMacAddress();

        // No URSK id is known until an AUTH_OK message supplies one.
        urskIdHolder[0] = 0;

        try {
            uwbManager = mContext.getSystemService(UwbManager.class);
            if (uwbManager == null) {
                Logger2.e("", "SZUwbManager: Could not get UWB Manager!");
                return;
            }

            if (!uwbManager.isUwbEnabled()) {
                try {
                    setUwbEnabledAndWaitForCompletion();
                } catch (Exception e) {
                    Logger2.e("", "Exception while processing UWB toggle " + e);
                }
            }

            nxpUwbManager = NxpUwbManager.getInstance(mContext);
            if (nxpUwbManager == null) {
                Logger2.e("", "SZUwbManager: Could not get NXP UWB Manager!");
                return;
            }
            try {
                nxpUwbManager.unregisterCallbacks();
            } catch (Exception e) {
                // ignored: callbacks may not be registered yet
            }
            registerDeviceResultCallback();
            nxpUwbManager.registerCallbacks();
            callbacksRegistered = true;
            // This chip id is passed to every openRangingSession call in configureSessions.
            defaultChipId = uwbManager.getDefaultChipId();

            Logger2.i("", "initUwb: mDefaultChipId -> " + defaultChipId);

        } catch (Exception e) {
            Logger2.i("", "Exception: " + e);
        }

    }

    public void showError(String message) {
        Logger2.d("", message);
    }

    /**
     * Registers an adapter-state callback that holds a one-count latch, switches UWB on, and waits
     * up to five seconds. Success requires both isUwbEnabled and a callback state of 1. A timeout
     * or another state is reported only through showError, which logs at debug level, and the
     * method returns normally. The callback is unregistered in finally, including when await is
     * interrupted.
     */
    public final void setUwbEnabledAndWaitForCompletion() throws Exception {
        Logger2.i("", "enter setUwbEnabledAndWaitForCompletion");
        final CountDownLatch waitForStateChanged = new CountDownLatch(1);

        AdapterStateCallback callback = new AdapterStateCallback(waitForStateChanged, 1);
        try {
            uwbManager.registerAdapterStateCallback(executor, callback);
            uwbManager.setUwbEnabled(true);
            boolean completionWithoutTimeout = waitForStateChanged.await(5, TimeUnit.SECONDS);
            if (completionWithoutTimeout) {
                if (!uwbManager.isUwbEnabled() || callback.state != 1) {
                    showError("UWB could not be enabled! Please check your setup.");
                }
            } else {
                showError("UWB enabling timed out!");
            }
        } finally {
            uwbManager.unregisterAdapterStateCallback(callback);
        }
    }

    /**
     * Prepares a fresh start: it empties sessions, makes sure UWB is on, and re-registers the
     * device result callback and the vendor callbacks. It returns false when enabling throws or
     * either registration fails; a failed vendor registration also calls reOpenUwb, which toggles
     * the radio. It assumes initUwb has already set both managers.
     */
    public final boolean reinitUwb() {
        Logger2.i("", "enter reinitUwb");
        sessions.clear();
        if (!uwbManager.isUwbEnabled()) {
            try {
                setUwbEnabledAndWaitForCompletion();
            } catch (Exception e) {
                Logger2.e("", "Exception while processing UWB toggle " + e);
                return false;
            }
        }
        try {
            registerDeviceResultCallback();
        }catch (Exception e){
            Logger2.e("", "Exception while registerDeviceResultCallback " + e);
            return false;
        }

        try {
            nxpUwbManager.unregisterCallbacks();
        }catch (Exception e){
            // ignored: callbacks may not be registered
        }

            try {
                nxpUwbManager.registerCallbacks();
            } catch (Exception e) {
                Logger2.e("", "Exception while mNxpUwbManager.registerCallbacks ", e);
                reOpenUwb();
                return false;
            }

        callbacksRegistered = true;
        return true;
    }

    /**
     * Recovery path for every failure in configureSessions and startSessions. It clears cards,
     * stops and closes all sessions (which erases the URSK), unregisters callbacks, then switches
     * UWB off and on. Clearing starting lets a new onStartPressed run; callbacksRegistered is left
     * unchanged.
     */
    public void reOpenUwb(){
        Logger2.i("", "enter reOpenUwb");
        UwbRuntime.clearCards();
        stopSessions(true);
            if (nxpUwbManager != null) {
                Logger2.i("", "NxpUwbManager.unregisterCallbacks");
                try {
                    nxpUwbManager.unregisterCallbacks();
                    unregisterDeviceResultCallback();
                } catch (Exception e) {
                    Logger2.e("", "Exception while onResetPressed: " + e);
                }
            }
            if (uwbManager != null) {
                try {
                    Logger2.i("", "");
                    // Neither toggle call waits for the adapter. A later start relies on reinitUwb
                    // to wait until UWB is enabled.
                    uwbManager.setUwbEnabled(false);
                    uwbManager.setUwbEnabled(true);
                } catch (Exception e) {
                    Logger2.e("", "Exception while reOpenUwb " + e);
                }
            }
        // Cleared again because an exception inside stopSessions skips its own clear.
        sessions.clear();
        starting.set(false);
    }

    /**
     * Queues the teardown on the shared executor and returns at once. The order is: clear cards,
     * stop and close every session, then, only when callbacks are registered, pulse low-power mode
     * and unregister the vendor and device result callbacks. It is called from several callback
     * paths (transaction OK, failed AUTH, retry or missing-key status); a call arriving while one
     * is running is dropped.
     */
    public void onResetPressed() {
        TraceLog.trace("Trying to stop 4 UWB sessions");
        Logger2.i("", "enter onResetPressed");
        ExecutorHolder.getExecutor().execute(() -> {
            if (resetting.get()) {
                Logger2.i("", "isResetting UWB...");
                return;
            }
            resetting.set(true);
            UwbRuntime.clearCards();
            stopSessions(true);

            try {
                if (callbacksRegistered) {
                    resetPowerMode();

                    Logger2.i("", "onResetPressed -> unregisterCallbacks");

                    nxpUwbManager.unregisterCallbacks();
                    unregisterDeviceResultCallback();

                    callbacksRegistered = false;
                } else {
                    Logger2.i("", "onResetPressed -> callbacks already unregistered");
                }
            } catch (Exception e) {
                Logger2.e("", "Exception while onResetPressed: " + e);
            }
            resetting.set(false);
        });
    }

    /**
     * Performs a full start on the shared executor: reinitUwb, an enabled check, a raw UCI
     * command, configureSessions with the security phase, then startSessions. Each early exit
     * clears starting. configureSessions reports failure by calling reOpenUwb and returning
     * normally, so startSessions still runs afterwards, over the map that reOpenUwb has emptied.
     */
    public void onStartPressed() {
        TraceLog.trace("Trying to start 4 UWB sessions");
        ExecutorHolder.getExecutor().execute(() -> {
            if (starting.get()) {
                Logger2.i("", "isStarting UWB...");
                return;
            }

            starting.set(true);

            if (!reinitUwb()){
                Logger2.e("", "reinitUwb Fail, not to StartPressed");
                starting.set(false);
                return;
            }
            Logger2.i("","enter onStartPressed");

            if (!nxpUwbManager.isUwbEnabled()) {
                Logger2.e("", "Uwb is not enabled");
                starting.set(false);
                return;
            }
            byte[] cmdOpenApdu = {};
            // The response is only logged and does not affect whether the start goes on.
            byte[] respFareCheck = nxpUwbManager.sendRawUci(cmdOpenApdu);
            Logger2.v("sendRawUci: open APDU Log resp: " + UwbRuntime.toHex(respFareCheck));
            try {
                Logger2.i("", "onStartPressed: isSecureRanging -> true");
                configureSessions(true);
            } catch (InterruptedException e) {
                Logger2.e("", "InterruptedException: " + e);
            }

            try {
                startSessions();
            } catch (Exception e) {
                Logger2.e("", "onStartPressed: Starting of the sessions failed, please try again! " + e);
            }

            starting.set(false);
        });
    }

    /**
     * Lets UwbRuntime record the transaction, queues a full reset, and then reports the status to
     * the listener.
     */
    public final void onTransactionOk() {
        TraceLog.trace("onTransactionOK");
        Logger2.i("", "UWB TRANSACTION OK");
        UwbRuntime.getInstance().onTransactionOk();
        onResetPressed();
        notifyListenerStatus("UWB TRANSACTION_OK");
    }

    /**
     * Enters and leaves low-power mode with a 500 ms pause, blocking the calling thread. If the
     * sleep is interrupted, the call that leaves low-power mode is skipped and the interrupt is
     * logged.
     */
    public final void resetPowerMode() {
        Logger2.i("", "enter resetPowerMode");
        if(nxpUwbManager != null){
            try {
                nxpUwbManager.setLowPowerMode(true);
                Thread.sleep(500);
                nxpUwbManager.setLowPowerMode(false);
                Logger2.i("", "resetPowerMode end");
            } catch (InterruptedException e) {
                Logger2.e("", "setLowPowerMode exception: " + e);
            }
        }
    }


    /**
     * Restarts the data session. It picks the Alt id when config byte 3 is 0x12, converts that id
     * to a handle, and stops the entry carrying that handle. After the stop it waits on the
     * callback's start latch, which onSessionStatusNtfReceived releases. A status notification
     * within 500 ms is therefore needed before the 20 ms pause and the restart; on timeout the
     * session stays stopped.
     */
    public final void resetSecureDataSession() {
        Logger2.i("", "enter resetSecureDataSession");
        int sessionId2 = dataSessionId;
        int sessionId2x = getSessionHandle(UwbSettings.getInstance().getConfigBytes()[3] == (byte) 0x12 ? dataSessionIdAlt : sessionId2);
        try
        {
            for (UwbSessionEntry session : sessions.values()) {
                if (session.getHandle() == sessionId2x) {
                    Logger2.i("", "enter resetSecureDataSession -> stop " + session.getHandle());
                    final CountDownLatch latch = new CountDownLatch(1);
                    dataCallback.setStartLatch(latch);
                    session.getSession().stop();
                    if (!dataCallback.getStartLatch().await(500, TimeUnit.MILLISECONDS)) {
                        Logger2.e("", "sessionId2 -> stop Timeout!");
                    }else {
                        Thread.sleep(20);
                        Logger2.e("", "sessionId2 -> restart!");
                        session.getSession().start(new PersistableBundle());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.e("", "resetSecureDataSession, stop session -> " + e.toString());
        }

    }

    /**
     * Runs resetSecureDataSession on a new thread, so the caller does not block on its latch wait.
     */
    public final void resetSecureDataAsync() {
        new ThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                resetSecureDataSession();
            }
        });
    }

    /**
     * Replaces deviceResultCallback with a new instance. The SWITCH handler installs its erase
     * latch on whichever instance is current.
     */
    public void registerDeviceResultCallback() {
        Logger2.d("", "Registering for DeviceResultCallback");
        deviceResultCallback = new DeviceResultCallback();
        nxpUwbManager.registerDeviceResultCallback(executor, deviceResultCallback);
    }

    public final void notifyListenerStatus(String status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    public void setListener(UwbListener listener) {
        this.listener = listener;
    }

    /**
     * Opens and configures sessions in a fixed order: contention, data, security (only when
     * isSecureRanging is set) and hybrid. Each step gets fresh latches and a SessionCallback
     * re-registered with the vendor manager under the session id, then opens with FiRa parameters.
     * It then waits one second for onOpened or onOpenFailed, checks the flags, waits one second
     * for a status notification, and calls setVendorExtensions. Any timeout or failed check calls
     * reOpenUwb and returns without an exception; only an interrupt propagates.
     */
    public final void configureSessions(boolean isSecureRanging) throws InterruptedException {
        boolean isVersion1 = (protocolVersion < 0x02);
        // When byte 3 of the config bytes is 0x12, the contention, data and security sessions use
        // their Alt ids and the log labels the gate Exit; otherwise it labels it Enter.
        boolean isGsi = (UwbSettings.getInstance().getConfigBytes()[3] == 0x12);
        Logger2.d("", "configureSessions: " + (isGsi ? "<Exit>" : "<Enter>") + " Gate !!!!");
        Logger2.i("", "Configure CBR");

        int sessionId1 = contentionSessionId;
        int sessionId1x = isGsi ? contentionSessionIdAlt : sessionId1;
        CountDownLatch remoteOpenCountDownLatch = new CountDownLatch(1);
        CountDownLatch remoteReportCountDownLatch = new CountDownLatch(1);
        CountDownLatch remoteStartCountDownLatch = new CountDownLatch(1);

        // The vendor callback is registered before the session opens so that the status
        // notification awaited below reaches it.
        contentionCallback = new SessionCallback(sessionId1x, remoteOpenCountDownLatch,
                remoteReportCountDownLatch, remoteStartCountDownLatch);
        // Unregistering first drops any callback left under the same id from an earlier run.
        nxpUwbManager.unregisterSessionCallback(sessionId1x);
        nxpUwbManager.registerSessionCallback(sessionId1x, contentionCallback);

        FiraOpenSessionParams.Builder ccBuilder = new FiraOpenSessionParams.Builder()
                .setProtocolVersion(new FiraProtocolVersion(2, 0))
                .setSessionId((int) sessionId1x)
                .setSessionType(3)
                .setMultiNodeMode(1)
                .setScheduledMode(0)
                .setStsConfig(0)
                .setVendorId(vendorId)
                .setStaticStsIV(staticStsIv)
                .setRangingIntervalMs(rangingIntervalMs)
                .setSlotDurationRstu(slotDurationRstu)
                .setRangingRoundUsage(3)
                .setRframeConfig(1)
                .setDeviceRole(0)
                .setDeviceType(0)
                .setDeviceAddress(UwbAddress.fromBytes(getUwbMacAddress()))
                .setHasRangingResultReportMessage(false)
                .setHasRangingControlPhase(true)
                .setPrfMode((byte) rangingParams.getPrfMode())
                .setPsduDataRate((byte) rangingParams.getPsduDataRate())
                .setPreambleCodeIndex((byte) rangingParams.getPreambleCodeIndex())
                .setSfdId((byte) rangingParams.getSfdId())
                .setCapSize(new byte[]{})
                .setPreambleDuration((byte) rangingParams.getPreambleDuration())
                .setMaxRangingRoundRetries(120);
        // Version 1 keeps session type 3 with value 0x83. Later versions switch to type 5, add
        // data endpoint 0x10 and link layer mode 1, and use 0x85. Non-Android builds write this
        // value into the contention config.
        byte p3_value = (byte) 0x83;
        if (isVersion1) {
            ccBuilder.setSessionType(3);
            p3_value = (byte) 0x83;

        } else {
            ccBuilder.setSessionType(5);
            ccBuilder.setApplicationDataEndpoint(0x10);
            ccBuilder.setLinkLayerMode(1);
            p3_value = (byte) 0x85;
        }

        FiraOpenSessionParams params = ccBuilder.build();
        // The permission is checked only before the first session. When it is missing, the method
        // logs and returns without calling reOpenUwb.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.UWB_RANGING) == PackageManager.PERMISSION_GRANTED) {
            uwbManager.openRangingSession(params.toBundle(), executor, contentionCallback, defaultChipId);
        } else {
            Logger2.d("", "Manifest.permission.UWB_RANGING is not granted");
            return;
        }

        // onOpened and onOpenFailed both release this latch, so the flags checked next decide
        // which one happened.
        if (!remoteOpenCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "configureSessions1: Timeout waiting for CBR Phase Init!");
            reOpenUwb();
            return;
        }
        if (!contentionCallback.opened || contentionCallback.openFailed || contentionCallback.rangingSession == null) {
            Logger2.e("", "onOpenedCalled:" + contentionCallback.opened + " onOpenFailedCalled:" + contentionCallback.openFailed);
            Logger2.e("", "configureSessions1: Initialization of CBR Phase failed!");
            reOpenUwb();
            return;
        }

        // Non-Android builds store the raw config prefix under each of the three ids for the
        // current gate, so setVendorExtensions can find it.
        if (buildType != Build_Type.Android) {
            contentionConfig[3] = p3_value;
            if (isGsi) {
                sessionConfigs.put(contentionSessionIdAlt, contentionConfig);
                sessionConfigs.put(dataSessionIdAlt, dataConfig);
                sessionConfigs.put(securitySessionIdAlt, securityConfig);
            } else {
                sessionConfigs.put(contentionSessionId, contentionConfig);
                sessionConfigs.put(dataSessionId, dataConfig);
                sessionConfigs.put(securitySessionId, securityConfig);
            }
        }

        // This is the callback's start latch, released by onSessionStatusNtfReceived. The handle
        // recorded there is the one the Android path of setVendorExtensions uses.
        if (!remoteStartCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "NxpUwbManager.setExtAppConfigurations: sessionId1 time out!");
            reOpenUwb();
            return;
        }
        if (!contentionCallback.statusNtfReceived) {
            Logger2.i("", "onSessionStatusNtfReceivedCalled1 failed");
            reOpenUwb();
            return;
        }
        setVendorExtensions(sessionId1x);


        Logger2.i("", "Configure Fare Transaction Phase");
        int sessionId2 = dataSessionId;
        int sessionId2x = isGsi ? dataSessionIdAlt : sessionId2;
        remoteOpenCountDownLatch = new CountDownLatch(1);
        remoteReportCountDownLatch = new CountDownLatch(1);
        remoteStartCountDownLatch = new CountDownLatch(1);
        dataCallback = new SessionCallback(sessionId2x, remoteOpenCountDownLatch,
                remoteReportCountDownLatch, remoteStartCountDownLatch);

        nxpUwbManager.unregisterSessionCallback(sessionId2x);
        nxpUwbManager.registerSessionCallback(sessionId2x, dataCallback);

        // The destination is built from the first two bytes of the UwbSettings peer address. The
        // data, security and hybrid sessions all target this single peer.
        List<UwbAddress> destAddresses = new ArrayList<>();

        destAddresses.add(UwbAddress.fromBytes(new byte[]{rangingParams.getPeerAddress()[0], rangingParams.getPeerAddress()[1]}));
        // The data session differs by version: version 1 uses multi-node mode 0, STS config 0,
        // round usage 2 and rframe 1, while later versions use 1, 1, 9 and 0.
        FiraOpenSessionParams.Builder dtBuilder = new FiraOpenSessionParams.Builder()
                .setProtocolVersion(new FiraProtocolVersion(2, 0))
                .setSessionId((int) sessionId2x)
                .setSessionType(4)
                .setMultiNodeMode(isVersion1 ? 0 : 1)
                .setScheduledMode(1)
                .setVendorId(vendorId)
                .setStsConfig(isVersion1 ? 0 : 1)
                .setStaticStsIV(staticStsIv)
                .setRangingIntervalMs(rangingIntervalMs)
                .setSlotDurationRstu(slotDurationRstu)
                .setRangingRoundUsage(isVersion1 ? 2 : 9)
                .setDeviceRole(0)
                .setDeviceType(0)
                .setDeviceAddress(UwbAddress.fromBytes(getUwbMacAddress()))
                .setDestAddressList(destAddresses)
                .setLinkLayerMode(1)
                .setApplicationDataEndpoint(16)
                .setRframeConfig(isVersion1 ? 1 : 0)
                .setPrfMode((byte) rangingParams.getPrfMode())
                .setPsduDataRate((byte) rangingParams.getPsduDataRate())
                .setPreambleCodeIndex((byte) rangingParams.getPreambleCodeIndex())
                .setSfdId((byte) rangingParams.getSfdId())
                .setPreambleDuration((byte) rangingParams.getPreambleDuration());

        params = dtBuilder.build();

        uwbManager.openRangingSession(params.toBundle(), executor, dataCallback, defaultChipId);

        if (!remoteOpenCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "configureSessions2: Timeout waiting for Data Phase Init!");
            reOpenUwb();
            return;
        }

        if (!dataCallback.opened || dataCallback.openFailed || dataCallback.rangingSession == null) {
            Logger2.e("", "configureSessions2: Initialization of Data Phase failed!");
            reOpenUwb();
            return;
        }

        if (!remoteStartCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "NxpUwbManager.setExtAppConfigurations2: sessionId2 time out!");
            reOpenUwb();
            return;
        }
        if (!dataCallback.statusNtfReceived) {
            Logger2.i("", "onSessionStatusNtfReceivedCalled2 failed");
            reOpenUwb();
            return;
        }
        setVendorExtensions(sessionId2x);


        int sessionId3 = securitySessionId;
        int sessionId3x = isGsi ? securitySessionIdAlt : sessionId3;
        // When this is false, the phase is skipped entirely and securityCallback keeps whatever
        // value it had before.
        if (isSecureRanging) {
            Logger2.i("", "Configure Static data Phase");
            remoteOpenCountDownLatch = new CountDownLatch(1);
            remoteReportCountDownLatch = new CountDownLatch(1);
            remoteStartCountDownLatch = new CountDownLatch(1);
            securityCallback = new SessionCallback(sessionId3x, remoteOpenCountDownLatch,
                    remoteReportCountDownLatch, remoteStartCountDownLatch);

            nxpUwbManager.unregisterSessionCallback(sessionId3x);
            nxpUwbManager.registerSessionCallback(sessionId3x, securityCallback);

            destAddresses = new ArrayList<>();

            destAddresses.add(UwbAddress.fromBytes(new byte[]{rangingParams.getPeerAddress()[0], rangingParams.getPeerAddress()[1]}));
            // Unlike the data session, this session uses data endpoint 0 and a ranging error
            // streak timeout of two minutes (120000 ms).
            FiraOpenSessionParams.Builder sdBuilder = new FiraOpenSessionParams.Builder()
                    .setProtocolVersion(new FiraProtocolVersion(2, 0))
                    .setSessionId((int) sessionId3x)
                    .setSessionType(4)
                    .setMultiNodeMode(isVersion1 ? 0 : 1)
                    .setScheduledMode(1)
                    .setStsConfig(0)
                    .setVendorId(vendorId)
                    .setStaticStsIV(staticStsIv)
                    .setRangingIntervalMs(rangingIntervalMs)
                    .setSlotDurationRstu(slotDurationRstu)
                    .setApplicationDataEndpoint(0)
                    .setDeviceRole(0)
                    .setDeviceType(0)
                    .setDeviceAddress(UwbAddress.fromBytes(getUwbMacAddress()))
                    .setDestAddressList(destAddresses)
                    .setLinkLayerMode(1)
                    .setRframeConfig(1)
                    .setPrfMode((byte) rangingParams.getPrfMode())
                    .setPsduDataRate((byte) rangingParams.getPsduDataRate())
                    .setPreambleCodeIndex((byte) rangingParams.getPreambleCodeIndex())
                    .setSfdId((byte) rangingParams.getSfdId())
                    .setPreambleDuration((byte) rangingParams.getPreambleDuration())
                    .setRangingErrorStreakTimeoutMs(2 * 60 * 1000);

            params = sdBuilder.build();
            uwbManager.openRangingSession(params.toBundle(), executor, securityCallback, defaultChipId);
            if (!remoteOpenCountDownLatch.await(1, TimeUnit.SECONDS)) {
                Logger2.e("", "configureSessions3: Timeout waiting for Secure Ranging Phase Init!");
                reOpenUwb();
                return;
            }
            if (!securityCallback.opened || securityCallback.openFailed || securityCallback.rangingSession == null) {
                Logger2.e("", "configureSessions3: Initialization of Secure Ranging Phase failed!");
                reOpenUwb();
                return;
            }

            if (!remoteStartCountDownLatch.await(1, TimeUnit.SECONDS)) {
                Logger2.e("", "NxpUwbManager.setExtAppConfigurations: sessionId3 time out!");
                reOpenUwb();
                return;
            }
            if (!securityCallback.statusNtfReceived) {
                Logger2.i("", "onSessionStatusNtfReceivedCalled3 failed");
                reOpenUwb();
                return;
            }
            setVendorExtensions(sessionId3x);
        }

        Logger2.i("", "Configure Hybrid Session");
        // The hybrid id is the first four config bytes read big-endian, and it does not depend on
        // the gate choice. For example, {0x01, 0x02, 0x03, 0x04, …} gives 0x01020304.
        int hybridId = bytesToSessionId(UwbSettings.getInstance().getConfigBytes());
        hybridSessionId = hybridId;

        if (buildType != Build_Type.Android) {
            sessionConfigs.put(hybridId, hybridConfig);
        }
        remoteOpenCountDownLatch = new CountDownLatch(1);
        remoteReportCountDownLatch = new CountDownLatch(1);
        remoteStartCountDownLatch = new CountDownLatch(1);
        hybridCallback = new SessionCallback(hybridId, remoteOpenCountDownLatch,
                remoteReportCountDownLatch, remoteStartCountDownLatch);

        nxpUwbManager.unregisterSessionCallback(hybridId);
        nxpUwbManager.registerSessionCallback(hybridId, hybridCallback);

        List<UwbAddress> destinationAddresses = new ArrayList<>();

        destinationAddresses.add(UwbAddress.fromBytes(new byte[]{rangingParams.getPeerAddress()[0], rangingParams.getPeerAddress()[1]}));
        FiraOpenSessionParams.Builder hybridBuilder = new FiraOpenSessionParams.Builder()
                .setProtocolVersion(new FiraProtocolVersion(2, 0))
                .setSessionId((int) hybridId)
                .setSessionType(159)
                .setMultiNodeMode(1)
                .setScheduledMode(2)
                .setRangingRoundUsage(isVersion1 ? 2 : 10)
                .setRangingIntervalMs(rangingIntervalMs)
                .setSlotDurationRstu(slotDurationRstu)
                .setSlotsPerRangingRound(rangingIntervalMs)
                .setVendorId(vendorId)
                .setStaticStsIV(staticStsIv)
                .setDeviceRole(0)
                .setDeviceType(0)
                .setDeviceAddress(UwbAddress.fromBytes(getUwbMacAddress()))
                .setRframeConfig(1)
                .setPrfMode((byte) rangingParams.getPrfMode())
                .setPsduDataRate((byte) rangingParams.getPsduDataRate())
                .setPreambleCodeIndex((byte) rangingParams.getPreambleCodeIndex())
                .setSfdId((byte) rangingParams.getSfdId())
                .setPreambleDuration((byte) rangingParams.getPreambleDuration());
        FiraOpenSessionParams hybridParams = hybridBuilder.build();
        uwbManager.openRangingSession(hybridParams.toBundle(), executor, hybridCallback, defaultChipId);

        if (!remoteOpenCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "configureSessions4: Timeout waiting for Hybrid Session Init!");
            reOpenUwb();
            return;
        }

        if (!hybridCallback.opened || hybridCallback.openFailed || hybridCallback.rangingSession == null) {
            Logger2.e("", "configureSessions4: Initialization of Hybrid Session failed!");
            reOpenUwb();
            return;
        }

        if (!remoteStartCountDownLatch.await(1, TimeUnit.SECONDS)) {
            Logger2.e("", "NxpUwbManager.setExtAppConfigurations: sessionId4 time out!");
            reOpenUwb();
            return;
        }
        if (!hybridCallback.statusNtfReceived) {
            Logger2.i("", "onSessionStatusNtfReceivedCalled4 failed");
            reOpenUwb();
            return;
        }
        setVendorExtensions(hybridId);

        // The open latch is reused for the phase-config result: onHybridSessionControleeConfigured
        // and its failure callback both release it.
        CountDownLatch setPhaseConfigLatch = new CountDownLatch(1);
        hybridCallback.setOpenLatch(setPhaseConfigLatch);
        // Phases are listed as contention, data, security, using the same ids chosen above for the
        // current gate.
        FiraHybridSessionControleeConfig.FiraHybridSessionPhaseList[] phases = new FiraHybridSessionControleeConfig.FiraHybridSessionPhaseList[]{
                new FiraHybridSessionControleeConfig.FiraHybridSessionPhaseList(sessionId1x),
                new FiraHybridSessionControleeConfig.FiraHybridSessionPhaseList(sessionId2x),
                new FiraHybridSessionControleeConfig.FiraHybridSessionPhaseList(sessionId3x),
        };
        FiraHybridSessionControleeConfig.Builder hConfBuilder =
                new FiraHybridSessionControleeConfig.Builder()
                        .setNumberOfPhases(phases.length);
        for (int i = 0; i < phases.length; i++)
            hConfBuilder.addPhaseList(phases[i]);
        hybridCallback.rangingSession.setHybridSessionControleeConfiguration(hConfBuilder.build().toBundle());

        // Only Android builds wait for and check the phase-config result. Other builds go straight
        // to the success message.
        if (buildType == Build_Type.Android) {
            if (!setPhaseConfigLatch.await(1, TimeUnit.SECONDS)) {
                showError("Timeout waiting for Hybrid Session phase config!");
                return;
            }

            if (!hybridCallback.hybridConfigured || hybridCallback.hybridConfigFailed) {
                showError("Setting phase config of Hybrid Session failed!");
                return;
            }
        }
        showError("Configuration successful!");
        Logger2.i("", "configureSessions: Configuration successful!");
    }

    /**
     * Pushes vendor-specific settings for one session after it has opened. Android builds create
     * an extended app config with the receive antenna setting for every session, inband blocks (4
     * for data, 1 for security), a use-case id for data, and an epoch time for the hybrid session
     * on version 2 or later. A failure is reported through showError and ends the method. Other
     * builds send a raw vendor UCI message made of the stored prefix, a length byte and
     * session-specific bytes.
     */
    public void setVendorExtensions(int sessionId) {
        byte[] SGID = UwbSettings.getInstance().getConfigBytes();
        boolean handleBackwardsCompatibility = (protocolVersion < 0x02);
        Logger2.d("", "setVendorExtensions: sessionID -> 0x" + Integer.toHexString(sessionId) + " handleBackwardsCompatibility -> " + handleBackwardsCompatibility);
        if (buildType == Build_Type.Android) {
            int ret = -1;
            NxpUwbConfigParameterBuilder builder = new NxpUwbConfigParameterBuilder();
            builder.setAntennasConfigRx((byte) 0x00, new byte[]{(byte) 0x01, (byte) 0x03});

            if ((sessionId == dataSessionId) || (sessionId == dataSessionIdAlt)) {
                builder.setSessionInbandDataTxBlocks((byte) 0x04);
                builder.setSessionInbandDataRxBlocks((byte) 0x04);
                // These calls take the session handle, so the session's status notification must
                // already have arrived; configureSessions waits for it before calling here.
                ret = nxpUwbManager.setUseCaseId(getSessionHandle(sessionId), (byte) 0x01, true, handleBackwardsCompatibility);
                if (ret != 0) {
                    showError("setVendorExtensions: FareTransaction: set use case id failed!");
                    return;
                }

            } else if ((sessionId == securitySessionId) || (sessionId == securitySessionIdAlt)) {
                builder.setSessionInbandDataTxBlocks((byte) 0x01);
                builder.setSessionInbandDataRxBlocks((byte) 0x01);
            } else if (sessionId == bytesToSessionId(SGID)) {
                if (protocolVersion >= 2) {
                    ret = nxpUwbManager.setEpochTime(getSessionHandle(sessionId), epochTime);
                    if (ret != 0) {
                        showError("setVendorExtensions: Hybrid: set Epoch Time failed!");
                        return;
                    }
                }
            } else {
                Log.e("", "setVendorExtensions: No specific config to be set");
            }

            // The status is narrowed to a byte before it is compared with zero.
            ret = (byte) nxpUwbManager.setExtAppConfigurations(getSessionHandle(sessionId), builder.get()).getStatus();
            if (ret != 0) {
                showError("setVendorExtensions: ext AppConfig failed!");
                return;
            }

        } else {
            byte[] dataLengthPrefix = {};
            byte dataLength = 2;
            byte[] specificConfigBytes = {};
            // Ids with no stored prefix are skipped with a warning.
            if (sessionConfigs.get(sessionId) == null) {
                Logger2.w("", "setVendorExtensions: Session ID not found");
                return;
            }

            // The length byte is 5 for the data session, 4 for security, and for the hybrid
            // session 3 on version 1 or 4 otherwise; any other id keeps 2.
            if ((sessionId == dataSessionId) || (sessionId == dataSessionIdAlt)) {

                byte firaPrmbleQntrlUs = (handleBackwardsCompatibility) ? (byte) 0x03 : (byte) 0x01;
                specificConfigBytes = new byte[]{};
                dataLength = (byte) (2 + 3);
                Logger2.i("", "setVendorExtensions: FareTransaction: SpecificConfig -> " + UwbRuntime.toHex(specificConfigBytes));
            } else if ((sessionId == securitySessionId) || (sessionId == securitySessionIdAlt)) {
                specificConfigBytes = new byte[]{};
                dataLength = (byte) (2 + 2);

                Logger2.i("", "setVendorExtensions: StaticData: SpecificConfig -> " + UwbRuntime.toHex(specificConfigBytes));
            } else if (sessionId != bytesToSessionId(SGID)) {
                showError("setVendorExtensions: No other Vendor Config for 0x" + Integer.toHexString(sessionId) + "" + UwbRuntime.toHex(SGID));
                specificConfigBytes = new byte[0];
            } else {
                if (handleBackwardsCompatibility) {
                    dataLength = (byte) (2 + 1);
                    specificConfigBytes = new byte[]{};
                } else {
                    dataLength = (byte) (2 + 2);
                    specificConfigBytes = new byte[]{};
                }
                Logger2.i("", "setVendorExtensions: UWBSession: SpecificConfig -> " + UwbRuntime.toHex(specificConfigBytes));
            }
            dataLengthPrefix[0] = dataLength;
            // session config, then length byte, then session specific bytes
            byte[] fullConfig = ByteUtil.concat(sessionConfigs.get(sessionId), ByteUtil.concat(dataLengthPrefix, specificConfigBytes));

            // sendVendorUciMessage needs API 34 (UPSIDE_DOWN_CAKE). Older platforms skip the
            // message and write only a debug log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                Logger2.i("", "setVendorExtensions: FullConfig -> " + UwbRuntime.toHex(fullConfig));

                // Opcode 0 of group 0xF is used here for session configuration; the SWITCH handler
                // uses opcode 1 of the same group for URSK erasure.
                uwbManager.sendVendorUciMessage(0xF, 0x0, fullConfig);
            } else {
                Logger2.d("", "setVendorExtensions: skip!!");
            }
        }
    }

    /**
     * Starts each Idle entry in open order, one at a time. For each it installs a fresh open
     * latch, starts the session, waits one second, and then requires the entry to be Active.
     * onStarted, onStartFailed, onStopped and onClosed all release that latch, so only the state
     * check marks success. The first timeout or non-Active result calls reOpenUwb and ends the
     * loop; entries that are not Idle are skipped.
     */
    public final void startSessions() {
        try {
            for (UwbSessionEntry session : sessions.values()) {
                if (session.getState() == UwbSessionEntry.SessionState.Idle) {
                    Logger2.i("", "Starting session " + Integer.toHexString(session.getHandle()));
                    final CountDownLatch latch = new CountDownLatch(1);
                    session.getCallback().setOpenLatch(latch);
                    session.getSession().start(new PersistableBundle());
                    if (!latch.await(1, TimeUnit.SECONDS)) {
                        showError("Timeout waiting for Session start!");
                        reOpenUwb();
                        return;
                    }

                    if (session.getState() != UwbSessionEntry.SessionState.Active) {
                        showError("Starting of session " + Integer.toHexString(session.getHandle()) + " failed!");
                        reOpenUwb();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            showError("Starting of the sessions failed, please try again!");
            e.printStackTrace();
            return;
        }

    }

    /**
     * Stops every Active session of the four kinds, looking up the primary id before the Alt id.
     * It waits up to one second each for onStopped or onStopFailed, and timeouts are only logged.
     * With close set, it then closes each known session, waits for onClosed and a status
     * notification, empties sessions, and erases the URSK. The whole body is one try block, so the
     * first exception skips all later steps, including the clear and the erase.
     */
    public void stopSessions(boolean close) {
        Logger2.i("", "enter stopSessions");
        try {
            if (sessions.containsKey(contentionSessionId) ||
                    sessions.containsKey(contentionSessionIdAlt)) {
                UwbSessionEntry ccs = sessions.get(contentionSessionId);
                if (ccs == null) {
                    ccs = sessions.get(contentionSessionIdAlt);
                }
                // stop session
                if (ccs.getState() == UwbSessionEntry.SessionState.Active) {
                    CountDownLatch latch = new CountDownLatch(1);
                    contentionCallback.setStopLatch(latch);
                    ccs.getSession().stop();
                    if (!contentionCallback.getStopLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId1 -> stop Timeout!");
                    }
                } else {
                    Logger2.i("", "contention session is not Active to stop!");
                }
            } else {
                Logger2.i("", "contention session doesn't exit, not to stop!");
            }

            if (sessions.containsKey(dataSessionId) ||
                    sessions.containsKey(dataSessionIdAlt)) {
                UwbSessionEntry tds = sessions.get(dataSessionId);
                if (tds == null) {
                    tds = sessions.get(dataSessionIdAlt);
                }
                // stop session
                if (tds.getState() == UwbSessionEntry.SessionState.Active) {
                    CountDownLatch latch = new CountDownLatch(1);
                    dataCallback.setStopLatch(latch);
                    tds.getSession().stop();
                    if (!dataCallback.getStopLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId2 -> stop Timeout!");
                    }
                } else {
                    Logger2.i("", "data session is not Active to stop!");
                }
            } else {
                Logger2.i("", "data session doesn't exit, not to stop!");
            }

            if (sessions.containsKey(securitySessionId) ||
                    sessions.containsKey(securitySessionIdAlt)) {
                UwbSessionEntry ssd = sessions.get(securitySessionId);
                if (ssd == null) {
                    ssd = sessions.get(securitySessionIdAlt);
                }
                // stop session
                if (ssd.getState() == UwbSessionEntry.SessionState.Active) {
                    CountDownLatch latch = new CountDownLatch(1);
                    securityCallback.setStopLatch(latch);
                    ssd.getSession().stop();
                    if (!securityCallback.getStopLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId3 -> stop Timeout!");
                    }
                } else {
                    Logger2.i("", "security session is not Active to stop!");
                }
            } else {
                Logger2.i("", "security session doesn't exit, not to stop!");
            }

            if (sessions.containsKey(hybridSessionId)) {
                UwbSessionEntry hds = sessions.get(hybridSessionId);
                // stop session
                if (hds.getState() == UwbSessionEntry.SessionState.Active) {
                    CountDownLatch latch = new CountDownLatch(1);
                    hybridCallback.setStopLatch(latch);
                    hds.getSession().stop();
                    if (!hybridCallback.getStopLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId4 -> stop Timeout!");
                    }
                } else {
                    Logger2.i("", "HUS session is not Active to stop!");
                }
            } else {
                Logger2.i("", "HUS session doesn't exit, not to stop!");
            }

            // Closing is tried for every kind present in sessions, whether or not it was Active.
            if (close) {

                Logger2.i("", "stopSessions: close");
                if (sessions.containsKey(contentionSessionId) ||
                        sessions.containsKey(contentionSessionIdAlt)) {

                    UwbSessionEntry ccs = sessions.get(contentionSessionId);
                    if (ccs == null) {
                        ccs = sessions.get(contentionSessionIdAlt);
                    }

                    CountDownLatch closeLatch = new CountDownLatch(1);
                    CountDownLatch statusLatch = new CountDownLatch(1);
                    contentionCallback.setCloseLatch(closeLatch);
                    contentionCallback.setStatusLatch(statusLatch);
                    ccs.getSession().close();
                    if (!contentionCallback.getCloseLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId1 -> close Timeout!");
                    }
                    if (!contentionCallback.getStatusLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId1 -> closeSessionNtf Timeout!");
                    }

                } else {
                    Logger2.i("", "Contention session doesn't exit, not to close!");
                }

                if (sessions.containsKey(dataSessionId) ||
                        sessions.containsKey(dataSessionIdAlt)) {
                    UwbSessionEntry tds = sessions.get(dataSessionId);
                    if (tds == null) {
                        tds = sessions.get(dataSessionIdAlt);
                    }

                    CountDownLatch closeLatch = new CountDownLatch(1);
                    CountDownLatch statusLatch = new CountDownLatch(1);
                    dataCallback.setCloseLatch(closeLatch);
                    dataCallback.setStatusLatch(statusLatch);
                    tds.getSession().close();
                    if (!dataCallback.getCloseLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId2 -> close Timeout!");
                    }
                    if (!dataCallback.getStatusLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId2 -> closeSessionNtf Timeout!");
                    }

                } else {
                    Logger2.i("", "data session doesn't exit, not to close!");
                }

                if (sessions.containsKey(securitySessionId) ||
                        sessions.containsKey(securitySessionIdAlt)) {
                    UwbSessionEntry ssd = sessions.get(securitySessionId);
                    if (ssd == null) {
                        ssd = sessions.get(securitySessionIdAlt);
                    }

                    CountDownLatch closeLatch = new CountDownLatch(1);
                    CountDownLatch statusLatch = new CountDownLatch(1);
                    securityCallback.setCloseLatch(closeLatch);
                    securityCallback.setStatusLatch(statusLatch);
                    ssd.getSession().close();
                    if (!securityCallback.getCloseLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId3 -> close Timeout!");
                    }
                    if (!securityCallback.getStatusLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId3 -> closeSessionNtf Timeout!");
                    }

                } else {
                    Logger2.i("", "security session doesn't exit, not to close!");
                }

                if (sessions.containsKey(hybridSessionId)) {
                    UwbSessionEntry hds = sessions.get(hybridSessionId);

                    CountDownLatch closeLatch = new CountDownLatch(1);
                    CountDownLatch statusLatch = new CountDownLatch(1);
                    hybridCallback.setCloseLatch(closeLatch);
                    hybridCallback.setStatusLatch(statusLatch);
                    hds.getSession().close();
                    if (!hybridCallback.getCloseLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId4 -> close Timeout!");
                    }
                    if (!hybridCallback.getStatusLatch().await(1, TimeUnit.SECONDS)) {
                        Logger2.e("", "sessionId4 -> closeSessionNtf Timeout!");
                    }

                } else {
                    Logger2.i("", "HUS session doesn't exit, not to close!");
                }
                sessions.clear();

                Logger2.i("", "Ensure RDS is removed after session De-init");

                // If no AUTH_OK message set an id, the holder still holds 0 here. It is zeroed
                // afterwards so the next close starts from 0 again.
                nxpUwbManager.eraseURSK((byte) 1, urskIdHolder);
                urskIdHolder[0] = 0;
            }
        } catch (Exception e) {
            Logger2.e("", e.toString());
        }
    }

    /**
     * Runs the full stop and close on a new thread, so the calling callback returns immediately.
     */
    public final void stopAllSessionsAsync() {
        new ThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stopSessions(true);
            }
        });

    }

    /**
     * Does nothing until registerDeviceResultCallback has created an instance.
     */
    public void unregisterDeviceResultCallback() {
        Logger2.d("", "Unregistering from DeviceResultCallback");
        if (deviceResultCallback != null) {
            nxpUwbManager.unregisterDeviceResultCallback(deviceResultCallback);
        }
    }


    /**
     * Logs the given text together with the current counter values. Callers pass composed strings,
     * such as the message plus a gate label.
     */
    public void onAuthenticationState(String result) {
        if (result.contains("")) {
            Logger2.d("", "AuthenticationState OK: " + authOkCount);
        } else if (result.contains("")) {
            Logger2.d("", "AuthenticationState KO: " + authKoCount);
        } else {
            Logger2.i("", "Unknown result");
        }
    }

    public void onTransactionState(String result) {
        if (result.contains("")) {
            Logger2.d("", "TransactionState OK: " + transactionOkCount);
            showError("Starting 10s backoff timer...");

        } else if (result.contains("")) {
            Logger2.d("", "TransactionState KO: " + transactionKoCount);
        } else {
            Logger2.i("", "Unknown result");
        }
    }


    /**
     * One instance exists per session kind per configuration run, acting as both the platform
     * RangingSession callback and the vendor session callback for the same id. Platform events set
     * flags and update the entry state in sessions, and the vendor status notification supplies
     * the session handle. The owning methods swap latches in before each operation. Several events
     * release the same open latch, so a waiter must check flags or state after it wakes.
     */
    public class SessionCallback implements RangingSession.Callback,
            NxpUwbSessionCallBack.RangingSessionCallBack {

        public final int sessionId;

        /**
         * Maps logical link ids to peer addresses. Entries are added when a link is created and
         * read when link data arrives, to address the reply.
         */
        public final Hashtable<Integer, UwbAddress> logicalLinks = new Hashtable<>();
        public RangingSession rangingSession;
        public RangingReport rangingReport;
        /**
         * Status of the last measurement in the most recent platform report.
         */
        public int lastMeasurementStatus;
        public boolean opened;
        public boolean openFailed;
        public boolean hybridConfigured;
        public boolean hybridConfigFailed;
        public boolean started;
        public boolean startFailed;
        public boolean closed;
        public boolean statusNtfReceived;
        public boolean dataSent;
        public int startFailureReason;
        public final CountDownLatch reportLatch;
        public CountDownLatch startLatch;
        public CountDownLatch stopLatch;
        public CountDownLatch openLatch;
        public CountDownLatch closeLatch;
        public CountDownLatch statusLatch;

        /**
         * Holds 0 until the first status notification. onOpened copies whatever value it holds at
         * that moment into the new entry.
         */
        public AtomicInteger sessionHandle = new AtomicInteger();

        /**
         * The start latch passed here is released by status notifications, not by onStarted;
         * configureSessions waits on it to learn the handle.
         */
        public SessionCallback(int sessionId,
                               CountDownLatch openLatch,
                               CountDownLatch reportLatch,
                               CountDownLatch startLatch) {
            this.sessionId = sessionId;
            this.openLatch = openLatch;
            this.reportLatch = reportLatch;
            this.startLatch = startLatch;
        }

        public CountDownLatch getCloseLatch() {
            return closeLatch;
        }

        public CountDownLatch getStatusLatch() {
            return statusLatch;
        }

        public CountDownLatch getStartLatch() {
            return startLatch;
        }

        public CountDownLatch getStopLatch() {
            return stopLatch;
        }

        public void setOpenLatch(CountDownLatch openLatch) {
            this.openLatch = openLatch;
        }

        public void setCloseLatch(CountDownLatch closeLatch) {
            this.closeLatch = closeLatch;
        }

        public void setStatusLatch(CountDownLatch statusLatch) {
            this.statusLatch = statusLatch;
        }

        public void setStartLatch(CountDownLatch startLatch) {
            this.startLatch = startLatch;
        }

        public void setStopLatch(CountDownLatch stopLatch) {
            this.stopLatch = stopLatch;
        }

        /**
         * Clears UwbRuntime's pending flag and creates the Idle entry for this id, replacing any
         * older entry with the same id, then releases the open latch. The handle stored is the one
         * known now; onSessionStatusNtfReceived updates it if the notification comes later.
         * Contention sessions also report "Session open." to the listener.
         */
        @Override
        public void onOpened(RangingSession rangingSession) {

            UwbRuntime.getInstance().pending = false;
            opened = true;
            this.rangingSession = rangingSession;
            Logger2.i("", "sessionId: " + Long.toHexString(sessionId) + " -> onOpened: sessionHandle: " + Integer.toHexString(sessionHandle.get()));
            sessions.put(sessionId,
                    new UwbSessionEntry(rangingSession)
                            .withState(UwbSessionEntry.SessionState.Idle)
                            .withHandle(sessionHandle.get())
                            .withCallback(this));

            openLatch.countDown();
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))) {
                notifyListenerError("Session open.");
            }
        }

        /**
         * Sets openFailed and releases the open latch. No entry is added and rangingSession stays
         * unset, so configureSessions' check fails on either condition.
         */
        @Override
        public void onOpenFailed(int reason, PersistableBundle params) {
            openFailed = true;
            openLatch.countDown();

            Logger2.d("", "sessionId: " + Long.toHexString(sessionId) + " -> onOpenFailed: session open failed with reason " + reason + " " + "params" + params);

            TraceLog.trace("Session#" + Long.toHexString(sessionId) + " onOpenFailed");
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))) {
                notifyListenerError("Session open failed !!!!!!!!!!!!!!!");
            }

        }

        /**
         * Marks the entry Active, which startSessions checks once the open latch installed for the
         * start is released here.
         */
        @Override
        public void onStarted(PersistableBundle bundle) {
            Logger2.d("", "sessionId: " + Long.toHexString(sessionId) + " -> onStarted: Session started!");
            started = true;
            if (sessions.get(sessionId) != null) {
                sessions.put(sessionId, sessions.get(sessionId).withState(UwbSessionEntry.SessionState.Active));
            }
            TraceLog.trace("Session#" + Long.toHexString(sessionId) + " onStarted");
            openLatch.countDown();
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))) {
                notifyListenerError("Session start.");
            }
            boolean isAllSessionActive = true;
            for (UwbSessionEntry entry : sessions.values()) {
                if (entry.getState() != UwbSessionEntry.SessionState.Active) {
                    isAllSessionActive = false;
                    break;
                }
            }

        }

        /**
         * Releases the same open latch as onStarted without changing the entry state.
         * startSessions then finds a non-Active entry and recovers through reOpenUwb.
         */
        @Override
        public void onStartFailed(int reason, PersistableBundle bundle) {
            Logger2.w("", "sessionId: " + Long.toHexString(sessionId) + " -> onStartFailed: ranging start failed with reason " + reason);
            startFailed = true;
            startFailureReason = reason;
            openLatch.countDown();
            TraceLog.trace("Session#" + Long.toHexString(sessionId) + " onStartFailed");
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))) {
                notifyListenerError("Session start failed !!!!!!!!!!!!!!!");
            }
        }

        /**
         * Returns the entry to Idle, so startSessions would start it again, and releases the open
         * and stop latches. For the contention session it also clears sessionActive and the
         * session registry.
         */
        @Override
        public void onStopped(int reason, PersistableBundle bundle) {
            Logger2.i("", "sessionId: " + Long.toHexString(sessionId) + " -> onStopped: Session stopped.");
            if (sessions.get(sessionId) != null) {
                sessions.put(sessionId, sessions.get(sessionId).withState(UwbSessionEntry.SessionState.Idle));
            }
            openLatch.countDown();
            if (stopLatch != null) {
                stopLatch.countDown();
            }
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))){
                sessionActive = false;
                UwbSessionRegistry.getInstance().clear();
                notifyListenerError("Session stop.");
            }
        }

        /**
         * Releases the stop latch so stopSessions does not wait out its timeout. The entry state
         * is left unchanged.
         */
        @Override
        public void onStopFailed(int reason, PersistableBundle bundle) {
            Logger2.i("", "sessionId: " + Long.toHexString(sessionId) + " -> onStopped failed.");
            if (stopLatch != null) {
                stopLatch.countDown();
            }
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))) {
                notifyListenerError("Session stop failed !!!!!!!!!!!!!!!");
            }

        }

        /**
         * Marks the entry Deinitialized instead of removing it; stopSessions clears the map
         * afterwards. It releases the open and close latches.
         */
        @Override
        public void onClosed(int reason, PersistableBundle bundle) {
            Logger2.i("", "sessionId: " + Long.toHexString(sessionId) + " -> session closed, reason: " + reason);
            this.closed = true;
            if (sessions.get(sessionId) != null) {
                sessions.put(sessionId, sessions.get(sessionId).withState(UwbSessionEntry.SessionState.Deinitialized));
            }
            openLatch.countDown();
            if (closeLatch != null) {
                closeLatch.countDown();
            }
            if (Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(sessionId).equals(Long.toHexString(contentionSessionIdAlt))){
                sessionActive = false;
                notifyListenerError("Session close.");
            }
        }

        /**
         * Keeps the latest report, records each measurement's status, and logs the remote address.
         * It then releases the report latch and forwards the report to the listener. A report with
         * no measurements is still forwarded.
         */
        @Override
        public void onReportReceived(RangingReport rangingReport) {
            if (reportLatch != null) {
                this.rangingReport = rangingReport;
                for (RangingMeasurement measurement : rangingReport.getMeasurements()) {
                    lastMeasurementStatus = measurement.getStatus();
                    if (lastMeasurementStatus == 0) {
                        measurement.getRangingMeasurementMetadata();
                        Logger2.i("", "onReportReceived -> SessionId: " + Long.toHexString(sessionId) + " Mac: " +
                                NxpUwbUtil.toHexString(measurement.getRemoteDeviceAddress().toBytes()) +
                                " Status: " + lastMeasurementStatus);
                    } else {
                        Logger2.i("", "onReportReceived -> SessionId: " + Long.toHexString(sessionId) + "Mac: " +
                                NxpUwbUtil.toHexString(measurement.getRemoteDeviceAddress().toBytes()) +
                                "Status: " + lastMeasurementStatus);
                    }
                }
                reportLatch.countDown();
                notifyReport(rangingReport);
            }
        }

        /**
         * Only logs the payload decoded as UTF-8.
         */
        @Override
        public void onDataReceived(UwbAddress uwbAddress, PersistableBundle bundle, byte[] data) {
            Logger2.i("", "onDataReceived sessionid -> " + Long.toHexString(sessionId) + " data message: " + new String(data, StandardCharsets.UTF_8));
        }

        /**
         * Sets dataSent when the platform confirms a send, such as the PHONE_STATE reply.
         */
        @Override
        public void onDataSent(UwbAddress uwbAddress, PersistableBundle bundle) {
            Logger2.i("", "onDataSent notification received");
            dataSent = true;
        }

        @Override
        public void onReconfigured(PersistableBundle bundle) {
        }

        @Override
        public void onReconfigureFailed(int reason, PersistableBundle bundle) {
        }

        // Logical-link callback of a newer platform than this build's; not an override here.
        public void onLlDataReceived(int logicalLinkId, PersistableBundle bundle, byte[] data) {
            // Handles text commands from the peer on a logical link. The address comes from
            // logicalLinks and is null if the link was never reported as created. PHONE_STATE
            // always gets a reply. AUTH, TRANSACTION and SWITCH are exclusive branches checked in
            // that order, so a message containing both AUTH and TRANSACTION takes only the AUTH
            // branch.
            UwbAddress address = logicalLinks.get(logicalLinkId);
            String ren = new String(data, StandardCharsets.UTF_8);
            Logger2.i("", "onLlDataReceived: " + ren);
            if (ren.contains("PHONE_STATE")) {
                // The reply is "PHONE_STATE", an underscore (0x5f) and gateByte; with gateByte 1
                // that is the text "PHONE_STATE_" followed by byte 0x01. It is sent on a new
                // thread through the security session, so secure ranging must have opened that
                // session.
                byte[] prefix = "PHONE_STATE".getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    stream.write(prefix);
                } catch (IOException exception) {
                    Logger2.e("", "Error writing to output stream", exception);
                    return;
                }
                stream.write(0x5f);
                stream.write(gateByte);
                byte[] message = stream.toByteArray();
                new ThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        securityCallback.rangingSession.sendData(address, new PersistableBundle(), message);
                    }
                });
            }

            // The message is split on underscores, and the first log line uses only the first two
            // parts plus the gate label.
            if (ren.contains("AUTH")) {
                String[] res = ren.split("_");
                onAuthenticationState(res[0] + " " + (res.length > 1 ? res[1] : "") + " with gate " + gateLabel(address));

                if (ren.contains("AUTH_OK")) {
                    // Only an AUTH_OK message with exactly three underscore-separated parts
                    // carries a URSK id after its last underscore.
                    if (res.length == 3) {
                        int lastUnderScoreIndex = 0;
                        int underscoreIndex = ren.indexOf("_");
                        while (underscoreIndex >= 0) {
                            lastUnderScoreIndex = underscoreIndex;
                            underscoreIndex = ren.indexOf("_", underscoreIndex + 1);
                        }
                        // URSK id: four big-endian bytes after the last underscore
                        if (lastUnderScoreIndex + 5 == data.length) {
                            // Exactly four bytes must follow the last underscore. For "AUTH_OK_"
                            // plus four id bytes, the underscore is at index 7 and data.length
                            // must be 12; bytes 00 00 01 02 give 0x00000102, which is 258. The
                            // index comes from the decoded string and is used as a byte offset, so
                            // the two agree while the text up to the underscore decodes one byte
                            // per character.
                            long urskId3 = (((long) Byte.toUnsignedInt(data[1 + lastUnderScoreIndex]) << 24) & 0xffffffffL)
                                    + (((long) Byte.toUnsignedInt(data[2 + lastUnderScoreIndex]) << 16) & 0xffffffffL)
                                    + (((long) Byte.toUnsignedInt(data[3 + lastUnderScoreIndex]) << 8) & 0xffffffffL)
                                    + (Byte.toUnsignedInt(data[4 + lastUnderScoreIndex]) & 0xffffffffL);
                            urskIdHolder[0] = (int) urskId3;
                        } else
                            Logger2.e("", "UWB AUTH data length is error -> " + ren);
                    }
                    notifyListenerStatus("");
                } else {
                    // Any AUTH message without AUTH_OK queues a full reset before the listener is
                    // told.
                    Logger2.e("", "UWB AUTH failed");
                    onResetPressed();
                    notifyListenerStatus("UWB AUTH_Failed !!!!!!!!!!!!!!!");
                }
                if (ren.contains("")) {
                    authKoCount++;
                    onAuthenticationState("AUTH_KO");
                    stopAllSessionsAsync();
                } else if (ren.contains(""))
                {
                    authOkCount++;
                    onAuthenticationState("AUTH_OK");
                }
                onAuthenticationState(ren + " Gate:" + gateSuffix(address));
            } else if (ren.contains("TRANSACTION")) {
                onTransactionState(ren + " with gate " + gateLabel(address));

                // TRANSACTION_OK calls onTransactionOk, which queues a reset itself. Every
                // TRANSACTION message then also runs stopAllSessionsAsync on its own thread.
                if (ren.contains("TRANSACTION_OK")) {
                    onTransactionOk();
                } else {
                    notifyListenerStatus("UWB TRANSACTION_Failed !!!!!!!!!!!!!!!");
                    Logger2.i("", "UWB TRANSACTION failed, continue ranging...");
                }

                if (ren.contains("")) {
                    transactionKoCount++;
                } else if (ren.contains("")) {
                    transactionOkCount++;
                }
                // Logs the message from the word TRANSACTION onward.
                onTransactionState(ren.substring(ren.indexOf("TRANSACTION")));
                stopAllSessionsAsync();
            } else if (ren.contains("SWITCH")) {
                Log.i("", "SWITCH session is triggered, reset the data session to allow authentication again ");

                // The message must be exactly 11 bytes. For "SWITCH_" plus four id bytes, the
                // underscore is at index 6 and the id is data[7..10], read big-endian.
                int underscoreIndex = ren.indexOf("_");
                if (data.length == 11 && underscoreIndex >= 0 && underscoreIndex + 4 < data.length) {
                    // URSK id: four big-endian bytes after the first underscore
                    long urskId = (((long) Byte.toUnsignedInt(data[1 + underscoreIndex]) << 24) & 0xffffffffL)
                            + (((long) Byte.toUnsignedInt(data[2 + underscoreIndex]) << 16) & 0xffffffffL)
                            + (((long) Byte.toUnsignedInt(data[3 + underscoreIndex]) << 8) & 0xffffffffL)
                            + (Byte.toUnsignedInt(data[4 + underscoreIndex]) & 0xffffffffL);
                    // Android builds erase through the vendor manager and wait up to one second
                    // for the device result callback to release the latch, then restart the data
                    // session on a new thread. An interrupt returns without the restart; a timeout
                    // only logs and still restarts.
                    if (buildType == Build_Type.Android) {
                        CountDownLatch latch = new CountDownLatch(1);
                        deviceResultCallback.setLatch(latch);
                        erasedUrskId[0] = (int) urskId;
                        nxpUwbManager.eraseURSK((byte) 1, erasedUrskId);
                        try {
                            if (!latch.await(1, TimeUnit.SECONDS)) {
                                showError("Erase URSK  timed out!");
                            }
                        } catch (InterruptedException e) {
                            Logger2.e("", "Erase URSK InterruptedException", e);
                            return;
                        }
                        resetSecureDataAsync();
                    } else {
                        // Other builds send a leading 0x01 followed by the id low byte first: id
                        // bytes 0A 0B 0C 0D become {0x01, 0x0D, 0x0C, 0x0B, 0x0A}. This happens
                        // only on API 34 and later, and the data session is not restarted on this
                        // path.
                        byte[] raw = {(byte) 0x01, data[4 + underscoreIndex], data[3 + underscoreIndex], data[2 + underscoreIndex], data[1 + underscoreIndex]};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            int ret = uwbManager.sendVendorUciMessage(0xF, 1, raw);
                            showError("Erase URSK  timed out!: " + ret);
                        }
                    }
                }
            }
        }

        /**
         * Returns empty for a null address or one with fewer than two bytes; otherwise it formats
         * the first two bytes and joins them.
         */
        private String gateLabel(UwbAddress address) {
            if (address == null) {
                return "";
            }
            byte[] gate = address.toBytes();
            if (gate == null || gate.length < 2) {
                return "";
            }
            return String.format("", gate[0]) + String.format("", gate[1]);
        }

        /**
         * Uses characters 14 to 17 of the address's string form when it has at least 18
         * characters, and the whole string otherwise. A null address gives "null".
         */
        private String gateSuffix(UwbAddress address) {
            String text = String.valueOf(address);
            return text.length() >= 18 ? text.substring(14, 18) : text;
        }

        // Logical-link callback of a newer platform than this build's; not an override here.
        public void onLogicalLinkOpened(PersistableBundle bundle) {
            // Only logs through showError.
            showError("onLogicalLinkOpened: ");

        }

        // Logical-link callback of a newer platform than this build's; not an override here.
        public void onLogicalLinkCreated(int linkId, PersistableBundle params) {
            // Converts the int array stored under "src_mac_address" into address bytes and stores
            // the address for the link id, so onLlDataReceived can reply to it. requireNonNull
            // stops here when the conversion yields null.
            byte[] raw = NxpUwbUtil.intArrayToByteArray(params.getIntArray("src_mac_address"));
            Objects.requireNonNull(raw);
            UwbAddress address = UwbAddress.fromBytes(raw);
            logicalLinks.put(linkId, address);
        }

        // Logical-link callback of a newer platform than this build's; not an override here.
        public void onLogicalLinkClosed(int linkId, int reason, PersistableBundle params) {
            // Removes the link, so data arriving later on that id finds no address.
            logicalLinks.remove(linkId);
        }

        /**
         * Vendor ranging events are ignored; reports reach the listener only through
         * onReportReceived.
         */
        @Override
        public void onRangingReportReceived(NxpUwbRangingDataEvent nxpUwbRangingDataEvent) {
        }

        /**
         * pair.first is stored as the handle and pair.second is used as the session id keying
         * sessions. The entry is updated when it already exists; otherwise onOpened picks the
         * handle up from sessionHandle.
         */
        @Override
        public void onSessionStatusNtfReceived(Pair<Integer, Integer> pair, byte sessionStatus, int reasonCode) {
            statusNtfReceived = true;
            this.sessionHandle.set(pair.first);
            if (sessions.get(pair.second) != null) {
                sessions.put(pair.second, sessions.get(pair.second).withHandle(sessionHandle.get()));
            }
            if (Long.toHexString(pair.second).equals(Long.toHexString(contentionSessionId))
                    || Long.toHexString(pair.second).equals(Long.toHexString(contentionSessionIdAlt))) {
                // Only contention-session notifications change sessionActive: 0x02 (named ACTIVE
                // below) sets it, 0x00, 0x01 and 0x03 clear it, and other values leave it alone.
                // Reason code 1, logged as MAX_RR_RETRY, queues a full reset.
                if (sessionStatus == 0x03) {
                    sessionActive = false;
                } else if (sessionStatus == 0x02) {
                    sessionActive = true;
                } else if (sessionStatus == 0x01) {
                    sessionActive = false;
                } else if (sessionStatus == 0x00) {
                    sessionActive = false;
                }
                if (reasonCode == 1) {
                    Logger2.d("", "MAX_RR_RETRY arrived, reset UWB");
                    onResetPressed();
                }
            }
            String sessionStatusName = sessionStatus == 0x03 ? "SESSION_STATE_IDLE" :
                    sessionStatus == 0x02 ? "SESSION_STATE_ACTIVE" :
                            sessionStatus == 0x01 ? "SESSION_STATE_DEINIT" :
                                    sessionStatus == 0x00 ? "SESSION_STATE_INIT" :
                                            "";
            // For any session, status 0x03 with reason 0x2a, logged as a missing session key,
            // queues a full reset.
            if (sessionStatus == 0x03 && reasonCode == 0x2a) {
                Logger2.d("", "Session idle Error Session Key not found, reset UWB");
                onResetPressed();
            }

            Logger2.i("", "session status ntf received sessionId = " + Long.toHexString(pair.second) + " SessionHandle =" + Integer.toHexString(sessionHandle.get())
                    + " SessionStatus = " + sessionStatusName + " SessionCode = " + reasonCode);
            // The start latch ends configureSessions' or resetSecureDataSession's wait for this
            // session. The status latch ends stopSessions' wait after a close.
            if (startLatch != null) {
                startLatch.countDown();
            }
            if (statusLatch != null) {
                statusLatch.countDown();
            }
        }

        /**
         * Releases the open latch that configureSessions swapped in before sending the phase list.
         */
        @Override
        public void onHybridSessionControleeConfigured(PersistableBundle params) {
            hybridConfigured = true;
            openLatch.countDown();
        }

        @Override
        public void onHybridSessionControleeConfigurationFailed(int reason, PersistableBundle params) {
            hybridConfigFailed = true;
            openLatch.countDown();
        }
    }

    /**
     * Reads the first four bytes big-endian; an array shorter than four throws. The top byte needs
     * no mask because shifting by 24 discards its sign extension: {0x80, 0, 0, 1} gives
     * 0x80000001, a negative int.
     */
    public final int bytesToSessionId(byte[] bytes) {
        return ((bytes[0] << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff)
        );
    }

    /**
     * Starts a new, unpooled thread for each command; it is used for fire-and-forget work started
     * from callbacks.
     */
    public static class ThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            new Thread(command).start();
        }
    }

    /**
     * Does nothing when no listener is set. Reports arrive from callbacks, so the listener runs on
     * the executor's threads.
     */
    public final void notifyReport(RangingReport report) {
        if (listener != null) {
            listener.onReport(report);
        }
    }

    /**
     * Used for both failures and lifecycle messages such as "Session start.", always through the
     * listener's onError.
     */
    public final void notifyListenerError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

}

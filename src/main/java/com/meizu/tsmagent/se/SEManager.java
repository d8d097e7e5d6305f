/*
 * Drives the embedded secure element through the Open Mobile API as one shared instance: it binds
 * SEService, keeps the first reader whose name starts with "eSE", and opens a session and channel
 * for each operation, sends hex APDUs and closes them. Most of the logic keeps one contactless
 * default card active, mirrored in mDefaultCardAid and a Settings.Global entry. CRS status replies
 * are parsed into CRSGetStatusRsp entries, ignored and deactivated entries are dropped, and
 * instances are switched with CRS state commands. A HandlerThread runs deferred jobs by message
 * number (1 aid lists, 2 upload, 3 SE re-read), and other members forward JSON to a TSM provider.
 */
package com.meizu.tsmagent.se;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.business.bean.AidInfo;
import com.meizu.business.bean.ResponseDefaultOrIgnoreAidInfo;
import com.meizu.business.common.ProviderManager;
import com.meizu.business.common.TsmProvider;
import com.meizu.business.util.ApduUtils;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.buscard.snbutils.GsonUtils;
import com.meizu.tsmagent.server.DeviceInfo2;
import com.meizu.tsmagent.server.MzServerRequest;
import com.meizu.tsmagent.se.data.CRSGetStatusRsp;
import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmagent.util.CardPrefs;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmagent.util.SnbUtils;
import com.meizu.tsmcommon.util.BinaryUtils;
import com.elterix.business.common.SnowballService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import com.meizu.nfcpay.cardaid.CardAids;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * Four monitors are used inside the class: SEManager.class for the instance, service, reader and
 * context, mCallBackImpls for the callback set, mSEServiceCallback for mConnected and its waiters,
 * and mGetSEReaderLock for getSEReader waiters. SE_LOCK is not taken here; it exists only for
 * callers.
 */
@Keep
public class SEManager {
    private static final String TAG = "SEManager";

    // Real instance of SEManager
    private static SEManager mInstance = null;

    // Called when SEService is bound (connected).
    @Keep
    private SEService.CallBack mSEServiceCallback = new SEService.CallBack() {
        // Runs once per bind, including each rebind made by attemptDeadSEServiceRecovery.
        // Registered callbacks are told first; only afterwards is the service stored and the eSE
        // reader looked up, so mConnected can still be false while the callbacks run.
        @Keep
        @Override
        public void serviceConnected(SEService service) {
            Log.i(TAG, "SEService serviceConnected");
            // The callbacks run while the set's lock is held, so an addCallback from another
            // thread waits until every callback has returned.
            synchronized (mCallBackImpls) {
                if (!mCallBackImpls.isEmpty()) {
                    notifyServiceConnected(service);
                } else {
                    Log.w(TAG, "mSEService: serviceConnected: mCallBackImpl is null");
                }
            }

            // A null service stores nothing and searches no reader, so mConnected stays false and
            // checkSEServiceConnected callers time out after ten seconds and rebind.
            if (service != null) {
                synchronized (SEManager.class) {
                    mSEService = service;
                }
                initSEReader();
            }
        }
    };

    /**
     * Static, so it outlives cleanData and a new instance: once a fetch has saved aids, message 1
     * no longer contacts the TSM for the rest of the process.
     */
    private static boolean okToUpdateIgnoreAids = true;

    public static boolean logIgnoredAids = false;

    /**
     * Handler on mBusinessHandlerThread; it receives message 1 (aid lists), 2 (upload default
     * card, obj is the aid) and 3 (check default cards in SE).
     */
    private BusinessHandler mBusinessHandler;

    private HandlerThread mBusinessHandlerThread;

    private Context mContext;

    /**
     * Rebuilt from SEConstants.BUS_AIDS on each setDefaultCard call and used there to decide
     * whether a deactivation failure blocks the switch.
     */
    private ArrayList<String> mBusAidsList;
    private final HashSet<IServiceConnCallback> mCallBackImpls = new HashSet<IServiceConnCallback>();
    /**
     * Filled by deactivateOldDefaultCards with aids whose own deactivation failed; setDefaultCard
     * reads it and then clears it, so entries never carry over to the next call.
     */
    private ArrayList<String> mDeactiveFailedAids = new ArrayList<String>();
    /**
     * In-memory copy of the default card aid kept in Settings.Global; null means none chosen.
     * setDefaultCard, getDefaultCardFromSE, clearDefaultCard and message 1 write both copies,
     * updateDefaultCardCach only this one.
     */
    private String mDefaultCardAid = null;
    /**
     * Loaded from CardPrefs at the start of setDefaultCard; an empty or null set schedules message
     * 1 to fetch the lists again.
     */
    private Set<String> mIgnoredAids;
    private Set<String> mBusCardAids;
    /**
     * Loaded from CardPrefs in setDefaultCard and sent with every default card upload (message 2);
     * it keeps this initial value until then.
     */
    private String mIgnoredAidsVersion = "0000000";

    // Cached CPLC
    private String mCplc = null;

    // judge whether SeService has bond or binded
    private boolean mConnected = false;

    // Real instance of SEService
    private SEService mSEService = null;

    // Real instance of Reader(eSE)
    private Reader mSEReader = null;

    // Used for waitting eSE Reader
    private Object mGetSEReaderLock = new Object();

    /**
     * Persisted in CardPrefs; true when the last SE read found more than one active card, which
     * makes setDefaultCard deactivate them all before activating the new one.
     */
    private boolean mIsMultiDefaultCardsInSE;
    /**
     * Persisted in CardPrefs; once true, getDefaultCard(String[]) no longer reads the SE, and
     * checkSEDefaultCards only schedules a read after twelve hours.
     */
    private boolean mAlreadyGetSEDefaultCards;


    /**
     * Convert string to byte array. For example, "000001" -> {0x00, 0x00, 0x01}
     *
     * @param string hex string
     * @return Convert hex string to byte array.
     */
    public static byte[] StringToByteArray(String string) {
        // Null gives an empty array, so the APDU built from it has no bytes rather than failing
        // here.
        if (string == null) {
            Log.w(TAG, "StringToByteArray: string is null");
            return new byte[0];
        }

        // Two characters per byte, rounded down: "0A1B" gives {0x0A, 0x1B}, while "ABC" gives one
        // byte and the trailing "C" is dropped.
        byte[] byteArray = new byte[string.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            // A pair that is not hex, such as "G1", throws NumberFormatException to the caller.
            byteArray[i] = (byte) Integer.parseInt(string.substring(2 * i, 2 * i + 2), 16);
        }
        return byteArray;
    }

    /**
     * Convert from byte array to string. For example, {0x00, 0x00, 0x01} -> "000001"
     *
     * @param bytes source bytes
     * @param start set offset of src
     * @return convert byte array to string
     */
    public static String ByteArrayToString(byte[] bytes, int start) {
        // Null gives "", so the result can be appended without a null check.
        if (bytes == null) {
            Log.w(TAG, "ByteArrayToString: byte[] is null");
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = start; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) always leaves two: byte -1
            // gives 0xFF + 0x100 = 0x1FF, "1ff", then "ff", and the final upper-casing makes it
            // "FF"; byte 0x05 gives "105", then "05".
            stringBuffer.append(Integer.toHexString((bytes[i] & 0xFF) + 0x100).substring(1));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Same two-digit trick for one byte; setCRSState uses it for length bytes, e.g. (byte) 10
     * gives "0A".
     */
    private static String ByteToString(byte data) {
        return Integer.toHexString((data & 0xFF) + 0x100).substring(1).toUpperCase();
    }

    private static String ByteArrayToStringLittleEnd(byte[] sourceArray, int start, int end) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = end; i >= start; i--) {
            stringBuffer.append(Integer.toHexString((sourceArray[i] & 0xFF) + 0x100).substring(1));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Convert byte array to String(hex);
     *
     * @param bytes copy from
     * @param start start offset of bytes
     * @param end   end offset of bytes
     * @return convert byte array to string
     */
    private static String ByteArrayToString(byte[] bytes, int start, int end) {
        // end is exclusive: bytes {0x61, 0x90, 0x00} with start 0 and end 1 give "61".
        if (bytes == null) {
            Log.w(TAG, "ByteArrayToString(start, end): byte[] is null");
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = start; i < end; i++) {
            stringBuffer.append(Integer.toHexString((bytes[i] & 0xFF) + 0x100).substring(1));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Binds SEService and starts the business thread.
     *
     * @param context          service connect with SEService
     * @param serviceConnected wait callback onServiceConnected()
     */
    private SEManager(Context context, IServiceConnCallback serviceConnected) {
        // Construction runs under the class lock, the same one getInstance holds, so two first
        // callers cannot build two instances.
        synchronized (SEManager.class) {
            // Only the application context is kept, so the long-lived instance does not hold the
            // caller's component.
            mContext = context.getApplicationContext();

            // The callback is in the set before binding starts, so the first serviceConnected
            // already finds it.
            if (serviceConnected != null) {
                mCallBackImpls.add(serviceConnected);
            }

            // Bond SEService, callback SEServiceCallback.serviceConnected().
            mSEService = new SEService(mContext, mSEServiceCallback);

            // init default card aid of sys db, maybe null
            mDefaultCardAid = android.provider.Settings.Global.getString(
                    context.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID");
            // Both flags are restored from CardPrefs so a restarted process keeps the last SE read
            // result and does not read the SE again unnecessarily.
            mIsMultiDefaultCardsInSE = CardPrefs.getInstance(mContext).isSeMultiDefaultCards();
            mAlreadyGetSEDefaultCards = CardPrefs.getInstance(mContext).isGetSeDefaultCards();
            //init business looper thread
            initBusinessThread();
        }
    }

    private void updateIgnoredAids() {
        MzServerRequest.getIgnoredAidList("https://app-nfc.example/bank/getIngoredAidList.do", new String[1]);
    }

    /**
     * Builds the instance on the first call that has a context; later calls ignore context. Each
     * call registers its callback, and if the reader is already available every registered
     * callback is notified at once.
     */
    public static SEManager getInstance(Context context,
                                        IServiceConnCallback serviceConnected) {
        synchronized (SEManager.class) {
            // A null context only matters while no instance exists; the call then logs and returns
            // null.
            if (mInstance == null) {
                if (context != null) {
                    mInstance = new SEManager(context, serviceConnected);
                } else {
                    Log.w(TAG, "getInstance() context is null");
                }
            }

            // The set keeps one entry per callback object, so passing the same callback twice
            // registers it once but still triggers a fresh notification round.
            if (mInstance != null) {
                mInstance.addCallback(serviceConnected);
            } else {
                Log.i(TAG, "!!! mInstance is null, context = " + context);
            }
        }
        return mInstance;
    }

    /**
     * Adds the callback under the set's lock, then, when the reader is already found, notifies
     * every registered callback again, not only the new one; before that, the callback waits for
     * serviceConnected.
     */
    private void addCallback(IServiceConnCallback callback) {
        if (callback != null) {
            synchronized (mCallBackImpls) {
                mCallBackImpls.add(callback);
            }
        }

        // It has bond/connect with SEService
        if (mConnected && (mSEService != null)) {
            notifyServiceConnected();
        } else {
            Log.i(TAG, "addCallback(), mConnected = " + mConnected +
                    ", mSEService = " + mSEService + ", mCallBackImpl = " + mCallBackImpls);
        }
    }

    private void notifyServiceConnected(IServiceConnCallback callback, SEService service) {
        if (null != callback) {
            callback.onServiceConnected(service);
        }
    }

    /**
     * Reads the service through mInstance; after cleanData has set mInstance to null this would
     * throw NullPointerException.
     */
    private void notifyServiceConnected() {
        notifyServiceConnected(mInstance.mSEService);
    }

    private void notifyServiceConnected(SEService service) {
        synchronized (mCallBackImpls) {
            Log.i(TAG, "notifyServiceConnected, mCallBackImpls = " + mCallBackImpls);
            for (IServiceConnCallback mCallBackImpl : mCallBackImpls) {
                notifyServiceConnected(mCallBackImpl, service);
            }
        }
    }

    /**
     * Creates or revives the looper thread and a handler on it, then queues message 1 so the aid
     * lists are fetched five seconds after start-up. When the thread and handler both exist and
     * run, nothing is queued.
     */
    private void initBusinessThread() {
        if (mBusinessHandlerThread == null
                || !mBusinessHandlerThread.isAlive()
                || mBusinessHandler == null) {
            // An existing thread that is no longer alive is quit and replaced; a live thread keeps
            // running and only gets a new handler.
            if (mBusinessHandlerThread != null) {
                if (!mBusinessHandlerThread.isAlive()) {
                    mBusinessHandlerThread.quitSafely();

                    Log.d(TAG, "Recreate business thread.");
                    mBusinessHandlerThread = new HandlerThread(TAG);
                    mBusinessHandlerThread.start();
                }
            } else {
                Log.d(TAG, "Init business thread.");
                mBusinessHandlerThread = new HandlerThread(TAG);
                mBusinessHandlerThread.start();
            }

            mBusinessHandler = new BusinessHandler(mBusinessHandlerThread.getLooper());
            // 1: update ignored aids
            mBusinessHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Tears the instance down: unbinds SEService, forgets the reader and the callbacks, releases
     * CardPrefs and clears mInstance, so the next getInstance with a context builds a new instance
     * and binds again.
     */
    public void cleanData() {
        if (Constants.D) {
            Log.d(TAG, "clearData");
        }

        synchronized (SEManager.class) {
            if (mSEService != null) {
                mSEReader = null;
                mConnected = false;
                // mConnected is cleared before shutdown so checkSEServiceConnected callers that
                // arrive afterwards wait instead of using the old service.
                mSEService.shutdown();
            }

            mCallBackImpls.clear();
            CardPrefs.getInstance(mContext).release();
            mContext = null;
            mInstance = null;
        }
    }

    /** The instance made earlier with a context (null when none was made yet). */
    public static SEManager getInstance() {
        return getInstance(getContext(), null);
    }

    /** 1 when an applet instance answers to aid on the SE, 0 when it is absent (as hasSD). */
    public final int isAppInstalled(String aid) {
        // A null aid returns 0 without touching the SE; passing it on would make hasSD probe its
        // own fixed aid instead.
        return aid == null ? 0 : hasSD(aid);
    }

    /**
     * 1 when the CRS lists aid as activated for contactless (9F70 second byte 01), 0 when it is
     * deactivated or not listed, the CRS error code otherwise.
     */
    public final int isContactlessActivated(String aid) {
        // Passing a null channel makes getCRSStatus open and close its own session on the CRS
        // applet for this query.
        ArrayList<CRSGetStatusRsp> list = new ArrayList<>();
        int res = getCRSStatus(null, list, new String[1]);
        if (res != 0) {
            return res;
        }
        for (CRSGetStatusRsp rsp : list) {
            // Matching ignores letter case; an aid reported with a 9F70 value of {0x07, 0x01}
            // gives 1, {0x07, 0x00} gives 0.
            if (aid != null && aid.equalsIgnoreCase(rsp.getInstanceId())) {
                byte[] state = rsp.getTag9F70();
                return state != null && state.length == 2 && state[1] == 0x01 ? 1 : 0;
            }
        }
        return 0;
    }

    /** Lists the applet instances the CRS reports on the SE into list; 0 on success, else the CRS error code. */
    public final int getOpenedCardsFromSE(ArrayList<CRSGetStatusRsp> list) {
        // The list is not filtered: ignored and deactivated instances are included, but only
        // entries that carried both a 4F and a 9F70 tag.
        return getCRSStatus(null, list, new String[1]);
    }

    /** Held by callers that run several SE steps that must not interleave with another's. */
    public static final Object SE_LOCK = new Object();

    /**
     * Sends one APDU (hex) to the applet aid on a logical channel. 0 with the reply (hex, status
     * word included) as the result's data; 400907 when the SE cannot be reached; -1500000 when
     * the applet cannot be selected or the channel fails.
     */
    public final int invokeAPDU(String aid, String apdu, com.meizu.mznfcpay.common.Result ret) {
        // Unlike the CRS methods, this neither waits for the bind nor looks the reader up again; a
        // reader not yet found returns 400907 at once.
        if (mSEReader == null) {
            Log.w(TAG, "invokeAPDU: cannot get eSE reader");
            return 400907;
        }
        Session session = null;
        Channel channel = null;
        try {
            session = mSEReader.openSession();
            // Opening the logical channel with the aid selects that applet, so the APDU goes
            // straight to it.
            channel = session.openLogicalChannel(StringToByteArray(aid));
            if (channel == null) {
                return -1500000;
            }
            byte[] rsp = channel.transmit(StringToByteArray(apdu));
            // The reply is stored as upper-case hex with its status word, e.g. bytes {0x01, 0x90,
            // 0x00} give "019000".
            com.meizu.mznfcpay.common.Result.setData(ret, rsp == null ? null : ByteArrayToString(rsp, 0));
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "invokeAPDU failed: " + e.getMessage());
            com.meizu.mznfcpay.common.Result.setMessage(ret, e.getMessage());
            return ErrorCode.ERR_CODE_EXCEPTION;
        } finally {
            // The channel is closed before its session; a failure while closing is only printed
            // and does not change the returned code.
            try {
                if (channel != null && !channel.isClosed()) {
                    channel.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the digital-currency wallet's pay-without-power mode in the DCEP account applet:
     * powerOnOff true turns it on (used when NFC shuts down), false off. Returns as invokeAPDU.
     */
    public final int setDcepWalletPowerState(boolean powerOnOff, com.meizu.mznfcpay.common.Result ret) {
        // true sends "80DA000100", false sends "80DA000000"; only the fourth byte differs.
        return invokeAPDU(CardAids.DCEP_ACCOUNT_AID, "80DA00" + (powerOnOff ? "01" : "00") + "00", ret);
    }

    /**
     * Null when no instance exists, which also makes getInstance() return null.
     */
    public static final Context getContext() {
        return mInstance != null ? mInstance.mContext : null;
    }

    /**
     * Changes only the in-memory copy; the Settings.Global entry is left as it is.
     */
    final void updateDefaultCardCach(String defaultCardAid) {
        mDefaultCardAid = defaultCardAid;
    }

    /**
     * Collects the values of all 4F (instance id) tags found in a select response.
     *
     * @param selectResponseStr hex string of the response
     * @return Analysis aids of 4F tag
     */
    public static List<String> parseAidsContained4F(String selectResponseStr) {
        // Scans for 4F tags anywhere in the reply and skips every other byte: "6F4F02A1B2" gives
        // ["A1B2"]. A 4F whose length runs past the end makes the copy throw
        // IndexOutOfBoundsException to the caller.
        List<String> instanceIds = new ArrayList<String>();
        byte[] responseArray = StringToByteArray(selectResponseStr);

        int i = 0;
        while (i < responseArray.length) {
            int tag = responseArray[i] & 0xFF;
            if (tag == 0x4F) {
                i++;
                // parse instance_id
                int length = responseArray[i++] & 0xFF;
                byte[] instance = new byte[length];
                System.arraycopy(responseArray, i, instance, 0, instance.length);
                instanceIds.add(ByteArrayToString(instance, 0));
                i += instance.length;

            } else {
                LogUtils2.log(TAG, String.format("parseAidsContained4F: tag = %x, i = %d, aids = %s",
                        tag, i, selectResponseStr));
                // skip this byte and look for the next 4F tag
                i++;
            }

        }

        return instanceIds;
    }

    /**
     * Schedules message 3 when no default is known and the SE has never been read, or when the
     * last SE read is at least twelve hours old (43,200,000 ms).
     */
    public void checkSEDefaultCards() {
        final long lastQueryTime = CardPrefs.getInstance(mContext).getQuerySeDefaultCardsTime();
        if ((TextUtils.isEmpty(mDefaultCardAid) && !mAlreadyGetSEDefaultCards) || ((System.currentTimeMillis() - lastQueryTime) >= 12 * 60 * 60 * 1000)) {
            // Removing a pending message 3 first means repeated calls within the two-second delay
            // produce only one SE read.
            stopCheckSEDefaultCards();
            LogUtils2.log(TAG, "checkSEDefaultCards()..."
                    + " mDefaultCardAid: " + mDefaultCardAid
                    + "lastQueryTime: " + new Date(lastQueryTime).toLocaleString());
            // 3: check default cards in SE
            mBusinessHandler.sendEmptyMessageDelayed(3, 2000);
        }
    }

    public void stopCheckSEDefaultCards() {
        if (mBusinessHandler.hasMessages(3)) {
            mBusinessHandler.removeMessages(3);
        }
    }

    /**
     * Reads the SE only while mAlreadyGetSEDefaultCards is false; afterwards only the cache and
     * Settings.Global are consulted.
     */
    public int getDefaultCard(String[] errorMsg) {
        return getDefaultCard(errorMsg, !mAlreadyGetSEDefaultCards);
    }

    /**
     * Despite its name errorMsg[0] receives the default aid. Order: in-memory cache, then
     * Settings.Global, then, if allowed, the SE. The result is 0 whenever no SE read happens, even
     * when errorMsg[0] ends up null or empty.
     */
    public int getDefaultCard(String[] errorMsg, boolean canFetchFromSE) {
        int ret = 0;
        errorMsg[0] = mDefaultCardAid;

        if (TextUtils.isEmpty(errorMsg[0])) {
            errorMsg[0] = android.provider.Settings.Global.getString(mContext.getContentResolver(),
                    "com.meizu.nfc.DEFAULT_CARD_AID");

            if (TextUtils.isEmpty(errorMsg[0]) && canFetchFromSE) {
                ret = getDefaultCardFromSE(errorMsg);
            }
        }
        return ret;
    }

    // Reads the active aids from the eSE, keeps one of them as default card and stores it.
    private int getDefaultCardFromSE(String[] errorMsg) {
        // Reads the CRS list on one channel, keeps one active card as default through
        // updateToSysDbAndSE, and stores it in memory, in Settings.Global and in CardPrefs flags;
        // errorMsg[0] receives the chosen aid or an error text.
        int res = ErrorCode.ERR_CODE_EXCEPTION;
        // Waits up to ten seconds for the reader; on timeout checkSEServiceConnected has already
        // started a rebind.
        if (!checkSEServiceConnected()) {
            Log.w(TAG, "getDefaultCardFromSE(): SEService is not bond");
            res = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        } else if (mSEService != null) {
            // The reader may still be unset after a rebind, so it is looked up again before use.
            if (mSEReader == null) {
                initSEReader();
            }

            if (mSEReader != null) {
                Session session = null;
                Channel channel = null;
                try {
                    session = mSEReader.openSession();
                    // On one device model the CRS applet is reached through a logical channel, on
                    // every other model through the basic channel; the same switch recurs wherever
                    // the CRS is opened.
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                        channel = session.openLogicalChannel(StringToByteArray("A00000015143525300"));
                    } else {
                        channel = session.openBasicChannel(StringToByteArray("A00000015143525300"));
                    }

                    if (channel == null) {
                        Log.e(TAG, "getDefaultCardFromSE() channel == null");
                        res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                        return res;
                    }

                    // 15 is only the initial capacity; the list grows with the number of entries
                    // parsed.
                    ArrayList<CRSGetStatusRsp> defaultAidList = new ArrayList<>(15);
                    // Passing the open channel makes getCRSStatus and the later setCRSState calls
                    // reuse it instead of opening sessions of their own.
                    res = getCRSStatus(channel, defaultAidList, errorMsg);
                    if (res == 0) {
                        // Ignored aids are dropped before deactivated ones, so the remaining list
                        // holds only active, non-ignored cards for updateToSysDbAndSE.
                        filterOutAids(defaultAidList); // filter out ignored aids
                        filterOutDeactivatedAids(defaultAidList); // filter out deactivated aids
                        errorMsg[0] = updateToSysDbAndSE(channel, defaultAidList);
                        if (errorMsg[0] == null) {
                            Log.w(TAG, "getDefaultCardFromSE() maybe failed, defaultCardAid is null");
                        }
                        // Written even when updateToSysDbAndSE returned null, which clears both
                        // the cache and the Settings.Global entry.
                        mDefaultCardAid = errorMsg[0];
                        android.provider.Settings.Global.putString(mContext.getContentResolver(),
                                "com.meizu.nfc.DEFAULT_CARD_AID", mDefaultCardAid);
                        // After this the SE is read again only through the twelve-hour check;
                        // multi-default is true for more than one active card before rebalancing,
                        // e.g. two active cards set it even though one was then deactivated.
                        mAlreadyGetSEDefaultCards = true;
                        CardPrefs.getInstance(mContext).setGetSeDefaultCards(true);
                        mIsMultiDefaultCardsInSE = defaultAidList.size() > 1;
                        CardPrefs.getInstance(mContext).setSeMultiDefaultCards(mIsMultiDefaultCardsInSE);
                        CardPrefs.getInstance(mContext).setQuerySeDefaultCardsTime(System.currentTimeMillis());
                    } else {
                        Log.w(TAG, String.format("getDefaultCardFromSE() failed: res = %d, " +
                                ", errorMsg = ", res, errorMsg[0]));
                    }
                } catch (IOException e) {
                    res = ErrorCode.ERR_CODE_IO_EX;
                    Log.w(TAG, "getDefaultCardFromSE() IOException: " + e);
                } catch (SecurityException e) {
                    // A SecurityException gets its own code, -1500005, kept apart from I/O and
                    // other failures.
                    res = -1500005;
                    Log.d(TAG, "getDefaultCardFromSE() SecurityException: " + e);
                } catch (Exception e) {
                    res = ErrorCode.ERR_CODE_EXCEPTION;
                    Log.w(TAG, "getDefaultCardFromSE() Exception: " + e);
                } finally {
                    try {
                        if (channel != null && !channel.isClosed()) {
                            channel.close();
                        }

                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while closing overwrites any earlier result, including
                        // success, with ERR_CODE_EXCEPTION.
                        res = ErrorCode.ERR_CODE_EXCEPTION;
                    }
                }
            } else {
                // The service is bound but no eSE reader was found, so the service is rebound and
                // the call fails with ERR_CODE_REMOTE_EXCEPTION.
                attemptDeadSEServiceRecovery();
                res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            }
        } else {
            attemptDeadSEServiceRecovery();
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        }
        return res;
    }

    /**
     * Set default card on secure element. If it's multi default cards, it will be deactivated.
     *
     * @param instanceId instance id of the application/card that will be set as default card.
     * @return operate result
     */
    public int setDefaultCard(String instanceId) {
        // Switches the default card on the SE. Old defaults are deactivated first, then instanceId
        // is activated; on activation failure the old default is reactivated. Success updates
        // memory and Settings.Global and queues an upload of the new aid twelve seconds later.
        int result = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        if (!checkSEServiceConnected()) {
            Log.w(TAG, "setDefaultCard: SEService is not bond");
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        } else if (mSEService != null) {
            if (mSEReader == null) {
                initSEReader();
            }

            if (mSEReader != null) {
                CardPrefs sharedPrefs = CardPrefs.getInstance(mContext);
                // The lists are reloaded from CardPrefs on each call so aids saved by message 1 or
                // 2 since the last call take effect.
                mIgnoredAids = sharedPrefs.getIgnoredAids();
                mBusCardAids = sharedPrefs.getBuscardAids();
                mIgnoredAidsVersion = sharedPrefs.getAidsVersion();
                // Missing lists queue another message 1 five seconds later; this call goes on with
                // the arrays SEConstants already holds.
                if (mIgnoredAids == null || mBusCardAids == null
                        || mIgnoredAids.size() <= 0 || mBusCardAids.size() <= 0) {
                    mBusinessHandler.sendEmptyMessageDelayed(1, 5000);
                }

                // SEConstants arrays are replaced only by non-empty sets, so a missing set keeps
                // the previous or built-in list.
                if (mIgnoredAids != null && mIgnoredAids.size() > 0) {
                    SEConstants.IGNORED_AIDS = mIgnoredAids.toArray(new String[mIgnoredAids.size()]);
                }
                if (mBusCardAids != null && mBusCardAids.size() > 0) {
                    SEConstants.BUS_AIDS = mBusCardAids.toArray(new String[mBusCardAids.size()]);
                }
                // Copied into a list so contains can be used for the bus card checks below.
                mBusAidsList = new ArrayList<>(Arrays.asList(SEConstants.BUS_AIDS));
                Log.i(TAG, "IGNORED_AIDS: " + SEConstants.IGNORED_AIDS.length + "  BUS_AIDS: " + SEConstants.BUS_AIDS.length);

                Channel channel = null;
                Session session = null;
                try {
                    Log.d(TAG, "setDefaultCard() openSession...");
                    session = mSEReader.openSession();

                    Log.d(TAG, "setDefaultCard() openSession: " + session + " openBasicChannel ");
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                        channel = session.openLogicalChannel(StringToByteArray("A00000015143525300"));
                    } else {
                        channel = session.openBasicChannel(StringToByteArray("A00000015143525300"));
                    }

                    Log.d(TAG, "setDefaultCard() openBasicChannel: " + channel);
                    if (channel == null) {
                        Log.e(TAG, "setDefaultCard() channel == null");
                        result = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                        return result;
                    }

                    // true means every active, non-ignored card was deactivated in one pass, so
                    // the single old default needs no separate step.
                    boolean isFiltered = false;
                    Log.d(TAG, "setDefaultCard() mIsMultiDefaultCardInSE=" + mIsMultiDefaultCardsInSE);
                    if (mIsMultiDefaultCardsInSE) {
                        result = deactivateOldDefaultCards(channel);
                        if (result == 0) {
                            isFiltered = true;
                        }
                    } else {
                        result = 0;
                    }

                    // Otherwise the recorded default is deactivated on its own when it differs
                    // from the target; this result is not checked.
                    if (!isFiltered && mDefaultCardAid != null && !mDefaultCardAid.equalsIgnoreCase(instanceId)) {
                        setCRSState(channel, mDefaultCardAid, (byte) 0, false);
                    }

                    // A failed mass deactivation only stops the switch when the target is a bus
                    // card and one of the aids that failed is a bus card too. Example: target bus
                    // aid X, failed aid Y not a bus aid, result reset to 0 and X is activated
                    // anyway.
                    if (result != 0) {
                        if (mBusAidsList.contains(instanceId)) {
                            // only a bus card aid that failed to deactivate keeps the failure
                            boolean hasBusAidFailed = false;
                            for (String aid : mDeactiveFailedAids) {
                                if (mBusAidsList.contains(aid)) {
                                    hasBusAidFailed = true;
                                    break;
                                }
                            }
                            if (!hasBusAidFailed) {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                    }
                    // Cleared here so failures from this call are not counted by the next one.
                    if (!mDeactiveFailedAids.isEmpty()) {
                        mDeactiveFailedAids.clear();
                    }

                    if (result == 0) {
                        // Activation uses the same channel; success makes instanceId the default
                        // in memory and Settings.Global.
                        result = setCRSState(channel, instanceId,
                                (byte) 1, false);
                        if (result == 0) {
                            // update global db.
                            mDefaultCardAid = instanceId;
                            android.provider.Settings.Global.putString(mContext.getContentResolver(),
                                    "com.meizu.nfc.DEFAULT_CARD_AID", instanceId);
                            // 2: upload default card
                            mBusinessHandler.sendMessageDelayed(mBusinessHandler.obtainMessage(2,
                                    instanceId), 12 * 1000);
                        } else {
                            // Activation failed: the old default is reactivated and the target
                            // deactivated; a successful deactivation is reported as
                            // ERR_CODE_SE_CRS_ACTIVATED_SET_FAILED, otherwise the deactivation
                            // error is returned.
                            if (mDefaultCardAid != null) {
                                setCRSState(channel, mDefaultCardAid,
                                        (byte) 1, false);
                            }

                            result = setCRSState(channel, instanceId,
                                    (byte) 0, false);
                            if (result == 0) {  // set new aid deactivate success.
                                result = ErrorCode.ERR_CODE_SE_CRS_ACTIVATED_SET_FAILED;
                            }
                            return result;
                        }
                    } else {
                        // deactivate failed, restore old default card.
                        if (mDefaultCardAid != null) {
                            // With no recorded default, nothing is reactivated and the
                            // deactivation failure code is returned as is.
                            result = setCRSState(channel, mDefaultCardAid,
                                    (byte) 1, false);
                        }

                        if (result == 0) { // roll back old default card is active.
                            result = ErrorCode.ERR_CODE_SE_CRS_DEACTIVATED_SET_FAILED;
                        }
                        return result;
                    }
                } catch (IOException e) {
                    result = ErrorCode.ERR_CODE_IO_EX;
                    Log.w(TAG, "setDefaultCard IOException: " + e);
                } catch (SecurityException e) {
                    result = -1500005;
                    Log.d(TAG, "setDefaultCard SecurityException: " + e);
                } catch (Exception e) {
                    Log.w(TAG, "setDefaultCard Exception: " + e);
                    result = ErrorCode.ERR_CODE_EXCEPTION;
                } finally {
                    try {
                        if (channel != null && !channel.isClosed()) {
                            channel.close();
                        }

                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = ErrorCode.ERR_CODE_EXCEPTION;
                    }
                }
            } else {
                attemptDeadSEServiceRecovery();
                result = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            }
        } else {
            attemptDeadSEServiceRecovery();
            result = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        }

        return result;
    }

    /**
     * Forgets the default in memory and in Settings.Global before touching the SE, so the local
     * state is cleared even when the SE step fails; the old aid is then deactivated in the CRS.
     */
    public int clearDefaultCard() {
        // update sys db
        String defaultCardAid = mDefaultCardAid;
        android.provider.Settings.Global.putString(mContext.getContentResolver(),
                "com.meizu.nfc.DEFAULT_CARD_AID", null);
        mDefaultCardAid = null;
        // The service-side cache is told too, through SEManagerService's updateDefaultCardCach
        // with null.
        SEManagerService.getInstance(mContext,null).updateDefaultCardCach(null);

        int result = ErrorCode.ERR_CODE_EXCEPTION;
        // With no recorded default there is nothing to deactivate and the call succeeds with 0.
        if (TextUtils.isEmpty(defaultCardAid)) {
            Log.i(TAG, "clearDefaultCard: mDefaultCardAid is null");
            return 0;
        }

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "clearDefaultCard: SEService is not bond");
            result = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        } else if (mSEService != null) {
            if (mSEReader == null) {
                initSEReader();
            }

            if (mSEReader != null) {
                Session session = null;
                Channel channel = null;
                try {
                    session = mSEReader.openSession();
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                        channel = session.openLogicalChannel(StringToByteArray("A00000015143525300"));
                    } else {
                        channel = session.openBasicChannel(StringToByteArray("A00000015143525300"));
                    }
                    if (channel == null) {
                        Log.e(TAG, "clearDefaultCard() channel == null");
                        result = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                        return result;
                    } else {
                        // The deactivation result is not checked: reaching the channel counts as
                        // success.
                        setCRSState(channel, defaultCardAid, (byte) 0, false);
                        result = 0;
                    }
                } catch (IOException e) {
                    result = ErrorCode.ERR_CODE_IO_EX;
                    Log.w(TAG, "clearDefaultCard IOException: " + e);
                } catch (SecurityException e) {
                    result = -1500005;
                    Log.d(TAG, "clearDefaultCard SecurityException: " + e);
                } catch (Exception e) {
                    // The result keeps its initial ERR_CODE_EXCEPTION here because this branch
                    // does not assign one.
                    Log.w(TAG, "clearDefaultCard Exception: " + e);
                } finally {
                    try {
                        if (channel != null && !channel.isClosed()) {
                            channel.close();
                        }

                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = ErrorCode.ERR_CODE_EXCEPTION;
                    }
                }
            } else {
                attemptDeadSEServiceRecovery();
                result = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            }
        } else {
            attemptDeadSEServiceRecovery();
            result = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        }

        return result;
    }

    // For single aid
    // return int representing 0 if successed, otherwise -error code
    // state = 1, means setting active, 0: means setting deactive
    private int setCRSState(Channel channel, String instanceId, byte state, boolean isHighPriority) {
        // Builds and sends one CRS state command for instanceId. With isHighPriority false the
        // body is wrapped as a 4F TLV; with true, instanceId must already be the concatenated 4F
        // TLVs and is only prefixed by its length. Success requires status word 9000.
        int ret = 0;
        LogUtils2.log(TAG, String.format("setCRSState: [aid %s, state %d] \nmDefaultCardAid %s",
                instanceId, state, mDefaultCardAid));
        StringBuffer sb = new StringBuffer();
        // The fourth byte of the command head carries the target state: 01 activates, 00
        // deactivates; any other state fails before any SE access.
        if (state == 1) {
            sb.append("80F00101");
        } else if (state == 0) {
            sb.append("80F00100");
        } else {
            Log.w(TAG, "Currently, unsupport or unknown state: state = " + ByteToString(state)
                    + ", aid = " + instanceId);
            ret = ErrorCode.ERR_CODE_SE_CRS_STATE_UNSUPPORT;
            return ret;
        }

        // A null or empty aid is skipped and reported as success, so callers may pass the default
        // aid without a null check.
        if (TextUtils.isEmpty(instanceId)) {
            LogUtils2.log(TAG, "setCRSState: aid is null, skip");
            return ret;
        }

        // Length in bytes, rounded down: an odd "ABC" gives 1 and yields a malformed body length.
        int length = instanceId.length() / 2;
        if (length == 0) {
            LogUtils2.log(TAG, "setCRSState: aid is empty, skip");
            return ret;
        }

        // Only the low eight bits of the length survive the cast, e.g. a 260-byte body gives "04".
        if (isHighPriority) {
            sb.append(ByteToString((byte) length));
            sb.append(instanceId);

        } else {
            // Example: aid "A0000001" (4 bytes) gives head {6, 0x4F, 4}, so the command is
            // "80F00101" + "064F04" + "A0000001" for activation.
            byte[] bodyTlvHead = new byte[3];
            bodyTlvHead[0] = (byte) (length + 2);
            bodyTlvHead[1] = 0x4F;        //TAG 4F
            bodyTlvHead[2] = (byte) length;

            sb.append(ByteArrayToString(bodyTlvHead, 0));
            sb.append(instanceId);
        }

        int res = 0;
        Session session = null;

        Channel channel2 = null;
        if (mSEReader != null) {
            try {
                // A usable channel from the caller is reused and left open; otherwise this call
                // opens its own session on the CRS applet and closes it in finally.
                if (channel == null || channel.isClosed()) {
                    session = mSEReader.openSession();
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                        channel2 = session.openLogicalChannel(StringToByteArray("A00000015143525300"));
                    } else {
                        channel2 = session.openBasicChannel(StringToByteArray("A00000015143525300"));
                    }

                } else {
                    channel2 = channel;
                }

                if (channel2 == null) {
                    Log.e(TAG, "setCRSState() channel2 == null");
                    res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                    return res;
                }

                LogUtils2.log(TAG, String.format("cmd: %s", sb.toString()));
                // A null reply would throw NullPointerException at the length check and end as
                // ERR_CODE_EXCEPTION.
                byte[] resByte = channel2.transmit(StringToByteArray(sb.toString()));

                //when set CRS state, check [res[length-2], res[length-1]] == [0x90, 0x00]
                if (resByte.length >= 2) {
                    int sw0 = resByte[resByte.length - 2] & 0xFF;
                    int sw1 = resByte[resByte.length - 1] & 0xFF;
                    if (sw0 == 0x90 && sw1 == 0x00) {
                        Log.i(TAG, "set CRS state successed");
                    } else {
                        res = ErrorCode.ERR_CODE_SE_CRS_STATE_SET_FAILED;
                        LogUtils2.log(TAG, String.format("resp: %s", ByteArrayToString(resByte, 0)));
                        Log.w(TAG, "set CRS state failed");
                    }
                } else {
                    Log.e(TAG, "setCRSState: set CRS status failed, response.len < 2");
                    res = ErrorCode.ERR_CODE_SE_APDU_RSP_EXCEPTION;
                }
            } catch (IOException e) {
                res = ErrorCode.ERR_CODE_IO_EX;
                Log.w(TAG, "setCRSState IOException: " + e);
            } catch (SecurityException e) {
                res = -1500005;
                Log.d(TAG, "setCRSState SecurityException: " + e);
            } catch (Exception e) {
                res = ErrorCode.ERR_CODE_EXCEPTION;
                Log.w(TAG, "setCRSState Exception: " + e);
            } finally {
                try {
                    // Only a channel and session this call opened itself are closed; the caller's
                    // channel stays open for its next command.
                    if (channel == null || channel.isClosed()) {
                        if (channel2 != null && !channel2.isClosed()) {
                            channel2.close();
                        }

                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    res = ErrorCode.ERR_CODE_EXCEPTION;
                }
            }
        } else {
            Log.w(TAG, "Cannot get eSE reader");
            res = ErrorCode.ERR_CODE_NONE_ESE_READER;
        }

        return res;
    }

    private int setCRSState(Channel channel, List<String> instanceIdList, byte state) {
        StringBuffer sb = new StringBuffer();
        byte[] bodyTlvHead = new byte[2];
        for (String instanceId : instanceIdList) {
            // TAG_4F, length, value
            bodyTlvHead[0] = 0x4F;
            bodyTlvHead[1] = (byte) (instanceId.length() / 2);
            sb.append(ByteArrayToString(bodyTlvHead, 0));
            sb.append(instanceId);
        }

        return setCRSState(channel, sb.toString(), state, true);
    }

    // For multiple aids
    private int setCRSState(Channel channel, ArrayList<CRSGetStatusRsp> defaultAidList,
                            byte state) {
        // An empty list returns 0 without contacting the SE, so callers need no empty check.
        if (defaultAidList.isEmpty()) {
            return 0;
        }

        StringBuffer sb = new StringBuffer();
        byte[] bodyTlvHead = new byte[2];
        for (CRSGetStatusRsp rsp : defaultAidList) {
            // TAG_4F, length, value
            bodyTlvHead[0] = 0x4F;
            // Each entry becomes 4F, length, value: instance ids "A1A2" and "B1B2B3" give
            // "4F02A1A2" + "4F03B1B2B3", a 9-byte body.
            bodyTlvHead[1] = (byte) (rsp.getInstanceId().length() / 2);
            sb.append(ByteArrayToString(bodyTlvHead, 0));
            sb.append(rsp.getInstanceId());
        }

        // The concatenated TLVs go out as one command, passed with isHighPriority true so they are
        // not wrapped again.
        return setCRSState(channel, sb.toString(), state, true);
    }

    /**
     * Deactive old default cards.
     *
     * @param channel channel of secure element
     * @return operate result
     */
    private int deactivateOldDefaultCards(Channel channel) {
        // Deactivates every active, non-ignored card, first in one command and, if that fails, one
        // by one. Aids that still fail are recorded in mDeactiveFailedAids. On success the
        // multi-default flag is cleared in memory and in CardPrefs.
        Log.d(TAG, "deactivateOldDefaultCards()...");
        ArrayList<CRSGetStatusRsp> allDefaultCardList = new ArrayList<>(15);
        // The status is read on the caller's channel so the following commands stay in the same
        // session.
        int res = getCRSStatus(channel, allDefaultCardList, new String[1]);
        if (res == 0) {
            filterOutAids(allDefaultCardList);      // filter out ignore aids
            filterOutDeactivatedAids(allDefaultCardList); // filter out deactivated aids
            int deactivateRes = setCRSState(channel, allDefaultCardList, (byte) 0);
            res = deactivateRes;
            if (deactivateRes != 0) {
                LogUtils2.log(TAG, "deactivateOldDefaultCards() deactivate defaultAidList failed");
                // Each aid is retried alone; res ends as the last single result, which is 0 only
                // when this and, given the check below, every other retry succeeded.
                for (CRSGetStatusRsp rsp : allDefaultCardList) {
                    res = setCRSState(channel, rsp.getInstanceId(), (byte) 0, false);
                    if (res != 0) {
                        mDeactiveFailedAids.add(rsp.getInstanceId());
                        LogUtils2.log(TAG, String.format("deactive failed: %s", rsp.getInstanceId()));

                    }
                }
                // Any recorded failure returns the original batch error instead of the last single
                // result.
                if (!mDeactiveFailedAids.isEmpty()) {
                    res = deactivateRes;
                }
            }
            if (res == 0) {
                Log.d(TAG, "deactivateOldDefaultCards() OK");
                // continue to activate card
            } else {
                Log.d(TAG, "deactivateOldDefaultCards() failed 1");
                // do not do active card
            }
        } else {
            Log.w(TAG, "deactivateOldDefaultCards() failed 2");
            // do not do active card
        }
        if (res == 0) {
            mIsMultiDefaultCardsInSE = false;
            CardPrefs.getInstance(mContext).setSeMultiDefaultCards(false);
        }
        Log.d(TAG, "deactivateOldDefaultCards()!"
                + " res: " + res
                + " mIsMultiDefaultCardsInSE=" + mIsMultiDefaultCardsInSE);
        return res;
    }

    /**
     * Get all aids of application/card from secure element.
     *
     * @param channel            channel of secure element
     * @param defaultAidList     store all aids get from the secure element
     * @param errorMsg           receives the error message
     * @return 0 on success, otherwise an error code
     */
    private int getCRSStatus(Channel channel,
                             ArrayList<CRSGetStatusRsp> defaultAidList, String[] errorMsg) {
        // Reads the CRS list in pages. The first command uses P2 00; while the SE answers 6310 the
        // next page is requested with P2 01. All payloads, minus their status words, are joined
        // and parsed once. Returns 0 once a page ends with any other status word.
        int ret = ErrorCode.ERR_CODE_EXCEPTION;
        if (mSEReader != null) {
            Channel channel2 = null;
            Session session = null;
            try {
                // Without a usable channel from the caller, a session and a CRS channel are opened
                // here and closed in finally.
                if (channel == null || channel.isClosed()) {
                    session = mSEReader.openSession();
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                        channel2 = session.openLogicalChannel(StringToByteArray("A00000015143525300"));
                    } else {
                        channel2 = session.openBasicChannel(StringToByteArray("A00000015143525300"));
                    }
                } else {
                    channel2 = channel;
                }

                if (channel2 == null) {
                    Log.e(TAG, "getCRSStatus() channel2 == null");
                    ret = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                    return ret;
                }

                byte[] resByte  = null;
                String responseStr = "";
                String responseNoSw1Sw2Str = "";
                String currentLoopStr = "";
                String apduStr = "80F24000024F00";
                int sw1 = -1;
                int sw2 = -1;
                /**
                 * If more data is available then the status code is SW1=63 SW2=10 and the next GetStatus command
                 * is sent with P2 = 0x01 to get the next response
                 */
                while (true) {
                    // Every page is kept twice: responseStr with status words for logging,
                    // responseNoSw1Sw2Str without them for parsing.
                    resByte = channel2.transmit(StringToByteArray(apduStr));
                    if (resByte != null) {
                        currentLoopStr = ByteArrayToString(resByte, 0);
                        responseStr += currentLoopStr;
                        //subtract the bytes of SW1 SW2
                        responseNoSw1Sw2Str += currentLoopStr.substring(0, currentLoopStr.length() - 4);
                    }

                    //Status and SW1 SW2 both valid
                    if (resByte != null && resByte.length >= 2) {
                        sw1 = resByte[resByte.length - 2] & 0xFF;
                        sw2 = resByte[resByte.length - 1] & 0xFF;
                        // Example: pages ending 6310 then 9000 send P2 00, then P2 01, then stop
                        // with 0; an end of 6A88 also stops with 0, and the parser then rejects
                        // the data.
                        if (sw1 == 0x63 && sw2 == 0x10) {
                            apduStr = "80F24001024F00";
                        } else {
                            Log.i(TAG, "updateDefaultCard: get CRS status finished");
                            ret = 0;
                            break;
                        }
                    } else {
                        ret = ErrorCode.ERR_CODE_SE_APDU_RSP_EXCEPTION;
                        errorMsg[0] = "get CRS status failed, response.len < 2";
                        Log.e(TAG, "updateDefaultCard: get CRS status failed, response.len < 2 or null");
                        break;
                    }
                }

                LogUtils2.log(TAG, String.format("CRS response: %s\nresponseNoSw1sw2: %s", responseStr, responseNoSw1Sw2Str));
                if (resByte != null && responseNoSw1Sw2Str != null) {
                    // Only the status word of the last page is passed, so the parser accepts the
                    // data when that page ended with 9000 or 6310.
                    parseGetStatusForCRSResponse(StringToByteArray(responseNoSw1Sw2Str), sw1, sw2, defaultAidList);
                    Log.d(TAG, "parseGetStatusForCRSResponse() defaultAidList: " + defaultAidList);
                } else {
                    Log.w(TAG, "updateDefaultCard: resByte = " + resByte + "\nresponseNoSw1sw2 = "
                            + responseNoSw1Sw2Str);
                }
            } catch (IOException e) {
                ret = ErrorCode.ERR_CODE_IO_EX;
                errorMsg[0] = "updateDefaultCard IOException: " + e;
                Log.w(TAG, errorMsg[0]);
                e.printStackTrace();
            } catch (SecurityException e) {
                ret = -1500005;
                errorMsg[0] = "updateDefaultCard SecurityException: " + e;
                Log.w(TAG, errorMsg[0]);
                e.printStackTrace();
            } catch (Exception e) {
                ret = ErrorCode.ERR_CODE_EXCEPTION;
                errorMsg[0] = "updateDefaultCard Exception: " + e;
                Log.w(TAG, errorMsg[0]);
                e.printStackTrace();
            } finally {
                try {
                    if (channel == null || channel.isClosed()) {
                        if (channel2 != null && !channel2.isClosed()) {
                            channel2.close();
                        }

                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = ErrorCode.ERR_CODE_EXCEPTION;
                }
            }
        } else {
            Log.w(TAG, "Cannot get eSE reader");
            errorMsg[0] = "Cannot get eSE reader";
            ret = ErrorCode.ERR_CODE_NONE_ESE_READER;
        }

        return ret;
    }

    /**
     * Parse the aids and its status on the secure element.
     *
     * @param selectResponseByte data returned by secure element
     * @param defaultCardList    store all aids get from the secure element
     */
    private void parseGetStatusForCRSResponse(byte[] selectResponseByte, int sw1, int sw2, ArrayList<CRSGetStatusRsp> defaultCardList) {
        // check (sw1, sw2) == (0x90, 0x00) or more data (0x63, 0x10)
        if (selectResponseByte.length > 2 && ((sw1 == 0x90 && sw2 == 0) || (sw1 == 0x63 && sw2 == 0x10))) {
            // Walks 61 templates and collects each one's 4F and 9F70. Example bytes 61 0C 4F 05
            // A1A2A3A4A5 9F 70 02 07 01: length 12 gives end 14; 4F copies 5 bytes and moves i to
            // 9; 9F70 copies {07, 01} and moves i to 14; the entry is added. Bytes outside
            // templates are skipped one by one.
            int i = 0;
            while (i < selectResponseByte.length) {
                int tag = selectResponseByte[i] & 0xFF;

                // Application Information template
                if (tag == 0x61) {
                    CRSGetStatusRsp rsp = new CRSGetStatusRsp();

                    // template length
                    int length = selectResponseByte[++i] & 0xFF;
                    // end is the index just past the template: i points at the length byte, so i +
                    // 1 + length.
                    int end = i + 1 + length;

                    // CRS sub_tag
                    tag = selectResponseByte[++i] & 0xFF;
                    while (i < end) {
                        switch (tag) {
                            case 0x4F: {
                                // parse instance_id
                                length = selectResponseByte[++i] & 0xFF;
                                byte[] instanceIdByte = new byte[length];
                                System.arraycopy(selectResponseByte, i + 1, instanceIdByte, 0, instanceIdByte.length);
                                rsp.setTag4F(instanceIdByte);
                                i += 1 + instanceIdByte.length;
                                break;
                            }

                            // These tags are skipped by their length byte: at tag 87 with length
                            // 02, i moves to the length, then past the two value bytes onto the
                            // next tag.
                            case 0x6D:
                            case 0x87:
                            case 0x88:
                            case 0x8A:
                            case 0x8B:
                            case 0x8C:
                            case 0xA2:
                            case 0xA3:
                            case 0xA4:
                            case 0xA5:
                            case 0xA6:
                            case 0xA7:
                                i++;
                                i += (selectResponseByte[i] & 0xFF) + 1;
                                LogUtils2.log(TAG, String.format("Currently, ignore this tag: %x, index = %d", tag, i));
                                break;

                            // Only 7F20 is skipped by length; any other 7F sub-tag abandons the
                            // rest of the template by jumping to end.
                            case 0x7F: {
                                int subTag = selectResponseByte[++i] & 0xFF;
                                if (subTag == 0x20) {
                                    i++;
                                    i += (selectResponseByte[i] & 0xFF) + 1;
                                    if (Constants.D) {
                                        Log.d(TAG, String.format("Currently, ignore this tag: 0x7F20, index =  %d", i));
                                    }
                                } else {
                                    Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", subTag, i));
                                    i = end;
                                }
                                break;
                            }

                            // The value is read as two bytes after a length byte that is not
                            // checked; i moves past tag, length and both bytes.
                            case 0x80: {
                                byte[] tag80Byte = new byte[2];
                                System.arraycopy(selectResponseByte, i + 2, tag80Byte, 0, 2);
                                rsp.setTag80(tag80Byte);
                                i += 4;
                                break;
                            }

                            // One value byte after the length byte; i moves past all three.
                            case 0x81:
                                rsp.setTag81(selectResponseByte[i + 2]);
                                i += 3;
                                break;

                            // 9F70 holds the activation state as two bytes; its second byte
                            // decides active (01) or not in the filters and in
                            // isContactlessActivated.
                            case 0x9F: {
                                int subTag = selectResponseByte[++i] & 0xFF;
                                if (subTag == 0x70) {
                                    byte[] tagValue = new byte[2];
                                    System.arraycopy(selectResponseByte, i + 2, tagValue, 0, 2);
                                    rsp.setTag9F70(tagValue);
                                    i += 4;
                                } else {
                                    Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", subTag, i));
                                    i = end;
                                }
                                break;
                            }

                            // An unknown tag abandons the rest of this template, so later sub-tags
                            // in it are lost but the next template is still parsed.
                            default:
                                Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", tag, i));
                                i = end;
                                break;
                        }   // end switch(tag)

                        // Stops reading past the data when the last template ends exactly at the
                        // array's end or claims more length than is left.
                        if (i >= selectResponseByte.length) {
                            Log.w(TAG, String.format("IndexOutOfBounds: length = %d, index = %d",
                                    selectResponseByte.length, i));
                            break;
                        }
                        tag = selectResponseByte[i] & 0xFF;
                    } // end while(i < end)

                    // one aid and its status
                    LogUtils2.log(TAG, String.format("parseGetStatusForCRSResponse: [instance_id %s, activation_status: %s]",
                            rsp.getInstanceId(), ByteArrayToString(rsp.getTag9F70(), 0)));
                    // Templates lacking either tag are dropped, so every listed entry has an
                    // instance id and a state.
                    if (rsp.getTag4F() != null && rsp.getTag9F70() != null) {
                        defaultCardList.add(rsp);
                    }
                    // i already points past the template, so the outer loop goes on with the next
                    // tag without stepping.
                    continue;
                }

                Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", tag, i));
                i++;
            }
        } else {
            // Data of two bytes or less, or a final status word other than 9000 and 6310, leaves
            // the list empty.
            Log.w(TAG, String.format("parse CRS response failed [sw1 =  %x, , sw2 =  %x]", sw1, sw2));
        }
    }

    private void filterOutAids(ArrayList<CRSGetStatusRsp> defaultCardList) {
        // contains uses equals, so an aid in a different letter case than the ignored list is
        // kept.
        List<String> ignoredAids = Arrays.asList(SEConstants.IGNORED_AIDS);
        StringBuilder ret = new StringBuilder();
        Iterator<CRSGetStatusRsp> iter = defaultCardList.iterator();
        while (iter.hasNext()) {
            CRSGetStatusRsp rsp = iter.next();
            if (ignoredAids.contains(rsp.getInstanceId())) {
                if (ret.length() > 0) {
                    ret.append(", ");
                }
                ret.append(rsp.getInstanceId());
                iter.remove();
            }
        }
        if (ret.length() > 0) {
            Log.d(TAG, "filterOutAids() ignorred aids: " + ret);
        }
        Log.d(TAG, "filterOutAids() get aids: " + defaultCardList);
    }

    /**
     * Drops entries whose 9F70 second byte is anything but 01; entries without a two-byte 9F70
     * would stay, but the parser only lists entries that have one.
     */
    private void filterOutDeactivatedAids(ArrayList<CRSGetStatusRsp> defaultCardList) {
        StringBuilder ret = new StringBuilder();
        Iterator<CRSGetStatusRsp> iter = defaultCardList.iterator();
        while (iter.hasNext()) {
            CRSGetStatusRsp rsp = iter.next();
            byte[] tagValue = rsp.getTag9F70();
            if (tagValue != null && tagValue.length == 2 && tagValue[1] != 0x01) {
                if (ret.length() > 0) {
                    ret.append(", ");
                }
                ret.append(rsp.getInstanceId());
                iter.remove();
            }
        }
        if (ret.length() > 0) {
            Log.d(TAG, "filterOutDeactivatedAids() :" + ret);
        }
        if (defaultCardList.size() > 0) {
            Log.i(TAG, "filterOutDeactivatedAids() get activated aids: " + defaultCardList);
        }
    }

    /**
     * We choose default card in the follow policy:
     * 1、If sys db has a default card aid, we try to keep it active in the SE;
     * 2、Otherwise, if defaultCardList size is 1, we choose it;
     * 3、Otherwise, if defaultCardList size is bigger than 1, we choose the first of them.
     * Other active aids are deactivated.
     *
     * @param defaultCardList store all aids get from the secure element
     * @return The default card aid in secure element
     */
    private String updateToSysDbAndSE(Channel channel, ArrayList<CRSGetStatusRsp> defaultCardList) {
        // The decision uses Settings.Global, not mDefaultCardAid, so a value written by another
        // component counts as the current default.
        String defaultCardAid = android.provider.Settings.Global.getString(mContext.getContentResolver(),
                "com.meizu.nfc.DEFAULT_CARD_AID");
        int defaultCardNums = defaultCardList.size();
        // Exactly one active card: with no stored default it becomes the default; otherwise it is
        // swapped for the stored one, deactivating before activating.
        if (1 == defaultCardNums) {
            // sys db is null, choose activated default card from SE.
            if (defaultCardAid == null) {
                defaultCardAid = defaultCardList.get(0).getInstanceId();
                android.provider.Settings.Global.putString(mContext.getContentResolver(),
                        "com.meizu.nfc.DEFAULT_CARD_AID", defaultCardAid);
                LogUtils2.log(TAG, "update default card aid to global DB");
            } else { // sys db not null, only compare with it.
                // Example: stored X, active Y; Y is deactivated and X activated; if activating X
                // fails, X is deactivated again, Y reactivated and Y returned.
                if (!defaultCardAid.equals(defaultCardList.get(0).getInstanceId())) {
                    // must deactivate on SE first, then activate in SE
                    setCRSState(channel, defaultCardList.get(0).getInstanceId(), (byte) 0, false);
                    int res = setCRSState(channel, defaultCardAid, (byte) 1, false);
                    if (res != 0) {
                        setCRSState(channel, defaultCardAid, (byte) 0, false);
                        setCRSState(channel, defaultCardList.get(0).getInstanceId(), (byte) 1, false);
                        defaultCardAid = defaultCardList.get(0).getInstanceId();
                    }
                    LogUtils2.log(TAG, "update default card aid to SE");
                }
            }
        } else if (defaultCardNums > 1) {
            // Several active cards and a stored default: the stored one is kept and removed from
            // the list so the bulk deactivation below spares it.
            if (defaultCardAid != null) {
                // Multi default cards.
                boolean hasAid = false;
                Iterator<CRSGetStatusRsp> iter = defaultCardList.iterator();
                while (iter.hasNext()) {
                    CRSGetStatusRsp rsp = iter.next();
                    if (defaultCardAid.equals(rsp.getInstanceId())) {
                        hasAid = true;
                        Log.i(TAG, "Before deactivate aids, filter out activated aid: " + rsp.getInstanceId());
                        iter.remove();
                        break;
                    }
                }
                // keep active one of multi default cards
                int res = !hasAid ? setCRSState(channel, defaultCardAid, (byte) 1, false) : 0;
                if (res == 0) {
                    setCRSState(channel, defaultCardList, (byte) 0);
                } else {
                    defaultCardAid = defaultCardList.get(0).getInstanceId();
                    defaultCardList.remove(0);
                    setCRSState(channel, defaultCardList, (byte) 0);
                }
            } else {
                // No stored default: the first active card in SE order is kept and every other one
                // deactivated.
                defaultCardAid = defaultCardList.get(0).getInstanceId();
                defaultCardList.remove(0);
                setCRSState(channel, defaultCardList, (byte) 0);
            }
        } else { // defaultCard nums is 0
            // No active card: the stored default is reactivated; if that fails it is forgotten in
            // memory and in Settings.Global and null is returned.
            if (defaultCardAid != null) {
                int res = setCRSState(channel, defaultCardAid, (byte) 1, false);
                if (res != 0) {
                    Log.w(TAG, String.format("setCRSState failed [aid %s, res %d]", defaultCardAid, res));
                    mDefaultCardAid = null;
                    android.provider.Settings.Global.putString(mContext.getContentResolver(),
                            "com.meizu.nfc.DEFAULT_CARD_AID", null);
                    defaultCardAid = null;
                }
                LogUtils2.log(TAG, "update default card aid to SE");
            } else {
                Log.i(TAG, "All application are deactivated");
            }
        }
        return defaultCardAid;
    }

    // CPLC is cached in global settings.
    public String getCplc() {
        // Looks in memory first, then in the Settings.Global "cplc" entry, and only then reads the
        // SE, so the SE is read at most until a value has been stored.
        if (mCplc == null) {
            String cplc = android.provider.Settings.Global.getString(mContext.getContentResolver(), "cplc");
            if (cplc != null) {
                mCplc = cplc;
            }
        }

        if (mCplc == null) {
            int ret = updateCplc();
            if (ret != 0) {
                // A failed read returns the error code as text, e.g. an error code of 5 becomes
                // "5", so callers get a string either way.
                return "" + ret;
            }
        } else {
            Log.i(TAG, "cached cplc: " + mCplc);
        }
        return mCplc;
    }

    /**
     * Stores the read value in memory and, when not null, in Settings.Global; a failed read leaves
     * mCplc null so the next call retries.
     */
    private int updateCplc() {
        String[] errorMsg = new String[1];
        int res = getCplc(errorMsg);
        mCplc = errorMsg[0];
        if (mCplc != null) {
            android.provider.Settings.Global.putString(mContext.getContentResolver(), "cplc", mCplc);
        }
        return res;
    }

    /**
     * Get cplc from the security domain
     *
     * @param errorMsg used to save CPLC
     * @return operate result
     */
    private int getCplc(String[] errorMsg) {
        // Reads CPLC with a GET DATA on the domain's logical channel; errorMsg[0] receives the hex
        // value, and is null when the read fails or the value has the wrong length.
        int ret = 0;
        if (!checkSEServiceConnected()) {
            Log.w(TAG, "SEService is not bond");
            ret = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        } else {
            Session session = null;
            Channel channel = null;
            try {
                // A null reader throws here and ends as ERR_CODE_EXCEPTION with errorMsg[0] null.
                session = mSEReader.openSession();
                channel = session.openLogicalChannel(StringToByteArray(
                        "A0000001510000"));

                if (channel == null) {
                    Log.e(TAG, "channel == null");
                    ret = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                    return ret;
                }

                byte[] resByte = channel.transmit(StringToByteArray("80CA9F7F00"));
                // A null reply or one shorter than two bytes leaves errorMsg[0] null while ret
                // stays 0.
                if (resByte != null && resByte.length >= 2) {
                    int value1 = resByte[resByte.length - 2] & 0xFF;
                    int value2 = resByte[resByte.length - 1] & 0xFF;
                    if (value1 == 0x90 && value2 == 0x00) {
                        // The first three bytes and the status word are cut off: a 47-byte reply
                        // leaves 42 bytes of value.
                        errorMsg[0] = ByteArrayToString(resByte, 3, resByte.length - 2);
                        // 84 hex characters are 42 bytes; any other length is discarded as
                        // errorMsg[0] = null while ret stays 0.
                        if (errorMsg[0].length() != 84) {
                            Log.w(TAG, "Illegal cplc: " + errorMsg[0]);
                            errorMsg[0] = null;
                        }
                    } else {
                        // A status word other than 9000 is thrown so the catch below resets
                        // errorMsg[0] and sets ERR_CODE_EXCEPTION.
                        throw new IllegalStateException(String.format("get cplc sw1sw2 = %x%x",
                                value1, value2));
                    }
                }

                if (Constants.D) {
                    Log.d(TAG, "eSE cplc = " + errorMsg[0]);
                }
            } catch (Exception e) {
                errorMsg[0] = null;
                Log.w(TAG, "errorMsg = " + e.getMessage());
                e.printStackTrace();
                ret = ErrorCode.ERR_CODE_EXCEPTION;
            } finally {
                try {
                    if (channel != null && !channel.isClosed()) {
                        channel.close();
                    }

                    if (session != null && !session.isClosed()) {
                        session.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = ErrorCode.ERR_CODE_EXCEPTION;
                }
            }

            if (ret != 0) {
                errorMsg[0] = null;
            }
        }

        return ret;
    }

    /**
     * Switches the applet's contactless state in the CRS (the digital key pairing takes the
     * field from the default card and gives it back); 0 on success, the CRS error code otherwise.
     */
    public int updateCrsState(String aid, boolean activate) {
        // Waits for the reader first, then sends a single-aid command on a fresh CRS channel; true
        // activates, false deactivates.
        if (!checkSEServiceConnected()) {
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        }
        return setCRSState(null, aid, (byte) (activate ? 1 : 0), false);
    }

    /**
     * Reads the CASD's certificate (GET DATA 7F21 on the controlling authority security domain):
     * result[0] its hex data (null when none), result[1] the status word; 0 when the SE answered.
     */
    public int getCASDCertificates(String[] result) {
        if (!checkSEServiceConnected()) {
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        }
        Session session = null;
        Channel channel = null;
        try {
            session = mSEReader.openSession();
            channel = session.openLogicalChannel(StringToByteArray("A000000151535043"));
            if (channel == null) {
                return ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
            }
            byte[] resByte = channel.transmit(StringToByteArray("80CA7F2100"));
            // The last two bytes form the status word, e.g. a reply ending 90 00 gives "9000" and
            // the data before them becomes result[0].
            String sw = ByteArrayToString(resByte, resByte.length - 2);
            result[1] = sw;
            result[0] = "9000".equals(sw) ? ByteArrayToString(resByte, 0, resByte.length - 2) : null;
            // 0 means only that the SE answered; callers must check result[1] for "9000" before
            // using result[0].
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "getCASDCertificates: " + e.getMessage());
            result[1] = e.getMessage();
            return ErrorCode.ERR_CODE_EXCEPTION;
        } finally {
            if (channel != null && !channel.isClosed()) {
                channel.close();
            }
            if (session != null && !session.isClosed()) {
                session.close();
            }
        }
    }

    /**
     * Get the size of available memory in SE.
     */
    public int getAvailableMemory() {
        // Opens the domain's logical channel and returns the free size read by
        // getAvailableMemory(Channel), or an error code.
        int ret = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        if (!checkSEServiceConnected()) {
            Log.w(TAG, "getAvailableMemory: SEService is not bond");
            ret = ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;

        } else if (mSEService != null) {
            if (mSEReader == null) {
                initSEReader();
            }

            if (mSEReader != null) {
                Session session = null;
                Channel channel = null;
                try {
                    session = mSEReader.openSession();
                    channel = session.openLogicalChannel(StringToByteArray("A00000015153504341534400"));

                    if (channel != null) {
                        ret = getAvailableMemory(channel);
                    } else {
                        Log.e(TAG, "getSEStatus: channel == null");
                        ret = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = ErrorCode.ERR_CODE_EXCEPTION;
                } finally {
                    // Channel and session are closed without the isClosed checks used elsewhere.
                    if (channel != null) {
                        channel.close();
                    }

                    if (session != null) {
                        session.close();
                    }
                }
            } else {
                attemptDeadSEServiceRecovery();
                ret = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            }
        } else {
            attemptDeadSEServiceRecovery();
            ret = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        }

        return ret;
    }

    private int getAvailableMemory(Channel channel) {
        // -1500000 stays the result when the reply's status word is not 9000 or the transmit
        // throws.
        int ret = -1500000;
        try {
            byte[] resByte = channel.transmit(StringToByteArray("80CA00FE02DF25"));
            Log.i(TAG, String.format("apdu: %s \nresponseStr: %s",
                    "80CA00FE02DF25",
                    ByteArrayToString(resByte, 0)));
            if (ApduUtils.checkSw(resByte, 0x90, 0)) {
                ret = parseAvailableMemory(resByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Used to get size of available memory, and return size 00.
     *
     * @param resByte response including SW1 SW2
     * @return size 00
     */
    private int parseAvailableMemory(byte[] resByte) {
        // Expects FE, a length, DF25, a length, then items of one-byte tag, one-byte length and
        // value. Example: FE 09 DF 25 06 00 01 10 01 01 20 sets size00 from {10} and size01 from
        // {20}; only size00 is returned.
        byte[] tlv = new byte[resByte.length - 2];
        int size00 = 0;
        int size01 = 0;
        int size02 = 0;
        int size03 = 0;
        System.arraycopy(resByte, 0, tlv, 0, tlv.length);
        int tag = tlv[0] & 0xFF;  // FE tag , 1 bytes
        if (tag == 0xFE) {
            int length_FE = tlv[1] & 0xFF; // FE value length , 1 bytes

            int tag_DF25 = tlv[2] & 0xFF;  // DF25 tag , 2 bytes
            int tag_DF25_1 = tlv[3] & 0xFF;
            // Without DF25 right after the FE header, no item is read and 0 is returned.
            if (tag_DF25 == 0xDF && tag_DF25_1 == 0x25) {

                int length_DF25 = tlv[4] & 0xFF; // DF25 value length ,1 bytes

                int index = 5; //Skip to length of T0 or T1 or T2 ,or T3 tag
                while (index < tlv.length) {
                    int freeSpace = tlv[index++] & 0xFF; // T0 or T1 or T2 or T3 tag , 1 bytes
                    int length = tlv[index++] & 0xFF; //T0 or T1 or T2 or T3 value length ,1 bytes

                    byte[] sizeByte = new byte[length];
                    System.arraycopy(tlv, index, sizeByte, 0, sizeByte.length);
                    // The value bytes are turned into an int by BinaryUtils.bytesToInt; tags other
                    // than 0 to 3 are read and ignored.
                    int size = BinaryUtils.bytesToInt(sizeByte, 0);
                    if (freeSpace == 0) {
                        size00 = size;
                    } else if (freeSpace == 1) {
                        size01 = size;
                    } else if (freeSpace == 2) {
                        size02 = size;
                    } else if (freeSpace == 3) {
                        size03 = size;
                    }

                    index += length; //skip to next T0 or T1 or T2 or T3 item
                }
            }
        }

        Log.i(TAG, String.format(
                "size_02: %s, size_01: %s, size_00: %s, size_03: %s",
                size02, size01, size00, size03));
        return size00;
    }

    /**
     * Takes the first reader whose name starts with "eSE" and wakes both kinds of waiters. With no
     * such reader, mSEReader and mConnected stay unchanged and null is returned.
     */
    private Reader initSEReader() {
        Reader reader = null;
        if (mSEService != null) {
            Reader[] readers = mSEService.getReaders();
            if (readers != null) {
                for (Reader temp : readers) {
                    Log.d(TAG, temp.getName());
                    if (temp.getName().startsWith("eSE")) {
                        synchronized (SEManager.class) {
                            mSEReader = temp;
                        }
                        //here notify SEManager
                        synchronized (mSEServiceCallback) {
                            // mConnected becomes true only here, once the reader is known, so
                            // "connected" means the eSE reader is usable.
                            mConnected = true;
                            mSEServiceCallback.notifyAll();
                        }

                        // notify wait thread
                        synchronized (mGetSEReaderLock) {
                            // Wakes threads in getSEReader so they return before their one-second
                            // waits run out.
                            mGetSEReaderLock.notifyAll();
                        }
                        Log.d(TAG, "SEService get eSE reader success");
                        break;
                    }
                }

                reader = mSEReader;
            } else {
                Log.e(TAG, "SEService getReaders failed, readers is null");
            }
        }

        return reader;
    }

    // Waits up to the given number of seconds for the eSE reader.
    public Reader getSEReader(int times) {
        // Waits up to times seconds in one-second steps and returns early once the reader is set;
        // zero or a negative count returns the current value at once, possibly null.
        int i = 0;
        while (i < times && mSEReader == null) {
            synchronized (mGetSEReaderLock) {
                try {
                    mGetSEReaderLock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ++i;
            }
        }

        return mSEReader;
    }

    // If SECallback.serviceConnected() hasn't been callback, we need to wait it.
    private boolean checkSEServiceConnected() {
        // Waits up to ten seconds for initSEReader to set mConnected. If it is still false, the
        // old service is shut down and a new bind started, and false is returned without waiting
        // for that bind.
        synchronized (mSEServiceCallback) {
            if (!mConnected) {
                Log.d(TAG, "wait for bind...");
                try {
                    mSEServiceCallback.wait(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (!mConnected) {
                // Binding failed, shut down and bind again.
                try {
                    mSEService.shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                attemptDeadSEServiceRecovery();
            }
        }

        // mConnected is read after the lock is released, so a bind finishing in between can still
        // make this true.
        return mConnected;
    }

    /**
     * Binds a new SEService on the same callback; serviceConnected then notifies the callbacks and
     * looks for the reader again. The old service is not shut down here.
     */
    public void attemptDeadSEServiceRecovery() {
        Log.e(TAG, "SEService dead - attempting to recover");
        mSEService = new SEService(mContext, mSEServiceCallback);
    }

    /**
     * Sends the map as JSON through appletManage(boolean, String) and returns true only when the
     * reply's result_code is "0". result[0] always receives the raw reply, null on failure.
     */
    public final boolean appletManage(boolean useMeizuTsm, Map<String, String> mapParam, String[] result) {
        boolean ret = false;
        String jsonStr = SnbUtils.mapToJson(mapParam);

        LogUtils2.logMap(TAG, mapParam);
        LogUtils2.log(TAG, String.format("appletManage: command = %s", jsonStr));

        try {
            result[0] = appletManage(useMeizuTsm, jsonStr);
            LogUtils2.log(TAG, String.format("appletManage: response = %s", result[0]));

            JSONObject jobResponse = new JSONObject(result[0]);
            String resultCode = jobResponse.optString("result_code");
            // optString gives "" for a missing code, so a reply without result_code counts as
            // failure.
            if ("0".equals(resultCode)) {
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * true routes the command to TSM provider 1 with its second argument true, false to the wallet
     * service provider; any exception gives null.
     */
    public final String appletManage(boolean useMeizuTsm, String jsonStr) {
        LogUtils2.log(TAG, String.format("appletManage: command = %s", jsonStr));

        String response = null;
        try {
            if (useMeizuTsm) {
                response = ((TsmProvider) ProviderManager.getInstance(mContext)
                        .getProvider(1)).appletManage(jsonStr, true);
            } else {
                response = SnowballService.getInstance(mContext).getWalletServiceProvider()
                        .appletManage(jsonStr);
            }
            LogUtils2.log(TAG, String.format("appletManage: response = %s", response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Only TSM provider 1 handles this; with false nothing is sent and null is returned.
     */
    public final String resetTsmData(boolean useMeizuTsm, String jsonStr) {
        LogUtils2.log(TAG, String.format("resetTsmData: command = %s", jsonStr));

        String response = null;
        try {
            if (useMeizuTsm) {
                response = ((TsmProvider) ProviderManager.getInstance(mContext)
                        .getProvider(1)).resetTsmData(jsonStr);
            } else {
                LogUtils2.log(TAG, String.format("is not acme tsm, do nothing"));
            }
            LogUtils2.log(TAG, String.format("resetTsmData: response = %s", response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * As with resetTsmData, only TSM provider 1 is asked; false returns null without a request.
     */
    public final String getCmdList(boolean useMeizuTsm, String jsonStr) {
        LogUtils2.log(TAG, String.format("getCmdList: command = %s", jsonStr));

        String response = null;
        try {
            if (useMeizuTsm) {
                response = ((TsmProvider) ProviderManager.getInstance(mContext)
                        .getProvider(1)).getCmdList(jsonStr);
            } else {
                LogUtils2.log(TAG, String.format("is not acme tsm, do nothing"));
            }
            LogUtils2.log(TAG, String.format("getCmdList: response = %s", response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Judge secure domain exist or not
     *
     * @param aid judge input aid exist on eSE
     * @return 1 means has sd, 0 means sd not found (6A82), otherwise exception
     */
    public final int hasSD(String aid) {
        // Probes an applet by trying to open a logical channel with its aid: 1 when the open does
        // not throw, 0 when the exception text contains 6a82, ERR_CODE_EXCEPTION otherwise. Does
        // not wait for the bind.
        int ret = ErrorCode.ERR_CODE_EXCEPTION;
        if (mSEReader != null) {
            if (aid == null) {
                // A null aid probes a fixed security domain aid instead.
                aid = "A0000003B0444D53442053425400";
            }

            Session session = null;
            Channel logicalChannel = null;
            try {
                session = mSEReader.openSession();
                logicalChannel = session.openLogicalChannel(StringToByteArray(aid));
                // Reaching this line counts as present even if the channel returned is null.
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage().toLowerCase().contains("6a82")) {  // 6A82 File or application not found
                    ret = 0;  // SD/ISD not exist
                } else {
                    ret = ErrorCode.ERR_CODE_EXCEPTION;
                }
            } finally {
                try {
                    if (logicalChannel != null) {
                        logicalChannel.close();
                    }

                    if (session != null) {
                        session.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            Log.w(TAG, "Cannot get eSE reader");
            ret = ErrorCode.ERR_CODE_NONE_ESE_READER;
        }

        return ret;
    }

    /**
     * Create SNB amsd on eSE
     *
     * @return Operate status code
     */
    public final String createSnbAmsd() {
        // When SEConstants reports that this TSM is not in use, a success reply with result_code
        // "0" is built locally and no command is sent.
        String ret = null;
        if (!SEConstants.isMeizuTsm()) {
            HashMap<String, String> map = new HashMap<>(2);
            map.put("result_code", "0");
            map.put("result_msg", "ignore, not acme tsm");
            ret = SnbUtils.mapToJson(map);

        } else {
            Log.i(TAG, "use acme tsm");
            HashMap<String, String> map = new HashMap<>(2);
            map.put("instance_id", "A0000003B0414D53442053425400");
            map.put("operation", "createamsd");
            String createSnbAidJsonStr = SnbUtils.mapToJson(map);
            ret = appletManage(true, createSnbAidJsonStr);
        }

        return ret;
    }

    /**
     * Creates a security domain (AMSD/SSD) on the eSE through the TSM: cmd is the TSM operation and
     * aid the domain's instance id. A delete of such a domain goes the same way, under its own
     * operation name.
     */
    public static String createAmsd(String cmd, String aid) {
        // The running instance is used as is: getInstance would notify every waiting connection
        // callback again.
        SEManager manager = mInstance;
        // With no running instance, one is built from the application context; the result can
        // still be null.
        if (manager == null) {
            manager = getInstance(com.meizu.mznfcpay.MeizuPayApp.getAppContext(), null);
        }
        if (manager == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>(2);
        map.put("instance_id", aid);
        map.put("operation", cmd);
        return manager.appletManage(true, SnbUtils.mapToJson(map));
    }

    /** Creates the TMS Mifare AMSD (the encrypted door cards' domain), authenticated with SCP03. */
    public static String createTmsMifareAmsd() {
        return createAmsd("createTmsMifareAmsd", CardAids.SNB_TAI_AMSD);
    }

    /** Tells the TSM to turn the door-card TAI model off for this eSE. */
    public static String disableTAIModel() {
        return createAmsd("disableTAIModel", CardAids.SNB_TAI_AMSD);
    }

    /**
     * Parses the TSM reply with Gson, sorts its aids into ignored and bus card sets by category
     * ordinal, and saves both sets with the reply's version to CardPrefs. Returns true when at
     * least one aid was sorted.
     */
    private boolean saveAids(String response) {
        boolean ret = false;
        ResponseDefaultOrIgnoreAidInfo defaultCardorIgnoreAids = GsonUtils.fromJson(response,
                ResponseDefaultOrIgnoreAidInfo.class);
        List<AidInfo> aidList = defaultCardorIgnoreAids.getAid_info_list();

        if (aidList != null && aidList.size() > 0) {
            String newAidVersion = defaultCardorIgnoreAids.getAid_version();
            Set<String> ignoreAids = new HashSet<>();
            Set<String> busAids = new HashSet<>();

            for (AidInfo info : aidList) {
                // Categories are compared by enum ordinal, so the order of AID_CATEGORY constants
                // must match the numbers the server sends.
                if (info.getAidCategory() == AidInfo.AID_CATEGORY.IGNORED_AIDS.ordinal()) {
                    ignoreAids.add(info.getAid());
                } else if (info.getAidCategory() == AidInfo.AID_CATEGORY.BUS_CARD_AIDS.ordinal()) {
                    busAids.add(info.getAid());
                }
            }

            // Both sets are saved even when one is empty, but SEConstants arrays are replaced only
            // by non-empty sets.
            if (!ignoreAids.isEmpty() || !busAids.isEmpty()) {
                ret = true;
                CardPrefs.getInstance(mContext).saveAids(ignoreAids, busAids, newAidVersion);
                if (!ignoreAids.isEmpty()) {
                    SEConstants.IGNORED_AIDS = ignoreAids.toArray(new String[ignoreAids.size()]);
                }

                if (!busAids.isEmpty()) {
                    SEConstants.BUS_AIDS = busAids.toArray(new String[busAids.size()]);
                }
            }
        }

        return ret;
    }

    private static boolean okToUpdateIgnoreAids() {
        return okToUpdateIgnoreAids;
    }

    // Fetches the ignored and bus card aids once; later calls do nothing after a successful save.
    private final boolean getIgnoredAidList() {
        if (!okToUpdateIgnoreAids) {
            return false;
        }

        boolean ret = false;
        HashMap<String, String> map = new HashMap<>(2);
        map.put("operation", "getignoredaid");
        String jsonCommand = SnbUtils.mapToJson(map);

        LogUtils2.log(TAG, "getIgnoredAidList()");
        try {
            String response = ((TsmProvider) ProviderManager.getInstance(mContext)
                    .getProvider(1)).execTsmCommonOta(jsonCommand);

            // A null reply returns true yet keeps the flag set, so the next message 1 asks the TSM
            // again.
            if (response != null) {
                if(saveAids(response)) {
                    ret = true;
                    okToUpdateIgnoreAids = false;
                }
            } else {
                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reports the new default aid and the known aid version to TSM provider 1; a reply may carry
     * fresh aid lists, which are saved. Returns true unless the call throws, whatever saveAids
     * decides.
     */
    public final boolean uploadDefaultCard(String instanceId, String aidVersion) {
        boolean ret = false;

        HashMap<String, String> map = new HashMap<>(2);
        map.put("operation", "uploaddefaultcard");
        map.put("aid_version", aidVersion);
        map.put("default_aid", instanceId);
        String jsonStr = SnbUtils.mapToJson(map);

        LogUtils2.log(TAG, String.format("uploadDefaultCard: command = %s", "uploaddefaultcard"));
        try {
            String response = ((TsmProvider) ProviderManager.getInstance(mContext)
                    .getProvider(1)).execTsmCommonOta(jsonStr);
            LogUtils2.log(TAG, String.format("uploadDefaultCard: response = %s", response));
            if (response != null) {
                saveAids(response);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Runs the deferred jobs on the business thread, so the network and SE work of messages 1 to 3
     * never runs on the caller's thread.
     */
    private class BusinessHandler extends Handler {

        public BusinessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handle msg.what: " + msg.what);

            // On one device model every message is dropped, so neither aid lists nor uploads nor
            // SE checks run there.
            if ("PRO 5".equals(DeviceInfo2.getModel())) {
                Log.d(TAG, "Model is PRO 5, skip handle msg ");
            } else {
                switch (msg.what) {
                    case 2: // upload default card
                        // Sends the version loaded in the last setDefaultCard call, or the initial
                        // "0000000" before any.
                        uploadDefaultCard((String) msg.obj, mIgnoredAidsVersion);
                        break;

                    case 1: // update ignored aids
                        // After the lists refresh, a default aid that is now on the ignored list
                        // is forgotten in memory and, while a context exists, in Settings.Global;
                        // the SE itself is not changed.
                        getIgnoredAidList();
                        // If default card aid is ignored, we update sys db.
                        if (mDefaultCardAid != null && SEConstants.IGNORED_AIDS != null
                                && Arrays.asList(SEConstants.IGNORED_AIDS).contains(mDefaultCardAid)) {
                            mDefaultCardAid = null;
                            if (mContext != null) {
                                android.provider.Settings.Global.putString(mContext.getContentResolver(),
                                        "com.meizu.nfc.DEFAULT_CARD_AID", null);
                            }
                        }
                        break;

                    case 3: // check default cards in SE
                        // The class lock and the context check keep this from running against an
                        // instance that cleanData has just torn down.
                        synchronized (SEManager.class) {
                            if (mContext != null) {
                                getDefaultCardFromSE(new String[1]);
                            }
                            LogUtils2.log(TAG, "checkSEDefaultCards() OK");
                        }
                        break;

                    default:
                        LogUtils2.log(TAG, "unknow msg.what: " + msg.what);
                        break;
                }
            }
        }

    }
}

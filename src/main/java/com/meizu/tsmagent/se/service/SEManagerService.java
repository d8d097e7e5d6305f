/*
 * Manages one embedded secure element through the Open Mobile API. It reads card data, reports
 * free memory and the CPLC, and chooses which applet instance is the single active default card.
 * getInstance keeps one shared object, whose constructor starts an asynchronous SEService bind.
 * The connect callback finds the reader whose name starts with "eSE" and sets mConnected, which
 * every SE operation first waits on through checkSEServiceConnected. Each operation opens a
 * session and channel, sends APDUs, checks the trailing status word and closes what it opened in
 * finally. A background handler thread fetches ignored and bus-card AID lists from a TSM provider
 * and uploads the chosen default card with the list version.
 */
package com.meizu.tsmagent.se.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.meizu.apdu.command.ApduRequest;
import com.meizu.apdu.command.CommandParser;
import com.meizu.apdu.common.CardInfoUtil;
import com.meizu.apdu.common.ResultBuilder;
import com.meizu.business.bean.AidInfo;
import com.meizu.business.bean.ResponseDefaultOrIgnoreAidInfo;
import com.meizu.business.common.ProviderManager;
import com.meizu.business.common.TsmProvider;
import com.meizu.business.util.ApduUtils;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.buscard.snbutils.GsonUtils;
import com.meizu.tsmagent.se.SEConstants;
import com.meizu.tsmagent.se.data.CRSGetStatusRsp;
import com.meizu.tsmagent.server.DeviceInfo2;
import com.meizu.tsmagent.util.CardPrefs;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmagent.util.SnbUtils;
import com.meizu.tsmcommon.util.ByteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * Only support for single SE!
 */
public class SEManagerService implements ISEManagerService {

    private static final String TAG = "SEManagerService";
    /**
     * Process-wide singleton, created by getInstance and set back to null by destroy so that the
     * next getInstance builds a fresh object.
     */
    private static SEManagerService mInstance = null;
    private Context mContext;
    /**
     * Client callback told when the SE service connects; getInstance can replace it, and destroy
     * clears it.
     */
    private IServiceConnCallback mCallBackImpl;
    /**
     * Set true only in initSEReader once an eSE reader is found, and false in destroy; reads and
     * waits on it are guarded by the mSEServiceCallback monitor.
     */
    private boolean mConnected = false;
    private SEService mSEService = null;
    private Reader mSEReader = null;
    /**
     * Monitor used by getSEReader to sleep in one-second slices; initSEReader calls notifyAll on
     * it to end the wait early.
     */
    private Object mGetSEReaderLock = new Object();
    /**
     * In-memory copy of the global default-card setting; setDefaultCard, getDefaultCardInternal,
     * the business handler and updateDefaultCardCach all write it, and later activations compare
     * against it.
     */
    private String mDefaultCardAid = null;
    /**
     * 1 means the next setDefaultCard must first deactivate every non-ignored active applet;
     * makeSureOnlyOneDefaultCard stores 0 after a clean sweep and 1 after any failure, in both
     * this field and the global setting.
     */
    private int mOnlyOneDefaultCardFlag = 0;
    /**
     * Cached CPLC hex string; filled from the settings database or from the SE by getCplc().
     */
    private String mCplc = null;
    private HandlerThread mBusinessHandlerThread;
    private BusinessHandler mBusinessHandler;
    /**
     * Static, so shared by every instance; getIgnoredAidList sets it false after one successful
     * save, and nothing in this class sets it back to true.
     */
    private static boolean okToUpdateIgnoreAids = true;
    /**
     * Ignored and bus-card AID sets that setDefaultCard reloads from CardPrefs on every call
     * before copying them into SEConstants.
     */
    private Set<String> mIgnoredAids ;
    /**
     * List form of SEConstants.BUS_AIDS that setDefaultCard rebuilds on each call and uses for its
     * membership checks.
     */
    private ArrayList<String> mBusAidsList;
    private Set<String> mBusCardAids ;
    /**
     * AID list version sent with each default-card upload; it keeps this placeholder until
     * setDefaultCard loads the saved version from CardPrefs.
     */
    private String mIgnoredAidsVersion = "0000000";
    /**
     * Filled by makeSureOnlyOneDefaultCard with instance ids whose single deactivation failed;
     * setDefaultCard reads it to decide whether to block a bus card, then clears it.
     */
    private ArrayList<String> mDeactiveFailedAids = new ArrayList<>();

    /**
     * Get instance with caller's Context, only support one SEManagerService instance
     *
     * @param context
     * @return
     */
    public static SEManagerService getInstance(Context context, IServiceConnCallback callback) {
        // Double-checked creation under the class lock. A null context on the first call logs and
        // returns null. In every path where the instance already exists and is connected, the
        // callback is fired at once with the current SEService, so a late caller does not wait for
        // a bind that has already happened.
        if (mInstance == null) {
            synchronized (SEManagerService.class) {
                // Another thread may have created the instance while this one waited for the lock;
                // in that case the existing callback, not the caller's, is notified.
                if (mInstance == null && context != null) {
                    mInstance = new SEManagerService(context, callback);
                } else {
                    if (mInstance != null) {
                        if (!mInstance.mConnected || mInstance.mCallBackImpl == null || mInstance.mSEService == null) {
                            Log.i(TAG, "1-mConnected = " + mInstance.mConnected + ", mSEService = " + mInstance.mSEService);
                        } else {
                            mInstance.mCallBackImpl.onServiceConnected(mInstance.mSEService);
                        }
                    } else {
                        Log.i(TAG, "1-mInstance = " + mInstance + ", context = " + context);
                    }
                }
            }
        } else {
            if (mInstance != null) {
                // A non-null callback replaces the stored one before the connected check, so a new
                // caller gets onServiceConnected immediately when the service is already up.
                if (callback != null) {
                    mInstance.mCallBackImpl = callback;
                }
                if (!mInstance.mConnected || mInstance.mSEService == null || mInstance.mCallBackImpl == null) {
                    Log.i(TAG, "2-mConnected = " + mInstance.mConnected + ", mSEService = " + mInstance.mSEService + ", mCallBackImpl = " + mInstance.mCallBackImpl);
                } else {
                    mInstance.mCallBackImpl.onServiceConnected(mInstance.mSEService);
                }
            } else {
                Log.i(TAG, "2-mInstance = " + mInstance + ", context = " + context);
            }
        }
        return mInstance;
    }

    /**
     * Only support for single SE device.
     *
     * @param context caller's Context
     * @param callback
     */
    private SEManagerService(Context context, IServiceConnCallback callback) {
        // Keeps the application context, not the caller's, because the singleton outlives the
        // caller. The SEService constructor only starts the bind: mSEReader and mConnected stay
        // unset until serviceConnected runs.
        synchronized (SEManagerService.class) {
            mContext = context.getApplicationContext();
            if (callback != null) {
                mCallBackImpl = callback;
            }
            mSEService = new SEService(mContext, mSEServiceCallback);
            mDefaultCardAid = Settings.Global.getString(context.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID");
            // A missing setting defaults to 1, so a fresh device runs the full deactivation sweep
            // on its first setDefaultCard.
            mOnlyOneDefaultCardFlag = Settings.Global.getInt(mContext.getContentResolver(), "com.meizu.nfc.ONLY_ONE_DEFAULT_CARD", 1);
            // Starting the thread here also queues the first ignored-AID fetch five seconds out.
            initBusinessThread();
        }
    }

    /**
     * keep mDefaultAid default_aid consistency
     */
    public void updateDefaultCardCach(String aid){
        // Updates only the in-memory copy; the global setting is not written here.
        mDefaultCardAid = aid;
    }



    /**
     * Bridge from the Open Mobile API bind to this class: it forwards the connection to the
     * client, stores the service, then looks up the eSE reader, which is what finally marks the
     * service connected and wakes waiters.
     */
    private SEService.CallBack mSEServiceCallback = new SEService.CallBack() {

        /**
         * called when the service is connected.
         * @param service
         */
        @Override
        public void serviceConnected(SEService service) {
            Log.i(TAG, "SEService serviceConnected");
            // The client is told before mSEReader is set, so a client that calls straight back
            // into an SE method goes through checkSEServiceConnected and may wait for
            // initSEReader.
            if (mCallBackImpl != null) {
                mCallBackImpl.onServiceConnected(service);
            } else {
                Log.w(TAG, "mSEService: serviceConnected: mCallBackImpl is null");
            }
            if (service != null) {
                synchronized (SEManagerService.class) {
                    mSEService = service;
                }
                initSEReader();
            }
        }
    };

    private void initBusinessThread() {
        // Rebuilds only what is missing: a dead thread is replaced, while an alive thread with no
        // handler keeps its thread and only gets a new handler on its looper.
        if (mBusinessHandlerThread == null || !mBusinessHandlerThread.isAlive() || mBusinessHandler == null) {
            if (mBusinessHandlerThread != null) {
                if (!mBusinessHandlerThread.isAlive()) {
                    mBusinessHandlerThread.quitSafely();
                    Log.d(TAG, "Recreate business thread.");
                    mBusinessHandlerThread = new HandlerThread("SEManager");
                    mBusinessHandlerThread.start();
                }
            } else {
                Log.d(TAG, "Init business thread.");
                mBusinessHandlerThread = new HandlerThread("SEManager");
                mBusinessHandlerThread.start();
            }
            mBusinessHandler = new BusinessHandler(mBusinessHandlerThread.getLooper());
            // Every (re)build schedules an ignored-AID fetch five seconds later, off the caller's
            // thread.
            mBusinessHandler.sendEmptyMessageDelayed(MSG_GET_IGNORE_AID_LIST, 5 * 1000);
        }
    }

    /**
     * Message kinds for BusinessHandler; MSG_UPLOAD_DEFAULT_CARD carries the activated AID in
     * msg.obj.
     */
    private final static int MSG_GET_IGNORE_AID_LIST = 1;
    private final static int MSG_UPLOAD_DEFAULT_CARD = 2;
    private final static int MSG_GET_DEFAULT_CARD = 3;

    /**
     * 触发获取IgnoredAids及上传缓存的DefaultAid的消息
     */
    private class BusinessHandler extends Handler {

        public BusinessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handle msg.what: " + msg.what);
            // On one device model, reported by DeviceInfo2.getModel(), every message is dropped,
            // so neither list fetches nor uploads happen there.
            if ("PRO 5".equals(DeviceInfo2.getModel())) {
                Log.d(TAG, "Model is PRO 5, skip handle msg ");
                return;
            }
            switch (msg.what) {
                case MSG_GET_IGNORE_AID_LIST://获取Ignored AID list
                    // After the fetch, a cached default card that now appears in the ignored list
                    // is dropped from memory and from the global setting, so it is no longer
                    // treated as a user card.
                    getIgnoredAidList();
                    if (mDefaultCardAid != null && SEConstants.IGNORED_AIDS != null) {
                        List<String> ignoresAidsList = Arrays.asList(SEConstants.IGNORED_AIDS);
                        if(ignoresAidsList.contains(mDefaultCardAid)) {//判断default card是否存在IgnoreAids列表，如果存在清除!
                            mDefaultCardAid = null;
                            if (mContext != null)
                                Settings.Global.putString(
                                    mContext.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID", null);
                        }
                    }
                    break;
                case MSG_UPLOAD_DEFAULT_CARD://上传default card和ignored aids的version到业务服务器，业务返回后保存数据
                     // The version is read when the message runs, not when it was posted, so a
                     // reload by a later setDefaultCard within the 12-second delay is what gets
                     // sent.
                     uploadDefaultCard((String) msg.obj, mIgnoredAidsVersion);
                    break;
                case MSG_GET_DEFAULT_CARD:
                    // Holds the class lock so the query cannot run during destroy, which nulls
                    // mContext under the same lock.
                    synchronized (SEManagerService.class) {
                        if (mContext != null) {
                            getDefaultCardInternal(new String[1]);
                        }
                    }
                    break;
                default:
                    LogUtils2.log(TAG, "unknow msg.what: " + msg.what);
                    break;
            }
        }


    }


    /**
     * 获取缓存中的CPLC
     *
     * @return
     */
    @Override
    public String getCplc() {
        // Lookup order is memory, then the settings database, then the SE itself; only the SE
        // query costs a channel.
        if (mCplc == null) {
            // read from settings db
            String cplc = Settings.Global.getString(mContext.getContentResolver(), "cplc");
            if (cplc != null) {
                mCplc = cplc;
            }
        }

        if (mCplc == null) {
            // query from SE and update database
            int res = updateCplc();
            // On failure the error code comes back as decimal text in place of the CPLC, so
            // callers must tell a code string from an 84-character hex value.
            return res != 0 ? ("" + res) : mCplc;
        } else {
            Log.i(TAG, "cached cplc: " + mCplc);
            return mCplc;
        }
    }

    /**
     * Shares the result through a one-slot array; the value is persisted only when non-null, so a
     * failed read is retried from the SE next time.
     */
    private int updateCplc() {
        final String[] cplc = new String[1];
        int res = getCplc(cplc);
        mCplc = cplc[0];
        if (mCplc != null) {
            Settings.Global.putString(mContext.getContentResolver(), "cplc", mCplc);
        }
        return res;
    }

    /**
     * Open a channel of Target aid
     *
     * @param aid
     * @param session 返回对应的session[0]
     * @param channel 返回对应的channel[0]
     * @return result code
     */
    private int openChannel(String aid, Session[] session, Channel[] channel) {
        // Session and channel come back through one-slot arrays so the caller can close them
        // later. On any exception both are closed and set to null here; when the channel is merely
        // null, the open session stays in session[0] for the caller to close.
        int res = 0;
        try {
            session[0] = mSEReader.openSession();
            channel[0] = session[0].openLogicalChannel(SnbUtils.hexToBytes(aid));
            if (channel[0] == null) {
                Log.e(TAG, "channel == null");
                res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
            } else {
                Log.w(TAG, "openChannel success " + channel[0]);
            }
        } catch (Exception e) {
            res = ErrorCode.ERR_CODE_EXCEPTION;
            Log.w(TAG, "errorMsg = " + e.getMessage());
            e.printStackTrace();
            closeChannel(session, channel);
        }
        return res;
    }

    /**
     * Close channel
     *
     * @param session 返回对应的session[0] = null
     * @param channel 返回对应的channel[0] = null
     * @return result code
     */
    private int closeChannel(Session[] session, Channel[] channel) {
        // Closes the channel before the session that owns it and nulls each slot, so a later
        // closeChannel on the same arrays does nothing.
        int res = 0;
        try {
            Channel mChannel = channel[0];
            Log.w(TAG, "closeChannel " + mChannel);
            if (mChannel != null && !mChannel.isClosed()) {
                mChannel.close();
            }
            channel[0] = null;
            Session mSession = session[0];
            if (mSession != null && !mSession.isClosed()) {
                mSession.close();
            }
            session[0] = null;
        } catch (Exception e) {
            e.printStackTrace();
            res = ErrorCode.ERR_CODE_EXCEPTION;
        }

        return res;
    }

    /**
     * 获取eSE CPLC
     *
     * @param cplc
     * @return
     */
    private int getCplc(String[] cplc) {
        // Waits for the bind first; if that times out, it returns without touching the SE.
        int res = 0;

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "SEService is not bond");
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        } else {
            Session[] session = new Session[1];
            Channel[] channel = new Channel[1];

            String resultData;
            // The open result is overwritten below whenever the channel is null, so only an open
            // failure with a non-null channel could leak through, and that cannot happen since
            // exceptions null it.
            res = openChannel("A0000001510000", session, channel);
            if (channel[0] == null) {
                Log.e(TAG, "channel == null");
                res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
            } else {
                try {
                    String apdu_get_CPLC = "80CA9F7F00";
                    byte[] resByte = channel[0].transmit(SnbUtils.hexToBytes(apdu_get_CPLC));
                    // The last two bytes are the status word; anything other than 90 00 is thrown
                    // and then mapped to ERR_CODE_EXCEPTION by the catch below. A response shorter
                    // than two bytes leaves cplc[0] null with res still 0.
                    if (resByte != null && resByte.length >= 2) {
                        int sw1 = resByte[resByte.length - 2] & 0xFF;
                        int sw2 = resByte[resByte.length - 1] & 0xFF;
                        if(sw1 != 0x90 || sw2 != 0x00){
                            throw new IllegalStateException(String.format("get cplc sw1sw2 = %x%x", sw1, sw2));
                        }else{
                            // The hex starts at byte 3 and is bounded by resByte.length - 2, so
                            // the status word is not part of it.
                            resultData = SnbUtils.bytesRangeToHexUpper(resByte, 3, resByte.length - 2);
                            cplc[0] = resultData;
                            // Only a value of exactly 84 hex characters, that is 42 bytes, is
                            // kept; any other length gives null, which updateCplc then does not
                            // persist.
                            if(cplc[0].length() != 84){
                                Log.w(TAG, "Illegal cplc: " + cplc[0]);
                                cplc[0] = null;
                            }
                        }
                    }
                    if (Constants.D) {
                        Log.d(TAG, "eSE cplc = " + cplc[0]);
                    }
                } catch (Exception e) {
                    // Clearing the slot makes sure a half-built value is never cached.
                    cplc[0] = null;
                    res = ErrorCode.ERR_CODE_EXCEPTION;
                    Log.w(TAG, "errorMsg = " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    closeChannel(session, channel);
                }
            }
        }
        return res;

    }

    @Override
    public String queryCardInfo(String params) {
        // Params is a JSON object with "instance_id" as the AID hex and "type" as the info type
        // passed to CommandParser.
        if (TextUtils.isEmpty(params)) {
            return ResultBuilder.buildJsonString(
                    -6000010,
                    "params is NULL");
        }
        Log.w(TAG, "queryCardInfo() for " + params);

        String aid = null;
        int infoType = 3;
        // If "instance_id" is missing the parse stops before "type" and aid stays null, so the AID
        // check below returns an error; if only "type" is missing, infoType stays 3.
        try {
            JSONObject jObj = new JSONObject(params);
            aid = jObj.getString("instance_id");
            infoType = jObj.getInt("type");
        } catch (JSONException excp) {
            Log.w(TAG, "queryCardInfo() parse params excp: " + excp.getMessage());
            excp.printStackTrace();
        }
        if (TextUtils.isEmpty(aid)) {
            return ResultBuilder.buildJsonString(
                    -6000010,
                    "Failed to parse aid");
        }

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "SEService is not bond");
            return ResultBuilder.buildJsonString(
                    ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION,
                    "SEService is not bond");
        } else {
            // Runs only after the bind check succeeds, before any command is built.
            CardInfoUtil.setTestDate(mContext);
        }

        // An empty or null command list is reported as success with no card data, not as an error.
        LinkedList<ApduRequest> reqList = CommandParser.getCmds(aid, infoType);
        logd("queryCardInfo() reqList: " + reqList);
        if (reqList == null || reqList.isEmpty()) {
            return ResultBuilder.buildJsonString(0, "success, apduList is null");
        }

        JsonObject cardInfoObj = new JsonObject();
        Session[] session = new Session[1];
        Channel[] channel = new Channel[1];
        ResultBuilder rsBuilder;

        int reqIdx = -1;
        // Each request runs on the current channel. Only requests with needReopenChannel select a
        // new applet, using cmdName as the AID, so the first request must have it set, or the
        // null-channel check below fails at once.
        for (ApduRequest req : reqList) {
            reqIdx++;
            if (req.needReopenChannel) {
                closeChannel(session, channel);
                openChannel(req.cmdName, session, channel);
            }

            if (session[0] == null) {
                Log.e(TAG, "queryCardInfo() session == null");
            }

            // A failed reopen ends the whole query with an open-channel error, even when earlier
            // requests already filled cardInfoObj.
            if (channel[0] == null) {
                Log.e(TAG, "queryCardInfo() channel == null");
                return ResultBuilder.buildJsonString(
                        ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED,
                        "Channel is NULL");
            }

            // exec apdu
            try {
                byte respByte[] = channel[0].transmit(SnbUtils.hexToBytes(req.cmdData));
                if (respByte != null && respByte.length >= 2) {
                    String respHex = SnbUtils.bytesRangeToHexUpper(respByte, 0, respByte.length);
                    logd("queryCardInfo() resp: " + respHex + " len: " + respHex.length());
                    // Success is decided by the last four hex characters, so "…9000" counts
                    // whatever data comes before; requests with cmdType 1 are sent but their data
                    // is not parsed.
                    if (respHex != null && respHex.endsWith("9000")) {
                        if (req.cmdType != 1)
                            CardInfoUtil.parseCardInfo(req.infoDetailType, aid, respByte, cardInfoObj);
                    } else {
                        String errMsg = "Unexcepted response for cmd " + reqIdx
                                + "-" + req.cmdData + ": " + respHex;
                        // Non-9000 replies only matter for requests with cmdFlag set. 6283 or 6284
                        // on such a request gives the blacklist error at once; any other status
                        // throws to the catch below. Replies to requests without the flag are only
                        // logged, and the loop goes on.
                        if (req.cmdFlag) {
                            if (respHex != null
                                    && (respHex.endsWith("6283") || respHex.endsWith("6284"))) {
                                closeChannel(session, channel);
                                return ResultBuilder.buildJsonString(
                                        ErrorCode.ERR_CODE_CARD_IN_BLACK_LIST,
                                        "Card In BlackList");
                            }
                            throw new IllegalStateException(errMsg);
                        }
                        Log.w(TAG, errMsg);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // With no card field parsed yet the error is returned; once some fields exist, the
                // loop stops and the partial object is returned as success.
                if (!CardInfoUtil.hasCardFields(cardInfoObj)) {
                    closeChannel(session, channel);
                    return ResultBuilder.buildJsonString(
                            ErrorCode.ERR_CODE_EXCEPTION, ex.getMessage());
                }
                break;
            }
        } // end for

        // close channel if open
        closeChannel(session, channel);

        // return result
        rsBuilder = ResultBuilder.create(0, "success", cardInfoObj);
        // The session and channel were closed just above, so the caller gets only the JSON text.
        String ret = rsBuilder.toJsonString();
        logd("queryCardInfo() return: " + ret);
        return ret;

    } // end queryCardInfo

    private void logd(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public String queryTradingRecords(String params) {
        if (TextUtils.isEmpty(params)) {
            return ResultBuilder.buildJsonString(
                    -6000010,
                    "params is NULL");
        }
        Log.w(TAG, "queryTradingRecords() for " + params);

        String aid = null;
        int infoType = 3;
        try {
            JSONObject jObj = new JSONObject(params);
            aid = jObj.getString("instance_id");
            infoType = jObj.getInt("type");
        } catch (JSONException excp) {
            Log.w(TAG, "queryTradingRecords() parse params excp: " + excp.getMessage());
            excp.printStackTrace();
        }
        if (TextUtils.isEmpty(aid)) {
            return ResultBuilder.buildJsonString(
                    -6000010,
                    "Failed to parse aid");
        }

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "SEService is not bond");
            return ResultBuilder.buildJsonString(
                    ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION,
                    "SEService is not bond");
        }

        // Same request loop as queryCardInfo, with two differences: a 6A83 reply ends the list
        // early, and a partial result is judged by records rather than card fields.
        LinkedList<ApduRequest> reqList = CommandParser.getCmds(aid, infoType);
        logd("queryTradingRecords() reqList: " + reqList);
        if (reqList == null || reqList.isEmpty()) {
            return ResultBuilder.buildJsonString(0, "success, apduList is null");
        }

        JsonObject cardInfoObj = new JsonObject();
        Session[] session = new Session[1];
        Channel[] channel = new Channel[1];
        ResultBuilder rsBuilder;

        int reqIdx = -1;
        for (ApduRequest req : reqList) {
            reqIdx++;
            // When needReopenChannel is set, the current channel is closed and a new one is opened
            // on req.cmdName before the command is sent.
            if (req.needReopenChannel) {
                closeChannel(session, channel);
                openChannel(req.cmdName, session, channel);
            }
            if (channel[0] == null) {
                Log.e(TAG, "queryTradingRecords() channel == null");
                return ResultBuilder.buildJsonString(
                        ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED,
                        "Channel is NULL");
            }
            // exec apdu
            try {
                byte respByte[] = channel[0].transmit(SnbUtils.hexToBytes(req.cmdData));
                if (respByte != null && respByte.length >= 2) {
                    String respHex = SnbUtils.bytesRangeToHexUpper(respByte, 0, respByte.length);
                    logd("queryTradingRecords() resp: " + respHex + " len: " + respHex.length());
                    // For detail type 16 a reply of exactly 6A83, with no data, ends the loop
                    // normally and keeps every record read so far.
                    if (respHex != null && (req.infoDetailType == 16)
                            && respHex.equalsIgnoreCase("6A83")) {
                        break;
                    } else if (respHex != null && respHex.endsWith("9000")) {
                        if (req.cmdType != 1)
                            CardInfoUtil.parseCardInfo(req.infoDetailType, aid, respByte, cardInfoObj);
                    } else {
                        String errMsg = "Unexcepted response for cmd" + reqIdx + ": " + respHex;
                        if (req.cmdFlag) {
                            throw new IllegalStateException(errMsg);
                        } else {
                            Log.w(TAG, errMsg);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // An error before any record was parsed gives the error code; after at least one
                // record, the loop stops and the records are returned as success.
                if (!CardInfoUtil.hasRecords(cardInfoObj)) {
                    closeChannel(session, channel);
                    return ResultBuilder.buildJsonString(
                            ErrorCode.ERR_CODE_EXCEPTION, ex.getMessage());
                }
                break;
            }
        } // end for

        // close channel if open
        closeChannel(session, channel);

        // return result
        rsBuilder = ResultBuilder.create(0, "success", cardInfoObj);
        String ret = rsBuilder.toJsonString();
        logd("queryTradingRecords() return: " + ret);
        return ret;
    } // end queryTradingRecords

    @Override
    public int setDefaultCard(String aid) {
        // Stays the result when the channel opens but the steps below return early; any path that
        // reaches the SE sets its own code.
        int res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "setDefaultCard: SEService is not bond");
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        }

        // The reader may be missing even after a connected bind, so it is looked up again; if
        // still missing, the SE service is rebuilt and the call fails for now.
        if (mSEService != null) {
            if(mSEReader == null){
                initSEReader();
                if(mSEReader == null){
                    attemptDeadSEServiceRecovery();
                    return res;
                }
            }
            // The saved ignored and bus-card lists are reloaded on every call. If either is empty,
            // a server fetch is scheduled five seconds later and the built-in SEConstants arrays
            // are kept for this call.
            CardPrefs cardPrefs = CardPrefs.getInstance(mContext);
            mIgnoredAids = cardPrefs.getIgnoredAids();
            mBusCardAids = cardPrefs.getBuscardAids();
            mIgnoredAidsVersion = cardPrefs.getAidsVersion();
            if (mIgnoredAids == null || mBusCardAids == null || mIgnoredAids.size() <= 0 || mBusCardAids.size() <= 0) {
                mBusinessHandler.sendEmptyMessageDelayed(MSG_GET_IGNORE_AID_LIST, 5 * 1000);
            }
            if (mIgnoredAids != null && mIgnoredAids.size() > 0)
                SEConstants.IGNORED_AIDS = mIgnoredAids.toArray(new String[mIgnoredAids.size()]);
            if(mBusCardAids != null && mBusCardAids.size() > 0)
                SEConstants.BUS_AIDS = mBusCardAids.toArray(new String[mBusCardAids.size()]);
            // mBusAidsList is built from SEConstants.BUS_AIDS after the copy above, so it reflects
            // the saved list when one exists.
            mBusAidsList = new ArrayList<>(Arrays.asList(SEConstants.BUS_AIDS));
            Log.i(TAG, "IGNORED_AIDS: " + SEConstants.IGNORED_AIDS.length + "  BUS_AIDS: " + SEConstants.BUS_AIDS.length);
            Session session = null;
            Channel channel = null;
            try {
                session = mSEReader.openSession();
                // One device model opens a logical channel to the state-management applet; every
                // other model uses the basic channel.
                if ("PRO 6 Plus".equals(DeviceInfo2.getModel())) {
                    channel = session.openLogicalChannel(SnbUtils.hexToBytes("A00000015143525300"));
                }else {
                    channel = session.openBasicChannel(SnbUtils.hexToBytes("A00000015143525300"));
                }
                if (channel == null) {
                    Log.e(TAG, "channel == null");
                    res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                } else {
                    // flag as it was before makeSureOnlyOneDefaultCard may reset it
                    final int onlyOneDefaultCardFlag = mOnlyOneDefaultCardFlag;
                    if (onlyOneDefaultCardFlag == 1) {
                        res = makeSureOnlyOneDefaultCard(channel);
                    } else {
                        res = 0;
                    }
                    // Runs when the sweep failed or was skipped. A different cached default is
                    // deactivated alone, with its result ignored; with no cached default the sweep
                    // runs now, and its result becomes res.
                    if (res != 0 || onlyOneDefaultCardFlag != 1) {
                        if (mDefaultCardAid != null) {//先清空以前可能残留的active aid
                            if (!mDefaultCardAid.equalsIgnoreCase(aid)) {
                                setCRSState(channel, mDefaultCardAid, (byte) 0x00, false);
                            }
                        } else {//可能残留aid
                            res = makeSureOnlyOneDefaultCard(channel);
                        }
                    }

                    // activate target aid
                    if (res != 0) {//process 如果多个aid 残留 aid反激活失败
                        // a bus card aid that failed to deactivate blocks activating another bus card
                        if (mBusAidsList.contains(aid)) {
                            // A bus-card target stays blocked only when some AID that failed to
                            // deactivate is itself a bus card; in every other case, including any
                            // non-bus target, the earlier failure is forgiven and res becomes 0.
                            boolean busAidStillActive = false;
                            for (String id : mDeactiveFailedAids) {
                                if (mBusAidsList.contains(id)) {
                                    busAidStillActive = true;
                                    break;
                                }
                            }
                            if (!busAidStillActive) {
                                res = 0;
                            }
                        } else {
                            res = 0;
                        }
                    }
                    // The failure list only serves this one decision, so it is emptied before the
                    // next call can add to it.
                    if (!mDeactiveFailedAids.isEmpty()) {
                        mDeactiveFailedAids.clear();
                    }

                    // On activation success the cache changes and the upload is posted 12 seconds
                    // later. On failure the old default is reactivated and the target deactivated,
                    // and the result is ERR_CODE_SE_CRS_ACTIVATED_SET_FAILED, unless that
                    // deactivation itself fails, in which case its code is returned.
                    if (res == 0) {
                        res = setCRSState(channel, aid, (byte) 0x01, false);
                        if (res == 0) {
                            mDefaultCardAid = aid;
                            Message msg = mBusinessHandler.obtainMessage(MSG_UPLOAD_DEFAULT_CARD, aid);
                            mBusinessHandler.sendMessageDelayed(msg, 12 * 1000);
                        } else {//同激活apply相同，如果设置失败，尝试回退
                            if (mDefaultCardAid != null) {
                                setCRSState(channel, mDefaultCardAid, (byte) 0x01, false);
                            }
                            final byte failState = 0x00;
                            res = setCRSState(channel, aid, failState, false);
                            if (res == 0) {
                                res = ErrorCode.ERR_CODE_SE_CRS_ACTIVATED_SET_FAILED;
                            }
                        }
                    } else {//如果反激活失败，尝试回退default aid状态
                        // With a cached default, its reactivation result replaces res, and success
                        // is then reported as ERR_CODE_SE_CRS_DEACTIVATED_SET_FAILED. With no
                        // cached default, the blocking error from above is returned unchanged.
                        if (mDefaultCardAid != null) {
                            res = setCRSState(channel, mDefaultCardAid, (byte) 0x01, false);
                        }
                        if (res == 0) {//确保default card激活
                            res = ErrorCode.ERR_CODE_SE_CRS_DEACTIVATED_SET_FAILED;
                        }
                    }
                    // Returning inside try still runs the finally below, which closes the channel
                    // and session.
                    return res;
                }
            } catch (SecurityException se) {
                Log.d(TAG, "setDefaultCard SecurityException: " + se);
                res = -1500005;
            } catch (IOException ioe) {
                res = ErrorCode.ERR_CODE_IO_EX;
                Log.w(TAG, "setDefaultCard IOException: " + ioe);
            } catch (Exception ex) {
                Log.w(TAG, "setDefaultCard Exception: " + ex);
                res = ErrorCode.ERR_CODE_EXCEPTION;
            } finally {
                // Closes the channel before the session, checking each for null and closed so that
                // a close after an early failure does not throw.
                try {
                    if (channel != null && !channel.isClosed()) {
                        channel.close();
                    }
                    if (session != null && !session.isClosed()) {
                        session.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else {
            attemptDeadSEServiceRecovery();
        }
        return res;
    }

    /**
     * set specified applet state
     *
     * @param aid    aid of the applet
     * @param status
     */
    private int setCRSState(Channel channel, String aid, final byte status, boolean isMultiInstance) {
        // Builds one set-state APDU: a four-byte header that picks the state, then either a
        // one-byte length followed by a TLV list (multi-instance), or a 4F TLV around a single
        // AID. With a 5-byte AID "A1A2A3A4A5" and state 0x01 the command is "80F00101" + "074F05"
        // + "A1A2A3A4A5".
        final StringBuffer bufferApdu = new StringBuffer();
        int res;

        LogUtils2.log(TAG, String.format("setCRSState: [aid %s, state %d] \nmDefaultCardAid %s",
                aid, status, mDefaultCardAid));

        // Only states 0x00 and 0x01 map to a header; any other state returns
        // ERR_CODE_SE_CRS_STATE_UNSUPPORT before an APDU is sent.
        if (status == 0x01) {
            bufferApdu.append("80F00101");
        } else if (status == 0x00) {
            bufferApdu.append("80F00100");
        } else {
            Log.w(TAG, "Currently, unsupport or unknown state: state = " + SnbUtils.byteToHex(status) + ", aid = " + aid);
            return ErrorCode.ERR_CODE_SE_CRS_STATE_UNSUPPORT;
        }

        // The AID is hex, so two characters make one byte; an empty AID gives 0 and returns
        // success without sending anything.
        final int aidlen = aid.length() / 2;
        if (0 == aidlen) {
            LogUtils2.log(TAG, "setCRSState: no aid will be set");
            return 0;
        } else {
            if (isMultiInstance) {
                bufferApdu.append(SnbUtils.byteToHex((byte) aidlen));
            } else {
                // The leading length covers the 4F tag and its length byte, so it is aidlen + 2.
                bufferApdu.append(SnbUtils.bytesToHex(new byte[]{(byte) (aidlen + 2), 0x4F, (byte) aidlen}, 0));//4F为TAG 添加头字节
            }
            bufferApdu.append(aid);
        }

        Session session = null;
        Channel channel2 = null;
        try {
            if (mSEReader != null) {
                // A caller's open channel is reused and left open; only when none is given does
                // this method open, and later close, its own session and channel.
                if (channel != null && !channel.isClosed()) {
                    channel2 = channel;
                } else {
                    session = mSEReader.openSession();
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())){
                        channel2 = session.openLogicalChannel(SnbUtils.hexToBytes("A00000015143525300"));
                    }else {
                        channel2 = session.openBasicChannel(SnbUtils.hexToBytes("A00000015143525300"));
                    }
                }
                if (channel2 == null) {
                    Log.e(TAG, "channel2 == null");
                    res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                } else {
                    //the response will return 0x9000 if operate all command successfully.
                    LogUtils2.log(TAG, String.format("cmd: %s", bufferApdu.toString()));
                    byte resByte[] = channel2.transmit(SnbUtils.hexToBytes(bufferApdu.toString()));
                    // Success needs exactly 90 00 at the end; any other status maps to
                    // ERR_CODE_SE_CRS_STATE_SET_FAILED.
                    if (resByte.length >= 2) {
                        int sw1 = resByte[resByte.length - 2] & 0xff;
                        int sw2 = resByte[resByte.length - 1] & 0xff;
                        if (sw1 == 0x90 && sw2 == 0x00) {
                            Log.i(TAG, "set CRS state successed");
                            res = 0;
                        } else {
                            res = ErrorCode.ERR_CODE_SE_CRS_STATE_SET_FAILED;
                            Log.w(TAG, "set CRS state failed");
                        }
                    } else {
                        Log.e(TAG, "setCRSState: set CRS status failed, response.len < 2");
                        res = ErrorCode.ERR_CODE_SE_APDU_RSP_EXCEPTION;
                    }

                }

            } else {
                Log.w(TAG, "Cannot get eSE reader");
                res = ErrorCode.ERR_CODE_NONE_ESE_READER;
            }
        } catch (SecurityException se) {
            Log.d(TAG, "setCRSState SecurityException: " + se);
            res = -1500005;
        } catch (IOException ioe) {
            res = ErrorCode.ERR_CODE_IO_EX;
            Log.w(TAG, "setCRSState IOException: " + ioe);
        } catch (Exception ex) {
            Log.w(TAG, "setCRSState Exception: " + ex);
            res = ErrorCode.ERR_CODE_EXCEPTION;
        } finally {
            try {
                // Closes only the resources this call opened, that is when no open channel was
                // passed in.
                if (channel == null || channel.isClosed()) {
                    if (channel2 != null && !channel2.isClosed()) {
                        channel2.close();
                    }
                    if (session != null && !session.isClosed()) {
                        session.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * set multiple instances CRS state
     *
     * @param crsGetStatusRspArray
     * @param state                set state, Currently, only active or deactive is supported..
     * @return
     */
    private int setCRSState(Channel channel, ArrayList<CRSGetStatusRsp> crsGetStatusRspArray, final byte state) {
        // Packs every instance into one "4F len id" TLV list so that a single APDU changes all of
        // them; an empty list returns 0 without sending anything.
        int res = 0;
        if (crsGetStatusRspArray.isEmpty()) {
            return res;
        }

        final StringBuffer bufferApduData = new StringBuffer();
        final byte[] tagLen = new byte[2];
        // For ids "A1A2A3A4A5" and "B1B2B3" the data is "4F05A1A2A3A4A5" + "4F03B1B2B3". That is
        // 12 bytes, so the single-AID method prefixes "0C" in multi-instance mode.
        for (CRSGetStatusRsp crsGetStatusRsp : crsGetStatusRspArray) {
            tagLen[0] = 0x4F;
            tagLen[1] = (byte) (crsGetStatusRsp.getInstanceId().length() / 2);
            bufferApduData.append(SnbUtils.bytesToHex(tagLen, 0)).append(crsGetStatusRsp.getInstanceId());
        }

        res = setCRSState(channel, bufferApduData.toString(), state, true);
        return res;
    }

    /**
     * get CSD available space
     *
     * @return
     */
    @Override
    public int getAvailableMemory() {
        // Starts as ERR_CODE_REMOTE_EXCEPTION, which is returned when the reader cannot be found;
        // otherwise the channel result replaces it.
        int memoryAvailable = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        Session session = null;
        Channel channel = null;

        if (!checkSEServiceConnected()) {
            Log.w(TAG, "getAvailableMemory: SEService is not bond");
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        }

        // Same reader recovery as setDefaultCard: one more lookup, then an SEService rebuild and
        // an early return.
        if (mSEService != null) {
            if(mSEReader == null){
                initSEReader();
                if(mSEReader == null){
                    attemptDeadSEServiceRecovery();
                    return memoryAvailable;
                }
            }
            try {
                session = mSEReader.openSession();
                final String AID_MANAGER = "A00000015153504341534400";
                // Always a logical channel here, whatever the device model.
                channel = session.openLogicalChannel(SnbUtils.hexToBytes(AID_MANAGER));
                if (channel != null) {
                    memoryAvailable = getAvailableMemory(channel);
                } else {
                    Log.e(TAG, "getSEStatus: channel == null");
                    memoryAvailable = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                memoryAvailable = ErrorCode.ERR_CODE_EXCEPTION;
            } finally {
                // Closes the channel before its session.
                if (channel != null) {
                    channel.close();
                }
                if (session != null) {
                    session.close();
                }
            }
        } else {
            attemptDeadSEServiceRecovery();
        }
        return memoryAvailable;
    }

    @Override
    public final int hasSD(String aid) {
        // Starts at 1 and is changed only in the catch, so a successful open, or even an open that
        // returns null, reports 1. An exception whose message contains "6a82" gives 0; any other
        // exception gives ERR_CODE_EXCEPTION.
        int res = 1;
        Session session = null;
        Channel channel = null;

        // Unlike the other SE methods, there is no bind wait: if the reader is not known yet the
        // result is ERR_CODE_NONE_ESE_READER at once.
        if (mSEReader != null) {
            // A null AID is replaced by the built-in default AID before the channel is opened.
            if (aid == null) {
                aid = "A0000003B0444D53442053425400";
            }
            try {
                session = mSEReader.openSession();
                channel = session.openLogicalChannel(SnbUtils.hexToBytes(aid));
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage().toLowerCase();
                if (msg.contains("6a82")) {
                    res = 0;
                } else {
                    res = ErrorCode.ERR_CODE_EXCEPTION;
                }

            } finally {
                try {
                    if (channel != null) {
                        channel.close();
                    }
                    if (session != null) {
                        session.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "Cannot get eSE reader");
            res = ErrorCode.ERR_CODE_NONE_ESE_READER;
        }
        return res;
    }

    /**
     * get se reader
     *
     * @return
     */
    @Override
    public Reader getSEReader(int maxTry) {
        // Waits at most maxTry one-second slices. A notifyAll from initSEReader ends a slice early
        // and the loop then stops; maxTry 0 returns the current reader without waiting.
        for (int i = 0; i < maxTry && mSEReader == null; i++) {
            synchronized (mGetSEReaderLock) {
                try {
                    mGetSEReaderLock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return mSEReader;
    }

    /**
     * 获取CRS中各applet的状态
     *
     * @return
     */
    private int getCRSStatus(Channel mChannel, ArrayList<CRSGetStatusRsp> crsGetStatusRspArray, String[] msg) {
        // Reads every applet's state with the first status command and then the follow-up command
        // while the card answers 63 10. The data parts are joined and handed to the parser with
        // the last status word. Parsed entries are appended to crsGetStatusRspArray, and an error
        // text goes to msg[0].
        int res = 0;
        Session session = null;
        Channel channel2 = null;

        if (mSEReader != null) {
            try {
                // A caller's open channel is reused and left open, as in setCRSState.
                if (mChannel != null && !mChannel.isClosed()) {
                    channel2 = mChannel;
                } else {
                    session = mSEReader.openSession();
                    if ("PRO 6 Plus".equals(DeviceInfo2.getModel())){
                        channel2 = session.openLogicalChannel(SnbUtils.hexToBytes("A00000015143525300"));
                    }else {
                        channel2 = session.openBasicChannel(SnbUtils.hexToBytes("A00000015143525300"));
                    }
                }

                if (channel2 == null) {
                    Log.e(TAG, "channel2 == null");
                    res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                } else {
                    String data = "";
                    String responseStr = "";
                    String responseStr2 = "";
                    //the first apdu
                    String command = "80F24000024F00";
                    byte[] resByte;
                    // The loop ends only at the break, after any status other than 63 10. For
                    // replies "…6310" then "…9000", data holds both payloads without status words
                    // and the final 90 00 goes to the parser.
                    do {
                        resByte = channel2.transmit(SnbUtils.hexToBytes(command));
                        if (resByte != null) {
                            responseStr = SnbUtils.bytesToHex(resByte, 0);
                            responseStr2 += responseStr;
                            // Removes the last four hex characters, the two status bytes, before
                            // the response is joined to data.
                            responseStr = responseStr.substring(0, responseStr.length() - 4);//去除[6310]
                            data += responseStr;//拼数据
                        }
                        if (resByte != null && resByte.length >= 2) {
                            int sw1 = resByte[resByte.length - 2] & 0xff;
                            int sw2 = resByte[resByte.length - 1] & 0xff;
                            if (sw1 == 0x63 && sw2 == 0x10) {
                                res = 0;
                                command = "80F24001024F00";
                                continue;//63 10: more data is available, send the next command
                            } else {
                                res = 0;
                                Log.i(TAG, "updateDefaultCard: get CRS status finished");
                            }
                        } else {
                            Log.e(TAG, "updateDefaultCard: get CRS status failed, response.len < 2 or null");
                            res = ErrorCode.ERR_CODE_SE_APDU_RSP_EXCEPTION;
                            msg[0] = "get CRS status failed, response.len < 2";
                        }
                        break;
                    } while (true);
                    LogUtils2.log(TAG, String.format("CRS response: %s\nresponseNoSw1sw2: %s", responseStr2, data));
                    // Parses even when the final status was neither 90 00 nor 63 10; the parser
                    // then logs and adds nothing.
                    if (resByte != null && data != null) {
                        parseGetStatusForCRSResponse(SnbUtils.hexToBytes(data), resByte[resByte.length - 2] & 0xff, resByte[resByte.length - 1] & 0xff, crsGetStatusRspArray);
                    } else {
                        Log.w(TAG, "updateDefaultCard: resByte = " + resByte + "\nresponseNoSw1sw2 = " + data);
                    }

                }
            } catch (SecurityException se) {
                res = -1500005;
                msg[0] = "updateDefaultCard SecurityException: " + se;
                Log.w(TAG, msg[0]);
                se.printStackTrace();
            } catch (IOException ioe) {
                res = ErrorCode.ERR_CODE_IO_EX;
                msg[0] = "updateDefaultCard IOException: " + ioe;
                Log.w(TAG, msg[0]);
                ioe.printStackTrace();
            } catch (Exception ex) {
                res = ErrorCode.ERR_CODE_EXCEPTION;
                msg[0] = "updateDefaultCard Exception: " + ex;
                Log.w(TAG, msg[0]);
                ex.printStackTrace();
            } finally {
                try {
                    // Closes only the resources this call opened itself.
                    if (mChannel == null || mChannel.isClosed()) {
                        if (channel2 != null && !channel2.isClosed()) {
                            channel2.close();
                        }
                        if (session != null && !session.isClosed()) {
                            session.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else {
            Log.w(TAG, "Cannot get eSE reader");
            res = ErrorCode.ERR_CODE_NONE_ESE_READER;
            msg[0] = "Cannot get eSE reader";
        }
        return res;
    }

    private void parseGetStatusForCRSResponse(byte[] resData, int sw1, int sw2, ArrayList<CRSGetStatusRsp> crsGetStatusRspArray) {
        // Needs more than two data bytes and a final status of 90 00 or 63 10; anything else only
        // logs.
        if ((resData.length > 2) && ((sw1 == 0x90 && sw2 == 0x00) || (sw1 == 0x63 && sw2 == 0x10))) {
            int index = 0;
            // Walks the joined status data as a series of 61 templates. Bytes outside a 61
            // template are skipped one at a time, so stray bytes between entries do not stop the
            // walk.
            for (; index < resData.length; ) {
                int tag = resData[index] & 0xFF;
                switch (tag) {
                    case 0x61:
                        CRSGetStatusRsp crsGetStatusRsp = new CRSGetStatusRsp();
                        // len is the template's content length and tag2 its first inner tag; index
                        // now points at that tag, so index + len is the first byte after the
                        // template.
                        int len = resData[++index] & 0xFF;
                        int tag2 = resData[++index] & 0xFF;
                        // end index of this 0x61 entry
                        int tag2TotalLen = index + len;
                        byte[] tagData;
                        // Each inner case must leave index on the next tag byte. Tags 9F70 and 80
                        // always take two value bytes and 81 one byte, skipping their length byte
                        // unread. Any unknown tag jumps to the template end, which drops the rest
                        // of that template.
                        while (index < tag2TotalLen) {
                            switch (tag2) {
                                // For 61 0B 4F 05 <5 id bytes> 9F 70 02 07 01: the end is 2 + 11 =
                                // 13. The 4F case copies bytes 4..8 and leaves index at 9, and
                                // 9F70 copies bytes 12..13 and leaves index at 14, which ends the
                                // walk.
                                case 0x4F:
                                    tagData = new byte[resData[++index] & 0xFF];
                                    System.arraycopy(resData, ++index, tagData, 0, tagData.length);
                                    crsGetStatusRsp.setTag4F(tagData);
                                    index += tagData.length;
                                    break;
                                case 0x9F:
                                    index += 1;
                                    int subTag = resData[index] & 0xFF;
                                    if (subTag == 0x70) {
                                        tagData = new byte[2];
                                        index += 1;
                                        System.arraycopy(resData, ++index, tagData, 0, 2);
                                        crsGetStatusRsp.setTag9F70(tagData);
                                        index += tagData.length;
                                    } else {
                                        Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", subTag, index));
                                        index = tag2TotalLen;
                                    }
                                    break;
                                case 0x80:
                                    tagData = new byte[2];
                                    index += 1;
                                    System.arraycopy(resData, ++index, tagData, 0, 2);
                                    crsGetStatusRsp.setTag80(tagData);
                                    index += tagData.length;
                                    break;
                                case 0x81:
                                    index += 1;
                                    crsGetStatusRsp.setTag81(resData[++index]);
                                    index++;
                                    break;
                                case 0xA5://Currently, ignore this tag
                                case 0xA6://Currently, ignore this tag
                                case 0xA2://Currently, ignore this tag
                                case 0x8C://Currently, ignore this tag
                                case 0x87://Currently, ignore this tag
                                case 0x8B://Currently, ignore this tag
                                case 0x8A://Currently, ignore this tag
                                case 0x88://Currently, ignore this tag
                                case 0xA7://Currently, ignore this tag
                                case 0xA3://Currently, ignore this tag
                                case 0xA4://Currently, ignore this tag
                                case 0x6D://Currently, ignore this tag
                                    // Skips a whole TLV using its one-byte length: one step to the
                                    // length byte, then length + 1 to the next tag.
                                    index += 1;
                                    int tmpLen = resData[index] & 0xFF;
                                    index = index + tmpLen + 1;
                                    LogUtils2.log(TAG, String.format("Currently, ignore this tag: %x, index = %d", tag2, index));
                                    break;
                                case 0x7F:
                                    index += 1;
                                    int returnTag = resData[index] & 0xFF;
                                    // The nested 7F20 value is skipped as tag byte, length and
                                    // arrayLen bytes. The index lands on the byte after the value,
                                    // and the next tag is read from there.
                                    if (returnTag == 0x20) {
                                        index += 1;
                                        int arrayLen = resData[index] & 0xFF;
                                        index = index + arrayLen + 1;
                                        if (Constants.D) {
                                            Log.d(TAG, String.format("Currently, ignore this tag: 0x7F20, index =  %d", index));
                                        }
                                    } else {
                                        Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", returnTag, index));
                                        index = tag2TotalLen;
                                    }
                                    break;
                                default:
                                    Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", tag2, index));
                                    index = tag2TotalLen;
                                    break;
                            }
                            // Stops reading once the data runs out, which is how the last template
                            // normally ends.
                            if (index >= resData.length) {
                                Log.w(TAG, String.format("IndexOutOfBounds: length = %d, index = %d", resData.length, index));
                                break;
                            }
                            tag2 = resData[index] & 0xFF;
                        }
                        LogUtils2.log(TAG, String.format("parseGetStatusForCRSResponse: [instance_id %s, activation_status: %s]", crsGetStatusRsp.getInstanceId(), SnbUtils.bytesToHex(crsGetStatusRsp.getTag9F70(), 0)));
                        // An entry is kept only when it has both an instance id and a 9F70 state,
                        // so later filters can rely on each.
                        if (crsGetStatusRsp.getTag4F() != null && crsGetStatusRsp.getTag9F70() != null) {
                            crsGetStatusRspArray.add(crsGetStatusRsp);
                        }
                        break;
                    default:
                        Log.w(TAG, String.format("Ignore parse unknown tag: %x, index = %d", tag, index));
                        ++index;
                        break;
                }
            }
        } else {
            Log.w(TAG, String.format("parse CRS response failed [sw1 =  %x, , sw2 =  %x]", sw1, sw2));
        }
    }

    /**
     * deactivate all applets except the ignored ones
     *
     * @return
     */
    private int makeSureOnlyOneDefaultCard(Channel channel) {
        // Sweeps the SE so that at most the ignored applets stay active. It reads every state,
        // drops ignored and already inactive applets, and deactivates the rest in one batch. If
        // the batch fails, each applet is tried alone and the ones that still fail are recorded.
        // The outcome decides the stored sweep flag.
        int res = 0;
        ArrayList<CRSGetStatusRsp> crsGetStatusRspArray = new ArrayList<>(15);
        String uinused[] = new String[1];
        // A failed status read also sets the flag to 1 below, so the sweep runs again on the next
        // setDefaultCard.
        res = getCRSStatus(channel, crsGetStatusRspArray, uinused);
        if (res == 0) {
            filterOutAids(crsGetStatusRspArray);
            filterOutDeactivatedAids(crsGetStatusRspArray);
            res = setCRSState(channel, crsGetStatusRspArray, (byte) 0x00);
            // With no recorded failure the result is the last single deactivation, 0 when all
            // succeeded. With any failure the original batch error is kept.
            if (res != 0) {
                final int batchRes = res;
                for (CRSGetStatusRsp crsGetStatusRsp : crsGetStatusRspArray) {
                    final byte state = 0x00;
                    res = setCRSState(channel, crsGetStatusRsp.getInstanceId(), state, false);
                    if ( res != 0 ) {
                        mDeactiveFailedAids.add(crsGetStatusRsp.getInstanceId());
                        LogUtils2.log(TAG, String.format("deactive failed: %s", crsGetStatusRsp.getInstanceId()));
                    }
                }
                if (!mDeactiveFailedAids.isEmpty()) {
                    res = batchRes;
                }
            }

            // The flag goes to 0 only after a full success, so later setDefaultCard calls can skip
            // the sweep and just switch the two affected cards.
            if (res == 0) {
                Settings.Global.putInt(mContext.getContentResolver(), "com.meizu.nfc.ONLY_ONE_DEFAULT_CARD", 0);
                mOnlyOneDefaultCardFlag = 0;
            } else {
                Log.w(TAG, "Make sure all applets's status are deactivated");
                Settings.Global.putInt(mContext.getContentResolver(), "com.meizu.nfc.ONLY_ONE_DEFAULT_CARD", 1);
                mOnlyOneDefaultCardFlag = 1;
            }
        } else {
            Log.w(TAG, "Make sure all applets's status are deactivated");
            Settings.Global.putInt(mContext.getContentResolver(), "com.meizu.nfc.ONLY_ONE_DEFAULT_CARD", 1);
            mOnlyOneDefaultCardFlag = 1;
        }

        return res;
    }

    private void filterOutAids(ArrayList<CRSGetStatusRsp> crsGetStatusRspArray) {
        // Matching uses String equality, so case must match the stored ignored-AID strings
        // exactly.
        List<String> ignore_aid_list = Arrays.asList(SEConstants.IGNORED_AIDS);
        for (Iterator<CRSGetStatusRsp> it = crsGetStatusRspArray.iterator(); it.hasNext(); ) {
            CRSGetStatusRsp crsGetStatusRsp = it.next();
            if (ignore_aid_list.contains(crsGetStatusRsp.getInstanceId())) {
                Log.i(TAG, "filterOutAids: manager aid " + crsGetStatusRsp.getInstanceId());
                it.remove();
            }
        }
    }

    private void filterOutDeactivatedAids(ArrayList<CRSGetStatusRsp> crsGetStatusRspArray) {
        // second byte of tag 9F70 is the activation state
        for (Iterator<CRSGetStatusRsp> it = crsGetStatusRspArray.iterator(); it.hasNext(); ) {
            CRSGetStatusRsp crsGetStatusRsp = it.next();
            byte[] status = crsGetStatusRsp.getTag9F70();
            // Entries with a missing or wrongly sized state are kept, so only entries with a
            // readable state other than activated are removed.
            if ((status != null) && (status.length == 2) && (status[1] != 0x01/*CARD_STATUS_ACTIVATED*/)) {
                it.remove();
                Log.i(TAG, "filter out non_activated aid: " + crsGetStatusRsp.getInstanceId());
            }
        }
    }

    /**
     * 获取default card
     *
     * @param msg
     * @return default card aid or error message
     */
    @Override
    public int getDefaultCard(String[] msg) {
        // A non-null setting is trusted and returned with code 0 without touching the SE; only a
        // missing setting triggers the SE query.
        msg[0] = Settings.Global.getString(mContext.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID");
        if (msg[0] == null) {
            return getDefaultCardInternal(msg);
        } else {
            return 0;
        }
    }

    /**
     * Opens the state-management channel, reads which non-ignored applets are active, and settles
     * them against the stored default with updateToSysDbAndSE. The chosen AID goes into msg[0] and
     * mDefaultCardAid.
     */
    private int getDefaultCardInternal(String[] msg) {
        int res = ErrorCode.ERR_CODE_EXCEPTION;

        // A bind that does not complete within the wait returns ERR_CODE_BIND_SERVICE_EXCEPTION
        // before any reader lookup.
        if (!checkSEServiceConnected()) {
            Log.w(TAG, "getDefaultCard: SEService is not bond");
            return ErrorCode.ERR_CODE_BIND_SERVICE_EXCEPTION;
        }

        if (mSEService != null) {
            if(mSEReader == null){
                initSEReader();
                if(mSEReader == null){
                    attemptDeadSEServiceRecovery();
                    return ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
                }
            }
            Session session = null;
            Channel channel = null;
            try {
                session = mSEReader.openSession();
                if ("PRO 6 Plus".equals(DeviceInfo2.getModel())){
                    channel = session.openLogicalChannel(SnbUtils.hexToBytes("A00000015143525300"));
                }else {
                    channel = session.openBasicChannel(SnbUtils.hexToBytes("A00000015143525300"));
                }
                if (channel == null) {
                    Log.e(TAG, "channel == null");
                    res = ErrorCode.ERR_CODE_SE_OPEN_CHANNEL_FAILED;
                } else {
                    ArrayList<CRSGetStatusRsp> crsGetStatusRspArray = new ArrayList<>(15);
                    // The same channel is passed on, so the status read and every state change
                    // below share one session.
                    res = getCRSStatus(channel, crsGetStatusRspArray, msg);
                    if (res == 0) {
                        filterOutAids(crsGetStatusRspArray);
                        filterOutDeactivatedAids(crsGetStatusRspArray);
                        // The result can be null, when nothing is active and no default is stored,
                        // and that null is then cached in mDefaultCardAid.
                        msg[0] = updateToSysDbAndSE(channel, crsGetStatusRspArray);
                        if (msg[0] == null) {
                            Log.w(TAG, "getDefaultCard maybe failed, defaultCardAid is null");
                        }
                        mDefaultCardAid = msg[0];
                    } else {
                        Log.w(TAG, String.format("getDefaultCard failed: res = %d, , errorMsg = ", res, msg[0]));
                    }
                }
            } catch (SecurityException se) {
                Log.d(TAG, "getDefaultCard SecurityException: " + se);
                res = -1500005;
            } catch (IOException ioe) {
                res = ErrorCode.ERR_CODE_IO_EX;
                Log.w(TAG, "getDefaultCard IOException: " + ioe);
            } catch (Exception ex) {
                Log.w(TAG, "getDefaultCard Exception: " + ex);
                res = ErrorCode.ERR_CODE_EXCEPTION;
            } finally {
                try {
                    if (channel != null && !channel.isClosed()) {
                        channel.close();
                    }
                    if (session != null && !session.isClosed()) {
                        session.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            attemptDeadSEServiceRecovery();
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        }
        return res;
    }

    /**
     * update default card aid to SE and system DB
     *
     * @return default card aid
     */
    private String updateToSysDbAndSE(Channel channel, ArrayList<CRSGetStatusRsp> crsGetStatusRspArray) {
        // Settles the active applets against the stored default and returns the AID that should be
        // treated as the default. The chosen path depends on how many applets are active: exactly
        // one, several, or none.
        final String defaultCardAidFromSysDb = Settings.Global.getString(mContext.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID");
        final int crsGetStatusRspArraysize = crsGetStatusRspArray.size();
        if (crsGetStatusRspArraysize == 1) {
            // One active applet and no stored default: that applet becomes the stored default,
            // written to the global setting.
            if (defaultCardAidFromSysDb == null) {
                String defaultCardAidFromSe = crsGetStatusRspArray.get(0).getInstanceId();
                Settings.Global.putString(mContext.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID", defaultCardAidFromSe);
                LogUtils2.log(TAG, "update default card aid to global DB");
                return defaultCardAidFromSe;
            } else if (!defaultCardAidFromSysDb.equals(crsGetStatusRspArray.get(0).getInstanceId())) {
                setCRSState(channel, crsGetStatusRspArray.get(0).getInstanceId(), (byte) 0x00, false);
                int res_t = setCRSState(channel, defaultCardAidFromSysDb, (byte) 0x01, false);
                if(res_t != 0){
                    //恢复
                    setCRSState(channel, defaultCardAidFromSysDb, (byte) 0x00, false);
                    setCRSState(channel, crsGetStatusRspArray.get(0).getInstanceId(), (byte) 0x01, false);
                    LogUtils2.log(TAG, "update default card aid to SE");
                    return crsGetStatusRspArray.get(0).getInstanceId();
                }
                LogUtils2.log(TAG, "update default card aid to SE");
            }
        } else if (crsGetStatusRspArraysize > 1) {
            // Several active applets: the stored default is taken out of the list if it is active.
            // If it is not active, it is activated first; then every other applet is deactivated
            // in one batch.
            boolean bRemovedFromArray = false;
            int res = 0;
            if(null != defaultCardAidFromSysDb) {//只删掉烂数据列表
                for (Iterator<CRSGetStatusRsp> it = crsGetStatusRspArray.iterator(); it.hasNext(); ) {
                    CRSGetStatusRsp crsGetStatusRsp = it.next();
                    if (defaultCardAidFromSysDb.equals(crsGetStatusRsp.getInstanceId())) {
                        Log.i(TAG, "Before deactivate aids, filter out activated aid: " + crsGetStatusRsp.getInstanceId());
                        it.remove();
                        bRemovedFromArray = true;
                        break;
                    }
                }
            }

            // res stays 0 when the stored default was already active, so the branch below keeps it
            // without sending a command.
            if (null != defaultCardAidFromSysDb && !bRemovedFromArray) {
                //设默认aid状态
                res = setCRSState(channel, defaultCardAidFromSysDb, (byte) 0x01, false);
            }

            //烂数据列表全置0，状态不正确
            if (null != defaultCardAidFromSysDb && res == 0) {
                // Deactivates everything except the stored default and reports the stored default.
                setCRSState(channel, crsGetStatusRspArray, (byte) 0x00);

                return defaultCardAidFromSysDb;
            } else {
                // With no stored default, or a failed activation, the first active applet in the
                // SE's response order wins and the others are deactivated. The setting is not
                // written on this path.
                String aid = crsGetStatusRspArray.get(0).getInstanceId();
                crsGetStatusRspArray.remove(0);
                setCRSState(channel, crsGetStatusRspArray, (byte) 0x00);

                return aid;
            }
        } else {//empty list
            // Nothing active: the stored default is activated again. If that fails, the setting
            // and cache are cleared and null is returned; with no stored default, null is returned
            // too.
            if (defaultCardAidFromSysDb != null) {
                    int res_t;
                res_t = setCRSState(channel, defaultCardAidFromSysDb, (byte) 0x01, false);
                if (res_t != 0) {//null aid
                    Log.w(TAG, String.format("setCRSState failed [aid %s, res %d]", defaultCardAidFromSysDb, res_t));
                    mDefaultCardAid = null;
                    Settings.Global.putString(mContext.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID", mDefaultCardAid);
                    LogUtils2.log(TAG, "update default card aid to SE");
                    return mDefaultCardAid;
                }
                LogUtils2.log(TAG, "update default card aid to SE");
            } else {
                Log.i(TAG, "All application are deactivated");
            }
        }

        return defaultCardAidFromSysDb;
    }

    private int getAvailableMemory(Channel channel) {
        // Returned unchanged when the status word is not 90 00 or when the exchange throws.
        int availableMemory = -1500000;
        try {
            final String command = "80CA00FE02DF25";
            byte[] response = channel.transmit(SnbUtils.hexToBytes(command));
            String responseStr = SnbUtils.bytesToHex(response, 0);
            Log.i(TAG, String.format("apdu: %s \nresponseStr: %s", command, responseStr));
            if (ApduUtils.checkSw(response, 0x90, 0x00)) {
                availableMemory = parseAvailableMemory(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableMemory;
    }

    /**
     * Expects, after removing the status word, FE len DF 25 len followed by entries of one type
     * byte, one length byte and the value. Only type 0 is returned; types 1 to 3 are logged only.
     * Any other header leaves every size at 0, so 0 comes back.
     */
    private int parseAvailableMemory(byte[] response) {
        int size_02 = 0, size_01 = 0, size_00 = 0, size_03 = 0;
        int tag_01, length, tagType, tlvLength;
        byte TLV_Value[];
        byte source[] = new byte[response.length - 2];
        System.arraycopy(response, 0, source, 0, source.length);
        tag_01 = source[0] & 0xFF;
        if (tag_01 == 0xFE) {
            length = source[1] & 0xFF;
            tag_01 = source[2] & 0xFF;
            if (tag_01 == 0xDF) {
                tag_01 = source[3] & 0xFF;
                if (tag_01 == 0x25) {
                    length = source[4] & 0xFF;
                    // For entries 00 02 v1 v2 01 02 w1 w2 starting at offset 5: type 0 is read at
                    // 5, its length at 6, its value at 7..8, then the next type at 9.
                    int spaceLength = 5;
                    while (spaceLength < source.length) {
                        tagType = source[spaceLength] & 0xFF;
                        tlvLength = source[++spaceLength] & 0xFF;
                        TLV_Value = new byte[tlvLength];
                        System.arraycopy(source, ++spaceLength, TLV_Value, 0, TLV_Value.length);
                        // Each value is converted with ByteUtils.bytesToInt, whatever its length.
                        int TLV_ValueInt = ByteUtils.bytesToInt(TLV_Value, 0);
                        switch (tagType) {
                            case 0:
                                size_00 = TLV_ValueInt;
                                break;
                            case 1:
                                size_01 = TLV_ValueInt;
                                break;
                            case 2:
                                size_02 = TLV_ValueInt;
                                break;
                            case 3:
                                size_03 = TLV_ValueInt;
                                break;
                        }
                        spaceLength += tlvLength;
                    }
                }
            }
        }

        Log.i(TAG, String.format("size_02: %s, size_01: %s, size_00: %s, size_03: %s", size_02, size_01, size_00, size_03));
        return size_00;
    }

    /**
     * Blocks the caller up to ten seconds for initSEReader to set mConnected. If it is still
     * false, the old service is shut down and a new bind is started, and this call reports false.
     * A later call can then succeed.
     */
    private boolean checkSEServiceConnected() {
        synchronized (mSEServiceCallback) {
            // mSEService possible is NULL
            if (!mConnected) {
                Log.d(TAG, "wait for bind...");
                try {
                    // wait releases the callback monitor, so initSEReader can take it to set
                    // mConnected and notify.
                    mSEServiceCallback.wait(10000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            if (!mConnected) {
                try {
                    mSEService.shutdown(); // force unbind
                } catch (Exception sexc) {
                    sexc.printStackTrace();
                }
                attemptDeadSEServiceRecovery();
            }
        }
        return mConnected;
    }

    private void attemptDeadSEServiceRecovery() {
        Log.e(TAG, "SEService dead - attempting to recover");
        // Only starts a fresh asynchronous bind; mConnected and mSEReader are left as they are
        // until the new serviceConnected runs.
        mSEService = new SEService(mContext, mSEServiceCallback);
    }

    private static boolean okToUpdateIgnoreAids() {
        return okToUpdateIgnoreAids;
    }

    /**
     * if ignore aid list updated, return true
     *
     * @return
     */
    public final boolean getIgnoredAidList() {
        // Once a list has been saved, later calls return false without a network request.
        boolean needsSync = okToUpdateIgnoreAids();
        if (!needsSync) {
            return false;
        }

        HashMap<String, String> paramsMap = new HashMap<>(2);
        paramsMap.put("operation", "getignoredaid");
        String command = "getignoredaid";
        String data = SnbUtils.mapToJson(paramsMap);
        LogUtils2.log(TAG, String.format("getIgnoredAidList: command = %s", command));
        try {
            // Provider 1 is cast to TsmProvider and sends the JSON operation; any failure,
            // including the cast, is caught and gives false.
            TsmProvider tsmProvider = (TsmProvider) ProviderManager.getInstance(mContext).getProvider(1);
            String response = tsmProvider.execTsmCommonOta(data);
            LogUtils2.log(TAG, String.format("getIgnoredAidList: response = %s", response));

            // A parsable list is saved and stops further fetches. A response with no usable AIDs
            // gives false but leaves fetching on.
            if (response != null) {
                if (saveAids(response)) {
                    okToUpdateIgnoreAids = false;
                    return true;
                }
                return false;
            } else {
                // A null response also returns true, but leaves the flag set, so the next call
                // fetches again.
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 保存从服务器返回的Aid list
     *
     * @param response
     */
    private boolean saveAids(String response) {
        // Splits the server list by category ordinal into ignored and bus-card sets. Both sets are
        // persisted with the response version, and the matching SEConstants array is replaced only
        // when its set is non-empty, so an empty category keeps the current array.
        ResponseDefaultOrIgnoreAidInfo responseIgnoreAidInfo = GsonUtils.fromJson(response, ResponseDefaultOrIgnoreAidInfo.class);
        List<AidInfo> aidInfoList = responseIgnoreAidInfo.getAid_info_list();
        if (aidInfoList == null || aidInfoList.size() <= 0) {
            return false;
        }
        Set<String> ignoredAids = new HashSet<>();
        Set<String> buscardAids = new HashSet<>();
        for (AidInfo aidInfo : aidInfoList) {
            if (aidInfo.getAidCategory() == AidInfo.AID_CATEGORY.IGNORED_AIDS.ordinal()) {
                ignoredAids.add(aidInfo.getAid());
            } else if (aidInfo.getAidCategory() == AidInfo.AID_CATEGORY.BUS_CARD_AIDS.ordinal()) {
                buscardAids.add(aidInfo.getAid());
            }
        }
        // A response whose AIDs fall in neither category is treated like an empty one and nothing
        // is stored.
        if (ignoredAids.isEmpty() && buscardAids.isEmpty()) {
            return false;
        }
        String aidVersion = responseIgnoreAidInfo.getAid_version();
        CardPrefs.getInstance(mContext).saveAids(ignoredAids, buscardAids, aidVersion);
        if (!ignoredAids.isEmpty()) {
            SEConstants.IGNORED_AIDS = ignoredAids.toArray(new String[ignoredAids.size()]);
        }
        if (!buscardAids.isEmpty()) {
            SEConstants.BUS_AIDS = buscardAids.toArray(new String[buscardAids.size()]);
        }
        return true;
    }

    /**
     * @param aid
     * @return success or fail
     */
    public final boolean uploadDefaultCard(String aid, String version) {
        // Posts the activated AID with the list version. A response is also parsed as a list
        // update, so one round trip can refresh the ignored and bus-card sets.
        HashMap<String, String> paramsMap = new HashMap<>(2);
        paramsMap.put("operation", "uploaddefaultcard");
        paramsMap.put("aid_version", version);
        paramsMap.put("default_aid", aid);
        String command = "uploaddefaultcard";
        String data = SnbUtils.mapToJson(paramsMap);
        LogUtils2.log(TAG, String.format("uploadDefaultCard: command = %s", command));
        try {
            TsmProvider tsmProvider = (TsmProvider) ProviderManager.getInstance(mContext).getProvider(1);
            String response = tsmProvider.execTsmCommonOta(data);
            LogUtils2.log(TAG, String.format("uploadDefaultCard: response = %s", response));
            if (response != null) {
                saveAids(response);
            }
            // Returns true whenever the request did not throw, even if the response was null or
            // carried no AIDs.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the eSE reader of the SE service.
     */
    private Reader initSEReader() {
        // Uses the first reader whose name starts with "eSE". Finding it publishes the reader and
        // mConnected, then wakes both checkSEServiceConnected and getSEReader waiters. When
        // readers exist but none matches, the previous mSEReader is returned and mConnected is
        // unchanged.
        Reader seReader = null;
        if (mSEService != null) {
            Reader[] readers = mSEService.getReaders();
            if (readers != null) {
                for (Reader reader : readers) {
                    Log.d(TAG,reader.getName());
                    if (reader.getName().startsWith("eSE")) {
                        synchronized (SEManagerService.class) {
                            mSEReader = reader;
                        }
                        // mConnected is set under the same monitor that checkSEServiceConnected
                        // waits on, so the notify cannot be missed between its check and its wait.
                        synchronized (mSEServiceCallback) {
                            mConnected = true;
                            mSEServiceCallback.notifyAll();
                        }
                        synchronized (mGetSEReaderLock) {
                            mGetSEReaderLock.notifyAll();
                        }
                        Log.d(TAG, "SEService get eSE reader success");
                        break;
                    }
                }
                return mSEReader;
            } else {
                Log.e(TAG, "SEService getReaders failed, readers is null");
            }
        }
        return seReader;
    }

    /**
     * Clear cache
     */
    public void destroy() {
        // Tears down the singleton: the SE reader, connection flag and service are dropped, the
        // callback is cleared and the thread stops. mContext and mInstance become null, so this
        // object must not be used again, and the next getInstance builds a new one.
        if (Constants.D) {
            Log.d(TAG, "clearData");
        }
        synchronized (SEManagerService.class) {
            if (mSEService != null) {
                mSEReader = null;
                mConnected = false;
                mSEService.shutdown();
            }

            mCallBackImpl = null;
            // quitSafely lets messages that are already due finish, but delayed ones such as a
            // pending upload are dropped.
            mBusinessHandlerThread.quitSafely();
            CardPrefs.getInstance(mContext).release();
            mContext = null;
            mInstance = null;
        }
    }
}

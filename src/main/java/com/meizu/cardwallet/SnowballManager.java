/*
 * Singleton front end that runs bus-card and secure-element operations through a wallet service
 * provider obtained from SnowballService, and through the SE manager. It covers applet lists,
 * default-card reads and switches, card detail, transactions, opening, top-up and deletion of
 * cards, fees, refunds, order queries and device identifiers. Simple queries go through
 * runCommand, which maps a command code to one provider call and parses its response; order and
 * card-lifecycle work builds a Card via BusCardFactory and delegates to it. Results reach the
 * caller's ICardWalletCallback as a Bundle tagged with callbackType and callbackStatus 0. Failures
 * mostly arrive as an int holding the underlying code shifted left five bits, with a per-operation
 * tag in the low five bits. Shared state is the singleton, a screen wake lock held during apply
 * and delete, mLock serializing default-card switches with top-ups, and cached CPLC, IMEI and SN
 * values.
 */
package com.meizu.cardwallet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.BusCardFactory;
import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.buscard.LntSupportCityAllList;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.data.Card;
import com.meizu.cardwallet.data.snbdata.ActivityCarrier;
import com.meizu.tsmagent.data.snbdata.BaseResponse;
import com.meizu.cardwallet.data.snbdata.GetExceptionOrdersResp;
import com.meizu.cardwallet.data.snbdata.GetOrderStatusResp;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;
import com.meizu.cardwallet.data.snbdata.LntSupportCityResp;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.error.ErrorCodeException;
import com.meizu.cardwallet.mzserver.MzServerUtils;
import com.meizu.cardwallet.utils.SharedPreferenceUtil;
import com.meizu.cardwallet.utils.SnbUtils;
import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.business.common.IWalletServiceProvider;
import com.elterix.business.common.SnowballService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SnowballManager {
    private static final String TAG = "SnowballManager";
    /**
     * Application context only, taken in the constructor, so the singleton never holds on to a
     * caller's Activity.
     */
    private Context mContext;
    /**
     * Listener told about the provider; set once at construction and cleared by clearData.
     */
    private IServiceConnCallback mCallBackImpl = null;
    /**
     * Source of mService; destroyed and nulled by clearData.
     */
    private SnowballService mSnowballService = null;
    /**
     * Provider that runCommand, fetchCplc and setUid call for every SDK request.
     */
    private IWalletServiceProvider mService = null;
    /**
     * Created once in the constructor as non-reference-counted, so a single release undoes any
     * number of acquires.
     */
    private PowerManager.WakeLock  mScreenOnWakeLock = null;
    /**
     * Set true in the constructor because the provider is fetched synchronously there; getInstance
     * checks it before replaying onServiceConnected.
     */
    private boolean mConnected = false;
    private static SnowballManager sInstance = null;
    private final Object mLock = new Object(); // serializes default card switching and top up
    /**
     * In-memory CPLC cache filled by getCplc; an empty value makes the next call look it up again.
     */
    private String mCplc = null;
    /**
     * Process-wide cache for getPackageName, primed by the constructor.
     */
    private static String sPackageName = null;
    /**
     * In-memory caches for getImei and getSn; null means not yet resolved.
     */
    private String mImei = null;
    private String mSn = null;

    /**
     * Command codes accepted by runCommand; codes 2, 4 and 100 to 103 only log a warning there and
     * return the unsupported code.
     */
    public static final int
            CMD_GET_CARD_LIST          = 0,
            CMD_GET_SE_APPLIST         = 1,
            CMD_GET_DEFAULT_CARDS      = 2,
            CMD_SET_DEFAULT_CARD       = 3,
            CMD_IS_DEFAULT_CARD        = 4,
            CMD_GET_CARD_DETAIL        = 5,
            CMD_GET_TRANSCATION_RECORD = 6,
            CMD_GET_FULL_CARD_NO       = 8,
            CMD_CHK_SUPPORT_STATUS     = 100,
            CMD_INIT_ENV               = 101,
            CMD_WRITE_CONFIG_RECORD    = 102,
            CMD_INIT_MSPSE             = 103,
            CMD_QUERY_CITY_AND_CARDLIST = 104;

    /**
     * Private: built only by getInstance, which guarantees a non-null context here.
     */
    private SnowballManager(Context context, IServiceConnCallback cb) {
        mContext = context.getApplicationContext();
        mCallBackImpl = cb;
        // The provider is obtained synchronously here, so the object counts as connected as soon
        // as construction finishes.
        mSnowballService = SnowballService.getInstance(context);
        mService = mSnowballService.getWalletServiceProvider();
        mConnected = true;
        if (mCallBackImpl == null) {
            Log.e(TAG, "SnowballManager constructed, but mCallBackImpl is null");
        } else {
            // The listener is notified from inside the constructor, before the wake lock exists
            // and before getInstance has published the singleton.
            mCallBackImpl.onServiceConnected(mService);
        }
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time;
                // ON_AFTER_RELEASE keeps it lit a little after release.
                if (mScreenOnWakeLock == null) {
                    if (Constants.D) Log.d(TAG, "Create wakeup screen lock");
                    // first part:force wake screen on;second part:keep screen on for a while after lock off
                    mScreenOnWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
                            TAG);
                    // Without reference counting, wakeupScreen's release-then-acquire cannot pile
                    // up acquisitions, and one release always frees the lock.
                    mScreenOnWakeLock.setReferenceCounted(false);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Create wakeup screen lock exception");
            e.printStackTrace();
        }

        // Primes the static package-name cache while a context is at hand.
        getPackageName(context);
    }

    /**
     * Returns the singleton, creating it on the first call with a non-null context; returns null
     * while none exists and context is null. When the instance already exists, the stored listener
     * is notified again. The cb argument is then not stored.
     */
    public static SnowballManager getInstance(Context context, IServiceConnCallback cb) {
        if (sInstance == null) {
            synchronized(SnowballManager.class) {
                // Second check inside the class lock, so two threads racing on the first call
                // build only one instance.
                if (sInstance == null && context != null) {
                    sInstance =  new SnowballManager(context, cb);
                }else if (sInstance != null ) {
                    // Replays the connection to the listener stored at construction, only while it
                    // and the provider are both present.
                    if(sInstance.mConnected && sInstance.mCallBackImpl != null && sInstance.mService != null) {
                        sInstance.mCallBackImpl.onServiceConnected(sInstance.mService);
                    }else {
                        Log.i(TAG, "1-mConnected = " + sInstance.mConnected + ", mService = " + sInstance.mService);
                    }
                }else {
                    Log.i(TAG, "1-mInstance = " + sInstance + ", context = " + context);
                }
            }
        } else if (sInstance != null) {
            if (sInstance.mConnected && sInstance.mCallBackImpl != null && sInstance.mService != null) {
                sInstance.mCallBackImpl.onServiceConnected(sInstance.mService);
            }else {
                Log.i(TAG, "2-mConnected = " + sInstance.mConnected + ", mService = " + sInstance.mService);
            }
        } else {
            Log.i(TAG, "2-mInstance = " + sInstance + ", context = " + context);
        }
        return sInstance;
    }

    /**
     * Restarts the screen wake lock: an already held lock is released first, then acquired again
     * with no timeout, so it stays held until releaseWakeupScreenLock.
     */
    private final synchronized void wakeupScreen() {
        Log.i(TAG, "wakeupScreen");
        try {
            if (mScreenOnWakeLock != null) {
                if (mScreenOnWakeLock.isHeld()) {
                    mScreenOnWakeLock.release();
                }
                // Acquired without a timeout; every path of applyCard and deleteCard that calls
                // wakeupScreen ends in releaseWakeupScreenLock.
                mScreenOnWakeLock.acquire();
            } else {
                Log.w(TAG, "wakeupScreen: mScreenOnWakeLock is null");
            }
        } catch (Exception e) {
            Log.w(TAG, "wakeupScreen exception");
            e.printStackTrace();
        }
    }

    /**
     * Frees the screen wake lock if held; safe to call repeatedly because a second call only logs.
     */
    private final synchronized void releaseWakeupScreenLock() {
        Log.i(TAG, "release wakeupscreen lock");
        try {
            if (mScreenOnWakeLock != null) {
                if (mScreenOnWakeLock.isHeld()) {
                    mScreenOnWakeLock.release();
                } else  {
                    Log.i(TAG, "releaseWakeupScreenLock: mScreenOnWakeLock has been released, do nothing");
                }
            } else {
                Log.w(TAG, "releaseWakeupScreenLock: mScreenOnWakeLock is null");
            }
        } catch (Exception e) {
            Log.w(TAG, "releaseWakeupScreenLock exception");
            e.printStackTrace();
        }
    }

    /**
     * Tears down the singleton: destroys the SDK service, drops the wake lock and listener, shuts
     * the preference helper down, and clears sInstance so the next getInstance builds a new
     * instance.
     */
    public void clearData() {
        if (Constants.D) Log.d(TAG, "clearData");
        if (mSnowballService != null) {
            mSnowballService.destroy();
            mSnowballService = null;
        }
        // The lock is released before the field is nulled; in the other order the held lock could
        // not be reached again.
        releaseWakeupScreenLock();
        mScreenOnWakeLock = null;
        mCallBackImpl = null;
        SharedPreferenceUtil.getInstance(mContext).shutdown();
        sInstance = null;
    }

    /**
     * Maps one command code to one provider call and returns the parse result, with the response
     * text in result[0]. Most supported commands throw ErrorCodeException on a non-zero code.
     * Codes that only log leave the initial unsupported code, and unknown codes return 0.
     */
    private int runCommand(int cmd, String parameters, String[] result)
            throws RemoteException, ErrorCodeException {
        int errCode = ErrorCode.ERR_CODE_UNSUPPORT;

        switch (cmd) {
        case CMD_GET_CARD_LIST:
            // Card list does not reach the provider; SnbUtils.alwaysSucceed fills result itself.
            errCode = SnbUtils.alwaysSucceed(result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardListQuery error", errCode);
            }
            break;

        case CMD_GET_SE_APPLIST:
            // The parameters argument is not passed on for this command; cardListQuery takes none.
            errCode = SnbUtils.parseSdkBaseResponse(mService.cardListQuery(), result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardListQuery error", errCode);
            }
            break;

        case CMD_GET_DEFAULT_CARDS:
            Log.w(TAG, "CMD_GET_DEFAULT_CARDS is no longer work");
            break;

        case CMD_SET_DEFAULT_CARD:
            errCode = SnbUtils.parseSdkBaseResponse(mService.cardSwitch(parameters), result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardSwitch error", errCode);
            }
            break;

        case CMD_IS_DEFAULT_CARD:
            Log.w(TAG, "CMD_IS_DEFAULT_CARD is no longer work");
            break;

        case CMD_GET_CARD_DETAIL:
            errCode = SnbUtils.parseSdkBaseResponse(mService.cardQuery(parameters), result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardQuery error", errCode);
            }
            break;

        case CMD_GET_TRANSCATION_RECORD:
            errCode = SnbUtils.parseSdkBaseResponse(mService.transQuerySe(parameters), result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardTransRecordsQuery error", errCode);
            }
            break;

        case CMD_GET_FULL_CARD_NO:
            // The full card number comes from the generic service entry point, selected by the
            // method name string.
            String fullCardNoRes = mService.service("getFullCardNo", parameters);
            Log.v(TAG, "getFullCardNo: " + fullCardNoRes);
            errCode = SnbUtils.parseSdkBaseResponse(fullCardNoRes, result);
            if (errCode != 0) {
                throw new ErrorCodeException("cardQuery error", errCode);
            }
            break;

        case CMD_CHK_SUPPORT_STATUS:
            Log.w(TAG, "CMD_CHK_SUPPORT_STATUS is no longer work");
            break;

        case CMD_INIT_ENV:
            Log.w(TAG, "CMD_INIT_APPLET is no longer work");
            break;

        case CMD_WRITE_CONFIG_RECORD:
            Log.w(TAG, "CMD_INIT_APPLET is no longer work");
            break;

        case CMD_INIT_MSPSE:
            Log.w(TAG, "CMD_INIT_APPLET is no longer work");
            break;

        case CMD_QUERY_CITY_AND_CARDLIST:
            // Unlike the other provider calls, a non-zero parse code is returned rather than
            // thrown, so callers see it in the return value.
            errCode = SnbUtils.parseSdkBaseResponse(mService.service("queryCityAndCardList", parameters), result);
            break;

        // Unknown command codes count as success with result left untouched.
        default:
            errCode = 0;
            break;
        }
        return errCode;
    }

    /**
     * @return true once the wallet service provider has been obtained.
     */
    public final boolean isConnected() {
        return mConnected;
    }

    /**
     * Merges two applet lists: the SDK's list and the non-SDK applets read straight from the
     * secure element. It reports one combined Bundle array, which succeeds if either source
     * succeeded. The return is res OR res2: res2 alone when a list was built, otherwise the packed
     * SDK error ORed with res2.
     */
    public int getSeAppList(ICardWalletCallback cb) {
        // Single-slot out array that runCommand fills with the SDK response text.
        String[] seCardLists = new String[1];
        String errMsg = null;
        int res = 0;
        int res2 = 0;
        Bundle[] bList = null;

        try {
            // SDK failures are caught below so that the SE reader pass still runs even when the
            // SDK call fails.
            res = runCommand(CMD_GET_SE_APPLIST, null, seCardLists);
        } catch (RemoteException e) {
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            errMsg = e.getMessage();
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            res = e.getErrorCode();
            errMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errMsg + ", errorCode = " + res);
            e.printStackTrace();
        } catch (Exception e) {
            res = ErrorCode.ERR_CODE_EXCEPTION;
            errMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errMsg);
            e.printStackTrace();
        }
        if (Constants.D) Log.d(TAG, "seCardsList = " + seCardLists[0]);

        String [] nonSnbCardsList = new String[1];
        //filter none snb card apps from mz aidlist
        SEManager mSEManager = SEManager.getInstance(mContext, mCallBackImpl);
        // Reader mode 5 selects every AID, and the SDK list is handed in so listNonSnbSeApps can
        // leave those applets out.
        res2 = SnbUtils.listNonSnbSeApps(mSEManager.getSEReader(5/*AID_SELECT_MODE_ALL*/), nonSnbCardsList, seCardLists[0]);

        // Either source succeeding is enough; a null list from the other side simply adds no
        // Bundles.
        if (res == 0 || res2 == 0) {
            Bundle[] bListSnb = null;
            Bundle[] bListNoneSnb = null;
            if (seCardLists[0] != null) {
                bListSnb = SnbUtils.filterAppletBundles(mContext, seCardLists[0]);
            }
            if (nonSnbCardsList[0] != null) {
                bListNoneSnb = SnbUtils.filterAppletBundles(mContext, nonSnbCardsList[0]);
            }
            // Lengths fall back to 0 so the combined array is exactly as large as the Bundles
            // produced, SDK ones first.
            int bListSnbLength = bListSnb == null ? 0 : bListSnb.length;
            int bListNoneSnbLength = bListNoneSnb == null ? 0 : bListNoneSnb.length;
            // For example, 3 SDK Bundles and 2 SE-only Bundles give an array of 5 with the SDK
            // entries at indexes 0 to 2.
            bList = new Bundle[bListSnbLength + bListNoneSnbLength];
            int i = 0;
            if (bListSnb != null) {
                for (Bundle bundle : bListSnb) {
                    bList[i++] = bundle;
                    if (Constants.D) {
                        Log.d(TAG, "getSEAppList: bListSnb: aid = " + bundle.getString("appletID"));
                        Log.d(TAG, "getSEAppList: bListSnb: activation_status = " + bundle.getString("activation_status"));
                    }
                }
            } else {
                Log.d(TAG, "getSEAppList: bListSnb is null");
            }
            if (bListNoneSnb != null) {
                for (Bundle bundle : bListNoneSnb) {
                    bList[i++] = bundle;
                    if (Constants.D) {
                        Log.d(TAG, "getSEAppList: bListNoneSnb: aid = " + bundle.getString("appletID"));
                        Log.d(TAG, "getSEAppList: bListNoneSnb: activation_status = " + bundle.getString("activation_status"));
                    }
                }
            } else {
                Log.d(TAG, "getSEAppList: bListNoneSnb is null");
            }
            if (Constants.V) Log.d(TAG, "getSEAppList: bList.len = " + bList.length + ", i = " + i);
            res = 0; // success as soon as either list could be read
        }

        // bList is non-null only when the merge block ran, so this branch mirrors the success test
        // above.
        if (bList != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            bundle.putInt("callbackStatus", 0);
            bundle.putInt("callbackType", Constants.CALLBACK_TYPE_GET_SNB_SE_APP_LIST);
            bundle.putParcelableArray("result", bList);
            cb.onResult(bundle);
        } else {
            Log.w(TAG, "getSEAppList: res = " + res + "res2 = " + res2);
            // Packs the code with tag 3: an SDK code of -2 gives (-2 << 5) | 3 = -64 | 3 = -61.
            int errAll = res << 5 | 3;
            cb.onError(errAll, (errMsg + ", res = " + errAll + "res2 = " + res2));
            res = errAll;
        }

        return res | res2;
    }

    /**
     * Synchronous variant of the SDK applet list that returns the raw response in result[0] and an
     * error code instead of calling back.
     */
    public int queryCardList(String cityCode, String[] result) {
        int errCode = 0;
        String errorMsg = null;
        try {
            // cityCode is handed to runCommand, but the CMD_GET_SE_APPLIST branch does not forward
            // it to the provider.
            errCode = runCommand(CMD_GET_SE_APPLIST, cityCode, result);
            if (Constants.D) Log.d(TAG, "seCardsList = " + result[0]);
        } catch (RemoteException e) {
            errCode = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            errorMsg = e.getMessage();
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            errCode = e.getErrorCode();
            errorMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errorMsg + ", errorCode = " + errCode);
            e.printStackTrace();
        } catch (Exception e) {
            errCode = ErrorCode.ERR_CODE_EXCEPTION;
            errorMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errorMsg);
            e.printStackTrace();
        }
        return errCode;
    }

    /**
     * Lists the secure-element applets that are not in the given SDK list, using the same all-AID
     * reader mode as getSeAppList.
     */
    public int getSeReaderData(String [] nonSnbCardsList, String seCardLists) {
        SEManager mSEManager = SEManager.getInstance(mContext, mCallBackImpl);
        return SnbUtils.listNonSnbSeApps(mSEManager.getSEReader(5/*AID_SELECT_MODE_ALL*/), nonSnbCardsList, seCardLists);
    }

    /**
     * Always returns 0 without calling the callback.
     */
    public int getDefaultCards(ICardWalletCallback cb) {
        return 0;
    }

    /**
     * Reads the current default card AID from the SE manager and reports it; an exception turns
     * into code -47999995 with the exception message as error text.
     */
    public int getDefaultCard(ICardWalletCallback cb) {
        int res = 0;
        String[] defaultCardRes = new String[1];
        try {
            SEManager seMgr = SEManager.getInstance(mContext, mCallBackImpl);
            res = seMgr.getDefaultCard(defaultCardRes);
            Log.i(TAG, "defaultCard aid: " + defaultCardRes[0]);
        } catch (Exception e) {
            e.printStackTrace();
            // The message goes into the same slot so onError below can report it as text.
            defaultCardRes[0] = e.getMessage();
            res = -47999995;
        }

        if (res == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("callbackStatus", 0);
            bundle.putInt("callbackType", Constants.CALLBACK_TYPE_GET_DEFAULT_CARD);
            bundle.putString("result", defaultCardRes[0]);
            cb.onResult(bundle);
        } else {
            // Packs the failure with operation tag 5 in the low five bits.
            int errAll = res << 5 | 5;
            cb.onError(errAll, defaultCardRes[0]);
            res = errAll;
        }
        return res;
    }

    /**
     * Makes defaultCard the default AID unless it already is, and reports the outcome. The
     * compare-and-switch runs under mLock so it cannot interleave with a top-up or another switch.
     * The success Bundle carries the AID both at top level and in a nested result flagged as
     * default.
     */
    public int setDefaultCard(ICardWalletCallback cb, String defaultCard) {
        int res = 0;
        String errMsg = null;
        try {
            synchronized(mLock) {
                SEManager seMgr = SEManager.getInstance(mContext, mCallBackImpl);
                String [] defaultCardRes = new String[1];
                // The return code of this read is not checked; only the AID it leaves in the slot
                // is compared.
                seMgr.getDefaultCard(defaultCardRes);
                String curDefaultCard = defaultCardRes[0];
                Log.i(TAG, "getDefaultCard is: " + curDefaultCard);
                // If the AID already matches, no switch is made, res stays 0, and the caller still
                // gets a success result.
                if (!StringUtils2.isEqual(defaultCard, curDefaultCard)) {
                    res = seMgr.setDefaultCard(defaultCard);
                    Log.i(TAG, "setDefaultCard start: now hand over to SEManager");
                } else {
                    Log.i(TAG, "setDefaultCard start: same aid");
                }
            }
        } catch (Exception e) {
            res = ErrorCode.ERR_CODE_EXCEPTION;
            errMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errMsg);
            e.printStackTrace();
        }

        if (Constants.D) Log.d(TAG, "setDefaultCard end: aid = " + defaultCard + ", res = " + res);
        if (res == 0) {
            Bundle result = new Bundle();
            result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            result.putString("appletID", defaultCard);
            result.putInt("callbackStatus", 0);
            Bundle bundleTmp = new Bundle();
            bundleTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            bundleTmp.putString("appletID", defaultCard);
            bundleTmp.putBoolean("isDefaultCard", true);
            result.putBundle("result", bundleTmp);
            result.putInt("callbackType", Constants.CALLBACK_TYPE_SET_DEFAULT_CARD);
            cb.onResult(result);
        } else {
            // Packs the failure with tag 6; the message is null when SEManager returned an error
            // code without throwing.
            int errAll = res << 5 | 6;
            cb.onError(errAll, errMsg);
            res = errAll;
        }

        return res;
    }

    /**
     * Compares appId to the current default AID ignoring letter case, reports a nested
     * isDefaultCard flag, and returns 1 if it matches, else 0. It always ends in onResult.
     */
    public int isDefaultCard(ICardWalletCallback cb, String appId) {
        boolean res = false;
        String [] defaultCardRes = new String[1];
        // Null arguments here depend on an SEManager instance already existing from earlier calls.
        SEManager seMgr = SEManager.getInstance(null, null);
        seMgr.getDefaultCard(defaultCardRes);
        res = appId.equalsIgnoreCase(defaultCardRes[0]);
        Bundle bundle = new Bundle();
        bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        bundle.putString("appletID", appId);
        bundle.putInt("callbackStatus", 0);
        bundle.putInt("callbackType", Constants.CALLBACK_TYPE_IS_DEFAULT_CARD);
        Bundle bundleTmp = new Bundle();
        bundleTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        bundleTmp.putString("appletID", appId);
        bundleTmp.putBoolean("isDefaultCard", res);
        bundle.putBundle("result", bundleTmp);
        cb.onResult(bundle);
        return (res == true) ? 1 : 0;
    }

    /**
     * Fetches card detail from the SDK by a JSON tag built from appId and cityCode, then parses it
     * into a Bundle for the callback. A response that cannot be parsed is reported with a fixed
     * code that is not packed.
     */
    public int getCardDetail(ICardWalletCallback cb, String appId, String cityCode) {
        int res = 0;
        String [] cardDetailRes = new String[1];
        String errCode = null;
        try {
            Log.i(TAG, "getCardDetail by snb sdk");
            res = runCommand(CMD_GET_CARD_DETAIL, SnbUtils.buildCardIdTagJson(appId, cityCode), cardDetailRes);
            // For this one AID the detail is completed with the full card number from a second SDK
            // call.
            if (TextUtils.equals(appId, "9156000014010001")) {
                String [] fullCardNoRes = new String[1];
                int resTmp = runCommand(CMD_GET_FULL_CARD_NO, SnbUtils.buildCardIdTagJson(appId, cityCode), fullCardNoRes);
                // The merge happens only when the second call returns 0; an ErrorCodeException
                // from it goes to the catch below and fails the whole detail.
                if (resTmp == 0) {
                    cardDetailRes[0] = SnbUtils.mergeCardNumber(cardDetailRes, fullCardNoRes[0]);
                }
            }
        } catch (RemoteException e) {
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            res = e.getErrorCode();
            errCode = e.getMessage();
            Log.w(TAG, "errorMsg = " + errCode + ", errorCode = " + res);
            e.printStackTrace();
        } catch (Exception e) {
            res = ErrorCode.ERR_CODE_EXCEPTION;
            errCode = e.getMessage();
            Log.w(TAG, "errorMsg = " + errCode);
            e.printStackTrace();
        }

        if (res == 0) {
            Bundle bundleTmp = new Bundle();
            bundleTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            bundleTmp.putString("appletID", appId);
            Bundle bundle = SnbUtils.parseCardInfo(cardDetailRes[0], appId);
            // parseCardInfo returning null is the only failure after a successful SDK call.
            if (bundle == null) {
                errCode = "NoSuchElementException";
                res = -192000406;
                cb.onError(-192000406, errCode);
            } else {
                bundle.putString("appletID", appId);
                bundleTmp.putInt("callbackStatus", 0);
                bundleTmp.putInt("callbackType", Constants.CALLBACK_TYPE_GET_CARD_DETAIL);
                bundleTmp.putBundle("result", bundle);
                cb.onResult(bundleTmp);
            }
        } else {
            // Packs the failure with tag 0xa (10); the AID itself is passed as the error text.
            int errAll = res << 5 | 0xa;
            cb.onError(errAll, appId);
            res = errAll;
        }

        return res;
    }

    /**
     * Callback-free card detail read used after apply and top-up. On success result[0] holds the
     * parsed Bundle, which may be null; on failure it holds a String message. Callers cast
     * result[0] according to the return code.
     */
    private int queryCardDetail(String appId, String cityCode, Object[] result) {
        String [] cardDetailRes = new String[1];
        int res = 0;
        String errMsg = null;
        try {
            Log.i(TAG, "getCardDetail by snb sdk");
            res = runCommand(CMD_GET_CARD_DETAIL, SnbUtils.buildCardIdTagJson(appId, cityCode), cardDetailRes);
        } catch (RemoteException e) {
            errMsg = "RemoteException: " + e.toString();
            e.printStackTrace();
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
        } catch (ErrorCodeException e) {
            res = e.getErrorCode();
            errMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + e.getMessage() + ", errorCode = " + res);
            e.printStackTrace();
        } catch (Exception e) {
            errMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errMsg);
            e.printStackTrace();
            res = ErrorCode.ERR_CODE_EXCEPTION;
        }
        if (res == 0) {
            Bundle bundle = SnbUtils.parseCardInfo(cardDetailRes[0], appId);
            result[0] = bundle;
        } else {
            result[0] = errMsg;
        }

        return res;
    }

    /**
     * Reads the card production life-cycle data (CPLC) from the provider into result[0]. It
     * returns 0 with the value on success, or an error code with result[0] set to null.
     */
    public int fetchCplc(String[] result) {
        int res = 0;
        try {
            res = SnbUtils.parseSdkBaseResponse(mService.getCplc(), result);
            // The SDK response is JSON holding a cplc field; a null or malformed response throws
            // here and ends up as ERR_CODE_EXCEPTION.
            JSONObject jsonObj = new JSONObject(result[0]);
            // optString yields an empty string when the field is absent, so success can still come
            // with an empty CPLC.
            result[0] = jsonObj.optString("cplc");
            if (Constants.D) Log.d(TAG, "eSE cplc = " + result[0]);
        } catch (Exception e) {
            Log.w(TAG, "errorMsg = " + e.getMessage());
            e.printStackTrace();
            res = ErrorCode.ERR_CODE_EXCEPTION;
        }

        // Clears the slot so callers never see partial response text when the code is non-zero.
        if (res != 0) result[0] = null;
        return res;
    }

    /**
     * Returns the CPLC from the first source that has one: memory, then preferences, then the
     * provider via fetchCplc. A provider value is written back to preferences only when it is
     * non-empty.
     */
    public String getCplc() {
        String cplc = null;
        if (!TextUtils.isEmpty(mCplc)) {
            cplc = mCplc;
        } else {
            SharedPreferenceUtil cplcSharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
            cplc = cplcSharedPreferenceUtil.getCplc();
            if (TextUtils.isEmpty(cplc)) {
                String [] cplcRes = new String[1];
                fetchCplc(cplcRes);
                cplc = cplcRes[0];
                if (!TextUtils.isEmpty(cplc)) {
                    cplcSharedPreferenceUtil.updateCplc(cplc);
                }
            }
            // Stored even when empty or null, and the isEmpty test at the top makes the next call
            // look it up again.
            mCplc = cplc;
        }
        return cplc;
    }

    /**
     * Builds the transaction elements a bus card needs before opening, for the given
     * transaction_action_type, and reports them with the card's AID. Bank ("0") and unknown types
     * fail with a fixed code.
     */
    public int applyCardPrepare(ICardWalletCallback cb, Bundle cardInfo) {
        int res = -48000088;
        String cardType = cardInfo.getString("appletType");
        String cityCode = cardInfo.getString("cityCode");
        String cardID = cardInfo.getString("cardID");

        if ("1".equals(cardType)) {
            Log.i(TAG, "applyCardPrepare: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            // The card reference falls back to appletID; with neither key present the call fails
            // before any card is built.
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000216;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            Bundle appCardInfo = new Bundle();
            // The Card built by the factory supplies the elements for the requested action type.
            Bundle[] appTransElements = card.buildTransElements(cardInfo.getString("transaction_action_type"));
            Bundle callbackTmp = new Bundle();

            callbackTmp.putInt("callbackStatus", 0);
            callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_APPLY_CARD_PREPARE);

            appCardInfo.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            appCardInfo.putParcelableArray("appTransElements", appTransElements);
            appCardInfo.putString("appletType", cardType);
            appCardInfo.putString("cardReferenceID", cardReferenceID);
            appCardInfo.putString("appletID", card.getAid());

            // LNT-family cards also need the city code and card ID echoed back to the caller.
            if (BusConstants.isLNTBusCard(cardReferenceID)) {
                appCardInfo.putString("cityCode", cityCode);
                appCardInfo.putString("cardID", cardID);
            }

            callbackTmp.putBundle("result", appCardInfo);

            cb.onResult(callbackTmp);
            res = 0;
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "applyCardPrepare: CARD_TYPE_BANK");
            res = -48000088;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "applyCardPrepare: unknown card type, cardType = " + cardType);
            res = -48000088;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    /**
     * Opens a bus card and reports its detail and order status. The screen is kept awake for the
     * whole call, and every return path releases the wake lock. Order data from cardInfo is copied
     * onto the Card before Card.applyCard runs. On success the card detail is read back from the
     * SDK.
     */
    public int applyCard(ICardWalletCallback cb, IProgressCallback progress, Bundle cardInfo) {
        int res = ErrorCode.ERR_CODE_UNSUPPORT;
        int applyRes = 0;
        wakeupScreen();

        String cardID = null;
        String cardType = null;
        String cityCode = null;
        String cardName = null;
        String appID = null;
        String cardReferenceID = null;
        Card card = null;
        // Shared with Card.applyCard and queryCardDetail, each of which can overwrite the slot.
        Object[] result = new Object[1]; // result[0] holds the card detail bundle on success, else an error message.
        cardType = cardInfo.getString("appletType");
        if ("1".equals(cardType)) {
            Log.i(TAG, "applyCard: CARD_TYPE_BUS");

            cardReferenceID = cardInfo.getString("cardReferenceID");
            cityCode = cardInfo.getString("cityCode");
            cardID = cardInfo.getString("cardID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "applyCardPrepareRes neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000215;
                    cb.onError(res, "applyCardPrepareRes neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    releaseWakeupScreenLock();
                    return res;
                }
            }

            // Flattening the Bundle lets the Activity carrier and order fields be read as plain
            // map entries.
            HashMap<String, Object> envMap = SnbUtils.bundleToMap(cardInfo, null);
            // use the caller's activity if given, otherwise the app context
            ActivityCarrier activity = (ActivityCarrier) envMap.get("currentActivity");
            Context context = mContext;
            if (activity != null) {
                context = activity.mActivity;
            }
            card = BusCardFactory.createCard(context, cardReferenceID, cityCode, cardID);

            // A caller-supplied order number is placed on the card so the apply continues that
            // order.
            String orderNo = (String) envMap.get("orderNo");
            if (orderNo != null) {
                GetOrdernoResponse response = new GetOrdernoResponse();
                response.setSnbOrderNo(orderNo);
                card.setOrdernoResponse(response);
            }
            card.setPaymentMoney((String) envMap.get("paymentMoney"));
            card.setPaymentChannel((String) envMap.get("paymentChannel"));
            card.setFlymeID((String) envMap.get("flymeID"));
            card.setPayType((String) envMap.get("pay_type"));
            card.setMobNum((String) envMap.get("phone_num"));

            cardName = card.getCardName();
            appID = card.getAid();
            Log.i(TAG, "applyCard: start apply the card " + card.getCardName());
            applyRes = card.applyCard(cb, progress, result);
            // res keeps the raw card result until the detail read below replaces it.
            res = applyRes;

            // 400405 is handled like success: read the card detail
            if (applyRes == 0 || applyRes == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                // The card detail read decides the final result, so a successful apply followed by
                // a failed detail read is reported as an error.
                res = queryCardDetail(appID, null, result);
            }
        } else if ("0".equals(cardType)) {
            Log.w(TAG, "applyCard: CARD_TYPE_BANK");
            result[0] = "Currently, unsupport bank card apply by elterix.";
        } else {
            result[0] = "Currently, unknown card type, cardType = " + cardType;
        }

        if (res == 0) {
            Bundle bundleCardDetail = (Bundle) result[0];
            // A null detail Bundle from parsing is replaced with an empty one so the identifying
            // keys can still be added.
            if (bundleCardDetail == null) bundleCardDetail = new Bundle();
            bundleCardDetail.putString("appletID", appID);
            bundleCardDetail.putString("appletType", cardType);
            bundleCardDetail.putString("appletName", cardName);
            Bundle callbackTmp = new Bundle();
            callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            callbackTmp.putInt("callbackStatus", 0);
            callbackTmp.putBoolean("cardPromotionFlag", "1".equals(card.getPromotionFlag()));
            callbackTmp.putString("payType", card.getPayType());
            callbackTmp.putBundle("result", bundleCardDetail);
            callbackTmp.putString("appletID", appID);
            callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_CARD_OPENED);
            if (card != null) {
                callbackTmp.putString("orderMoney", card.getPaymentMoney());
                callbackTmp.putString("paymentChannel", card.getPaymentChannel());
                if (Constants.D) Log.d(TAG, "applyCard: applyRes = " + applyRes + ", paymentResult = " + card.getPaymentResult());
                // orderStatus is "0" for a fresh apply and "2" for the already-personalised case.
                if (applyRes == 0) {
                    callbackTmp.putString("orderStatus", "0");
                } else if (applyRes == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                    callbackTmp.putString("orderStatus", "2");
                } else {
                    callbackTmp.putString("orderStatus", card.getPaymentResult() ? "2" : "1");
                }
                GetOrdernoResponse ordernoResponse = card.getOrdernoResponse();
                // With no order response on the card, orderStatus is overwritten to "1" whatever
                // was set above.
                if (ordernoResponse != null) {
                    callbackTmp.putString("orderNo", ordernoResponse.getSnbOrderNo());
                } else {
                    callbackTmp.putString("orderStatus", "1");
                }
            }
            cb.onResult(callbackTmp);
        } else {
            // Packs the failure with tag 9: for example an unsupported result of -5 would give
            // -160 | 9 = -151.
            int errAll = res << 5 | 9;
            Log.w(TAG, "applyCard: errorCode = " + errAll + ", errorMsg = " + result[0]);
            cb.onError(errAll, (String) result[0]);
            res = errAll;
        }
        // Paired with wakeupScreen at the top; the early return above releases the lock on its
        // own.
        releaseWakeupScreenLock();
        return res;
    }

    /**
     * Tops up a bus card's e-cash balance for an existing order, then reads the card detail back.
     * The same fallbacks as applyCard apply to card reference and context. This path takes no wake
     * lock, but it does take mLock.
     */
    public int eCashTopUp(ICardWalletCallback cb, IProgressCallback progress, Bundle cardInfo) {
        int res = ErrorCode.ERR_CODE_UNSUPPORT;
        String cardID = null;
        String cardType = null;
        String cityCode = null;
        String cardName = null;
        String appID = null;
        String cardReferenceID = null;
        Card card = null;
        Object[] result = new Object[1]; // result[0] holds the card detail bundle on success, else an error message.

        cardType = cardInfo.getString("appletType");
        cityCode = cardInfo.getString("cityCode");
        cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "eCashTopUp: CARD_TYPE_BUS");
            cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "topUpCardPrepare neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000212;
                    cb.onError(res, "topUpCardPrepare neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }

            // Order, payment, card number and promotion fields are copied from the caller onto the
            // Card before the top-up runs.
            HashMap<String, Object> envMap = SnbUtils.bundleToMap(cardInfo, null);
            // use the caller's activity if given, otherwise the app context
            ActivityCarrier activity = (ActivityCarrier) envMap.get("currentActivity");
            Context context = mContext;
            if (activity != null) {
                context = activity.mActivity;
            }
            card = BusCardFactory.createCard(context, cardReferenceID, cityCode, cardID);

            String orderNo = (String) envMap.get("orderNo");
            if (orderNo != null) {
                GetOrdernoResponse response = new GetOrdernoResponse();
                response.setSnbOrderNo(orderNo);
                card.setOrdernoResponse(response);
            }
            card.setPaymentMoney((String) envMap.get("paymentMoney"));
            card.setPaymentChannel((String) envMap.get("paymentChannel"));
            card.setFlymeID((String) envMap.get("flymeID"));
            card.setPayType((String) envMap.get("pay_type"));
            card.setCardNo((String) envMap.get("cardNo"));
            card.setPromotionFlag((String) envMap.get("promotionFlag"));

            cardName = card.getCardName();
            appID = card.getAid();

            Log.i(TAG, "eCashTopUp: start topup " + card.getCardName());
            // Holding mLock keeps a default-card switch from running in the middle of a top-up.
            synchronized(mLock) {
                res = card.eCashTopup(cb, progress, result);
            }
            // Detail is re-read only on success, so result[0] keeps the card's error message
            // otherwise.
            if (res == 0) {
                res = queryCardDetail(appID, null, result);
            }
        } else if ("0".equals(cardType)) {
            Log.w(TAG, "eCashTopUp: CARD_TYPE_BANK");
            result[0] = "Currently, unsupport bank card eCashTopUp by elterix.";
        } else {
            result[0] = "Currently, unknown card type, cardType = " + cardType;
        }

        if (res == 0) {
            Bundle bundleCardDetail = (Bundle) result[0];
            if (bundleCardDetail == null) bundleCardDetail = new Bundle();
            bundleCardDetail.putString("appletID", appID);
            bundleCardDetail.putString("appletType", cardType);
            bundleCardDetail.putString("appletName", cardName);
            Bundle callbackTmp = new Bundle();
            callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            callbackTmp.putInt("callbackStatus", 0);
            callbackTmp.putBundle("result", bundleCardDetail);
            callbackTmp.putString("appletID", appID);
            callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_ECASH_TOP_UP);
            if (card != null) {
                // Reads the order number from the card's order response, which came from orderNo
                // in cardInfo or from the top-up itself.
                callbackTmp.putString("orderNo", card.getOrdernoResponse().getSnbOrderNo());
                callbackTmp.putString("orderMoney", card.getPaymentMoney());
                callbackTmp.putString("paymentChannel", card.getPaymentChannel());
                callbackTmp.putString("orderStatus", "0");
            } else {
                Log.w(TAG, "card create is failed, KEY_ORDER_*  values are null.");
            }
            cb.onResult(callbackTmp);
        } else {
            // Packs the failure with tag 0xc (12).
            int errAll = res << 5 | 0xc;
            Log.w(TAG, "eCashTopUp: errorCode = " + errAll + ", errorMsg = " + result[0]);
            cb.onError(errAll, (String) result[0]);
            res = errAll;
        }
        return res;
    }

    /**
     * Removes a bus card from the device with the screen held awake, releasing the wake lock on
     * every return path. Only the Flyme ID is copied onto the Card from the caller's map.
     */
    public int deleteCard(ICardWalletCallback cb, IProgressCallback progress, Bundle cardInfo) {
        int res = ErrorCode.ERR_CODE_UNSUPPORT;
        // Acquired before any validation, so the early return below must release it itself.
        wakeupScreen();

        String cardID = null;
        String cardType = null;
        String cityCode = null;
        String appID = null;
        String cardReferenceID = null;
        Card card = null;
        Object[] result = new Object[1];
        cardType = cardInfo.getString("appletType");
        cityCode = cardInfo.getString("cityCode");
        cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "deleteCard: CARD_TYPE_BUS");
            cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "deleteCardPrepareRes neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000215;
                    cb.onError(res, "deleteCardPrepareRes neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    releaseWakeupScreenLock();
                    return res;
                }
            }

            HashMap<String, Object> envMap = SnbUtils.bundleToMap(cardInfo, null);
            // use the caller's activity if given, otherwise the app context
            ActivityCarrier activity = (ActivityCarrier) envMap.get("currentActivity");
            Context context = mContext;
            if (activity != null) {
                context = activity.mActivity;
            }
            card = BusCardFactory.createCard(context, cardReferenceID, cityCode, cardID);
            card.setFlymeID((String) envMap.get("flymeID"));

            card.getCardName();
            appID = card.getAid();

            Log.i(TAG, "deleteCard: start delete the card " + card.getCardName());
            // Card.deleteCard fills result[0] with a message when it fails.
            res = card.deleteCard(cb, progress, result);
        } else if ("0".equals(cardType)) {
            Log.w(TAG, "deleteCard: CARD_TYPE_BANK");
            result[0] = "Currently, unsupport bank card apply by elterix.";
        } else {
            result[0] = "Currently, unknown card type, cardType = " + cardType;
        }

        if (res == 0) {
            Bundle callbackTmp = new Bundle();
            callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            callbackTmp.putInt("callbackStatus", 0);
            // The promotion flag is read from the Card, which was not given one from cardInfo in
            // this method.
            callbackTmp.putBoolean("cardPromotionFlag", "1".equals(card.getPromotionFlag()));
            callbackTmp.putString("appletID", appID);
            callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_DELETE_CARD);
            cb.onResult(callbackTmp);
        } else {
            // Packs the failure with tag 0xd (13).
            int errAll = res << 5 | 0xd;
            Log.w(TAG, "deleteCard: errorCode = " + errAll + ", errorMsg = " + result[0]);
            cb.onError(errAll, (String) result[0]);
            res = errAll;
        }
        releaseWakeupScreenLock();

        return res;
    }

    /**
     * Asks the SDK for supported cities near a coordinate and reports the available cities,
     * filtered by LntSupportCityAllList, along with the recommended city. Only RemoteException and
     * ErrorCodeException are caught here.
     */
    public int queryCitiesByLocation(double longitude, double latitude, ICardWalletCallback cb) {
        int res = 0;
        String errorMsg = null;
        String lon = String.valueOf(longitude);
        String lat = String.valueOf(latitude);
        // String.valueOf(0.0) gives "0.0", so an exact zero is sent as "0" instead; -0.0 also
        // compares equal to 0 and becomes "0".
        if (longitude == 0) {
            lon = String.valueOf(0);
        }
        if (latitude == 0) {
            lat = String.valueOf(0);
        }

        // The request body is a JSON object with both coordinates as strings, for example
        // {"longitude":"113.5","latitude":"22.2"}.
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("longitude", lon);
        jsonObj.addProperty("latitude", lat);
        String inputJson = jsonObj.toString();

        String[] queryCityAndCardListRes = new String[1];
        try {
            // For this command runCommand returns a failing parse code instead of throwing, so
            // errorMsg stays null on that path.
            res = runCommand(CMD_QUERY_CITY_AND_CARDLIST, inputJson, queryCityAndCardListRes);
        } catch (RemoteException e) {
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            res = e.getErrorCode();
            errorMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + e.getMessage() + "errorCode = " + res);
            e.printStackTrace();
        }

        if (res == 0) {
            LntSupportCityResp lntSupportCityResp = new Gson().fromJson(queryCityAndCardListRes[0], LntSupportCityResp.class);
            // If Gson gives no object, neither onResult nor onError is called and the method
            // returns 0.
            if (lntSupportCityResp != null) {
                Bundle callbackTmp = new Bundle();
                callbackTmp.putParcelableArrayList("usedCity", LntSupportCityAllList.filter(lntSupportCityResp.getAvailable_city()));
                callbackTmp.putParcelable("recommendedCity", lntSupportCityResp.getRecommended_city());
                cb.onResult(callbackTmp);
            }
        } else {
            // Packs the failure with tag 0xb (11), the same tag getTransRecords uses.
            int errAll = res << 5 | 0xb;
            cb.onError(errAll, errorMsg);
            res = errAll;
        }
        return res;
    }

    /**
     * Reads a card's transaction records through the SDK and reports them as a parsed Bundle
     * array.
     */
    public int getTransRecords(ICardWalletCallback cb, String appId) {
        int res = 0;
        String errorMsg = null;
        String [] transactionRecordsRes = new String[1];
        try {
            Log.d(TAG, "getTransRecords by snb sdk");
            // Unlike card detail, the raw appId is passed as the request parameter with no JSON
            // wrapping.
            res = runCommand(CMD_GET_TRANSCATION_RECORD, appId, transactionRecordsRes);
        } catch (RemoteException e) {
            res = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            res = e.getErrorCode();
            Log.w(TAG, "errorMsg = " + e.getMessage() + "errorCode = " + res);
            e.printStackTrace();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errorMsg);
            e.printStackTrace();
            res = ErrorCode.ERR_CODE_EXCEPTION;
        }

        if (res == 0) {
            Bundle callbackTmp = new Bundle();
            callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            callbackTmp.putString("appletID", appId);
            callbackTmp.putInt("callbackStatus", 0);
            callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_GET_TRANS_RECORDS);
            callbackTmp.putParcelableArray("result", SnbUtils.parseTransactionRecords(transactionRecordsRes[0]));
            cb.onResult(callbackTmp);
        } else {
            // errorMsg is null unless a general exception was caught, since the other catches do
            // not set it.
            int errAll = res << 5 | 0xb;
            cb.onError(errAll, errorMsg);
            res = errAll;
        }
        return res;
    }

    //bus card's applyCardFee
    public int getApplyCardFee(ICardWalletCallback cb, Bundle cardInfo) {
        // Asks the bus card for its opening fee. On success it reports the fee, the promotion flag
        // and the original fee from a three-slot result; on failure it passes result[0] as the
        // error text.
        int res = -48000076;
        String cardType = cardInfo.getString("appletType");
        String cityCode = cardInfo.getString("cityCode");
        String cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "getApplyCardFee: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000204;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            // Slots are read as fee, promotion flag and original fee, in that order.
            String[] result = new String[3];
            res = card.getApplyCardFee(result);
            if (res == 0) {
                Bundle callbackTmp = new Bundle();
                callbackTmp.putInt("callbackStatus", 0);
                callbackTmp.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                callbackTmp.putString("appletID", card.getAid());
                callbackTmp.putInt("callbackType", Constants.CALLBACK_TYPE_GET_APPLY_CARD_FEE);
                callbackTmp.putString("result", result[0]);
                callbackTmp.putString("cardPromotionFlag", result[1]);
                callbackTmp.putString("applyCardFeeOrigin", result[2]);
                cb.onResult(callbackTmp);
            } else {
                Log.w(TAG, "getApplyCardFee: exception fee = " + result[0] + "promotion = " + result[1]);
                // Packs the failure with tag 0x14 (20).
                int errAll = res << 5 | 0x14;
                cb.onError(errAll, result[0]);
                res = errAll;
            }
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "getApplyCardFee: CARD_TYPE_BANK");
            res = -48000076;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "getApplyCardFee: unknown card type, cardType = " + cardType);
            res = -48000076;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    //bus card's applyRefund
    public int applyRefund(ICardWalletCallback cb, Bundle cardInfo) {
        // Requests a refund for an abnormal order identified by orderNo and orderType. The SDK's
        // reply decides whether the order is reported as refunded ("3") or keeps the caller's
        // orderStatus.
        int res = -48000075;
        String cardType = cardInfo.getString("appletType");
        String cityCode = cardInfo.getString("cityCode");
        String cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "applyRefund: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000203;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            // The refund acts on an exception-order record carrying the caller's order number and
            // type.
            GetExceptionOrdersResp.Order bizSerialNo = new GetExceptionOrdersResp.Order();
            bizSerialNo.setBiz_serial_no(cardInfo.getString("orderNo"));
            String orderType = cardInfo.getString("orderType");
            bizSerialNo.setOrder_type(orderType);
            card.setExceptionOrder(bizSerialNo);
            card.setPaymentChannel(cardInfo.getString("paymentChannel"));

            String[] result = new String[1];
            res = card.applyRefund(result);
            if (res == 0) {
                try {
                    BaseResponse baseResponse = JsonUtil.fromJson(result[0], BaseResponse.class);
                    //callback onResult of exception processing
                    Bundle callbackMsg = new Bundle();
                    callbackMsg.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                    callbackMsg.putString("appletID", card.getAid());
                    callbackMsg.putInt("callbackType", Constants.CALLBACK_TYPE_APPLY_REFUND);
                    callbackMsg.putInt("callbackStatus", 0);
                    Bundle result2 = new Bundle();
                    result2.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                    result2.putString("cardReferenceID", card.getType());
                    result2.putString("appletID", card.getAid());
                    result2.putString("orderNo", bizSerialNo.getBiz_serial_no());
                    result2.putString("orderMoney", card.getPaymentMoney());
                    result2.putString("paymentChannel", card.getPaymentChannel());
                    // A null or unsuccessful BaseResponse keeps the status at 0, so the caller's
                    // own orderStatus is echoed back.
                    int applyRefundStatus = (baseResponse != null && baseResponse.isSuccess()) ?1 :0;
                    String orderStatus = applyRefundStatus != 0 ? "3" : cardInfo.getString("orderStatus");
                    result2.putString("orderStatus", orderStatus);
                    callbackMsg.putBundle("result", result2);
                    cb.onResult(callbackMsg);
                } catch (NumberFormatException numberFormatException) {
                    Log.w(TAG, "applyRefund NumberFormatException: response = " + result[0]);
                    numberFormatException.printStackTrace();
                    res = -32000011;
                    cb.onError(res, result[0]);
                } catch (Exception e) {
                    Log.w(TAG, "applyRefund Exception: response = " + result[0]);
                    e.printStackTrace();
                    res = -47999979;
                    cb.onError(res, result[0]);
                }
            } else {
                Log.w(TAG, "applyRefund: exception response = " + result[0]);
                // Packs the card's failure with tag 0x15 (21), the same tag getOrderStatus uses.
                int errAll = res << 5 | 0x15;
                cb.onError(errAll, result[0]);
                res = errAll;
            }
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "applyRefund: CARD_TYPE_BANK");
            res = -48000075;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "getApplyCardFee: unknown card type, cardType = " + cardType);
            res = -48000075;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    /**
     * Looks up one order's status through the bus card and reports number, type, amount, status,
     * description and time. The amount echoes the caller's orderMoney; the other fields come from
     * the SDK reply.
     */
    public int getOrderStatus(ICardWalletCallback cb, Bundle cardInfo) {
        int res = -48000075;
        String cardType = cardInfo.getString("appletType");
        String cityCode = cardInfo.getString("cityCode");
        String cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "getRechargeRecord: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000203;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            // The order to query is given to the card as an order response holding the caller's
            // order number.
            GetOrdernoResponse response = new GetOrdernoResponse();
            response.setSnbOrderNo(cardInfo.getString("orderNo"));
            card.setOrdernoResponse(response);

            card.setPaymentChannel(cardInfo.getString("paymentChannel"));
            card.setPaymentMoney(cardInfo.getString("orderMoney"));

            String[] result = new String[1];
            res = card.getOrderStatus(result);
            if (res == 0) {
                try {
                    // A null parse result makes the field reads below throw, which the generic
                    // catch reports with a fixed code.
                    GetOrderStatusResp getOrderStatusResp = JsonUtil.fromJson(result[0], GetOrderStatusResp.class);
                    //callback onResult
                    Bundle callbackMsg = new Bundle();
                    callbackMsg.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                    callbackMsg.putString("appletID", card.getAid());
                    callbackMsg.putInt("callbackType", Constants.CALLBACK_TYPE_GET_SNB_ORDER_STATUS);
                    callbackMsg.putInt("callbackStatus", 0);
                    Bundle result2 = new Bundle();
                    result2.putString("appletID", card.getAid());
                    result2.putString("orderNo", getOrderStatusResp.getBiz_serial_no());
                    result2.putString("orderType", getOrderStatusResp.getOrder_type());
                    result2.putString("orderMoney", card.getPaymentMoney());
                    result2.putString("orderStatus", getOrderStatusResp.getOrder_status());
                    result2.putString("orderStatusDesc", getOrderStatusResp.getOrder_status_desc());
                    result2.putString("orderTime", getOrderStatusResp.getOrder_time());
                    callbackMsg.putBundle("result", result2);
                    cb.onResult(callbackMsg);
                } catch (NumberFormatException numberFormatException) {
                    Log.w(TAG, "applyRefund NumberFormatException: response = " + result[0]);
                    numberFormatException.printStackTrace();
                    res = -32000011;
                    cb.onError(res, result[0]);
                } catch (Exception e) {
                    Log.w(TAG, "applyRefund Exception: response = " + result[0]);
                    e.printStackTrace();
                    res = -47999979;
                    cb.onError(res, result[0]);
                }
            } else {
                Log.w(TAG, "applyRefund: exception response = " + result[0]);
                // Packs the failure with tag 0x15 (21).
                int errAll = res << 5 | 0x15;
                cb.onError(errAll, result[0]);
                res = errAll;
            }
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "getOrderStatus: CARD_TYPE_BANK");
            res = -48000075;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "getOrderStatus: unknown card type, cardType = " + cardType);
            res = -48000075;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    /**
     * Fetches recharge history for a bus card, up to the caller's queryCount string, and reports
     * it as a Bundle array. The array is empty rather than null when nothing converts.
     */
    public int getRechargeRecord(ICardWalletCallback cb, Bundle cardInfo) {
        int res = -48000075;
        String cardType = cardInfo.getString("appletType");
        if ("1".equals(cardType)) {
            Log.i(TAG, "getRechargeRecord: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            String cityCode = cardInfo.getString("cityCode");
            String cardID = cardInfo.getString("cardID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000203;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            String queryCount = cardInfo.getString("queryCount");
            String[] result = new String[1];
            res = card.getRechargeRecord(queryCount, result);
            if (res == 0) {
                //send result
                Bundle[] rechargeRecord = MzServerUtils.convertOrderListToBundleArray(result[0]);
                ArrayList<Bundle> filterRechargeArrayLis;
                if (rechargeRecord == null) {
                    filterRechargeArrayLis = new ArrayList<Bundle>(0);
                } else {
                    filterRechargeArrayLis = new ArrayList<Bundle>(Arrays.asList(rechargeRecord));
                }
                // Going through the list gives a fresh array, always non-null, for
                // putParcelableArray.
                Bundle[] orderlist = filterRechargeArrayLis.toArray(new Bundle[0]);
                //callback onResult
                Bundle callbackMsg = new Bundle();
                callbackMsg.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                callbackMsg.putString("appletID", card.getAid());
                callbackMsg.putInt("callbackStatus", 0);
                callbackMsg.putInt("callbackType", Constants.CALLBACK_TYPE_GET_SNB_RECHARGE_RECORD);
                callbackMsg.putParcelableArray("result", orderlist);
                cb.onResult(callbackMsg);
            } else {
                Log.w(TAG, "getRechargeRecord: exception response = " + result[0]);
                // 0xc8 & 0x1f is 8, so the tag stays inside the five low bits; a card code of 1
                // gives 32 | 8 = 40.
                int errAll = res << 5 | (0xc8 & 0x1f);
                cb.onError(errAll, result[0]);
                res = errAll;
            }
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "getRechargeRecord: CARD_TYPE_BANK");
            res = -48000075;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "getRechargeRecord: unknown card type, cardType = " + cardType);
            res = -48000075;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    /**
     * Fetches abnormal orders for a bus card, up to queryCount, and reports them as a Bundle
     * array. It follows the same null-to-empty rule and tag 8 as getRechargeRecord.
     */
    public int getExceptionOrders(ICardWalletCallback cb, Bundle cardInfo) {
        int res = -48000075;
        String cardType = cardInfo.getString("appletType");
        String cityCode = cardInfo.getString("cityCode");
        String cardID = cardInfo.getString("cardID");
        if ("1".equals(cardType)) {
            Log.i(TAG, "getExceptionOrders: CARD_TYPE_BUS");
            Card card = null;
            String cardReferenceID = cardInfo.getString("cardReferenceID");
            if (cardReferenceID == null) {
                cardReferenceID = cardInfo.getString("appletID");
                if (cardReferenceID == null) {
                    Log.w(TAG, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    res = -32000203;
                    cb.onError(res, "cardInfo neither contains KEY_CARD_REFERENCE_ID nor KEY_APP_ID");
                    return res;
                }
            }
            card = BusCardFactory.createCard(mContext, cardReferenceID, cityCode, cardID);

            String queryCount = cardInfo.getString("queryCount");
            String[] result = new String[1];
            res = card.getExceptionOrders(queryCount, result);
            if (res == 0) {
                //send result
                Bundle[] exceptionOrders = MzServerUtils.convertExceptionOrderListToBundleArray(result[0]);
                ArrayList<Bundle> filterRechargeArrayLis;
                if (exceptionOrders == null) {
                    filterRechargeArrayLis = new ArrayList<Bundle>(0);
                } else {
                    filterRechargeArrayLis = new ArrayList<Bundle>(Arrays.asList(exceptionOrders));
                }
                Bundle[] orderlist = filterRechargeArrayLis.toArray(new Bundle[0]);
                //callback onResult
                Bundle callbackMsg = new Bundle();
                callbackMsg.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                callbackMsg.putString("appletID", card.getAid());
                callbackMsg.putInt("callbackStatus", 0);
                callbackMsg.putInt("callbackType", Constants.CALLBACK_TYPE_GET_SNB_EXCEPTION_ORDERS);
                callbackMsg.putParcelableArray("result", orderlist);
                cb.onResult(callbackMsg);
            } else {
                Log.w(TAG, "getExceptionOrders: exception response = " + result[0]);
                int errAll = res << 5 | (0xc8 & 0x1f);
                cb.onError(errAll, result[0]);
                res = errAll;
            }
        } else if ("0".equals(cardType)) {
            Log.i(TAG, "getExceptionOrders: CARD_TYPE_BANK");
            res = -48000075;
            cb.onError(res, "Currently, unsupport bank card apply by elterix.");
        } else {
            Log.w(TAG, "getRechargeRecord: unknown card type, cardType = " + cardType);
            res = -48000075;
            cb.onError(res, "Currently, unknown card type, cardType = " + cardType);
        }
        return res;
    }

    /**
     * Calls the provider's setUid and returns the integer in its result_code field. Any parse
     * failure becomes ERR_CODE_EXCEPTION.
     */
    public int setUid() {
        int res = 0;
        String errorMsg = null;
        String result = null;
        String tsmInfo = null;
        try {
            result = mService.setUid();
            JSONObject jsonObject = new JSONObject(result);

            // A missing field gives an empty string, which makes parseInt throw and land in the
            // catch below.
            tsmInfo = jsonObject.optString("result_code");

            res = Integer.parseInt(tsmInfo);

            if (Constants.V) Log.d(TAG, "setUid: res = " + res);
        } catch (Exception e) {
            res = ErrorCode.ERR_CODE_EXCEPTION;
            errorMsg = e.getMessage();
            Log.w(TAG, "errorMsg = " + errorMsg);
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Exposes the provider obtained at construction; it is still returned after clearData.
     */
    public final IWalletServiceProvider getWalletServiceProvider() {
        return mService;
    }

    /**
     * Returns the IMEI from the first source that has one: memory, then preferences, then the
     * device via BusConstants. A device value is written to preferences only when non-null.
     */
    public String getImei() {
        if (mImei != null) {
            return mImei;
        } else {
            SharedPreferenceUtil imeiSharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
            String imeiSaved = imeiSharedPreferenceUtil.getImei();
            // Only null means unset here, so a saved empty string is returned as is, unlike the
            // isEmpty test in getCplc.
            if (imeiSaved != null) {
                mImei = imeiSaved;
            } else {
                mImei = BusConstants.getImei(mContext);
                if (mImei != null) {
                    imeiSharedPreferenceUtil.updateImei(mImei);
                }
            }
        }
        return mImei;
    }

    /**
     * Same three-level lookup as getImei, applied to the serial number, with BusConstants.getSn as
     * the device source.
     */
    public String getSn() {
        if (mSn != null) {
            return mSn;
        } else {
            SharedPreferenceUtil snSharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
            String snSaved = snSharedPreferenceUtil.getSn();
            if (snSaved != null) {
                mSn = snSaved;
            } else {
                mSn = BusConstants.getSn();
                if (mSn != null) {
                    snSharedPreferenceUtil.updateSn(mSn);
                }
            }
        }
        return mSn;
    }

    /**
     * Resolves this app's package name through PackageManager once and caches it in a static field
     * for all later calls.
     */
    public static String getPackageName(Context context) {
        if (sPackageName == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                sPackageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.w(TAG, "getPackageName NameNotFoundException set PackageName to com.meizu.mznfcpay");
                // Falls back to a fixed package name if lookup fails, so callers always get a
                // non-null value.
                sPackageName = "com.meizu.mznfcpay";
            }
        }
        return sPackageName;
    }
}

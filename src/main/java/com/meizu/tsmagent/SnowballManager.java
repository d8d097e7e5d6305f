/*
 * Wraps the Snowball SDK's wallet service provider behind a process-wide singleton, and adds
 * helpers that read secure-element state through SEManager. Construction fetches the provider
 * once, prepares a screen wake lock that is not reference counted, and caches the package name;
 * later calls reuse all of these. Card queries go through queryCards, which turns the SDK's
 * response text into an error code plus an output string via SnbUtils, and fetchCardList maps
 * every failure to an error code so its callers never see an exception. Output values come back
 * through one-element String arrays supplied by the caller.
 */
package com.meizu.tsmagent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.error.ErrorCodeException;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.util.SnbUtils;
import com.elterix.business.common.IWalletServiceProvider;
import com.elterix.business.common.SnowballService;

public class SnowballManager {

    private static String TAG = "SnowballManager";

    /**
     * Created lazily by getInstance and stays null until a call passes a non-null Context.
     */
    private static SnowballManager mInstance = null;

    private SnowballService mSnowballService = null;
    private IWalletServiceProvider mWalletServiceProvider = null;

    private PowerManager.WakeLock mWakelockDeleteApplet = null;
    /**
     * Static cache shared by all callers; filled once by getPackageName and never reset.
     */
    private static String mPackageName = null;

    private Context mContext = null;

    private String mLastAid = null;

    /**
     * Get singleton instance of SnowballService that refers to Snowball SDK.
     */
    public static SnowballManager getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test under the class lock stops two threads from both constructing. A null context
        // leaves the instance unset and returns null, so the first call must pass a Context.
        if (mInstance == null) {
            synchronized (SnowballManager.class) {
                if (mInstance == null && context != null) {
                    mInstance = new SnowballManager(context);
                } else {
                    Log.i(TAG, "1-mInstance = " + mInstance + ", context = " + context);
                }
            }
        }
        return mInstance;
    }

    private SnowballManager(Context context) {
        // Keeps the application context instead of the caller's, so a passed Activity is not held
        // by the long-lived singleton.
        mContext = context.getApplicationContext();
        mSnowballService = SnowballService.getInstance(context);
        // The provider is fetched once here; every later query and getWalletServiceProvider reuse
        // this same object.
        mWalletServiceProvider = mSnowballService.getWalletServiceProvider();
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // We want the screen to turn on, we don't need any partial wake lock
            if (pm != null && mWakelockDeleteApplet == null) {
                if (Constants.D) {
                    Log.d(TAG, "Create wakeup screen lock");
                }
                // A bright screen lock that turns the screen on when acquired and keeps it on
                // briefly after release, rather than a partial CPU-only lock.
                mWakelockDeleteApplet = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                // Without reference counting, a single release undoes any number of acquire calls.
                mWakelockDeleteApplet.setReferenceCounted(false);
            }
        } catch (Exception ex) {
            // A failure to create the lock is only logged; the field stays null and construction
            // continues.
            Log.w(TAG, "Create wakeup screen lock exception");
            ex.printStackTrace();
        }

        // cache the package name
        getPackageName(context);
    }

    /**
     * Query the lists of applications that meet the querying conditions of
     * comparing tags.
     *
     * @param matchTag      query tag: 1 for the card list, 5 for a single card by AID
     * @param matchTagParam AID used when querying a single card
     * @param result        [OUT] parsed response
     */
    private int queryCards(int matchTag, String matchTagParam, String[] result) throws
            RemoteException, ErrorCodeException {
        String response = null;
        int errorCode = 0;
        // Only tags 1 and 5 issue a request; any other tag leaves result untouched and returns 0.
        switch (matchTag) {
            case 1:
                response = mWalletServiceProvider.cardListQuery();
                // A non-zero parse code is turned into an exception, so a normal return from this
                // method always yields 0.
                errorCode = SnbUtils.parseSdkBaseResponse(response, result);
                if (errorCode != 0)
                    throw new ErrorCodeException("cardListQuery error", errorCode);
                break;
            case 5:
                // Just query card info of specified card, like SSD card
                response = mWalletServiceProvider.cardQuery(matchTagParam);
                errorCode = SnbUtils.parseSdkBaseResponse(response, result);
                if (errorCode != 0)
                    throw new ErrorCodeException("cardQuery error", errorCode);
                break;

            default:
                break;
        }

        return errorCode;
    }

    /**
     * @param result[OUT] collected json object string, null if in exception scenario
     */
    public int fetchCardList(final String packageName, String[] result) {
        int errorCode = 0;
        try {
            // packageName is passed as matchTagParam, but tag 1 does not use it.
            errorCode = queryCards(1, packageName, result);
            if (Constants.D) {
                // result must have at least one element, since result[0] is read once the query
                // succeeds.
                Log.d(TAG, "seCardsList = " + result[0]);
            }
        } catch (RemoteException e) {
            // Remote failures map to ERR_CODE_REMOTE_EXCEPTION, SDK codes carried by
            // ErrorCodeException pass through unchanged, and any other exception maps to
            // ERR_CODE_EXCEPTION.
            errorCode = ErrorCode.ERR_CODE_REMOTE_EXCEPTION;
            e.getMessage();
            e.printStackTrace();
        } catch (ErrorCodeException e) {
            errorCode = e.getErrorCode();
            Log.w(TAG, "errorMsg = " + e.getMessage() + ", errorCode = " + errorCode);
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = ErrorCode.ERR_CODE_EXCEPTION;
            Log.w(TAG, "errorMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Collect SE applications on SE chip.
     *
     * @param packageName which app query data for
     * @param result      [OUT] collected json object string, null if in exception scenario
     */
    public int readSeData(String[] result, String packageName) {
        return SnbUtils.collectNonSnbSeApps(SEManager.getInstance(mContext, null).getSEReader(5),
                result, packageName);
    }

    /**
     * Judge whether the specified AID is default card or not.
     *
     * @param aid card ID
     * @return true if the specified AID is the default. Otherwise return false.
     */
    public boolean isDefaultCard(String aid) {
        String[] defaultAid = new String[1];
        // Looks SEManager up with null arguments, so it relies on SEManager having been created
        // earlier; only the AID written into defaultAid is used.
        SEManager.getInstance(null, null).getDefaultCard(defaultAid);
        // aid must be non-null; the match ignores case, so "a0" equals "A0", and a null
        // defaultAid[0] simply yields false.
        return aid.equalsIgnoreCase(defaultAid[0]);
    }

    public final IWalletServiceProvider getWalletServiceProvider() {
        return mWalletServiceProvider;
    }

    public static String getPackageName(Context calledContext) {
        // Resolved once through PackageManager; a NameNotFoundException falls back to the
        // hard-coded package name, which is then cached like a real result.
        if (mPackageName == null) {
            try {
                mPackageName = calledContext.getPackageManager().getPackageInfo(
                        calledContext.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.w(TAG, "getPackageName NameNotFoundException set PackageName to " +
                        "com.meizu.mznfcpay");
                mPackageName = "com.meizu.mznfcpay";
            }
        }
        return mPackageName;
    }

}

/*
 * Copies a physical access card onto the phone through the SmartAccessCard SDK, using one shared
 * instance for the copy screen and its callers. Each step runs on a background HandlerThread:
 * sendMessage posts an integer, and resolveMsg maps it to reader mode, raw-data mode, opening the
 * card, issuing it, polling the issue task, or verification mode. When a step succeeds it posts
 * the next message, and when it fails it goes through onCopyCardError, which records the error
 * type that resolveStartMessage later uses to choose where a retry resumes. Progress reaches the
 * UI only through the registered CopyCardCallback. init must run before onStartReader, because it
 * creates the handlers and stores the activity that the steps use.
 */
package com.meizu.mznfcpay.entrancecard.utils;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.model.SnbCardListModel;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.common.util.PolicyDataStore;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.job.DeleteCardJob;
import com.meizu.mznfcpay.entrancecard.job.IssuedEncryptedCardOkSyncJob;
import com.meizu.mznfcpay.entrancecard.job.OpenCardJob;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CardCopyActivity;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil.CardInfo;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.util.ReaderStateUtil;
import com.elterix.smartAC.SmartAccessCard;
import com.elterix.smartAC.common.SmartAccessCardCallback;
import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.MifareCard;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.elterix.smartAC.common.bean.Process;
import com.elterix.smartAC.common.bean.Response;
import com.elterix.smartAC.common.bean.ResponseHeader;
import com.elterix.smartAC.common.bean.Task;
import com.elterix.smartAC.common.configuration.Configuration;
import com.elterix.smartAC.nfc.mode.raw.RawDataModeCallback;
import com.elterix.smartAC.nfc.mode.reader.ReaderModeCallback;
import com.elterix.smartAC.nfc.mode.verify.VerificationModeCallback;

import java.util.List;

import account.AccountManager;
import log.Logger2;
import report.CardReportLogger;
import throttle.CarKeyConfig;

public class CopyCardHelper {

    private static final String TAG = "CopyCardHelper";

    /**
     * Set by init from SmartAccessCard.getDefault(). Every method that uses the SDK returns early
     * while this is null, so nothing runs before init.
     */
    private SmartAccessCard smartAccessCard;
    /**
     * Runs every step on the background looper. sendMessage drops messages while this is null,
     * which is the case before init and after a full onDestroy.
     */
    private CopyCardHandler handler;
    private HandlerThread handlerThread;

    /**
     * State of the copy in progress: appInfo comes from OpenCardJob, mifareCard from reader mode,
     * cardInfo from buildCardInfo and task from raw-data mode. clearState resets all four.
     */
    private AppInfo appInfo;
    private MifareCard mifareCard;
    private CardInfo cardInfo;
    private Task task;
    private Activity activity;

    /**
     * The SDK mode most recently entered. onTagDetectTimeout and resolveStartMessage read it to
     * decide how to report an error and where to resume.
     */
    private int modeType = TaiConstants.MODE_READER;
    /**
     * Set when resolveStartMessage resumes a failed step. notifyRetry consumes it once, clearing
     * it and firing onCopyRetry.
     */
    private boolean isRetry;
    /**
     * Set by the resetMode callback, and forced true after raw-data or verification failures.
     * resolveStartMessage needs it true to re-enter those modes, and clears it when it does.
     */
    private boolean isResetModeSuccess;
    /**
     * When true, resolveStartMessage skips its error-recovery branch for partly encrypted cards.
     */
    private boolean isDisableDetect;
    /**
     * Set by onCopyCardError, and set or cleared by buildCardInfo depending on card size. init
     * clears it.
     */
    private boolean isError;
    /**
     * Passed to CarKeyConfig.isCalledWithin with 500 ms in both init and onDestroy, so onDestroy
     * can tell whether it follows an init closely.
     */
    private final String detectTagKey = "ENTER_DETECTED_TAG";

    private Handler uiHandler;

    private static final Configuration.ChipType CHIP_TYPE = Configuration.ChipType.NXP;

    /**
     * EC_ type of the last error. Each EC_ value equals the message code of the same step
     * (EC_OPEN_CARD and OPEN_CARD are both 4, for example), and resolveStartMessage relies on this
     * when it resends the error type as a message.
     */
    private static int currentErrorType = 0;

    /**
     * Holder idiom: the JVM builds the single instance on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final CopyCardHelper instance = new CopyCardHelper();

        private static CopyCardHelper getInstance() {
            return instance;
        }
    }

    private CopyCardHelper() {

    }

    public static Configuration.ChipType getChipType() {
        return CHIP_TYPE;
    }

    public static CopyCardHelper getInstance() {
        return CopyCardHelper.InstanceHolder.getInstance();
    }


    /**
     * Static SDK setup. It is skipped below Android 13 and on restricted configurations or
     * devices. Any exception from SmartAccessCard.init is printed and swallowed, so a failed setup
     * does not reach the caller.
     */
    public static void initSdk() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || AppConfig.isRestricted("") || AppConfig.isRestrictedDevice()) {
            return;
        }

        // The SDK's sandbox backend follows the app's test-environment flag.
        boolean isSandbox = DebugFlags.isTestEnv;
        String vendor = PolicyDataStore.getDeviceVendor();
        String model = PolicyDataStore.getDeviceModel();
        try {
            SmartAccessCard.init(new Configuration.Builder()
                    .appId(TaiConstants.TAI_APP_ID)
                    .setChipType(getChipType())
                    .setDeviceVendor(vendor)
                    .setDeviceModel(model)
                    .enableTapSounds(false)
                    .enableSandbox(isSandbox)
                    .loggable(true)
                    .build());

            Logger2.d(TAG, " initSnbSdk isTestEnv: " + isSandbox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android 13 this returns before doing anything, which leaves smartAccessCard and
     * handler null, so every later step does nothing. The worker thread is created only when
     * handler is null and is reused across repeated init calls. Flags and modeType are reset so
     * each session starts from reader mode.
     */
    public void init(Activity mActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // The return value is ignored here. The call only records the time, which onDestroy later
        // compares against.
        CarKeyConfig.getInstance().isCalledWithin(detectTagKey, 500L);
        activity = mActivity;
        smartAccessCard = SmartAccessCard.getDefault();
        if (handler == null) {
            handlerThread = new HandlerThread("CopyCardHandler");
            handlerThread.start();
            handler = new CopyCardHandler(handlerThread.getLooper());
        }
        // new Handler() binds to the calling thread's looper, so init has to run on a thread that
        // has one. The timeout tasks run there.
        uiHandler = new Handler();
        // Starts a background pass that removes stale installed entrance cards.
        startCardCheckThread();
        isRetry = false;
        isError = false;
        modeType = TaiConstants.MODE_READER;
        Logger2.d(TAG, " init ");
    }

    public void onDestroy() {
        // A destroy that follows init within the interval only drops pending work
        if (CarKeyConfig.getInstance().isCalledWithin(detectTagKey, 500L)) {
            handler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacksAndMessages(null);
            return;
        }
        // Full teardown: the thread quits and the handlers are nulled, so the next init creates a
        // fresh thread.
        Logger2.d(TAG, " onDestroy ");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        activity = null;
        clearState();
        clearCallback();
        // Runs after the callback is cleared, so the reset result only updates isResetModeSuccess.
        resetMode();
    }

    public void enableForegroundDispatch(Activity activity) {
        if (smartAccessCard == null) {
            return;
        }
        // Only the copy screen receives foreground dispatch.
        if (activity instanceof CardCopyActivity) {
            smartAccessCard.enableForegroundDispatch(activity);
        }
    }

    public void disableForegroundDispatch(Activity activity) {
        if (smartAccessCard == null) {
            return;
        }
        // Dispatch is kept while the copy screen is the top activity, so leaving another activity
        // does not take NFC dispatch away from a visible copy screen.
        if (!ActivityUtil.isTopActivity(activity, CardCopyActivity.class.getName())) {
            smartAccessCard.disableForegroundDispatch(activity);
        }
    }

    /**
     * Marks the reader inactive immediately. The SDK's answer arrives later and only sets
     * isResetModeSuccess, which resolveStartMessage checks.
     */
    public void resetMode() {
        if (smartAccessCard == null) {
            return;
        }
        ReaderStateUtil.setReaderActive(false);

        smartAccessCard.resetMode(new SmartAccessCardCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                isResetModeSuccess = true;
                Logger2.i(TAG, "resetMode onSuccess aBoolean: " + aBoolean);
            }

            @Override
            public void onFail(SmartAccessCardException e) {
                isResetModeSuccess = false;
                Logger2.i(TAG, "resetMode onFail " + e);
            }
        });
    }

    public int getModeType() {
        return modeType;
    }

    public void setDisableDetect(boolean isDisable) {
        this.isDisableDetect = isDisable;
    }

    /**
     * True only for MODE_READER on Android 13 or later with feature support, and only when copying
     * is neither disabled nor unsupported. For example, MODE_RAWDATA always gives false.
     */
    public static boolean isSupported(int mode) {
        if (AppConfig.isCopyCardDisabled() || AppConfig.isCopyCardUnsupported()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        return mode == TaiConstants.MODE_READER && FeatureSupport.isCopyCardSupported();
    }

    /**
     * Stored in Settings.Global as 1 or 0. isTaiInstalled compares the stored value with
     * TAI_INSTALLED (1) and defaults to 0, so an unset key reads as not installed.
     */
    public static void setTaiInstalled(boolean isIndicated) {
        int v = isIndicated ? 1 : 0;
        Settings.Global.putInt(MeizuPayApp.getAppContext().getContentResolver(), "key_tai_installed", v);
    }

    public static boolean isTaiInstalled() {
        return CopyCardHelper.TaiConstants.TAI_INSTALLED == Settings.Global.getInt(MeizuPayApp.getAppContext().getContentResolver(), "key_tai_installed", 0);
    }

    /**
     * Confirms an issued card to the server. On a null or failed result it reports failure with
     * the result's message, or "" when there is no result, and then deletes the card named by
     * appInfo.
     */
    public void syncIssuedEncryptedCard(String uid, ResultCallback callback) {
        IssuedEncryptedCardOkSyncJob job = new IssuedEncryptedCardOkSyncJob(uid, result -> {
            if (result != null && result.isSuccess()) {
                Logger2.d(TAG, "syncIssuedEncryptedCardToServer success " + result);
                if (callback != null) {
                    callback.onResult(Result.newSuccess());
                }
            } else {
                Logger2.d(TAG, "syncIssuedEncryptedCardToServer fail");
                if (callback != null) {
                    callback.onResult(Result.newFailure().setMessage(result != null ? result.getMessage() : ""));
                }
                deleteCurrentCard();
            }
        });
        JobManager.getInstance().addJob(job);
    }

    /**
     * Uses a plain thread because queryInstalledCards makes a blocking server call.
     */
    private void startCardCheckThread() {
        new Thread(this::checkEntranceCards).start();
    }

    public void clearState() {
        cardInfo = null;
        task = null;
        appInfo = null;
        mifareCard = null;
    }

    public void deleteCurrentCard() {
        // With no appInfo, deleteCard receives an empty instance id.
        String instanceId = "";
        if (appInfo != null) {
            instanceId = appInfo.instanceID;
        }
        deleteCard(instanceId);
    }

    public void deleteCard(String instanceId) {
        DeleteCardJob job = new DeleteCardJob(instanceId, e -> {
            logDeleteResult(e);
        });
        SeJobManager.getInstance().addJob(job);
    }

    private static void logDeleteResult(SnbResultModel model) {
        Logger2.d(TAG, "deleteCard result: " + model);
    }

    public void setCallback(CopyCardCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * For each installed card whose normalised type CardStore accepts as valid, a cardStatus of 0
     * or 2 triggers deleteCard. Null entries and entries without extraInfo are skipped.
     */
    private void checkEntranceCards() {
        List<SnbSeCardInfo> list = queryInstalledCards();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (SnbSeCardInfo card : list) {
            if (card == null || card.extraInfo == null) {
                continue;
            }
            Logger2.d(TAG, "checkEntranceCardDatas: " + card.instanceId + " cardStatus: " + card.extraInfo.cardStatus);
            if (CardStore.isValidCardType(StatusCodes.normalizeCode(card.extraInfo.cardType))) {
                if (card.extraInfo.cardStatus == 0 || card.extraInfo.cardStatus == 2) {
                    deleteCard(card.instanceId);
                }
            }
        }
    }

    /**
     * The response is parsed twice: first as a generic SnbResultModel to check success, then with
     * SnbResultParser to get the list. Returns null on failure or when no list model is parsed.
     */
    private List<SnbSeCardInfo> queryInstalledCards() {
        SnowballApiProxy.createInstance(MeizuPayApp.getAppContext());
        AuthTokenProvider responseParser = new AuthTokenProvider();
        // The token may be null and is passed to cardListQuery as it is.
        String payload = responseParser.getTokenOrNull(false);
        String cardListJsonStr = SnowballApiProxy.getInstance().cardListQuery(payload);
        SnbResultModel model = JsonUtil.fromJsonToken(cardListJsonStr, new TypeToken<SnbResultModel>() {
        });

        List<SnbSeCardInfo> installCardList = null;

        if (model != null && model.isSuccess()) {
            Logger2.d(TAG, "getInstalledCards success ");
            SnbCardListModel cardListModel = SnbResultParser.parseSnbObject(cardListJsonStr, new TypeToken<SnbCardListModel>() {
            });
            if (cardListModel != null) {
                installCardList = cardListModel.getCardList();
            }
        } else {
            Logger2.d(TAG, "getInstalledCards fail " + cardListJsonStr);
        }
        return installCardList;
    }

    /**
     * With no card detected yet, copying starts from reader mode, and the SDK is reset first if
     * reader mode is still marked active. Once a card exists, resolveStartMessage picks the step
     * to resume.
     */
    public void onStartReader() {
        Logger2.d(TAG, "onStartReader mIsDisableDetect: " + isDisableDetect + " mIsError: " + isError + " mMifareCard: " + mifareCard);
        if (mifareCard == null) {
            if (ReaderStateUtil.isReaderActive()) {
                resetMode();
            }
            sendMessage(TaiConstants.ENTER_READER_MODE);
        } else {
            resolveStartMessage();
        }
    }

    /**
     * Turns on platform reader mode for NFC-A and NFC-B without NDEF checks or sounds. Its tag
     * callback is empty, so tags seen while it is on are discarded.
     */
    private void enableReaderMode(Activity activity) {
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (mAdapter != null) {
            mAdapter.enableReaderMode(activity, CopyCardHelper::onReaderModeTag, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
        }
    }

    private static void onReaderModeTag(Tag tag) {
    }

    private void disableReaderMode(Activity activity) {
        if (activity == null) {
            return;
        }
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (mAdapter != null) {
            mAdapter.disableReaderMode(activity);
        }
    }

    /**
     * Enables and then immediately disables platform reader mode, which clears any earlier
     * reader-mode registration before the SDK enters its own reader mode.
     */
    private void resetReaderMode(Activity activity) {
        Logger2.d(TAG, "--resetReaderMode--");
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (mAdapter != null) {
            mAdapter.enableReaderMode(activity, CopyCardHelper::onResetReaderModeTag, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
            mAdapter.disableReaderMode(activity);
        }
    }

    private static void onResetReaderModeTag(Tag tag) {
    }

    private void enterReaderMode(Activity activity) {
        Logger2.d(TAG, "--enterReaderMode--");
        if (smartAccessCard == null) {
            return;
        }

        resetReaderMode(activity);
        // Marks reader mode active, so a later onStartReader with no card resets the SDK first.
        ReaderStateUtil.setReaderActive(true);
        modeType = TaiConstants.MODE_READER;
        smartAccessCard.enterReaderMode(activity, new ReaderModeCallback() {
            @Override
            public void onCardDiscovered(Tag tag) {
                Logger2.i(TAG, "Reader Mode - onCardDiscovered" + tag);
                if (callback != null) {
                    callback.onCopyRetry();
                }
            }

            @Override
            public void onSuccess(MifareCard card) {
                Logger2.i(TAG, "Reader Mode - onSuccess Mifare Card:" + card);
                handleMifareCard(card);
            }

            @Override
            public void onEnterReaderMode() {
                Logger2.d(TAG, "Reader Mode - onEnterReaderMode");
            }

            @Override
            public void onFail(SmartAccessCardException e) {
                Logger2.i(TAG, "Reader Mode onFail " + e);
                // Reader failures are recorded as EC_READER, which resolveStartMessage maps back
                // to ENTER_READER_MODE.
                onCopyCardError(e.getCode(), e.getMessage(), TaiConstants.EC_READER);
            }
        });
    }

    private void enterRawDataMode(Activity activity, MifareCard card) {
        Logger2.d(TAG, "--enterRawDataMode--");
        if (smartAccessCard == null) {
            return;
        }
        modeType = TaiConstants.MODE_RAWDATA;
        smartAccessCard.enterRawDataMode(activity, card, new RawDataModeCallback() {
            @Override
            public void onEnterRawMode() {
                Logger2.i(TAG, "Raw Mode - onEnterRawMode");
                // Starts the 5 s tap timeout once the mode is entered. Discovering a card cancels
                // it; otherwise onTagDetectTimeout reports an error.
                uiHandler.postDelayed(detectTagTimeoutTask, TaiConstants.TAP_CARD_TIMEOUT);
            }

            @Override
            public void onCardDiscovered(Tag mTag) {
                Logger2.i(TAG, "Raw Mode - onCardDiscovered");
                uiHandler.removeCallbacks(detectTagTimeoutTask);
                if (callback != null) {
                    callback.onCopyRetry();
                }
            }

            @Override
            public void onSuccess(Task mTask) {
                Logger2.i(TAG, "Raw Mode - onSuccess");
                // The task is kept for the task polling step and for verification mode, which both
                // read this field.
                task = mTask;
                sendMessage(TaiConstants.OPEN_CARD);
                // Platform reader mode stays on while the card is opened and issued.
                // enterVerificationMode turns it off again.
                enableReaderMode(CopyCardHelper.this.activity);
                reportCardStatus(getCardType(card), TaiConstants.TAI_REPORT_INITIAL_LOADING_SUCCEED);
            }

            @Override
            public void onFail(SmartAccessCardException e) {
                Logger2.i(TAG, "Raw Mode - onFail " + e);
                // Code 1212 on a first attempt also logs a mode event. Code 1008 sets modeType
                // back to reader mode, so the next onStartReader restarts from reader mode instead
                // of raw-data mode.
                if (e.getCode() == 1212 && !isRetry) {
                    CardReportLogger.reportModeEvent(12, 4);
                } else if (e.getCode() == 1008) {
                    modeType = TaiConstants.MODE_READER;
                }
                onCopyCardError(e.getCode(), e.getMessage(), TaiConstants.EC_RAWDATA);
                // Set after the error is reported, so the next resolveStartMessage can re-enter
                // raw-data mode without waiting for a resetMode callback.
                isResetModeSuccess = true;
            }
        });

        enableForegroundDispatch(activity);
    }

    private void enterVerificationMode(Activity activity, String appCode, Task task, MifareCard mifareCard) {
        Logger2.d(TAG, "--enterVerificationMode--");
        if (smartAccessCard == null) {
            return;
        }
        modeType = TaiConstants.MODE_VERIFICATION;
        // Turns off the platform reader mode that raw-data success enabled before the SDK's
        // verification starts.
        disableReaderMode(activity);
        smartAccessCard.enterVerificationMode(activity, appCode, task, mifareCard, new VerificationModeCallback() {
            @Override
            public void onEnterVerificationMode() {
                Logger2.i(TAG, "Verification Mode - onEnterVerificationMode");
                uiHandler.postDelayed(detectTagTimeoutTask, TaiConstants.TAP_CARD_TIMEOUT);
            }

            @Override
            public void onCardDiscovered(Tag mTag) {
                Logger2.i(TAG, "Verification Mode - onCardDiscovered");
                uiHandler.removeCallbacks(detectTagTimeoutTask);
                notifyRetry(isRetry);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger2.i(TAG, "Verification Mode - onSuccess");
                // Status 1 marks a verified card.
                cardInfo.status = 1;
                if (callback != null) {
                    callback.onCardReady();
                }
                reportCardStatus(getCardType(mifareCard), TaiConstants.TAI_REPORT_CARD_VALIDATION_SUCCEED);
            }

            @Override
            public void onFail(SmartAccessCardException e) {
                Logger2.i(TAG, "Verification Mode - onFail " + e);
                // Codes 1350 and 1360 count as finished rather than failed: 1360 gives status 2
                // and 1350 gives status 3, and onCardReady is fired without setting isError.
                if (e.getCode() == 1350 || e.getCode() == 1360) {
                    cardInfo.status = e.getCode() == 1360 ? 2 : 3;
                    if (callback != null) {
                        callback.onCardReady();
                    }
                    return;
                }
                onCopyCardError(e.getCode(), e.getMessage(), TaiConstants.EC_VERIFICATION);
                isResetModeSuccess = true;
            }
        });

        enableForegroundDispatch(activity);
    }

    /**
     * Chooses the message that resumes copying. A card that is not partly encrypted always
     * restarts reader mode. A partly encrypted card without an error, or with detection disabled,
     * gets 0, which resolveMsg ignores. Opening, issuing and polling all run while modeType is
     * still MODE_RAWDATA, so their errors land in the raw-data branch. For example, an
     * EC_OPEN_CARD error (4) resends OPEN_CARD (4), and an EC_RAWDATA error after a successful
     * reset re-enters raw-data mode.
     */
    private void resolveStartMessage() {
        int msgWhat = 0;
        if (!mifareCard.isPartEncryptedCard()) {
            msgWhat = TaiConstants.ENTER_READER_MODE;
        }
        if (mifareCard.isPartEncryptedCard() && !isDisableDetect && isError) {
            Logger2.d(TAG, "onStartReader mModeType: " + modeType
                    + " mIsRetry: " + isRetry
                    + " mIsResetModeSuccess: " + isResetModeSuccess
                    + " mCurrentErrorType: " + currentErrorType);
            if (modeType == TaiConstants.MODE_RAWDATA) {
                isRetry = true;
                if (isResetModeSuccess && currentErrorType == TaiConstants.EC_RAWDATA) {
                    msgWhat = TaiConstants.ENTER_RAWDATA_MODE;
                    isResetModeSuccess = false;
                } else {
                    // The last error type doubles as the message to resume with
                    msgWhat = currentErrorType;
                    // An EC_RAWDATA error without a successful reset arrives here as 3, which is
                    // ENTER_RAWDATA_MODE. It becomes 0, so raw-data mode is not re-entered until a
                    // reset has succeeded.
                    if (msgWhat == TaiConstants.ENTER_RAWDATA_MODE) {
                        msgWhat = 0;
                    }
                }
            } else if (modeType == TaiConstants.MODE_VERIFICATION && isResetModeSuccess && currentErrorType == TaiConstants.EC_VERIFICATION) {
                msgWhat = TaiConstants.ENTER_VERIFICATION_MODE;
                isRetry = true;
                isResetModeSuccess = false;
            } else if (modeType == TaiConstants.MODE_READER) {
                msgWhat = TaiConstants.ENTER_READER_MODE;
            }

        }
        Logger2.d(TAG, " onStartReader msgWhat: " + msgWhat);
        sendMessage(msgWhat);
    }

    /**
     * Codes not listed below, including 0, do nothing.
     */
    private void resolveMsg(Activity mActivity, Message msg) {
        switch (msg.what) {
            case TaiConstants.ENTER_READER_MODE:
                enterReaderMode(mActivity);
                break;
            case TaiConstants.ENTER_RAWDATA_MODE:
                enterRawDataMode(mActivity, mifareCard);
                break;
            case TaiConstants.ENTER_VERIFICATION_MODE:
                enterVerificationMode(mActivity, getAppCode(), task, mifareCard);
                break;
            case TaiConstants.OPEN_CARD:
                prepareOpenCard();
                break;
            case TaiConstants.ISSUE_CARD:
                issueCard(getAppCode(), mifareCard);
                break;
            case TaiConstants.PROCESS_TASK:
                loopQueryTaskProcess(task);
                break;
        }
    }

    /**
     * Runs on the handler thread and blocks it while polling, so later messages wait, up to about
     * 60 s. A response that is OK and no longer executing moves on to verification. On timeout,
     * the error code comes from the last response's status code, or is 0 with an empty message
     * when there was no response.
     */
    private void loopQueryTaskProcess(Task task) {
        if (task == null) {
            return;
        }
        Logger2.d(TAG, " loopQueryTaskProcess taskNo: " + task.taskNo);
        notifyRetry(isRetry);
        boolean isTaskFinish = true;
        Response<Process> taskProcessResponse = null;
        // Poll the issuing task up to 30 times, 2 seconds apart
        for (int i = 0; i < 30; i++) {
            taskProcessResponse = queryTaskProcess(task.taskNo);
            if (taskProcessResponse != null) {
                Logger2.d(TAG, "loopQueryTaskProcess isOk: " + taskProcessResponse.isOk() + "  " + taskProcessResponse.isProcessExecuting());
            }
            if (taskProcessResponse != null && taskProcessResponse.isOk() && !taskProcessResponse.isProcessExecuting()) {
                isTaskFinish = true;
                sendMessage(TaiConstants.ENTER_VERIFICATION_MODE);
                break;
            }
            isTaskFinish = false;
            ThreadUtils.sleep(2000);
        }
        if (!isTaskFinish) {
            ResponseHeader header = taskProcessResponse != null ? taskProcessResponse.getResponseHeader() : null;
            onCopyCardError(header != null ? Integer.parseInt(header.getStatusCode()) : 0, header != null ? header.getStatusMessage() : "", TaiConstants.EC_PROCESS_TASK);
        }
        Logger2.i(TAG, "loopQueryTaskProcess isTaskFinish: " + isTaskFinish);
    }

    /**
     * Runs on the UI-handler thread. In raw-data mode it also resets the SDK. In any other mode
     * besides verification the error type stays 0, so resolveStartMessage finds no matching step
     * to resume.
     */
    private void onTagDetectTimeout() {
        Logger2.i(TAG, " checkTapCardTask ");
        int errorType = 0;
        if (modeType == TaiConstants.MODE_RAWDATA) {
            errorType = TaiConstants.EC_RAWDATA;
            resetMode();
        } else if (modeType == TaiConstants.MODE_VERIFICATION) {
            errorType = TaiConstants.EC_VERIFICATION;
        }
        onCopyCardError(TaiConstants.TAP_CARD_TIMEOUT_ERROR_CODE, "Tag no discovered ", errorType);
    }

    /**
     * Records the error for resolveStartMessage, tells the callback, and turns off platform reader
     * mode. Only reader, raw-data and verification errors with a real code and a known card are
     * reported. For example, the duplicate-card error (code 0, type 0) and the tap timeout (10001)
     * are not reported.
     */
    public void onCopyCardError(int code, String errMsg, int errorType) {
        Logger2.i(TAG, " onCopyCardError code: " + code + " errMsg: " + errMsg + " errorType: " + errorType);
        isError = true;
        currentErrorType = errorType;
        if (callback != null) {
            callback.onError(code, errMsg);
        }
        disableReaderMode(activity);
        if ((errorType == TaiConstants.EC_READER || errorType == TaiConstants.EC_RAWDATA || errorType == TaiConstants.EC_VERIFICATION) && code != 0 && code != TaiConstants.TAP_CARD_TIMEOUT_ERROR_CODE && mifareCard != null) {
            reportCardError(getCardType(mifareCard), errorType, code, errMsg);
        }
    }

    private void reportCardError(int card, int type, int errorCode, String subCode) {
        CardReportLogger.reportCopyCard(card, type, false, errorCode, subCode);
    }

    private void reportCardStatus(int card, int type) {
        CardReportLogger.reportCopyCard(card, type, true, 0, "");
    }

    /**
     * Stores the card and builds its CardInfo. A UID already stored as an entrance card ends with
     * an error of type 0. Partly encrypted cards continue to raw-data mode; all others are ready
     * at once. Detection success is reported only for cards that are not duplicates.
     */
    private void handleMifareCard(MifareCard mifareCard) {
        if (mifareCard == null) {
            return;
        }
        this.mifareCard = mifareCard;
        Logger2.d(TAG, " MifareType： " + (mifareCard.isPartEncryptedCard() ? "Partially encrypted card" : mifareCard.isNonEncryptedCard() ? "non-encrypted card" :
                mifareCard.isFullyEncryptedCard() ? "Fully encrypted card" :
                        mifareCard.isNonMifareCard() ? "Non-Mifare card" :
                                "unknown card"));
        CardInfo cardInfo = buildCardInfo(mifareCard);
        if (CardStore.hasEntranceCard(cardInfo.uid)) {
            onCopyCardError(0, MeizuPayApp.getAppContext().getString(R.string.meizu_repeat_door_card), 0);
        } else {
            if (mifareCard.isPartEncryptedCard()) {
                sendMessage(TaiConstants.ENTER_RAWDATA_MODE);
            } else if (callback != null) {
                callback.onCardReady();
            }
            reportCardStatus(getCardType(mifareCard), TaiConstants.TAI_REPORT_CARD_DETECTION_SUCCEED);
        }
    }

    /**
     * The order of the checks matters: partly encrypted gives 12, fully encrypted 13, non-Mifare
     * 14, and anything else 11.
     */
    private int getCardType(MifareCard card) {
        return card.isPartEncryptedCard() ? 12
                : card.isFullyEncryptedCard() ? 13
                : card.isNonMifareCard() ? 14
                : 11;
    }

    /**
     * Without card data this returns a new, empty CardInfo without storing it in the field, and
     * leaves isError unchanged.
     */
    private CardInfo buildCardInfo(MifareCard card) {
        MifareCardData mifareCardData = card.getMifareCardData();
        if (mifareCardData == null) {
            return new CardInfo();
        }
        // For example, size 4 is short: isError becomes true and the data is dropped below. Size
        // 16 or more clears isError.
        boolean isShort = card.size < TaiConstants.MifareCardSize;
        isError = isShort;
        String data = mifareCardData.getData() != null ? CopyCardUtil.encodeData(mifareCardData.getData()) : null;
        String uid = "";
        // Only an 8-character UID is kept, uppercased, so "a1b2c3d4" becomes "A1B2C3D4". Any other
        // length leaves uid as "".
        if (!TextUtils.isEmpty(mifareCardData.getUid()) && mifareCardData.getUid().length() == 8) {
            uid = mifareCardData.getUid().toUpperCase();
        }
        cardInfo = CardInfo.of(uid, data);
        cardInfo.nonEncrypted = card.isNonEncryptedCard();
        cardInfo.setMifare(!card.isNonMifareCard());
        cardInfo.setShort(isShort);
        cardInfo.cardType = getCardType(card);
        // A contactless bank card's number is read by the NFC bank-card reader from the card's data.
        cardInfo.cardNumber = com.sinpo.nfc.a.a(mifareCardData.getData());
        // Short cards keep no data, so prepareOpenCard sends null encrypted data.
        if (isShort) {
            cardInfo.data = null;
        }
        return cardInfo;
    }

    /**
     * Sends the account user and ticket with the card's UID and data, using "" for both when there
     * is no cardInfo. On success it stores appInfo from the extra data and posts ISSUE_CARD. On
     * failure it reports an EC_OPEN_CARD error with code 0 when there is no response.
     */
    private void prepareOpenCard() {
        String userId = AccountManager.getInstance().getUserId();
        String ticket = AccountManager.getInstance().getTicket();
        String uid = cardInfo != null ? cardInfo.uid : "";
        String encryptData = cardInfo != null ? cardInfo.data : "";
        notifyRetry(isRetry);
        OpenCardJob job = new OpenCardJob(userId, ticket, uid, encryptData, model -> {
            if (model != null && model.isSuccess()) {
                appInfo = (AppInfo) model.getExtData();
                sendMessage(TaiConstants.ISSUE_CARD);
                Logger2.i(TAG, "prepareOpenCard success appInfo: " + appInfo);
            } else {
                int resultCode = 0;
                String resultMsg = "";
                if (model != null) {
                    resultCode = model.getResultCode();
                    resultMsg = model.getResultMsg();
                    if (TextUtils.isEmpty(resultMsg)) {
                        // For example, code 500 with an empty message becomes the generic
                        // loading-failure text followed by ": 500".
                        resultMsg = MeizuPayApp.getAppContext().getString(R.string.basic_loading_failure) + ": " + model.getResultCode();
                    }
                    Logger2.i(TAG, "prepareOpenCard end, failed, code = [" + resultCode + "], msg = [" + resultMsg + "]");
                } else {
                    Logger2.i(TAG, "prepareOpenCard end, failed, response is null");
                }

                onCopyCardError(resultCode, resultMsg, TaiConstants.EC_OPEN_CARD);
            }
        });
        SeJobManager.getInstance().addJob(job);
    }

    /**
     * Writes the card under the app code, which is "" before appInfo exists.
     */
    private void issueCard(String appCode, MifareCard mifareCard) {
        if (smartAccessCard == null || mifareCard == null) {
            return;
        }
        notifyRetry(isRetry);

        smartAccessCard.issueCard(appCode, mifareCard.mifareCardData, new SmartAccessCardCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger2.i(TAG, "issueCard onSuccess result: " + result);
                // Moves on to task polling whatever Boolean the SDK returns.
                sendMessage(TaiConstants.PROCESS_TASK);
            }

            @Override
            public void onFail(SmartAccessCardException e) {
                Logger2.i(TAG, "issueCard onFail " + e);
                onCopyCardError(e.getCode(), e.getMessage(), TaiConstants.EC_ISSUE_CARD);
            }
        });
    }

    /**
     * SDK exceptions are logged and turned into null, which the polling loop counts as not
     * finished and tries again.
     */
    private Response<Process> queryTaskProcess(String taskNo) {
        if (smartAccessCard == null) {
            return null;
        }
        Response<Process> response = null;
        try {
            response = smartAccessCard.getTaskProcess(taskNo);
        } catch (SmartAccessCardException e) {
            Logger2.d(TAG, "queryTaskProcess exception " + e);
        }
        return response;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    /** The last detected card was read into a CardInfo without error, or gave its bank card number. */
    public boolean isReadSucceeded() {
        return cardInfo != null && (!isError || !TextUtils.isEmpty(cardInfo.cardNumber));
    }

    /** A card was detected by the reader. */
    public boolean isCardPresent() {
        return mifareCard != null;
    }

    /** The detected card is one the reader knows how to read (a Mifare card). */
    public boolean isCardRecognized() {
        return mifareCard != null && !mifareCard.isNonMifareCard();
    }

    /**
     * Empty until OpenCardJob has succeeded.
     */
    private String getAppCode() {
        return appInfo != null ? appInfo.appCode : "";
    }

    /**
     * The parameter is the caller's copy of the field. When it is true, the field is cleared
     * first, so onCopyRetry fires once per resumed attempt.
     */
    private void notifyRetry(boolean isRetry) {
        if (isRetry) {
            this.isRetry = false;
            if (callback != null) {
                callback.onCopyRetry();
            }
        }
    }

    /**
     * Drops the message silently when there is no handler, that is, before init or after a full
     * onDestroy.
     */
    private void sendMessage(int what) {
        if (handler != null) {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    private class CopyCardHandler extends Handler {

        CopyCardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the copy screen is finishing or destroyed, queued steps are dropped instead of
            // running against it.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Logger2.d(TAG, " CopyCardHandler msg.what: " + msg.what);
            resolveMsg(activity, msg);
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks cancels exactly what postDelayed scheduled.
     */
    private Runnable detectTagTimeoutTask = this::onTagDetectTimeout;

    /**
     * Every method is called from SDK or job callbacks or the handler thread, so implementations
     * should not assume they run on the main thread.
     */
    public interface CopyCardCallback {
        void onCopyRetry();

        void onCardReady();

        void onError(int errCode, String errMsg);
    }

    private CopyCardCallback callback;

    /**
     * The MODE_ values track modeType. The EC_ error types deliberately share numbers with the
     * message codes of the same step.
     */
    public static class TaiConstants {

        public static final int MODE_READER = 1;

        public static final int MODE_RAWDATA = 2;

        public static final int MODE_VERIFICATION = 3;

        private static final String TAI_APP_ID = "YOUR_TAI_APP_ID";

        public static final int MifareCardSize = 16;

        public static final int TAI_REPORT_CARD_DETECTION_SUCCEED = 1;

        public static final int TAI_REPORT_INITIAL_LOADING_SUCCEED = 3;

        public static final int TAI_REPORT_CARD_VALIDATION_SUCCEED = 7;

        public final static int EC_READER = 1;

        public final static int EC_OPEN_CARD = 4;

        public final static int EC_RAWDATA = 3;

        public final static int EC_ISSUE_CARD = 5;

        public final static int EC_PROCESS_TASK = 6;

        public final static int EC_VERIFICATION = 7;

        private final static int ENTER_READER_MODE = 1;

        private final static int ENTER_RAWDATA_MODE = 3;

        private final static int OPEN_CARD = 4;

        private final static int ISSUE_CARD = 5;

        private final static int PROCESS_TASK = 6;

        public final static int ENTER_VERIFICATION_MODE = 7;

        private static final int TAI_INSTALLED = 1;

        /**
         * Milliseconds to wait for a tap after raw-data or verification mode is entered.
         */
        private static final long TAP_CARD_TIMEOUT = 5000L;

        /**
         * onCopyCardError leaves this code out of error reports.
         */
        private static final int TAP_CARD_TIMEOUT_ERROR_CODE = 10001;

    }
}

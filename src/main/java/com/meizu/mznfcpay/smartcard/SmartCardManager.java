/*
 * Coordinates smart card selection. It keeps a sorted list of the selectable opened cards and
 * decides, each time it is asked, whether smart selection is on. It also binds to an external
 * switch service and turns launch requests into delayed main-thread messages that end in
 * QuickPayHelper.launchCard. One lazily built instance reads the stored default bus and entrance
 * AIDs, registers as a CardProvider and SmartCardCallback listener, and queues a delayed
 * default-card reset. Switch requests from the bound service and from SmartCardSwitchReceiver both
 * go through switchSmartCard, which changes the default card and then restores the NFC SAK.
 * Turning the feature on or off goes through updateEnabledState, which picks defaults, starts or
 * stops the service and writes the stored setting.
 */
package com.meizu.mznfcpay.smartcard;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.alnovia.smartcard.ISmartCardSwitch;
import com.alnovia.smartcard.ISmartCardSwitchCallback;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.NfcCarKeyHelper;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.AppContextHolder;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.SmartCardSettings;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.calibrate.CalibrateActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfc.NfcModes;
import com.meizu.mznfcpay.nfc.SeKeyManager;
import com.meizu.mznfcpay.quickpay.NfcFieldState;
import com.meizu.mznfcpay.quickpay.QuickPayHelper;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.CurrentCardHolder;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.nfcpay.cardaid.CardAids;
import com.elterix.net.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import applog.AppLogger;
import cardpage.CardPageFragment;
import cardrule.CardRuleManager;
import cardtype.CardTypeChecker;
import dialogs.SmartCardEnableDialog;
import log.Logger2;
import provider.CardProvider;
import swipe.CardQuery;
import swipe.SwipeCardController;
import swipe.SwipeCardFragment;

/**
 * Handler.Callback lets the main-looper handler created in the constructor deliver every message
 * code back to handleMessage, so all queued launches and resets run on the main thread.
 */
public final class SmartCardManager implements Handler.Callback,
        CardsUpdateListener, CardProvider.CardListener {

    /**
     * Used together with an explicit package in bindSwitchService, so the intent resolves only
     * inside the smartcard package.
     */
    private static final String ACTION_SMART_CARD_SWITCH_SERVICE =
            "com.alnovia.smartcard.action.SMART_CARD_SWITCH_SERVICE";

    /**
     * Request code passed to startActivityForResult when the location settings screen is opened;
     * nothing in this class reads the result.
     */
    private static final int REQ_CODE_GRANT_LOCATION = 2100;
    /**
     * Request code handed to AccountUtils.requestPermission when the fine location grant is asked
     * for the smartcard package.
     */
    private static final int REQUEST_CODE_PERMISSION_GRANT = 2006;
    private static final int MSG_SHOW_BLANK_CARD = 3005;
    /**
     * MSG_CARD_SELECTED and MSG_DIRECT_SELECT_CARD have no case in handleMessage; they are posted
     * only as 2-second markers, and hasPendingDirectSelect reads one of them through hasMessages.
     */
    private static final int MSG_CARD_SELECTED = 8000;
    private static final int MSG_DIRECT_SELECT_CARD = 8001;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    public static volatile SmartCardManager instance;
    /**
     * Cached result of isSmartCardSupported; null means not computed yet, and the AppConfig
     * override is checked before the cache on every call.
     */
    public static Boolean smartCardSupported;

    /**
     * AID of the card last queued by launchCard, set when the message is queued rather than when
     * the launch succeeds; launchCard uses it to drop repeats and clearLaunchedState resets it.
     */
    public String launchedCardAid;
    /**
     * Set only after QuickPayHelper.launchCard reports success, so it tracks the card actually
     * applied rather than the one requested.
     */
    public String quickPayCardAid;

    /**
     * These three flags are recomputed from scratch by refreshOpenedCards; onlyEntranceCards stays
     * true when the list is empty, and it selects between the entrance and mixed SAK values.
     */
    public boolean hasTransitCard;
    public boolean hasEntranceCard;
    public boolean onlyEntranceCards = true;

    /**
     * Null until onServiceConnected runs and again after a disconnect; every caller checks for
     * null and falls back to recoverDeadService.
     */
    public ISmartCardSwitch switchService;
    /**
     * Final list that is cleared and refilled in place, so a reference obtained from
     * getOpenedCards sees later refreshes; it is kept sorted by most recent LRU time first.
     */
    public final ArrayList<BaseCardItem> openedCards;

    public CurrentCardHolder locationHelper;
    public SmartCardCallback cardRepository;
    public CardNotifier cardNotifier;
    public CardStateStore cardStateStore;

    /**
     * Registered with the switch service on connect; it re-checks the enabled state because the
     * service can still call in after the feature has been turned off here.
     */
    public ISmartCardSwitchCallback switchCallback = new ISmartCardSwitchCallback.Stub() {
        @Override
        public void doSmartCardSwitch(String aid) throws RemoteException {
            if (!isSmartCardEnabled()) {
                Logger2.warn("SMCD_SmartCardManager", "SmartCard Switch not enabled!!!");
                return;
            }

            switchSmartCard(aid);
        }
    };

    /**
     * After each (re)connection the callback is registered again and the service is started or
     * stopped to match the current enabled state, so a rebind after the service dies restores what
     * this side expects.
     */
    public ServiceConnection switchConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.info("SMCD_SmartCardManager", "SmartCardSwitchService onServiceConnected!");
            switchService = ISmartCardSwitch.Stub.asInterface(service);
            try {
                switchService.registerCallback(switchCallback);
                if (isSmartCardEnabled()) {
                    switchService.start();
                } else {
                    switchService.stop();
                }
            } catch (RemoteException e) {
                Logger2.error("SMCD_SmartCardManager", "register SmartCardSwitchService " +
                        "callback failed, " + e.getLocalizedMessage());
                // serviceRecovering is set by recoverDeadService and cleared only in
                // updateEnabledState, so a failed registration during a recovery bind does not
                // start yet another bind.
                if (!serviceRecovering) {
                    recoverDeadService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.warn("SMCD_SmartCardManager", "SmartCardSwitchService onServiceDisconnected !!!!");
            // The binder is gone, so the field is cleared to push callers onto their null path,
            // and a rebind is started at once.
            switchService = null;
            recoverDeadService();
        }
    };

    /**
     * An MSG_AUTO_LAUNCH_CARD message carries the card in obj and the autoTrigger flag in arg1 (1
     * or 0); MSG_APPLY_PENDING_LAUNCH is handled the same way but is never posted in this class.
     */
    private static final int MSG_AUTO_LAUNCH_CARD = 3004;
    private static final int MSG_APPLY_PENDING_LAUNCH = 3006;

    /**
     * Besides transit cards, this may hold a car key AID, because both the constructor and
     * resetDefaultCard store car keys here.
     */
    public String defaultBusAid;
    public Handler handler;
    public String defaultEntAid;
    /**
     * Set by the entrance poller when a found card arrives off-field; cleared when polling
     * restarts or the feature is disabled.
     */
    public BaseCardItem pendingCardItem;
    public boolean serviceRecovering = false;

    public static SmartCardManager getInstance() {
        if (instance == null) {
            synchronized (SmartCardManager.class) {
                if (instance == null) {
                    instance = new SmartCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handler and list are created before the context check, so an instance made without a
     * context can still be used, but it skips the stored AIDs, the listener registration, the
     * service binding and the delayed reset.
     */
    public SmartCardManager() {
        Logger2.verbose("SMCD_SmartCardManager", "SmartCardManager().. ");

        handler = new Handler(Looper.getMainLooper(), this);
        openedCards = new ArrayList<>();

        if (getAppContext() == null) return;

        defaultBusAid = SmartCardSettings.getDefaultBusAid(getAppContext());
        defaultEntAid = SmartCardSettings.getDefaultEntAid(getAppContext());

        refreshOpenedCards();

        CardProvider.getInstance().addListener(this);

        // With the feature on but no stored bus AID, the bus slot is seeded from the current
        // default card only when that card is a BusCardItem or CarKeyItem; any other default
        // leaves it empty.
        if (isSmartCardEnabled() && TextUtils.isEmpty(defaultBusAid)) {
            BaseCardItem defaultCard = CardProvider.getCard(
                    DefaultCardManager.getDefaultCardAid());
            if (defaultCard instanceof BusCardItem || defaultCard instanceof CarKeyItem) {
                setDefaultBusAid(defaultCard.getCardAid());
            }
        }

        Logger2.info("SMCD_SmartCardManager", "SmartCardManager(), isEnabled: " + isSmartCardEnabled()
                + " mDefaultBusAid: " + defaultBusAid + ", mDefaultEntAid: ", defaultEntAid);
        if (AccountUtils.canBindService() && isSmartCardReady()) {
            bindSwitchService();
        }

        // The first default-card reset runs 2 seconds later; handleMessage keeps pushing it back
        // while the device is busy or in an NFC field.
        handler.sendEmptyMessageDelayed(MSG_SHOW_BLANK_CARD, 2000);

        // These helpers are assigned only after the earlier steps, and onEnabledChanged relies on
        // locationHelper, so it must not run before construction finishes.
        locationHelper = new CurrentCardHolder();
        cardRepository = SmartCardCallback.getInstance();
        cardNotifier = CardNotifier.getInstance();
        cardStateStore = CardStateStore.getInstance();

        cardRepository.addListener(this);

        Logger2.verbose("SMCD_SmartCardManager", "SmartCardManager()!!");
    }

    /**
     * From Android Q up, either the feature flag or a ROM API level above 28 is enough; below Q
     * only the ROM level counts. For example, a Q device without the feature and at ROM level 28
     * caches false for the rest of the process.
     */
    public static boolean isSmartCardSupported() {
        if (AppConfig.isSmartCardDisabled()) {
            return false;
        }

        if (smartCardSupported == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                smartCardSupported = DeviceUtils.hasSmartCardFeature(MeizuPayApp.getContext())
                        || DeviceUtils.getRomApiLevel(MeizuPayApp.getContext()) > 28;
            } else {
                smartCardSupported = DeviceUtils.getRomApiLevel(MeizuPayApp.getContext()) > 28;
            }
        }
        return smartCardSupported;
    }

    /**
     * Matches the placeholder AID without regard to case; a null aid yields false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isPlaceholderAid(String aid) {
        return "A5A5A5A5A5A5A5".equalsIgnoreCase(aid);
    }

    /**
     * The permission is checked on the smartcard package, not on this app. Installed versions
     * below 101000 are treated as granted without any check, so only newer versions can make
     * isSmartCardEnabled fail here.
     */
    public static boolean hasSmartCardPermission(Context context) {
        if (AppInstalledUtils.getVersionCode(AppContextHolder.getContext(),
                "com.alnovia.smartcard") < 101000) {
            return true;
        }

        if (context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                "com.alnovia.smartcard") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        Logger2.info("SMCD_SmartCardManager", "smartcard permission not granted");
        return false;
    }

    public static boolean isSmartCardReady() {
        // When the smartcard package is absent the answer is true, so the stored ready flag only
        // matters while the package is installed.
        if (!AppInstalledUtils.isInstalled(AppContextHolder.getContext(), "com.alnovia.smartcard")) return true;
        return SmartCardSettings.isReady();
    }

    public static boolean isSmartCardShowing() {
        return PageController.getInstance().isShowing();
    }

    public static void saveSwitchSetting(boolean enabled) {
        SmartCardSettings.saveSwitchSetting(enabled);
    }

    /** The user agreed to (or refused) smart card selection: the choice is kept, so it is ready. */
    public static void persistSmartCardEnabled(Boolean enabled) {
        saveSwitchSetting(enabled);
    }

    /** Whether the smart card service holds the location permission it asked for. */
    public static boolean isLocationPermissionGranted(Activity activity) {
        return hasSmartCardPermission(activity);
    }

    private Context getAppContext() {
        return MeizuPayApp.getContext();
    }

    public String getLaunchedCardAid() {
        return launchedCardAid;
    }

    public ArrayList<BaseCardItem> getOpenedCards() {
        return openedCards;
    }

    public String getQuickPayCardAid() {
        return quickPayCardAid;
    }

    /**
     * Returns null when the feature is off and a possibly empty list when it is on, with the bus
     * card first and the entrance card second. findCardByAid falls back to CardProvider, so a
     * default card can be returned even when it is not in openedCards.
     */
    public ArrayList<BaseCardItem> getDefaultCards() {
        if (!isSmartCardEnabled()) return null;

        ArrayList<BaseCardItem> defaultCards = new ArrayList<>();
        if (!TextUtils.isEmpty(defaultBusAid)) {
            final BaseCardItem busCard = findCardByAid(defaultBusAid);
            if (busCard != null) {
                defaultCards.add(busCard);
            }
        }
        if (!TextUtils.isEmpty(defaultEntAid)) {
            final BaseCardItem entCard = findCardByAid(defaultEntAid);
            if (entCard != null) {
                defaultCards.add(entCard);
            }
        }
        return defaultCards;
    }

    public boolean hasTransitCards() {
        return hasTransitCard;
    }

    public boolean isOnlyEntranceCards() {
        return onlyEntranceCards;
    }

    public boolean containsCardAid(String aid) {
        for (BaseCardItem card : openedCards) {
            if (StringUtils.isEqual(aid, card.getCardAid())) return true;
        }
        return false;
    }

    /**
     * True only while a launch is still waiting out its 0, 50 or 500 ms delay.
     */
    public boolean hasPendingLaunch() {
        return handler.hasMessages(MSG_AUTO_LAUNCH_CARD);
    }

    public boolean hasPendingDirectSelect() {
        return handler.hasMessages(MSG_DIRECT_SELECT_CARD);
    }

    /**
     * Evaluated on every call and depends on the current openedCards, so refreshOpenedCards must
     * run before this for an accurate answer; fewer than two opened cards always turns the feature
     * off.
     */
    public boolean isSmartCardEnabled() {
        return isSmartCardSupported() && SmartCardSettings.isEnabled()
                && hasMultipleOpenedCards() && hasSmartCardPermission(getAppContext());
    }

    public final void launchBlankCard() {
        launchCard(createBlankCardItem(), false);
    }

    /**
     * Guards run in this order: enabled or always-launchable type, non-null card, no calibration,
     * page state, password screen. After that the page state is set (3 for type 7, 4 otherwise)
     * and a delayed MSG_AUTO_LAUNCH_CARD is queued with a delay of 0 for the placeholder AID, 50
     * ms for type 4 and 500 ms for everything else.
     */
    public void launchCard(BaseCardItem card, boolean autoTrigger) {
        boolean enabled = isSmartCardEnabled();
        // EID, DCEP and car key cards may be launched even when smart card is off
        boolean alwaysLaunchable = card instanceof EIDCardItem
                || card instanceof DcepCardItem
                || card instanceof CarKeyItem;
        // The enabled check comes before the null check, so a null card with the feature off
        // returns here; instanceof on null is false, so it is never always-launchable.
        if (!alwaysLaunchable && !enabled) {
            AppLogger.of("SMCD_SmartCardManager").warn("launchTargetCard() break, mEnable == false");
            return;
        }
        if (card == null) {
            AppLogger.of("SMCD_SmartCardManager").warn("launchTargetCard() break, cardItem == null");
            return;
        }
        if (CalibrateActivity.isCalibrating()) {
            Logger2.info("SMCD_SmartCardManager", "launchTargetCard, calibrating break");
            return;
        }

        // While a swipe page or the smart card page is showing, type 7 is dropped, and type 4 only
        // starts entrance polling when the smart card page is up. Other types go on only when the
        // smart card page is showing. For example, paying with no smart card page and a type 1
        // card returns at the paying branch.
        boolean paying = SwipeCardFragment.isShowing();
        boolean smartCardShowing = isSmartCardShowing() || SwipeCardController.getInstance().isShowing();
        if (paying || smartCardShowing) {
            if (card.getCardType() == 7) {
                Logger2.verbose("SMCD_SmartCardManager", "launchTargetCard() SmartCard, break, paying");
                return;
            }
            if (card.getCardType() == 4) {
                if (smartCardShowing) {
                    startEntrancePolling();
                } else {
                    Logger2.verbose("SMCD_SmartCardManager", "launchTargetCard() entrance, break, paying");
                }
                return;
            }
            if (smartCardShowing) {
                Logger2.notice("SMCD_SmartCardManager", "launchTargetCard() " + card.toShortStr());
            } else if (paying) {
                Logger2.notice("SMCD_SmartCardManager", "launchTargetCard() " + card.toShortStr()
                        + ", break, paying");
                return;
            }
        }

        if (SwipeCardFragment.verifyByPasswordShowing) {
            Logger2.notice("SMCD_SmartCardManager", "launchTargetCard() break, verify by password showing");
            return;
        }

        if (card.getCardType() == 7) {
            getInstance().setSmartCardState(card.getCardAid(), card.getCardType(), 3);
        } else {
            getInstance().setSmartCardState(card.getCardAid(), card.getCardType(), 4);
        }

        AppLogger.of("SMCD_SmartCardManager")
                .notice("launchTargetCard type " + card.getCardType() + ", ENABLE_FULL_SMART_RECOMMEND: false");

        int delay = card.getCardType() == 4 ? 50 : 500;
        String cardAid = card.getCardAid();
        boolean isBlankCard = StringUtils.isEqual(cardAid, "A5A5A5A5A5A5A5");
        boolean sameAsLaunched = StringUtils.isEqual(launchedCardAid, cardAid);
        // The same non-placeholder AID is already queued, so returning here keeps the existing
        // delay from being restarted.
        if (sameAsLaunched && handler.hasMessages(MSG_AUTO_LAUNCH_CARD)
                && !StringUtils.isEqual(launchedCardAid, "A5A5A5A5A5A5A5")) {
            Logger2.info("SMCD_SmartCardManager", "launchTargetCard, skip " + launchedCardAid);
            return;
        }

        // A non-placeholder AID equal to the last launched one is skipped even if nothing is
        // queued. For example, after bus card A has launched, asking for A again does nothing
        // until another AID is launched or clearLaunchedState runs; the placeholder is always
        // queued again.
        if (!isBlankCard && sameAsLaunched) {
            Logger2.info("SMCD_SmartCardManager", "launchTargetCard, skip " + cardAid
                    + ", mLaunchedAID:" + launchedCardAid);
        } else {
            // Removing the older message first means only the newest requested card ever reaches
            // applyQuickPayCard.
            handler.removeMessages(MSG_AUTO_LAUNCH_CARD);
            Message message = handler.obtainMessage(MSG_AUTO_LAUNCH_CARD, card);
            message.arg1 = autoTrigger ? 1 : 0;
            handler.sendMessageDelayed(message, isBlankCard ? 0L : delay);
            launchedCardAid = cardAid;
            Logger2.info("SMCD_SmartCardManager", "launchTargetCard >  " + card.getCardName());
        }
    }

    /**
     * Runs from handleMessage on the main looper. Only when QuickPayHelper.launchCard returns true
     * is quickPayCardAid recorded and the swipe controller told; the placeholder gets the
     * blank-card notice, and other cards get onCardLaunched unless entrance polling is active.
     */
    public final void applyQuickPayCard(BaseCardItem card, boolean entranceCardAutoTrigger) {
        Context context = MeizuPayApp.getContext();
        if (context == null) return;

        if (QuickPayHelper.launchCard(context,
                card, entranceCardAutoTrigger)) {

            quickPayCardAid = card.getCardAid();
            if (isPlaceholderAid(card.getCardAid())) {
                SwipeCardController.getInstance().onBlankCardLaunched();
            } else if (!EntrancePoller.getInstance().isPolling()) {
                SwipeCardController.getInstance().onCardLaunched();
            }
        }
    }

    public final void skipUsedCardLaunch(BaseCardItem card, int delay) {
        Logger2.info("SMCD_SmartCardManager", "launchUsedCard, skip, not support");
    }

    /**
     * onEnabledChanged passes a null AID with type -1 here to set a page-wide state.
     */
    public void setSmartCardState(String cardAid, int cardType, int cardState) {
        PageController.getInstance().setState(cardAid, cardType, cardState);
    }

    /**
     * The flags are reset before the scan, so cards that were removed cannot leave them set. Only
     * cards that pass isSelectableCard are kept.
     */
    public final void refreshOpenedCards() {
        hasTransitCard = false;
        hasEntranceCard = false;
        onlyEntranceCards = true;
        openedCards.clear();

        for (BaseCardItem cardItem : CardProvider.getAllCards()) {
            if (cardItem != null && isSelectableCard(cardItem)) {
                openedCards.add(cardItem);
            }
        }

        // Arguments are swapped in Long.compare to sort newest LRU time first without the overflow
        // risk of subtracting longs.
        Collections.sort(openedCards, (o1, o2) -> Long.compare(o2.getLruTime(), o1.getLruTime()));

        AppLogger.of("SMCD_SmartCardManager").info("all opened card size " + openedCards.size());
        // Types 1 and 53 count as transit and type 4 as entrance, and any other kept type also
        // clears onlyEntranceCards. For example, two type 4 cards leave onlyEntranceCards true,
        // while a type 4 card plus a DCEP card makes it false with hasTransitCard still false.
        for (BaseCardItem cardItem : openedCards) {
            if (cardItem.getCardType() == 1 ||
                    cardItem.getCardType() == 53) {
                hasTransitCard = true;
                onlyEntranceCards = false;
            } else if (cardItem.getCardType() == 4) {
                hasEntranceCard = true;
            } else {
                onlyEntranceCards = false;
            }
        }
    }

    /**
     * Without Flyme support this is always false whatever the count, which in turn keeps
     * isSmartCardEnabled false.
     */
    public boolean hasMultipleOpenedCards() {
        if (FlymeEnviroment.isSupported()) {
            return openedCards.size() > 1;
        }
        return false;
    }

    /**
     * The DK_AID card bypasses the availability, NFC and type checks and is selectable only while
     * CardProvider holds no type 1 card. Every other card must be available, an NFC card, and of
     * type 1, 53, 4 or the DCEP type.
     */
    public boolean isSelectableCard(BaseCardItem card) {
        if (card == null) return false;

        if (CardAids.DK_AID.equalsIgnoreCase(card.getCardAid())) {
            return hasNoTransitCard();
        }

        int cardType = card.getCardType();

        return card.isAvailable()
                && card.isNfcCard()
                && (cardType == 1
                || cardType == 53
                || (cardType == CardUtils.DCEP_CARD_TYPE)
                || cardType == 4);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Enabling sets page state 1 and switches the secure location mode to high accuracy when
        // the network provider is off. It then launches the blank card and shows the notifier, but
        // calibration returns before both. Disabling drops the pending card, hides the heads-up
        // switch and sets state 6.
        if (enabled) {
            setSmartCardState(null, -1, 1);
            if (!locationHelper.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Settings.Secure.putInt(getAppContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }

            if (CalibrateActivity.isCalibrating()) {
                Logger2.info("SMCD_SmartCardManager", "calibrating, break select card");
                return;
            }
            launchBlankCard();
            cardNotifier.show();
        } else {
            pendingCardItem = null;
            HeadsUpSwitchController.getInstance().setHidden(true);
            setSmartCardState(null, -1, 6);
        }
    }

    /**
     * Direct-selectable AIDs are allowed even with the feature off. Any other AID needs the
     * feature on and either more than one stored card of its type, a rule requiring selection, or
     * the card page showing; for example, two type 1 cards in the database allow it.
     */
    public boolean canSelectCard(String aid) {
        if (CardAids.isDirectSelectableCard(aid)) return true;

        if (!isSmartCardEnabled()) return false;

        BaseCardItem cardItem = CardDatabase.getCardByAid(aid);
        if (cardItem != null && CardDatabase.getCardsByTypes(cardItem.getCardType()).size() > 1) {
            return true;
        }

        return CardRuleManager.getInstance().needSelectCard(aid) || CardPageFragment.isShowing();
    }


    public boolean hasNoTransitCard() {
        return CardProvider.getCardsByType(1).isEmpty();
    }

    /**
     * Clearing both AIDs lets the next launchCard for the same card pass the repeat check.
     */
    public void clearLaunchedState() {
        launchedCardAid = null;
        quickPayCardAid = null;
    }

    public void onSmartCardToggled(boolean enable) {
        cardRepository.setEnabled(enable);

        if (enable && pendingCardItem != null && isSmartCardShowing()) {
            skipUsedCardLaunch(pendingCardItem, 0);
        }
    }

    /**
     * Each call restarts a 2-second marker, using separate codes for direct-selectable and other
     * AIDs; an empty non-direct AID posts no marker but is still forwarded to the repository.
     */
    public void onCardSelected(String aid, String extraData) {
        if (CardAids.isDirectSelectableCard(aid)) {
            handler.removeMessages(MSG_DIRECT_SELECT_CARD);
            handler.sendEmptyMessageDelayed(MSG_DIRECT_SELECT_CARD, 2000);
        } else if (!TextUtils.isEmpty(aid)) {
            handler.removeMessages(MSG_CARD_SELECTED);
            handler.sendEmptyMessageDelayed(MSG_CARD_SELECTED, 2000);
        }
        cardRepository.onCardSelected(aid, extraData);
    }

    public void forwardCardEvent(String aid, String extraData) {
        cardRepository.onCardEvent(aid, extraData);
    }

    public void onOpenedCardsChanged() {
        // The old list is copied before refreshing because refreshOpenedCards clears the same list
        // in place, and the copy is needed for the comparison below.
        ArrayList<BaseCardItem> oldCards = new ArrayList<>(openedCards);
        refreshOpenedCards();

        // Only when the feature is on and the set of AIDs really changed does this push a new SAK
        // and restart the 2-second default-card reset.
        if (isSmartCardEnabled() && isOpenedCardsChanged(openedCards, oldCards)) {
            Logger2.info("SMCD_SmartCardManager", "allOpenedCards changed");
            if (onlyEntranceCards) {
                SeKeyManager.setSak((int) NfcModes.SAK_ENTRANCE, true);
            } else {
                SeKeyManager.setSak((int) NfcModes.SAK_MIXED, true);
            }

            handler.removeMessages(MSG_SHOW_BLANK_CARD);
            handler.sendEmptyMessageDelayed(MSG_SHOW_BLANK_CARD, 2000);
        }
    }

    /**
     * Returns true for every code, including the marker codes that have no case, so the handler
     * treats all of its messages as consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger2.debug("SMCD_SmartCardManager", "handleMessage " + msg.what);

        switch (msg.what) {
            case MSG_AUTO_LAUNCH_CARD:
            case MSG_APPLY_PENDING_LAUNCH:
                applyQuickPayCard((BaseCardItem) msg.obj, msg.arg1 == 1);
                break;

            case MSG_SHOW_BLANK_CARD:
                // The reset is deferred while the heads-up switch shows, the app is busy or an NFC
                // field is present, and is retried every 2 seconds until none of these holds.
                if (HeadsUpSwitchController.getInstance().isShowing()
                        || MeizuPayApp.getInstance().isBusy()
                        || NfcFieldState.getDefault().isOnField()) {
                    handler.removeMessages(MSG_SHOW_BLANK_CARD);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_BLANK_CARD, 2000);
                } else {
                    if (isSmartCardEnabled()) {
                        // resetDefaultCard treats a default equal to the stored switched AID as
                        // already settled, so a switched AID that is no longer among the opened
                        // cards is cleared first to keep a removed card from blocking the reset.
                        if (!containsCardAid(SmartCardSettings.getSwitchedAid())) {
                            SmartCardSettings.setSwitchedAid("");
                        }
                        resetDefaultCard(null);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Picks, in CardQuery order, the first qualifying bus card, car key and entrance card. Bus
     * beats car key for the bus slot, and an entrance card becomes the default only when neither
     * exists. The change is skipped if the current default already equals the chosen card or the
     * switched AID; otherwise it is applied asynchronously and reported through
     * notifyDefaultCardSet.
     */
    public void resetDefaultCard(final ResultCallback callback) {
        if (!hasMultipleOpenedCards()) {
            if (callback != null) {
                callback.onResult(Result.newFailure()
                        .setMessage("Not enough opened cards"));
            }
            return;
        }
        Logger2.info("SMCD_SmartCardManager", "resetDefaultCard..");

        BaseCardItem busCard = null;
        BaseCardItem carCard = null;
        BaseCardItem entCard = null;
        boolean found3cActiveCar = false;
        List<BaseCardItem> selectableCards = CardQuery.getInstance().queryCards(true,
                CardTypeChecker.getSupportedTypes());

        for (BaseCardItem card : selectableCards) {
            // Cards that are unavailable or refuse to become default are ignored for every slot.
            if (!card.isAvailable() || !card.okToSetDefaultCard()) {
                continue;
            }
            if (busCard == null && card instanceof BusCardItem) {
                busCard = card;
            }
            // Only the first selectable car key is examined, so found3cActiveCar is true only when
            // that first key is active; for example, an inactive K1 followed by an active K2 keeps
            // K1 with the flag false.
            if (carCard == null && card instanceof CarKeyItem
                    && isSelectableCard(card)) {
                final CarKeyItem card3c = (CarKeyItem) card;
                if (card3c.is3cCardActive()) {
                    carCard = card3c;
                    found3cActiveCar = true;
                } else {
                    carCard = card;
                }
            }
            if (entCard == null && card instanceof EntranceCardItem) {
                entCard = card;
            }
        }

        if (entCard == null && busCard == null && carCard == null) {
            if (callback != null) {
                callback.onResult(Result.newFailure()
                        .setMessage("No available default cards found"));
            }
            return;
        }

        BaseCardItem defaultCard = null;
        if (busCard != null) {
            setDefaultBusAid(busCard.getCardAid());
            defaultCard = busCard;
        } else if (found3cActiveCar) {
            setDefaultBusAid(carCard.getCardAid());
            defaultCard = carCard;
        } else if (carCard != null) {
            setDefaultBusAid(carCard.getCardAid());
            defaultCard = carCard;
        }

        if (entCard != null) {
            setDefaultEntAid(entCard.getCardAid());
            if (defaultCard == null) defaultCard = entCard;
        }

        // defaultCard cannot be null here, because the earlier return covers the case where all
        // three picks are missing.
        if (StringUtils.isEqual(DefaultCardManager.getDefaultCardAid(), defaultCard.getCardAid())
                || StringUtils.isEqual(DefaultCardManager.getDefaultCardAid(), SmartCardSettings.getSwitchedAid())) {
            if (callback != null) {
                callback.onResult(Result.newFailure().setSuccess(true));
            }
            Logger2.info("SMCD_SmartCardManager", "resetDefaultCard, skip, it already is default card");
            return;
        }

        Logger2.info("SMCD_SmartCardManager", "resetDefaultCard： " + defaultCard.getCardName()
                + "/" + defaultCard.getCardAid());
        DefaultCardManager.getInstance().setDefaultCard(defaultCard,
                (aid, isSuccess) -> notifyDefaultCardSet(callback, aid, isSuccess));
    }

    /**
     * The result starts as a failure and then takes isSucceed, so the outcome reported to the
     * callback is exactly the DefaultCardManager flag.
     */
    public static void notifyDefaultCardSet(ResultCallback callback, String aid, boolean isSucceed) {
        if (callback != null)
            callback.onResult(Result.newFailure().setSuccess(isSucceed));
        AppLogger.of("SMCD_SmartCardManager").info("onDefaultCardSet->" + aid + ", " + isSucceed);
    }

    /**
     * Null is ignored; the value goes both to the field and to SmartCardSettings, which is where
     * the constructor reads it back from.
     */
    public void setDefaultBusAid(String aid) {
        if (aid == null) return;

        AppLogger.of("SMCD_SmartCardManager")
                .info("setDefaultBusCard -> " + aid);
        defaultBusAid = aid;
        SmartCardSettings.setDefaultBusAid(getAppContext(), defaultBusAid);
    }

    @Override
    public void onCardsUpdated(ArrayList<BaseCardItem> list, boolean nfcChanged, boolean hceChanged) {
        if (nfcChanged) {
            onOpenedCardsChanged();
        }
    }


    /**
     * Same contract as setDefaultBusAid, for the entrance slot.
     */
    public void setDefaultEntAid(String aid) {
        if (aid == null) return;

        AppLogger.of("SMCD_SmartCardManager")
                .info("setDefaultEntCard -> " + aid);
        defaultEntAid = aid;
        SmartCardSettings.setDefaultEntAid(getAppContext(), defaultEntAid);
    }

    /**
     * Synchronized so concurrent toggles do not interleave their setting writes; it also clears
     * serviceRecovering, so a later failed registration can start recovery again.
     */
    public synchronized void updateEnabledState(final boolean enabled, final ResultCallback callback) {
        AppLogger.of("SMCD_SmartCardManager")
                .notice("setSmartCardEnabled " + enabled);
        serviceRecovering = false;

        if (enabled) {
            // On enable, the service is started inside the reset callback whatever the result, but
            // the settings, default selection and SAK change only on success. For example, with
            // fewer than two opened cards the reset fails and the enabled flag is never written.
            resetDefaultCard(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    if (switchService != null) {
                        try {
                            switchService.start();
                        } catch (RemoteException e) {
                            Logger2.error("SMCD_SmartCardManager", "start SmartCardSwitchService failed, "
                                    + e.getLocalizedMessage());
                            recoverDeadService();
                        }
                    } else {
                        recoverDeadService();
                    }

                    if (result.isSuccess()) {
                        SmartCardSettings.setEnabled(enabled);
                        SmartCardSettings.setEverEnabled(true);
                        // Runs after setEnabled(true), so the isSmartCardEnabled check inside
                        // onOpenedCardsChanged can pass.
                        autoSelectDefaultCards(); // auto select default card
                        final int sakValue = onlyEntranceCards ?
                                (int) NfcModes.SAK_ENTRANCE : (int) NfcModes.SAK_MIXED;
                        SeKeyManager.setSak(sakValue, true);
                    }

                    if (callback != null) callback.onResult(result);
                }
            });
        } else {
            if (switchService != null) {
                try {
                    switchService.stop();
                } catch (RemoteException e) {
                    Logger2.error("SMCD_SmartCardManager", "stop SmartCardSwitchService failed, "
                            + e.getLocalizedMessage());
                    recoverDeadService();
                }
            } else { // might be dead, recover later
                recoverDeadService();
            }

            // Disabling writes the setting right away, without waiting for the service call, and
            // clears the switched AID so a later reset is not blocked by it.
            SmartCardSettings.setEnabled(enabled);
            SmartCardSettings.setSwitchedAid(""); // 消除留在智能选卡中的 AID
            final int sakValue = 1;
            SeKeyManager.setSak(sakValue, true);
        }
    }

    /**
     * The flag is raised before binding, so if the new connection fails to register,
     * onServiceConnected will not start yet another recovery.
     */
    public final void recoverDeadService() {
        Logger2.info("SMCD_SmartCardManager", "attemptDeadServiceRecovery");
        serviceRecovering = true;
        bindSwitchService();
    }

    /**
     * Shown only when supported and more than one card is opened, and never again once
     * SmartCardSettings reports it was shown.
     */
    public void showEnableDialog(Context context) {
        if (isSmartCardSupported() && hasMultipleOpenedCards()) {
            if (SmartCardSettings.isEnableDialogShown(context)) return;

            SmartCardEnableDialog.create(context).show();
        }
    }


    /**
     * Returns true at once when location is on. Otherwise it shows a dialog and returns false, so
     * the caller must wait: the negative button calls callback.onCancel, and the positive button
     * opens location settings without calling the callback.
     */
    public static boolean ensureLocationEnabled(final Activity activity, final ResultCallback callback) {
        if (getInstance().locationHelper.isLocationEnabled()) {
            return true;
        }

        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(activity,
                R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setMessage("智能选卡需要开启定位服务")
                .setNegativeButton("取消", (dialog, which) -> onCancelLocationDialog(callback, dialog, which))
                .setPositiveButton("去开启", (dialog, which) -> onOpenLocationSettings(activity, dialog, which));

        DialogUtils.applyStyle(builder);

        builder.create().show();
        return false;
    }

    public static void onOpenLocationSettings(Activity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent, REQ_CODE_GRANT_LOCATION);
    }

    public static void onCancelLocationDialog(ResultCallback callback, DialogInterface dialog, int which) {
        if (callback != null) callback.onCancel();
    }

    /**
     * Returns true when the smartcard package already holds fine location; otherwise it starts the
     * request for that package and returns false, with the outcome delivered through the callback.
     */
    public static boolean ensureSmartCardPermission(Activity activity, final ResultCallback callback) {
        Logger2.info("SMCD_SmartCardManager", "checkAndSetSmartCardPermission");
        if (hasSmartCardPermission(activity)) return true;

        AccountUtils.requestPermission(activity,
                "com.alnovia.smartcard",
                REQUEST_CODE_PERMISSION_GRANT,
                Manifest.permission.ACCESS_FINE_LOCATION,
                "智能选卡需要您授予“精确位置”权限并设为“仅在使用时允许”，"
                        + "以实现卡片的精准推荐",
                callback);
        return false;
    }

    /**
     * Refreshes first, then scans the list newest first. If the bus AID was empty, the first type
     * 1 card takes it (or the first type 53 card when there is no type 1); after that, only a card
     * that is the current default can replace it.
     */
    public final void autoSelectDefaultCards() {
        onOpenedCardsChanged();

        for (BaseCardItem transitCard : openedCards) {
            if (transitCard.getCardType() == 1) {
                if (TextUtils.equals(DefaultCardManager.getDefaultCardAid(), transitCard.getCardAid())
                        || TextUtils.isEmpty(defaultBusAid)) {
                    setDefaultBusAid(transitCard.getCardAid());
                }

                AppLogger.of("SMCD_SmartCardManager")
                        .info("autoSelectSmartCard " + transitCard.getCardName()
                                + "/" + transitCard.getCardAid());
            }
        }
        for (BaseCardItem cupTransitCard : openedCards) {
            if (cupTransitCard.getCardType() == 53) {
                if (TextUtils.equals(DefaultCardManager.getDefaultCardAid(), cupTransitCard.getCardAid())
                        || TextUtils.isEmpty(defaultBusAid)) {
                    setDefaultBusAid(cupTransitCard.getCardAid());
                }

                AppLogger.of("SMCD_SmartCardManager")
                        .info("autoSelectSmartCard " + cupTransitCard.getCardName()
                                + "/" + cupTransitCard.getCardAid());
            }
        }
        for (BaseCardItem entCard : openedCards) {
            // Unlike the transit loops this one stops at the first card it sets, so with an empty
            // entrance AID the most recent type 4 card wins even if an older one is the current
            // default.
            if (entCard.getCardType() != 4) continue;

            if (TextUtils.equals(DefaultCardManager.getDefaultCardAid(), entCard.getCardAid())
                    || TextUtils.isEmpty(defaultEntAid)) {
                setDefaultEntAid(entCard.getCardAid());
                break;
            }

            AppLogger.of("SMCD_SmartCardManager")
                    .info("autoSelectSmartCard " + entCard.getCardName()
                            + "/" + entCard.getCardAid());
        }
    }

    /**
     * A new item is built on every call, so launchCard tells blank launches apart by AID and never
     * by object identity.
     */
    public static BaseCardItem createBlankCardItem() {
        BaseCardItem blankCard = new SmartCardItem();
        blankCard.setActivateStatus(2);
        blankCard.setCardStatus(1);
        return blankCard;
    }

    /**
     * Does nothing when NfcCarKeyHelper refuses polling, and clears any pending card before
     * starting. In the listener, blank results launch the blank card unless a swipe page is
     * showing; a found card off-field is kept in pendingCardItem, which onSmartCardToggled reads
     * later.
     */
    public final void startEntrancePolling() {
        AppLogger.of("SMCD_SmartCardManager").info("startEntranceCardsPolling..");

        if (!NfcCarKeyHelper.canStartPolling()) {
            return;
        }

        pendingCardItem = null;

        EntrancePoller.getInstance().startPolling(new EntrancePoller.EntranceListener() {
            @Override
            public void onStartSwitchCard(BaseCardItem card, boolean blankCard) {
                // These two values only feed the log line; the branch below reads the field state
                // again.
                boolean smartCardShowing = SmartCardManager.isSmartCardShowing()
                        || SwipeCardController.getInstance().isShowing();
                boolean onField = NfcFieldState.getDefault().isOnField();
                AppLogger.of("SMCD_SmartCardManager")
                        .info("onStartSwitchCard " + card.toShortStr()
                                + ", smartCardShowing: " + smartCardShowing
                                + ", onField: " + onField);

                if (blankCard) {
                    if (!SwipeCardFragment.isShowing()) {
                        launchBlankCard();
                    }
                } else {
                    if (NfcFieldState.getDefault().isOnField()) {
                        skipUsedCardLaunch(card, 0);
                    } else {
                        pendingCardItem = card;
                        skipUsedCardLaunch(card, 1200);
                    }
                }
            }

            @Override
            public void onCardFound(BaseCardItem card) {
                // Found cards take the same path as non-blank switch events.
                onStartSwitchCard(card, false);
            }
        });
    }

    /**
     * The service is started and then bound, so it keeps running on its own after the binding
     * ends; BIND_AUTO_CREATE recreates it when the bind is made.
     */
    public final void bindSwitchService() {
        // start service
        Intent intent = new Intent();
        intent.setPackage("com.alnovia.smartcard");
        intent.setAction(ACTION_SMART_CARD_SWITCH_SERVICE);

        MeizuPayApp.getContext().startService(intent);
        MeizuPayApp.getContext().bindService(intent, switchConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing when the feature is off; entrance AIDs get the entrance SAK and all others the
     * single-card SAK.
     */
    public void updateNfcSakForAid(String aid) {
        if (!isSmartCardEnabled()) return;

        Logger2.info("SMCD_SmartCardManager", "trySetSAK");
        final int sakValue = CardAids.isEntranceCardAid(aid) ?
                (int) NfcModes.SAK_ENTRANCE : (int) NfcModes.SAK_CARD;
        SeKeyManager.setSak(sakValue, true);
    }

    /**
     * Restores the list-wide SAK chosen by onlyEntranceCards; switchSmartCard calls this after
     * each successful switch.
     */
    public void recoverSak() {
        if (!isSmartCardEnabled()) return;

        Logger2.info("SMCD_SmartCardManager", "recover sak");
        final int sakValue = isOnlyEntranceCards() ?
                (int) NfcModes.SAK_ENTRANCE : (int) NfcModes.SAK_MIXED;
        SeKeyManager.setSak(sakValue, true);

    }

    /**
     * Compares the AIDs and ignores order, after a quick size check, so an LRU reorder alone is
     * not reported as a change.
     */
    public final boolean isOpenedCardsChanged(ArrayList<BaseCardItem> newOpenedCards,
                                              ArrayList<BaseCardItem> oldOpenedCards) {
        if (newOpenedCards.size() != oldOpenedCards.size()) return true;

        for (BaseCardItem newCard : newOpenedCards) {
            boolean hasSameCard = false;
            for (BaseCardItem card : oldOpenedCards) {
                if (card.getCardAid().equals(newCard.getCardAid())) {
                    hasSameCard = true;
                    break;
                }
            }
            if (!hasSameCard) return true;
        }
        return false;
    }

    /**
     * Ignores all broadcasts while the feature is off, and acts only on the switch action, passing
     * the extra AID (possibly null) to switchSmartCard.
     */
    public static class SmartCardSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SmartCardManager.getInstance().isSmartCardEnabled()) {
                Logger2.warn("SMCD_SmartCardManager", "SmartCard Switch not enabled!!!");
                return;
            }

            if ("com.alnovia.action.DO_SMARTCARD_SWITCH"
                    .equals(intent.getAction())) {
                final String newCardAid = intent
                        .getStringExtra("com.alnovia.extra.AID");
                SmartCardManager.getInstance().switchSmartCard(newCardAid);
            }
        }
    }

    /**
     * On success the SAK is restored and the AID is stored as the switched AID, which
     * resetDefaultCard and the blank-card handler later check; on failure neither changes.
     */
    public void switchSmartCard(String newCardAid) {
        Logger2.info("SMCD_SmartCardManager", "SmartCardService doSmartCardSwitch:" + newCardAid);

        DefaultCardManager.getInstance()
                .switchDefaultCard(newCardAid, new DefaultCardManager.DefaultCardListener() {
                    @Override
                    public void onDefaultCardSet(String aid, boolean isSuccess) {
                        if (isSuccess) {
                            // 重设SAK
                            recoverSak();
                            SmartCardSettings.setSwitchedAid(aid);
                        }
                    }
                });
    }

    /**
     * openedCards is searched first and CardProvider only after that, so the result can be a card
     * outside the opened list or null when neither source has the AID.
     */
    public final BaseCardItem findCardByAid(String aid) {
        BaseCardItem card = null;
        for (BaseCardItem card2 : openedCards) {
            if (TextUtils.equals(aid, card2.getCardAid())) {
                card = card2;
                break;
            }
        }
        if (card == null) {
            card = CardProvider.getCard(aid);
        }
        return card;
    }

    public String getDefaultBusAid() {
        return defaultBusAid;
    }
}

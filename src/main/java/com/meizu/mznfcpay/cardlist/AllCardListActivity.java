/*
 * Shows the user's payment cards, in either a normal mode or a quick-pay mode chosen by the
 * launching intent. onCreate reads CardListInitParams and may stop early: card class 3 opens only
 * the QR scanner, and a blocked launch or a missing secure element shows a dialog. After a Flyme
 * permission check, registerListeners starts a sync or a load. CardListLoader results flow through
 * onLoadFinished, which filters them and then shows AllCardListFragment, AddCardListActivity or
 * AddCardListFragment. The filters and the tab and QR handlers share and rewrite cardClass,
 * targetCardType, targetCardExist and initParams, so the order of those steps matters.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.app.LoaderManager;
import androidx.core.content.FileProvider;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.meizu.apdu.common.DexLoader;
import com.meizu.cloud.app.util.CloudAppUtils;
import com.meizu.common.widget.LoadingDialog;
import com.meizu.mznfcpay.CardStateController;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.cardlist.se.SeEnvironmentChecker;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.common.util.ScreenPolicy;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.db.cardloader.CardListLoader;
import com.meizu.mznfcpay.dialog.DialogUtils;
import com.meizu.mznfcpay.dialog.EnableDoubleTapDialog;
import com.meizu.mznfcpay.dialog.SeUnsupportedDialog;
import com.meizu.mznfcpay.dialog.WipeOutDialog;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.event.EmptyEvent;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.event.WipeAllCardEvent;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.PayEnvironment;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.AuthStateHelper;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.PaymentDefaultUtils;
import com.meizu.mznfcpay.util.PermissionUtils;
import com.meizu.mznfcpay.util.QuickPayManager;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;
import com.meizu.mznfcpay.widget.AllCardListTitleBar;
import com.meizu.mznfcpay.widget.CardListFootBar;
import com.meizu.mznfcpay.widget.CardListFootBarController;
import com.meizu.mznfcpay.widget.CardListFootBarItemView;
import com.mzpay.log.MzPayLog;

import flyme.support.v7.util.NavigationBarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCardListActivity extends AbsMeizuPayActivity
		implements LoaderManager.LoaderCallbacks<ArrayList<BaseCardItem>>, CardListFootBar.ItemSelectListener {

	private static final String TAG = "AllCardListActivity";

	/**
	 * Static, so it is shared by all instances and holds whatever the latest onResume or onPause
	 * of any of them set. isResumed2 reads it.
	 */
	private static boolean sResumed = false;

	/**
	 * Request code for the installer started by installUpTsmApk. Its result only shows a toast on
	 * failure and never reaches accountHelper.
	 */
	private final int requestInstallCode = 2001;
	private final int requestQrCode = 2002;
	private boolean foreground = false;
	private boolean quickPayMode = false;
	/**
	 * Set to true by filterAvailableCards when a card of targetCardType is present, or by the
	 * add-card fragment callback. Nothing in this class sets it back to false.
	 */
	private boolean targetCardExist;
	/**
	 * -1 means no target card. filterAvailableCards only looks for a match when
	 * CardAddChecker.isNonNegative accepts the value.
	 */
	private int targetCardType = -1;
	private boolean showDefaultCard;
	/**
	 * Set as a side effect of parseInitParams. An invalid class is replaced by
	 * resolveDefaultCardClass, and class 3 means the QR scanner rather than a card list.
	 */
	private int cardClass;
	/**
	 * Last list delivered to onLoadFinished. Tab changes and the QR result pass it back into
	 * onLoadFinished to re-filter for a new class without starting the loader again.
	 */
	private ArrayList<BaseCardItem> cards = new ArrayList<>();
	/**
	 * Blocks a second AddCardListActivity launch until the result for request 88 arrives.
	 */
	private boolean addCardLaunching;
	private LoadingDialog progressDialog;
	private SyncObserver syncObserver;
	private ScreenOffStatusManager screenOffStatusManager;
	/**
	 * Set when a new card arrives while the activity is in the background. onResume shows the
	 * dialog and clears it.
	 */
	private boolean pendingNewCardDialog = false;
	private CardListInitParams initParams;
	private Intent cardSyncIntent;
	private AuthTokenManager accountHelper;
	private String titleName;
	private int authStatus;
	private AllCardListTitleBar titleBar;
	private CardListFootBarController cardListTabs;
	private CardListListener fragmentListener;
	/**
	 * Stays false when onCreate returns early, so reloadCards does nothing in that state.
	 */
	private boolean cardsLoaderEnabled;

	/**
	 * Receives the outcome of accountHelper token requests. Every path either starts a card sync
	 * or dismisses the progress dialog and reloads. A missing account ends the screen through
	 * onBackPressed.
	 */
	private AuthCallback loginCallback = new AuthCallback() {

		@Override
		public void onToken(String paramString) {
			if (isFinishing() || isDestroyed())
				return;

			// The progress dialog stays up here and is dismissed by onSyncCompletedEvent. The
			// service intent is kept so onDestroy can stop the service.
			if (DeviceUtils.needsCardSync(getApplicationContext())) {
				cardSyncIntent = new Intent(AllCardListActivity.this, CardSyncService.class);
				startService(cardSyncIntent);
			} else {
				dismissProgressDialog();
				reloadCards();
			}
		}

		@Override
		public void onError(int error) {
			Logger.with(TAG).warn("[onGetTokenFail], error code is: " + error);
			if (isFinishing() || isDestroyed())
				return;

			boolean accountHasLogin = AccountUtils.hasMeizuAccount(getApplicationContext());
			if (!accountHasLogin) {
				Toast.makeText(getApplicationContext(), "请重新登录Flyme账户", Toast.LENGTH_LONG).show();
				onBackPressed();
			} else {
				dismissProgressDialog();
				reloadCards();
			}
		}

		@Override
		public boolean onLoginRequired(Intent localIntent) {
			if (foreground && localIntent != null) {
				startActivityForResult(localIntent, 21);
				if (DeviceUtils.isScreenOff(getApplicationContext())) {
					startActivity(new Intent(AllCardListActivity.this, DismissKeyguardActivity.class));
				}
				return true;
			}
			return false;
		}

		@Override
		public void onCancel() {
			if (isFinishing() || isDestroyed())
				return;
			MzPayLog.log(TAG, new String[] {"onLoginCancel()"});

			boolean accountHasLogin = AccountUtils.hasMeizuAccount(getApplicationContext());
			if (!accountHasLogin) {
				onBackPressed();
			} else {
				dismissProgressDialog();
				reloadCards();
			}
		}
	};

	/**
	 * A type of -1 means no target card is requested.
	 */
	public static Intent createIntent(Context context, int quickPayMode, boolean isScreenOff) {
		return createIntentForCardClass(context, quickPayMode, -1, isScreenOff);
	}

	public static Intent createIntentForCardClass(Context context, int quickPayMode, int type, boolean isScreenOff) {
		Intent intent = new Intent(context, AllCardListActivity.class);
		// Swaps in the screen-off activity only when the caller asks for it and the screen really
		// is off at this moment.
		if (isScreenOff && DeviceUtils.isScreenOff(context))
			intent.setClassName(context, ScreenOffQuickPayActivity.class.getName());
		intent.putExtra("card_list_init_params", CardListInitParams.create()
				.setQuickPayMode(quickPayMode).setTargetCard(type));
		return intent;
	}

	public static Intent createIntentWithParams(Context context, CardListInitParams initParams) {
		Intent intent = new Intent(context, AllCardListActivity.class);
		intent.putExtra("card_list_init_params", initParams);
		// The duplicate card_class extra is read first by parseInitParams, ahead of the value
		// inside the params.
		intent.putExtra("card_class", initParams.cardClass);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_card_list);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Must run before the card class 3 check below, because parseInitParams is what sets
		// cardClass.
		initParams = parseInitParams(getIntent());
		titleName = getIntent().hasExtra("title_name") ?
				getIntent().getStringExtra("title_name") : getString(R.string.app_name);
		MzPayLog.log(TAG, new String[] {"onCreate() mInitParams: " + initParams});

		setQuickPayMode(initParams.quickPayMode);
		showDefaultCard = true;

		// card class 3 opens the QR scanner only
		if (cardClass == 3) {
			startQrScan();
			// Returns before the tabs, title bar, listeners and accountHelper are created, so none
			// of them exist for this instance.
			finish();
			return;
		}
		// Must exist before applyWindowStyle, which shows or hides these tabs.
		cardListTabs = new CardListFootBarController(this).setItemSelectListener(this).init();
		titleBar = (AllCardListTitleBar)findViewById(R.id.title_view);
		updateTitleBar(true);
		applyWindowStyle();

		QuickPayManager.init();
		StatsTracker.getInstance().trackHomeLaunch(initParams.quickPayMode);

		initScreenOffControl();

		// After this return, cardsLoaderEnabled is still false and accountHelper is null, so card
		// loading never starts.
		if (CloudAppUtils.isLaunchBlocked(this)) {
			DialogUtils.show(getSupportFragmentManager());
			return;
		}

		if (NfcUtils.isNfcAvailable(this) && !SeEnvironmentChecker.getInstance().isSeSupported(this)) {
			SeUnsupportedDialog.show(getSupportFragmentManager());
			return;
		}

		accountHelper = new AuthTokenManager(loginCallback);

		// Set before the permission check, so the reload that registerListeners may trigger is not
		// skipped.
		cardsLoaderEnabled = true;
		PermissionUtils.checkFlymePermission(this, new PermissionUtils.PermissionCheckListener() {
			@Override
			public void OnCheckFlymePermissionResult(boolean flag) {
				// If permission is granted, the optional installer runs and then listeners are
				// registered. If it is denied, the screen closes.
				if (flag == true) {
					if (needsUpTsmInstall()) {
						installUpTsmApk();
					} else {
						Logger.log("We don't need install UPTsmService.apk");
					}
					registerListeners();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Falls back to default params when the extra is missing. An explicit card_class extra
	 * overrides params.cardClass, and the chosen value is written to the cardClass field.
	 */
	private CardListInitParams parseInitParams(Intent intent) {
		CardListInitParams params = intent.getParcelableExtra("card_list_init_params");
		if (params == null)
			params = CardListInitParams.create();
		if (intent.hasExtra("card_class")) {
			cardClass = intent.getIntExtra("card_class", -1);
		} else {
			cardClass = params.cardClass;
		}
		MzPayLog.log(TAG, new String[] {"getInitParams mCardClass=" + cardClass});
		return params;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents that arrive while the activity is in the foreground are ignored entirely.
		if (intent == null || foreground)
			return;

		// initParams and cardClass are replaced even if the reload below is skipped.
		initParams = parseInitParams(intent);
		int type = intent.getIntExtra("target_card", -1);
		// Any nonzero mode counts as quick pay. The reload is skipped in one case only: the
		// activity is in normal mode, the new mode is 2, and the screen is on. For example,
		// current mode 0 with new mode 2 and the screen on makes every term false.
		boolean isNewQuickPay = initParams.quickPayMode != 0;
		// entering NFC field quick pay from normal mode only reloads while the screen is off
		if (quickPayMode == isNewQuickPay || quickPayMode || initParams.quickPayMode != 2
				|| DeviceUtils.isScreenOff(getApplicationContext())) {
			this.targetCardType = type;
			this.showDefaultCard = true;
			setQuickPayMode(initParams.quickPayMode);
			reloadCards();
		}
		initScreenOffControl();

		applyWindowStyle();
	}

	/**
	 * Stores the mode app-wide and derives the local flag from it, so 1 and 2 both mean quick pay.
	 */
	private void setQuickPayMode(int mode) {
		MeizuPayApp.setQuickPayMode(mode);
		quickPayMode = (mode != 0);
	}

	/**
	 * The action stays highlighted until onMenuClick records that the quick-pay home entry was
	 * clicked. The custom title is shown only in normal mode.
	 */
	private void updateTitleBar(boolean showMenu) {
		if (titleBar != null) {
			titleBar.update(quickPayMode, showMenu);
			titleBar.setActionActivated(!AppPrefs.isQuickpayHomeClicked(this));
			if (!quickPayMode)
				titleBar.setTitle(titleName);
		}
	}

	/**
	 * The foot-bar tabs and the transparent navigation bar are used only in quick-pay mode.
	 */
	private void applyWindowStyle() {
		if (quickPayMode) {
			cardListTabs.show();
			cardListTabs.refresh();
		} else {
			cardListTabs.hide();
		}

		if (quickPayMode) {
			NavigationBarUtils.setNavigationBarColor(getWindow(), Color.TRANSPARENT);
			NavigationBarUtils.setDarkNavigationBarIcons(getWindow(), true);
		} else {
			NavigationBarUtils.setNavigationBarColor(getWindow(), getResources().getColor(R.color.navigation_bar_color));
			NavigationBarUtils.setDarkNavigationBarIcons(getWindow(), true);
		}
	}

	/**
	 * Runs only after the permission check passes. The isRegistered guard keeps EventBus from
	 * registering this subscriber twice.
	 */
	private void registerListeners() {
		MzPayLog.log(TAG, new String[] {"init..."});

		FlymeEnviroment.getInstance().init(this);

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		syncCardsIfNeeded(false);

		syncObserver = new SyncObserver(new Handler(Looper.getMainLooper()));
		// Watches the card provider URI and all its descendants. SyncObserver reloads only once
		// the sync state reports done.
		getContentResolver().registerContentObserver(Provider.cardAuthorityUri, true, syncObserver);
	}

	@Subscribe
	public void loadOpenedCards(EmptyEvent paramEmptyEvent) {
		if (paramEmptyEvent != null) {
			reloadCards();
		}
	}

	/**
	 * Loads cards only when loading is enabled and a Flyme account exists. Loader id 1 is created
	 * on first use and restarted afterwards to force a fresh query, and onDestroy destroys it
	 * under the same id.
	 */
	public void reloadCards() {
		if (!cardsLoaderEnabled)
			return;
		boolean accountHasLogin = AccountUtils.hasMeizuAccount(getApplicationContext());
		if (!accountHasLogin) {
			CardLog.log(TAG, new String[] {"loadOpenedCards() skip, no account."});
			return;
		}
		CardLog.log(TAG, new String[] {"loadOpenedCards() "});
		final int loaderId = 1;
		Loader<ArrayList<BaseCardItem>> loader = getSupportLoaderManager().getLoader(loaderId);
		if (loader == null) {
			getSupportLoaderManager().initLoader(loaderId, null, this);
		} else {
			getSupportLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWipeAllCardStatusChanged(final WipeAllCardEvent event) {
		if (!foreground)
			return;

		if (event != null)
			switch (event.status) {
			case 1:
				WipeOutDialog.show(authStatus, getSupportFragmentManager());
				reloadCards();
				break;
			default:
				break;
			}
	}

	@Override
	public Loader<ArrayList<BaseCardItem>> onCreateLoader(int id, Bundle args) {
		return new CardListLoader(getApplicationContext());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<BaseCardItem>> loader, ArrayList<BaseCardItem> data) {
		boolean needShowAllCard;
		this.cards = data;
		ArrayList<BaseCardItem> filterCards = filterMatchingCards(data);
		authStatus = AuthStateHelper.getAuthState(getApplicationContext());
		filterCards = filterAvailableCards(removeInvalidCards(filterCards));
		needShowAllCard = !ListUtils.isNullOrEmpty(filterCards);

		if (titleBar != null)
			updateTitleBar(needShowAllCard);

		Logger.with(TAG)
				.info(String.format("QuickPay: %b mTargetCardExist: %b, mShowDefaultCard: %b, mCardClass: %d",
						quickPayMode, targetCardExist, showDefaultCard, cardClass));

		// The card list is skipped in quick-pay mode when no target card was found and
		// showDefaultCard is false.
		boolean ignoreQuickPayMode = quickPayMode && !targetCardExist && !showDefaultCard;
		// There are three outcomes. Available cards show AllCardListFragment. No cards in normal
		// mode opens AddCardListActivity. No cards in quick-pay mode shows AddCardListFragment in
		// place.
		if (needShowAllCard && !ignoreQuickPayMode) {
			setStatusBarDark(true);

			selectSingleCard(filterCards);

			boolean needAttach;
			AllCardListFragment fragment =
					(AllCardListFragment) getSupportFragmentManager().findFragmentByTag("AllCardListFragment");
			// An existing fragment is reused by tag. If it is not visible it is attached again and
			// given updateCards; a visible one gets setCards.
			if (fragment == null) {
				fragment = AllCardListFragment.newInstance(quickPayMode, cardClass);
				needAttach = true;
			} else {
				needAttach = !fragment.isVisible();
			}
			fragment.setCardClass(cardClass);
			if (needAttach) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment, "AllCardListFragment").commit();
				fragment.updateCards(filterCards, targetCardType, showDefaultCard,
						initParams.targetCardRefId, quickPayMode);
			} else {
				fragment.setCards(filterCards, targetCardType, showDefaultCard,
						initParams.targetCardRefId, quickPayMode);
			}

			fragment.setQuickPayMode(quickPayMode);
		} else if (!quickPayMode) {
			startAddCardActivity();
		} else {
			selectSingleCard(null);

			setStatusBarDark(false);

			boolean needAttach = false;
			String tag = quickPayMode ? "QuickPayAddCardListFragment" : "AddCardListFragment";
			// This branch is reached only in quick-pay mode, since the normal-mode empty case went
			// to AddCardListActivity.
			AddCardListFragment fragment = (AddCardListFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				fragment = AddCardListFragment.newInstance(quickPayMode, quickPayMode, cardClass, null);
				needAttach = true;
				// The callback is created only with a new fragment and kept in a field. A class
				// change sets targetCardExist, so later loads are not ignored.
				fragmentListener = new CardListListener() {
					@Override
					public void onCardClassChanged(int mode) {
						targetCardExist = true;
					}

					@Override
					public boolean onRequestSyncCards() {
						MzPayLog.log(TAG, new String[] {"onRequestSyncCards..."});
						if (isReady())
							syncCardsIfNeeded(true);
						return true;
					}
				};
				fragment.setCallback(fragmentListener);
			} else {
				// An existing fragment is refreshed only when its class differs from cardClass.
				if (cardClass != fragment.getCardClass())
					fragment.updateCards(this.cardClass, null);
			}

			if (needAttach) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment, tag).commit();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<BaseCardItem>> loader) {
	}

	/**
	 * Highlights the current tab in quick-pay mode. With exactly one card, that card becomes the
	 * target in both the field and initParams, so the next filterMatchingCards run places it first
	 * by its ref id.
	 */
	private void selectSingleCard(ArrayList<BaseCardItem> filterCards) {
		if (quickPayMode) {
			cardListTabs.highlightCardClass(cardClass);

			if (filterCards != null && filterCards.size() == 1) {
				targetCardType = initParams.targetCard = filterCards.get(0).getCardType();
				initParams.targetCardRefId = filterCards.get(0).getVirtualCardRefId();
			}
		}
	}

	/**
	 * Uses request code 88. If that result is not RESULT_OK, this activity finishes, and the flag
	 * is cleared either way.
	 */
	private void startAddCardActivity() {
		if (!addCardLaunching) {
			addCardLaunching = true;
			startActivityForResult(AddCardListActivity.createIntent(this, cards, cardClass), 88);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * The transition animation is turned off only in quick-pay mode.
	 */
	private void startQrScan() {
		startActivityForResult(QrCodeScanActivity.createIntent(this), requestQrCode);
		if (quickPayMode)
			overridePendingTransition(0, 0);
	}

	@Override
	public String getPageName() {
		return "page_home";
	}

	@Override
	protected void onResume() {
		MzPayLog.log(TAG, new String[]{"onResume()..."});
		super.onResume();
		// Marks the activity as foreground before the deferred new-card dialog is shown.
		foreground = true;
		sResumed = true;
		if (pendingNewCardDialog) {
			EnableDoubleTapDialog.show(this, getSupportFragmentManager());
			pendingNewCardDialog = false;
		}
		// The default-payment check runs only when NFC is available.
		if (NfcUtils.isNfcAvailable(getApplicationContext())) {
			ensureDefaultPaymentApp();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		foreground = false;
		sResumed = false;
		FeedbackUtils.disableModeA();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MzPayLog.log(TAG, new String[]{"onActivityResult()..." + requestCode});
		super.onActivityResult(requestCode, resultCode, data);
		// Returns before accountHelper sees the result.
		if (requestCode == requestInstallCode) {
			if (resultCode != RESULT_OK)
				Toast.makeText(this, R.string.fail_to_install_upservice, Toast.LENGTH_LONG).show();
			return;
		}

		if (requestCode == 88) {
			addCardLaunching = false;
			if (resultCode != RESULT_OK) {
				MzPayLog.log(TAG, new String[] {"REQUEST_SWITCH_TO_ADD_CARD_LIST finish!"});
				finish();
			}
		} else if (requestCode == requestQrCode) {
			// Resetting to -1 lets resolveDefaultCardClass pick a class. In quick-pay mode, that
			// class is selected on the tabs and the cached cards are filtered again for it.
			cardClass = -1;
			if (quickPayMode) {
				cardListTabs.selectCardClass(resolveDefaultCardClass(cards));
				onLoadFinished(null, cards);
			}
		}
		// All other request codes, including 21 from login, are passed on to the token manager.
		accountHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		EventBus.getDefault().unregister(this);
		getSupportLoaderManager().destroyLoader(1);

		// Each release is guarded because an early return in onCreate can leave these fields null.
		if (syncObserver != null)
			getContentResolver().unregisterContentObserver(syncObserver);
		if (screenOffStatusManager != null) {
			screenOffStatusManager.unregister();
		}
		if (accountHelper != null)
			accountHelper.destroy();
		if (cardSyncIntent != null)
			stopService(cardSyncIntent);

		ScreenPolicy.destroy();
	}

	/**
	 * Runs only in quick-pay mode, from onCreate and onNewIntent, and creates a new manager on
	 * each call. The manager is registered only when the screen is off.
	 */
	private void initScreenOffControl() {
		if (quickPayMode) {
			screenOffStatusManager = new ScreenOffStatusManager(this);
			boolean isScreenOff = DeviceUtils.isScreenOff(getApplicationContext());
			if (isScreenOff) {
				ActivityUtils2.prepareScreenOffWindow(this);
				screenOffStatusManager.register(true);
			}
			boolean hideCardlist = ActivityUtils2.isCardListHidden(getApplicationContext());
			if (isScreenOff && !hideCardlist) {
				if (getWindow() != null && getWindow().getDecorView() != null) {
					// Posted to the decor view so it runs after the current pass. The finishing
					// check covers an activity that closed in the meantime.
					getWindow().getDecorView().post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isDestroyed()) {
								ActivityUtils2.hideCardList(AllCardListActivity.this);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Has three cases. A forced quick-pay sync or a first normal-mode sync, each with an account
	 * and unsynced data, shows progress and requests a token. Otherwise it reloads if there is an
	 * account, and normal mode also requests a token. In quick-pay mode without an account,
	 * onLoadFinished(null, null) filters down to an empty list and shows AddCardListFragment.
	 */
	private void syncCardsIfNeeded(boolean force) {
		boolean hasAccount = AccountUtils.hasMeizuAccount(getApplicationContext());
		if (force && quickPayMode && hasAccount && !SyncStateStore.isCardSynced(getApplicationContext())) {
			showProgressDialog(R.string.processing);
			Logger.with(AllCardListActivity.TAG).info("Force sync data.");
			accountHelper.requestTokenAsync(true);
		} else if (!quickPayMode && hasAccount && !SyncStateStore.isCardSynced(getApplicationContext())) {
			showProgressDialog(R.string.processing);
			Logger.with(AllCardListActivity.TAG).info("First sync data.");
			accountHelper.requestTokenAsync(true);
		} else {
			Logger.with(AllCardListActivity.TAG).info("Load opened cards.");
			if (hasAccount)
				reloadCards();
			if (!quickPayMode) {
				Logger.with(AllCardListActivity.TAG).info("Try sync card data.");
				accountHelper.requestToken();
			} else if (!hasAccount) {
				onLoadFinished(null, null);
			}
		}
	}

	/**
	 * The dialog is created once, and the message is set only then, so a later call with a
	 * different string keeps the first text. The user cannot cancel it.
	 */
	protected void showProgressDialog(int stringId) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage(getString(stringId));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			// Clearing the reference makes the next showProgressDialog build a new dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSyncCompletedEvent(SyncEvent event) {
		// The progress dialog is dismissed even in the background, but the reload happens only in
		// the foreground.
		if (isFinishing())
			return;

		if (event != null) {
			dismissProgressDialog();
			if (!foreground)
				return;
			reloadCards();
		}
	}

	/**
	 * Keeps only non-null available cards. It checks every non-null card, including unavailable
	 * ones, against targetCardType to set targetCardExist.
	 */
	private ArrayList<BaseCardItem> filterAvailableCards(ArrayList<BaseCardItem> cards) {
		ArrayList<BaseCardItem> filterCards = new ArrayList<>();
		if (cards != null)
			for (BaseCardItem card : cards) {
				if (card == null)
					continue;
				if (card.isAvailable())
					filterCards.add(card);
				if (CardAddChecker.isNonNegative(targetCardType) && card.getCardType() == targetCardType)
					targetCardExist = true;
			}
		return filterCards;
	}

	/**
	 * Picks a class and also writes it to cardClass. Mode 2 forces class 0; otherwise it takes the
	 * category of the first quick-pay card. If the result is not a valid mode, PayEnvironment's
	 * current state is used.
	 */
	private int resolveDefaultCardClass(ArrayList<BaseCardItem> cards) {
		if (initParams.quickPayMode == 2) {
			MzPayLog.log(TAG, new String[] {"getDefaultCardClass() QUICK_PAY_MODE_NFC_FIELD"});
			cardClass = 0;
		} else if (cards != null && !cards.isEmpty()) {
			// get the first quick pay card
			for (BaseCardItem card : cards) {
				if (card == null || !card.isQuickPayCard())
					continue;
				cardClass = PayEnvironment.categorize(card.getCardType());
				MzPayLog.log(TAG, new String[] {"getDefaultCardClass() get mCardClass: " + cardClass});
				break;
			}
		}
		if (!PayEnvironment.isValidMode(cardClass))
			cardClass = PayEnvironment.getState();
		return cardClass;
	}

	/**
	 * Keeps the non-null cards that match cardClass, resolving a default class first if needed.
	 * The first matching card that meets any of the branch conditions is moved to the front, and
	 * most branches also record it as the target ref id.
	 */
	private ArrayList<BaseCardItem> filterMatchingCards(ArrayList<BaseCardItem> cards) {
		if (!PayEnvironment.isValidMode(cardClass)) {
			resolveDefaultCardClass(cards);
		}
		ArrayList<BaseCardItem> filterCards = new ArrayList<>();
		boolean hasBusCard = false;
		BaseCardItem firstCard = null;
		if (cards != null) {
			for (BaseCardItem card : cards) {
				if (card == null)
					continue;
				if (card.matchClass(cardClass)) {
					// Once a front card is found, every later match is appended. For example, in
					// mode 1 with a quick-pay card A before the target-ref card B, A is taken
					// first, the target ref id becomes A's, and the result is [A, B].
					if (firstCard != null) {
						filterCards.add(card);
					} else if (TextUtils.equals(card.getVirtualCardRefId(), initParams.targetCardRefId)) {
						firstCard = card;
					} else if (card.isDefaultCard() && initParams.quickPayMode == 2) {
						initParams.targetCardRefId = card.getVirtualCardRefId();
						firstCard = card;
					} else if (card.isQuickPayCard() && quickPayMode &&
							initParams.quickPayMode != 2) {
						initParams.targetCardRefId = card.getVirtualCardRefId();
						firstCard = card;
					} else if (card.isDefaultCard() && !quickPayMode && TextUtils.isEmpty(initParams.targetCardRefId)) {
						initParams.targetCardRefId = card.getVirtualCardRefId();
						firstCard = card;
					} else {
						filterCards.add(card);
					}
				}
				// Checked for every non-null card, not just those matching the class.
				if (card instanceof  BusCardItem) {
					hasBusCard = true;
				}
			}
			// the selected card is listed first
			if (firstCard != null) {
				filterCards.add(0, firstCard);
			}
			if (hasBusCard) {
				DexLoader.getInstance().reloadDexFile(getApplicationContext());
			}
		}
		return filterCards;
	}

	/**
	 * Drops cards whose Flyme uid does not match. When authStatus is nonzero it also drops cards
	 * that need auth, except type 4 while authStatus is 1. For example, with authStatus 1, a
	 * need-auth card of type 4 is kept and one of type 2 is dropped.
	 */
	private ArrayList<BaseCardItem> removeInvalidCards(ArrayList<BaseCardItem> cards) {
		ArrayList<BaseCardItem> filterCards = new ArrayList<>();
		if (!ListUtils.isNullOrEmpty(cards)) {
			boolean hasIgnoredCard = false;
			for (BaseCardItem card : cards) {
				if (card == null)
					continue;
				boolean ignored = false;
				if (!card.matchFlymeUid()) {
					ignored = true;
				} else if (authStatus != 0) {
					if (card.needAuth())
						ignored = !(card.getCardType() == 4 && authStatus == 1);
				}
				if (ignored) {
					hasIgnoredCard = true;
					continue;
				}
				filterCards.add(card);
			}
			// any dropped card triggers a wipe of all cards
			if (hasIgnoredCard && !CardStateController.isWiping()) {
				Context context = getApplicationContext();
				Logger.with(TAG).info("try wipe all cards");
				WipeAllCardJob job = new WipeAllCardJob(false);
				JobManager.getInstance().addJob(job);

				Logger.with(TAG)
						.info("has account:" + (AccountUtils.getMeizuAccount(context) != null));
				FingerprintHelper fg = FingerprintHelper.getInstance(context);
				Logger.with(TAG)
						.info("fp supported:" + fg.isHardwareDetected() +
								"/has fp:" + fg.hasEnrolledFingerprints() +
								"/fp use unlock:" + FingerprintHelper.isUsedForUnlock(context));
			}
		}
		return filterCards;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewCardEvent(NewCardEvent event) {
		if (quickPayMode)
			return;
		Logger.with(TAG).info("On new card:" + event);
		if (foreground)
			EnableDoubleTapDialog.show(this, getSupportFragmentManager());
		else
			pendingNewCardDialog = true;
	}

	private void ensureDefaultPaymentApp() {
		// If this app is not the default payment app, it makes itself the default and resets the
		// NFC adapter proxy.
		if (!PaymentDefaultUtils.isDefaultPaymentApp(getApplicationContext())) {
			Logger.with(TAG).info("Current not default payment, force setup.");
			PaymentDefaultUtils.setDefaultPaymentApp(getApplicationContext());
			NxpNfcAdapterProxy.resetToDefault();
		}
	}

	public static boolean isResumed2() {
		return sResumed;
	}

	/**
	 * Returns false without NFC. Returns true when the package is not installed, which reaches the
	 * empty catch, or when its versionCode is below the configured resource value.
	 */
	private boolean needsUpTsmInstall() {
		boolean needsInstall = true;
		if (!NfcUtils.isNfcAvailable(this))
			return false;
		try {
			PackageInfo packageinfo = getPackageManager().getPackageInfo("com.unionpay.tsmservice", 0);
			int configVersionCode = getResources().getInteger(R.integer.UPTsmService_VersionCode);
			if (packageinfo.versionCode >= configVersionCode) {
				needsInstall = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return needsInstall;
	}

	private void installUpTsmApk() {
		Logger.log("Start install UPTsmServiceApk...");

		// Any stale copy is deleted before the bundled asset is copied into the cache directory.
		String apkfile = getCacheDir() + "/UPTsmService.apk";
		File file = new File(apkfile);
		if (file.exists()) {
			file.delete();
		}
		AssetManager assets = getAssets();
		OutputStream outputStream = null;
		try {
			InputStream inputStream = assets.open("UPTsmService.apk");
			outputStream = new FileOutputStream(apkfile);
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			inputStream.close();
			outputStream.flush();
			outputStream.close();

			Uri uri;
			// From Android N onward a file URI cannot be passed to another app, so a FileProvider
			// content URI with a read grant is used instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(new File(apkfile));
			} else {
				uri = FileProvider.getUriForFile(this,
						"com.meizu.mznfcpay.fileProvider", new File(apkfile));
			}
			Intent installApk = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			installApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Requests a result so that onActivityResult receives the install outcome under
			// requestInstallCode.
			installApk.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			installApk.setDataAndType(uri,
					"application/vnd.android.package-archive");
			startActivityForResult(installApk, requestInstallCode);
			return;
		} catch (Exception e) {
			// On any failure the output stream is closed and a toast is shown. The input stream is
			// not closed on this path.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			Logger.log("Install UPTsmServiceAPk failed " + e.toString());
			String errorMsg = "安装银联控件失败";
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemSelected(int position, CardListFootBarItemView view) {
		cardClass = cardListTabs.getCardClassAt(position);
		if (cardClass == 3) {
			cardClass = -1;
			startQrScan();
		} else {
			onLoadFinished(null, cards);
		}
	}

	/**
	 * Delivered on the main looper. A provider change reloads only when the sync state is done, so
	 * writes during a sync do not start loads partway through.
	 */
	class SyncObserver extends ContentObserver {
		public SyncObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			if (SyncStateStore.isCardSynced(AllCardListActivity.this))
				reloadCards();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// ScreenPolicy is also destroyed in onDestroy.
		ScreenPolicy.destroy();
	}

	/**
	 * View-argument overload for click handlers declared in the layout.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, it goes home as well when the params ask for it.
		if (initParams == null)
			return;
		if (initParams.backHome) {
			goHome();
		}
	}

	public void onMenuClick(View view) {
		// Closes any open card detail first. In quick-pay mode it then records the click, which
		// clears the title-bar highlight, and goes home; in normal mode it opens the add-card
		// list.
		AllCardListFragment fragment = (AllCardListFragment) getSupportFragmentManager().findFragmentByTag("AllCardListFragment");
		if (fragment != null) {
			fragment.requestCloseDetail();
		}
		if (quickPayMode) {
			AppPrefs.setQuickpayHomeClicked(this, true);
			goHome();
		} else {
			startAddCardActivity();
		}
	}
}

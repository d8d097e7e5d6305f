package com.meizu.mznfcpay.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.cardlist.se.SeEnvironmentChecker;
import com.meizu.mznfcpay.dialog.DialogUtils;
import com.meizu.mznfcpay.dialog.EnableDoubleTapDialog;
import com.meizu.mznfcpay.dialog.SeUnsupportedDialog;
import com.meizu.mznfcpay.dialog.WipeOutDialog;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.event.WipeAllCardEvent;
import com.meizu.mznfcpay.homepage.presenter.HomePresenter;
import com.meizu.mznfcpay.homepage.presenter.contract.HomeFragmentContract;
import swipe.SwipeCardFragment;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.PaymentDefaultUtils;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home activity of the application.
 */
public class HomeActivity extends AbsMeizuPayActivity implements HomeFragmentContract.HomeView {
  // card count
  private int cardCount = 0;
  // presenter that loads the cards
  private HomeFragmentContract presenter;
  // whether the homepage fragment has been set up
  private boolean homepageLoaded;
  // screen off manager
  private ScreenOffStatusManager screenOffManager;
  // ignore new card events
  private boolean ignoreNewCard = false;
  // pending double tap dialog
  private boolean pendingDoubleTapDialog = false;

  /**
   * Builds a plain explicit intent with no extras, so every start goes through the checks in
   * onCreate.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, HomeActivity.class);
  }

  /** The home page opened on the given card list params (the "card_list_init_params" extra). */
  public static Intent createIntent(Context context, CardListInitParams params) {
    return createIntent(context).putExtra("card_list_init_params", params);
  }

  /** The home page with no card list params, as the launcher opens it. */
  public static Intent createDefaultIntent(Context context) {
    return createIntent(context);
  }

  /**
   * Opens the home page on the card with the given instance AID, in the given quick pay mode and
   * card class; backHome: leaving the card list goes back to the home page.
   */
  public static void startWithCard(String instAid, int quickPayMode, int cardClass, boolean backHome) {
    CardListInitParams params = CardListInitParams.create()
        .setInstAid(instAid)
        .setQuickPayMode(quickPayMode)
        .setCardClass(cardClass);
    params.backHome = backHome;
    launch(params);
  }

  /**
   * Opens the home page from a non-activity caller; the params travel as the
   * "card_list_init_params" extra.
   */
  public static void launch(CardListInitParams params) {
    Context context = MeizuPayApp.getInstance();
    Intent intent = createIntent(context)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("card_list_init_params", params);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("HomeActivity, onCreate()...");

    setContentView(R.layout.activity_dummy_fragment);
    View rootView = findViewById(R.id.container);
    rootView.setFitsSystemWindows(false);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    // Only the last branch creates the presenter and fragment. In the first two branches the
    // presenter stays null and homepageLoaded stays false, and the event handlers check
    // homepageLoaded.
    if (com.meizu.cloud.base.util.SystemCheckUtils.isBlocked(HomeActivity.this)) {
      DialogUtils.show(getSupportFragmentManager());
    } else if (NfcUtils.isNfcAvailable(this) && !SeEnvironmentChecker.getInstance().isSeSupported(this)) {
      // just show se environment unsupport dialog
      SeUnsupportedDialog.show(getSupportFragmentManager());
    } else {
      // Creates the screen-off watcher that onDestroy unregisters, and sets the lock-screen
      // behaviour before any content is added.
      setupWindowFlags();

      // init presenter and start
      presenter = new HomePresenter(this, this);
      presenter.start();

      if (getSupportActionBar() != null) {
        getSupportActionBar().hide();
      }

      // create and add a home fragment
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, HomepageFragment
              .newInstance(null), "HomepageFragment")
          .commit();

      // Set only after the fragment transaction is queued. Sync and wipe events are ignored until
      // this is true.
      homepageLoaded = true;
      Logger.log("HomeActivity, onCreate()!!!");
    }
  }

  @Override
  public void showError() {
    finish();
  }

  @Override
  public void showProgress() {
    // This can run more than once. The registration is guarded because EventBus throws if the same
    // subscriber registers twice.
    FlymeEnviroment.getInstance().init(this);

    // register event bus
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // reload homepage
    HomepageFragment homepageFragment =
        (HomepageFragment) getSupportFragmentManager()
            .findFragmentByTag("HomepageFragment");
    if (homepageFragment != null) {
      homepageFragment.reload();
    }

    // With cached content the view is reset instead of reloaded. Otherwise cards are loaded
    // through the loader manager.
    presenter.pause();
    if (presenter.hasContent()) {
      reset();
    } else {
      presenter.loadCards(getSupportLoaderManager());
    }
  }

  @Override
  public void hideProgress() {
    dismiss();
    // load cards
    presenter.loadCards(getSupportLoaderManager());
  }

  /**
   * Skips the reload once finish() has been called, so a late event does not start a load on a
   * closing activity.
   */
  public void reloadIfActive() {
    if (!isFinishing()) {
      dismiss();
      presenter.loadCards(getSupportLoaderManager());
    }
  }

  @Override
  public void showEmptyView() {
    dismiss();
  }

  @Override
  public void hideEmptyView() {
    dismiss();
  }

  @Override
  public void showCards(List<BaseCardItem> cards) {
    CardListState.getInstance().setCards(cards);
    HomepageFragment homepageFragment =
        (HomepageFragment) getSupportFragmentManager()
            .findFragmentByTag("HomepageFragment");
    // If the fragment is not attached yet, it is created with the cards directly instead of
    // receiving them through setCardList.
    if (homepageFragment == null) {
      // create and add a home fragment
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, HomepageFragment
              .newInstance(cards), "HomepageFragment")
          .commit();
    } else {
      homepageFragment.setCardList(cards);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results go to the presenter before the base class handles them.
    presenter.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void showCardCount(int cardCount) {
    // Kept only for the wipe dialog, which shows the count from the most recent report.
    this.cardCount = cardCount;
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.log("HomeActivity, onResume()...");

    // A card event that arrived while not ready is shown here once. The flag is then cleared so it
    // does not repeat on the next resume.
    if (pendingDoubleTapDialog) {
      // check nfc settings of double tap
      EnableDoubleTapDialog.show(this, getSupportFragmentManager());
      pendingDoubleTapDialog = false;
    }

    // check default payment
    if (NfcUtils.isNfcAvailable(getApplicationContext())) {
      checkDefaultPayment();
    }

    Logger.log("HomeActivity, onResume()!!!");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismiss();

    // unregister event bus
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // unregister screen off status receiver
    if (screenOffManager != null) {
      screenOffManager.unregister();
      screenOffManager = null;
    }
    if (presenter != null) {
      presenter.refresh();
    }
  }

  private void setupWindowFlags() {
    // watch the screen off status
    screenOffManager = new ScreenOffStatusManager(this);
    // check if the keyguard is currently locked
    final boolean keyguardLocked = DeviceUtils.isScreenLocked(getApplicationContext());
    // While the keyguard is locked, the activity is shown over the lock screen and the screen-off
    // watcher is registered.
    if (keyguardLocked) {
      // show activity always
      ActivityUtils2.showWhenLocked(this);
      screenOffManager.register(true);
    }

    boolean isSwipe = ActivityUtils2.isSwipeUnlock(getApplicationContext());
    // For locks other than swipe, the dismiss request is posted to the decor view so it runs after
    // the window is attached. The runnable checks the state again because the activity may be
    // finishing or destroyed by then.
    if (keyguardLocked && !isSwipe) {
      if (getWindow() != null && getWindow().getDecorView() != null) {
        getWindow().getDecorView().post(new Runnable() {
          @Override
          public void run() {
            if (!isFinishing() && !isDestroyed()) {
              ActivityUtils2.dismissKeyguard(HomeActivity.this);
            }
          }
        });
      }
    }
  }

  @Override
  public String getPageName() {
    return "page_homepage";
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Deprecated
  public void onSyncCompletedEvent(final SyncEvent event) {
    // Ignored until the homepage fragment was set up in onCreate.
    if (homepageLoaded && event != null) {
      reloadIfActive();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onWipeAllCardStatusChanged(final WipeAllCardEvent event) {
    // when ready and the homepage is loaded, show the wipe dialog and refresh
    if (isReady() && event != null && homepageLoaded) {
      switch (event.status) {
        // Only status 1 shows the dialog and reloads the cards. Every other status is ignored.
        case 1:
          WipeOutDialog.show(cardCount, HomeActivity.this.getSupportFragmentManager());
          // refresh the card list
          presenter.loadCards(HomeActivity.this.getSupportLoaderManager());
          break;
        default:
          break;
      }
    }
  }

  /**
   * Process new card event: shows the double tap dialog now,
   * or once the activity is resumed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @Deprecated
  public void onNewCardEvent(final NewCardEvent event) {
    // While this flag is set, card events neither show the dialog nor mark it as pending.
    if (ignoreNewCard) {
      return;
    }
    Logger.tag("HomeActivity").log("On new card:" + event);
    // When the activity is not ready, the dialog is deferred to the next onResume instead of being
    // dropped.
    if (isReady()) {
      // check nfc settings of double tap
      EnableDoubleTapDialog.show(this, getSupportFragmentManager());
    } else {
      pendingDoubleTapDialog = true;
    }
  }

  /** The swipe-card page this activity hosts (under the tag the swipe-card page uses); null when it hosts none. */
  public SwipeCardFragment getSwipeCardFragment() {
    return (SwipeCardFragment) getSupportFragmentManager().findFragmentByTag("SwipeCardFragment");
  }

  @Deprecated
  private void checkDefaultPayment() {
    // Acts only when this app is not already the default, so repeated resumes do not reset the
    // adapter each time.
    if (!PaymentDefaultUtils.isDefaultPaymentApp(getApplicationContext())) {
      // current not default payment, force to set default
      Logger.tag("HomeActivity").log("Current not default payment, force setup.");
      PaymentDefaultUtils.setDefaultPaymentApp(getApplicationContext());
      NxpNfcAdapterProxy.resetToDefault();
    }
  }
}

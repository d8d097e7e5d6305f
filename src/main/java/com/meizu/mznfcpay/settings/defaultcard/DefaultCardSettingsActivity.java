/*
 * Shows the user's opened payment cards so one can be chosen, in one of two modes picked from the
 * launching intent: choosing the default card (with a smart-card selection switch) or choosing the
 * quick-pay card (with an embedded SmartCardFragment). onCreate sets the mode, builds the views
 * and then asks for a login token, whose callback runs refreshCardList. refreshCardList takes the
 * opened cards from CardListProvider and passes them to onCardsLoaded, which filters them (or, in
 * default mode, may add a queried bus card on a background thread) before updateCardList shows
 * either an empty-state message or the adapter. Provider changes are debounced through uiHandler,
 * and event-bus events also trigger reloads. Tapping a card stores pendingCard and asks
 * DefaultCardManager to switch; its onDefaultCardSet callback matches the result against
 * pendingCard, re-marks the list and reports the outcome.
 */
package com.meizu.mznfcpay.settings.defaultcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.meizu.common.widget.EmptyView;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.widget.PageViewSwitcher;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dialog.NewFunctionHintDialog;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.event.RefreshCardListEvent;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.smartcard.SmartCardManager;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityTitleUtils;
import com.meizu.mznfcpay.util.AppStatusUtils;
import com.meizu.common.widget.LoadingDialog;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.PermissionDialogFactory;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ToastHelper;
import com.meizu.mznfcpay.widget.MzListCategoryView;
import com.meizu.nfcpay.cardaid.CardAids;

import flyme.support.v7.widget.MzRecyclerView;

import flyme.support.v7.app.AlertDialog;

import cardlist.CardListProvider;
import cardlist.DialogManager;

import account.FlymeAccountManager;
import account.FlymeAccountUtils;
import account.FlymeAuthListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import report.CardReportLogger;

import org.greenrobot.eventbus.ThreadMode;

import log.Logger2;

import adapter.CardListAdapter;

import recycler.OnItemClickListener;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

import cardtype.CardTypeChecker;

import cardselect.SmartCardFragment;
import cardselect.CardSelectDialog;

public class DefaultCardSettingsActivity extends AbsMeizuPayActivity implements DefaultCardManager.DefaultCardListener, CardListProvider.CardListener {
   private static final String TAG = "DefaultCardSettingsActivity";
   /**
    * Cached result of the bus-card query; busCardLoaded turns true only after a successful query,
    * so later loads reuse busCard instead of starting another thread, while a failed query is
    * retried on the next load.
    */
   public BaseCardItem busCard;
   public boolean busCardLoaded;
   public AlertDialog alertDialog;
   /**
    * Created lazily in performSetDefaultCard, then dismissed on the set-default result, before the
    * retry dialog and in onStop.
    */
   public LoadingDialog loadingDialog;
   public LinearLayout fragmentContainer;
   public RequestManager glideRequestManager;
   public FlymeAccountManager loginManager;
   public CardListAdapter cardAdapter;
   /**
    * Set by the login callback and read by updateCardList to choose which empty-list message and
    * tap action to show.
    */
   public boolean tokenValid;
   /**
    * Both flags stay false until handleIntent sees a non-null intent; most branches below test
    * only one of them.
    */
   public boolean isDefaultCardMode;
   public boolean isQuickPayMode;
   public EmptyView emptyView;
   /**
    * Set when a new-card event arrives while the screen is not in the foreground; onResume shows
    * the hint once and clears it.
    */
   public boolean pendingNewCardHint = false;
   /**
    * Card whose default-card change is in flight; onDefaultCardSet ignores results whose aid does
    * not match it, and turning smart selection on clears it.
    */
   public BaseCardItem pendingCard;
   public TextView emptyText;
   public PageViewSwitcher pageSwitcher;
   public MzRecyclerView cardRecyclerView;
   public MzListCategoryView cardListCategory;
   public CheckedTextView smartCardOffTitle;
   public CheckedTextView smartCardOnTitle;
   public View smartCardOnItem;
   public SmartCardFragment smartCardFragment;
   /**
    * Created in registerListeners; any message reloads the list, and onCardsChanged uses message 1
    * to debounce.
    */
   public Handler uiHandler;
   /**
    * List last shown; updateCardList compares new lists against it to skip redundant redraws.
    */
   public ArrayList<BaseCardItem> cardList = new ArrayList<>();
   /**
    * Non-null only while a smart-card enable request is pending, so onDestroy can tell that the
    * loading dialog still needs closing.
    */
   public com.meizu.mznfcpay.common.ResultCallback smartCardCallback;
   /**
    * Starts at -1 so the first updateCardList never matches, because the computed type is always 0
    * or 2.
    */
   public int lastListType = -1;
   public FlymeAuthListener loginCallback = new FlymeAuthListener() {
      @Override
      public void onGetTokenFail(int code) {
         Logger2.info("DefaultCardSettingsActivity", "[onGetTokenFail], error code is: " + code);
         tokenValid = false;
         refreshCardList();
      }

      @Override
      public void onGetTokenSuccess(String token) {
         tokenValid = true;
         if (!DefaultCardSettingsActivity.this.isFinishing()) {
            refreshCardList();
         }
      }

      @Override
      public void onCancel() {
         finish();
      }

      @Override
      public boolean onAuthIntent(Intent intent) {
         // The auth screen is launched only while this activity is in the foreground; returning
         // false leaves the intent unhandled.
         if (isForeground() && intent != null) {
            FlymeAccountManager.startAuthActivity(getHostActivity(), intent, this);
            return true;
         } else {
            return false;
         }
      }
   };

   /**
    * The DEFAULT_CARD_SETTINGS action selects default-card mode and any other action, including
    * none, selects quick-pay mode; a null intent leaves both flags and the title unchanged.
    */
   private void handleIntent(Intent intent) {
      if (intent != null) {
         if ("com.meizu.mznfcpay.action.DEFAULT_CARD_SETTINGS".equals(intent.getAction())) {
            isDefaultCardMode = true;
            isQuickPayMode = false;
         } else {
            isQuickPayMode = true;
            isDefaultCardMode = false;
         }

         if (isDefaultCardMode) {
            this.setTitle(R.string.default_card_settings_title);
         } else {
            this.setTitle(ActivityTitleUtils.getCardListTitle(this));
         }
      }
   }

   private void registerListeners() {
      // The check keeps this subscriber from being registered twice.
      if (!EventBusHelper.getDefault().isRegistered(this)) {
         EventBusHelper.getDefault().register(this);
      }
      // Shows the switcher's first child until updateCardList switches it to child 1.
      pageSwitcher.setDisplayedChild(0);
      loginManager.addListener(this.loginCallback);
      // As the other copy of this screen does here: ask for the token; its answer loads the list.
      loginManager.requestToken(this.loginCallback);
      // uiHandler must exist before this activity is added as a CardListProvider listener, because
      // onCardsChanged dereferences it.
      this.uiHandler = new Handler(message -> {
         refreshCardList();
         return true;
      });
      CardListProvider.getInstance().addListener(this);
   }

   private void initViews() {
      // Order matters: initHeaderItems assigns the two switch titles that updateSmartCardSwitch
      // reads, and cardListCategory is found before updateCategoryTitle uses it.
      this.setContentView(R.layout.activity_default_card_settings);
      initEmptyView(false);
      initHeaderItems();
      updateSmartCardSwitch();

      cardListCategory = findViewById(R.id.card_list_category);
      // The smart-card switch is hidden in quick-pay mode and on devices without smart-card
      // support.
      if (isQuickPayMode || !SmartCardManager.isSmartCardSupported()) {
         findViewById(R.id.smart_card_switch_entry).setVisibility(View.GONE);
      }
      emptyText = (TextView) this.findViewById(R.id.no_card_yet);
      pageSwitcher = this.findViewById(R.id.switcher);

      this.cardRecyclerView = this.findViewById(R.id.cards_list_rv);
      this.cardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      cardRecyclerView.W0();
      cardRecyclerView.setOverScrollEnable(false);
      // The adapter and its Glide request manager are created only once; onDestroy releases that
      // request manager.
      if (this.cardAdapter == null) {
         updateCategoryTitle();
         glideRequestManager = Glide.with(this);
         this.cardAdapter = new CardListAdapter(glideRequestManager);
         this.cardRecyclerView.setAdapter(this.cardAdapter);
      }

      cardRecyclerView.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(RecyclerView parent, View view, int position, long id) {
            BaseCardItem card = null;
            if (cardAdapter != null) {
               card = cardAdapter.getItem(position);
            }
            if (card == null) {
               Logger2.info(TAG, "On add card invoke, but card is null.");
               return;
            }

            if (DefaultCardSettingsActivity.this.isDefaultCardMode) {
               // In default mode with smart selection on, a bank card (type 1) opens a picker when
               // more than one bank card is opened; with zero or one, the tapped card is set
               // directly.
               if (card.getCardType() == 1 && SmartCardManager.getInstance().isSmartCardEnabled()) {
                  List<BaseCardItem> bankList = CardListProvider.getOpenedCardsByType(1);
                  if (bankList.size() > 1) {
                     CardSelectDialog.show(getHostActivity(), bankList, (dialog, selectPosition) -> onCardPicked(bankList, dialog, selectPosition));

                     return;
                  }
               }
               setDefaultCard(card);
            } else {
               setQuickPayCard(card);
            }
         }

         @Override
         public void onItemLongClick(RecyclerView parent, View view, int position, long id) {
         }

         @Override
         public void onItemSelected(int position) {
         }

         // The picked index refers to bankList, not to the adapter's positions.
         private void onCardPicked(List<BaseCardItem> bankList, DialogInterface dialog, int selectPosition) {
            setDefaultCard(bankList.get(selectPosition));
            dialog.dismiss();
         }
      });

      this.fragmentContainer = findViewById(R.id.layout);

      // Default mode hides the fragment container; quick-pay mode embeds SmartCardFragment and
      // shows the card list only when AppStatusUtils allows it.
      if (isDefaultCardMode) {
         fragmentContainer.setVisibility(View.GONE);
         showCardList();
      } else if (isQuickPayMode) {
         smartCardFragment = new SmartCardFragment();
         getFragmentManager().beginTransaction().replace(R.id.layout, smartCardFragment).commit();
         setCardContainerVisible(AppStatusUtils.shouldShowCardList(this));
      }
   }

   @Override
   public String getPageName() {
      return "page_default_card_setting";
   }

   /**
    * Builds the list to show from the raw cards. The device decides whether plain bank cards or
    * paycode bank cards are hidden, and null, unavailable and other-account cards are dropped. A
    * null card fails both instanceof tests, so it reaches the null test before any method is
    * called.
    */
   private ArrayList<BaseCardItem> filterCardList(ArrayList<BaseCardItem> cards) {
      boolean hasPayCodeKey = DeviceUtils.usesPaycodeCards(this);

      ArrayList<BaseCardItem> result = new ArrayList<>();
      BaseCardItem defaultCard = null;

      if (cards != null) {
         String defaultAid = DefaultCardManager.getDefaultCardAid();

         for(BaseCardItem card : cards) {
            if (!hasPayCodeKey && card instanceof BankCardItem
                    || hasPayCodeKey && card instanceof BankPaycodeCardItem
                    || card == null
                    || !card.isAvailable()
                    || !card.matchFlymeUid()) {
               continue;
            }

            // In default mode each card's default flag is recomputed and the default card is held
            // back so it can be put first; for example [A, B(default), C] becomes [B, A, C].
            if (isDefaultCardMode) {
               boolean isDefault = StringUtils.isEqual(card.getCardAid(), defaultAid);
               // For these aids several cards can share one aid, so the stored default card id
               // must match as well.
               if (StringUtils.isEqual(defaultAid, CardAids.DK_AID) || CardAids.isBydInstanceAid(defaultAid)) {
                  String defaultCardId = DefaultCardManager.getDefaultCardId();
                  isDefault = isDefault & StringUtils.isEqual(defaultCardId, card.getCardId());
               }

               card.setDefaultCard(isDefault);
               if (isDefault) {
                  defaultCard = card;
                  continue;
               }
            }

            result.add(card);
         }
      }

      // At most one card is moved to the front; if several matched, the last one wins and earlier
      // matches are lost from the result.
      if (defaultCard != null) {
         result.add(0, defaultCard);
      }

      // In quick-pay mode the list always ends with a scan-code entry, so it is never empty even
      // with no cards.
      if (isQuickPayMode) {
         ScanCodeItem scanCardItem = new ScanCodeItem();
         result.add(scanCardItem);
      }

      return result;
   }

   /**
    * The recycler's parent is shown too, because updateCardList hides that parent when the list is
    * empty.
    */
   public void showCardList() {
      cardListCategory.setVisibility(View.VISIBLE);
      cardRecyclerView.setVisibility(View.VISIBLE);
      ((View)cardRecyclerView.getParent()).setVisibility(View.VISIBLE);
   }

   /**
    * Default-mode path used when bus-card queries are on; it passes cards to updateCardList
    * without filterCardList or the selectable-card pass. A null list goes straight through and
    * becomes the empty state.
    */
   public void loadBusCardThenShow(ArrayList<BaseCardItem> cards) {
      if (cards == null) {
         this.updateCardList(cards);
         return;
      }

      // If any card already has this aid, the list is shown as it is and no bus card is added.
      for (BaseCardItem c : cards) {
         if (c != null && "535A542E57414C4C45542E454E56".equals(c.getCardAid())) {
            this.updateCardList(cards);
            return;
         }
      }

      // After a successful query the cached bus card, if any, is appended, and no thread is
      // started.
      if (this.busCardLoaded) {
         if (this.busCard != null) {
            cards.add(this.busCard);
         }

         this.updateCardList(cards);
      } else {
         // queryBusCard fills the Result synchronously, so it runs on a new thread; the cache
         // fields are written there and the view update is posted back to the main thread.
         new Thread() {
            @Override
            public void run() {
               com.meizu.mznfcpay.common.Result result = new com.meizu.mznfcpay.common.Result();
               DefaultCardManager.getInstance().queryBusCard(result);
               busCardLoaded = result.isSuccess();
               if (result.getData() instanceof BusCardItem) {
                  busCard = (BaseCardItem)result.getData();
                  cards.add(busCard);
               }

               postCardListToUi(cards);
            }
         }.start();
      }
   }

   /**
    * updateCardList touches views, so it must run on the main thread.
    */
   public void postCardListToUi(ArrayList<BaseCardItem> cards) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            updateCardList(cards);
         }
      });
   }

   /**
    * Shown when setting the default fails; the retry button runs performSetDefaultCard again with
    * the same pendingCard, which registers the listener again.
    */
   public void showSetDefaultDialog() {
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.default_card_set_failed);
      DialogUtils.applyStyle(builder);
      builder.setPositiveButton(R.string.default_card_retry, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            performSetDefaultCard();
         }
      });
      builder.setNegativeButton(android.R.string.cancel, null);
      builder.show();
   }

   /**
    * Stored in the field so onDestroy can tell a request is pending; the result is handled on the
    * main thread, either directly or by posting.
    */
   public com.meizu.mznfcpay.common.ResultCallback createSmartCardCallback() {
      smartCardCallback = new com.meizu.mznfcpay.common.ResultCallback() {
         @Override
         public void onResult(com.meizu.mznfcpay.common.Result result) {
            if (ThreadUtils.isOnMainThread()) {
               handleSmartCardResult(result);
            } else {
               runOnUiThread(() -> handleSmartCardResult(result));
            }

         }
      };
      return smartCardCallback;
   }

   /**
    * Clears the pending callback and resyncs the switch and title from SmartCardManager. A null
    * result, as passed from onDestroy, only does this cleanup. On success the list is reloaded and
    * the success toast is shown at once if ensureLocationEnabled returns true, otherwise from its
    * onComplete callback.
    */
   public void handleSmartCardResult(Result result) {
      smartCardCallback = null;
      hideLoading();
      updateSmartCardSwitch();
      updateCategoryTitle();
      if (result != null) {
         if (result.isSuccess()) {
            refreshCardList();
            if (SmartCardManager.ensureLocationEnabled(DefaultCardSettingsActivity.this, new com.meizu.mznfcpay.common.ResultCallback() {
               @Override
               public void onComplete() {
                  ToastHelper.show("已开启智能选卡");
               }
            })) {
               ToastHelper.show("已开启智能选卡");
            }
         } else {
            ToastHelper.showIconToast(this, "开启失败，请稍后重试", MeizuPayApp.getAppDrawable(R.drawable.h2_toast_fail_icon), 1);
         }
      }
   }

   /**
    * Called once permissions are settled; true goes back into onSmartSwitchChanged to turn the
    * switch on, false shows a toast about the missing precise-location permission.
    */
   public void handleSmartCardOpenResult(boolean confirmed) {
      if (confirmed) {
         onSmartSwitchChanged(Boolean.TRUE);
      } else {
         ToastHelper.showAppIconToast("开启失败，请授予智能卡辅助服务”精确位置“权限", MeizuPayApp.getAppDrawable(R.drawable.h2_toast_fail_icon), 1);
      }

   }

   /**
    * Turning on first needs checkSmartCardEnabled; while it returns false (a permission dialog is
    * open or permission is pending) nothing changes, and the later grant comes back here through
    * handleSmartCardOpenResult.
    */
   public void onSmartSwitchChanged(Boolean checked) {
      Logger2.info(TAG, "handleSmartSwitchChanged isOn: " + checked);
      if (checked && !checkSmartCardEnabled()) {
         return;
      }

      smartCardOffTitle.setChecked(!checked);
      this.smartCardOnTitle.setChecked(checked);

      // Turning on is asynchronous: the reload happens in handleSmartCardResult. Turning off takes
      // effect at once, so the title and list are refreshed here.
      if (checked) {
         showLoading();
         pendingCard = null;
         SmartCardManager.getInstance().updateEnabledState(true, createSmartCardCallback());
      } else {
         updateCategoryTitle();
         SmartCardManager.getInstance().updateEnabledState(false, null);
         refreshCardList();
         showCardList();
      }

      cardRecyclerView.scrollToPosition(0);
   }

   @Override
   public void onCardsChanged(ArrayList<BaseCardItem> openedCards, boolean isSyncing, boolean isSettingDefaultCard) {
      // Coalesce bursts of changes into one reload
      uiHandler.removeMessages(1);
      uiHandler.sendEmptyMessageDelayed(1, 500L);
   }

   @Subscribe
   public void loadOpenedCards(RefreshCardListEvent event) {
      if (event != null) {
         refreshCardList();
      }
   }

   /**
    * When logged out, onCardsLoaded gets null, which ends in the empty state; when logged in, the
    * opened cards are read synchronously from CardListProvider.
    */
   public void refreshCardList() {
      if (!FlymeAccountUtils.isLogin(this)) {
         Logger2.info(TAG, "loadOpenedCards() not login, skip");
         onCardsLoaded(null);
      } else {
         Logger2.info(TAG, "loadOpenedCards() ");
         // The first child is shown again only while nothing is listed yet, so a filled list does
         // not flicker on reload.
         if (CollectionUtils.isEmpty(cardList)) {
            pageSwitcher.setDisplayedChild(0);
         }

         onCardsLoaded(CardListProvider.getOpenedCards());
      }
   }

   /**
    * Hides or shows the whole switcher; showing it also restores the list views.
    */
   public void setCardContainerVisible(boolean visible) {
      pageSwitcher.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible) {
         this.showCardList();
      }
   }

   /**
    * The bus-card path skips the filtering below and does not resync the switch or title here.
    */
   public void onCardsLoaded(ArrayList<BaseCardItem> cards) {
      Logger2.info(TAG, "onLoadFinished() " + CollectionUtils.size(cards));
      if (this.isDefaultCardMode && (AppConfig.supportsBusCardQuery() || AppConfig.isBusCardQueryEnabled())) {
         this.loadBusCardThenShow(cards);
      } else {
         cards = filterCardList(cards);
         if (this.isDefaultCardMode && !CollectionUtils.isEmpty(cards)) {
            // When smart selection is on and enabled, only cards SmartCardManager can select stay;
            // otherwise only cards that may become the default stay.
            boolean isList2OpenedCards = this.smartCardOnTitle.isEnabled() && this.smartCardOnTitle.isChecked();

            // The iterator's remove is used so cards can be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<BaseCardItem> it = cards.iterator();

            while(it.hasNext()) {
               BaseCardItem c = it.next();
               if (c == null) {
                  it.remove();
               } else if (isList2OpenedCards) {
                  if (!SmartCardManager.getInstance().isSelectableCard(c)) {
                     Logger2.warn(TAG, "onLoadFinished remove " + c.toShortStr());
                     it.remove();
                  }
               } else if (!c.okToSetDefaultCard()) {
                  Logger2.warn(TAG, "onLoadFinished remove " + c.toShortStr());
                  it.remove();
               }
            }
         }

         this.updateCardList(cards);
         this.updateSmartCardSwitch();
         this.updateCategoryTitle();
      }
   }

   /**
    * A null list is treated as empty. listType is used here only to detect changes: toggling the
    * smart switch with the same cards changes it from 0 to 2 and forces a redraw.
    */
   public void updateCardList(ArrayList<BaseCardItem> cards) {
      if (cards == null) {
         cards = new ArrayList<>(0);
      }

      Logger2.info("DefaultCardSettingsActivity", "updateCardList() : " + cards.size());
      pageSwitcher.setDisplayedChild(1);
      int listType = this.isDefaultCardMode && !this.smartCardOffTitle.isChecked() ? 2 : 0;
      if (this.lastListType == listType && CardDatabase.isSameCardList(this.cardList, cards)) {
         Logger2.info("DefaultCardSettingsActivity", "updateCardList() no change, skip");
      } else {
         this.cardList = cards;
         this.lastListType = listType;
         // The empty state hides the switch entry, the category and the list container, then picks
         // a message: no usable cards when a token is held, otherwise a tap to network settings
         // when offline, or else a tap to log in again.
         if (CollectionUtils.isEmpty(cards)) {
            this.findViewById(R.id.smart_card_switch_entry).setVisibility(View.GONE);
            this.cardListCategory.setVisibility(View.GONE);
            ((View)this.cardRecyclerView.getParent()).setVisibility(View.GONE);
            Logger2.info("DefaultCardSettingsActivity", "updateCardList() empty");
            this.emptyText.setVisibility(View.VISIBLE);
            if (this.tokenValid) {
               if (this.isDefaultCardMode) {
                  this.emptyText.setText("无可用卡片");
               } else {
                  this.emptyText.setText(R.string.quick_pay_no_card);
               }

               // The listener and clickability are cleared because an earlier empty state may have
               // set them.
               this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.h2_no_card_image, 0, 0);
               this.emptyText.setOnClickListener(null);
               this.emptyText.setClickable(false);
            } else if (!AppStatusUtils.isNetworkConnected(this)) {
               this.emptyText.setText("未连接网络");
               this.emptyText.setClickable(true);
               this.emptyText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     NetworkUtils.openNetworkSettings(DefaultCardSettingsActivity.this);
                  }
               });
            } else {
               this.emptyText.setText("请重新登录Flyme账号");
               this.emptyText.setClickable(true);
               this.emptyText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     // The result for this request code reaches loginManager through
                     // onActivityResult.
                     DefaultCardSettingsActivity.this.startActivityForResult(FlymeAccountUtils.getLoginIntent(), 21);
                  }
               });
            }
         } else {
            Logger2.info(TAG, "updateCardList() count: " + cards.size());
            this.emptyText.setVisibility(View.GONE);
            this.showCardList();
            // Undoes the empty state's hiding of the switch entry, but only where the switch
            // belongs.
            if (!isQuickPayMode && SmartCardManager.isSmartCardSupported()) {
               this.findViewById(R.id.smart_card_switch_entry).setVisibility(View.VISIBLE);
            }
            this.updateAdapter(cards);
         }

      }
   }

   /**
    * On success, and when either flag is set, the pending card's entry in CardListState is
    * refreshed.
    */
   public void onSetDefaultCardFinished(boolean oldSmartEnabled, boolean prevSelectedCard, String cardAid, boolean isSuccess) {
      if (isSuccess && (oldSmartEnabled || prevSelectedCard)) {
         CardListState.getInstance().refreshCard(pendingCard);
      }

   }

   /**
    * Quick-pay mode has its own title; in default mode the smart title is used only when the on
    * option is both checked and enabled.
    */
   public void updateCategoryTitle() {
      if (this.isQuickPayMode) {
         this.cardListCategory.setText(R.string.quick_pay_card_category);
      } else if (this.smartCardOnTitle.isChecked() && this.smartCardOnTitle.isEnabled()) {
         this.cardListCategory.setText(R.string.smart_card_category);
      } else {
         this.cardListCategory.setText(R.string.default_card_category);
      }

   }

   /**
    * Type 1 is quick-pay, 2 is the smart-selection list and 0 is the plain default list; the
    * adapter is then fully rebound.
    */
   public void updateAdapter(List<BaseCardItem> cards) {
      int listType;
      if (this.isDefaultCardMode) {
         listType = this.smartCardOnTitle.isEnabled() && this.smartCardOnTitle.isChecked() ? 2 : 0;
      } else {
         listType = 1;
      }

      this.cardAdapter.setCards(cards, listType);
      cardAdapter.notifyDataSetChanged();
   }

   /**
    * Mirrors the manager's enabled state. The on option can only be clicked when the manager
    * reports multiple opened cards; a checked but disabled option counts as off in the title and
    * list type.
    */
   public void updateSmartCardSwitch() {
      boolean enabled = SmartCardManager.getInstance().isSmartCardEnabled();
      this.smartCardOffTitle.setChecked(!enabled);
      this.smartCardOnTitle.setChecked(enabled);
      this.smartCardOnTitle.setEnabled(SmartCardManager.getInstance().hasMultipleOpenedCards());
      this.smartCardOnItem.setClickable(this.smartCardOnTitle.isEnabled());
   }

   @Override
   public void onDefaultCardSet(String cardAid, boolean isSuccess) {
      Logger2.info("DefaultCardSettingsActivity", "onDefaultCardSet " + cardAid + " success: " + isSuccess);
      boolean isAlive = ActivityUtil.isActivityValid(this);
      if (isAlive && this.loadingDialog != null) {
         this.loadingDialog.dismiss();
      }

      if (pendingCard == null) {
         return;
      }

      // Aidless card types report an empty aid, so the match is made against an empty string.
      String defaultAid = CardTypeChecker.isAidlessType(this.pendingCard.getCardType()) ? "" : this.pendingCard.getCardAid();
      if (!StringUtils.isEqual(cardAid, defaultAid)) {
         return;
      }

      // The listener is removed once the matching result arrives; a retry adds it again.
      DefaultCardManager.getInstance().removeListener(this);
      if (isSuccess) {
         // Each card's default flag is recomputed with the same shared-aid id rule as
         // filterCardList.
         for (BaseCardItem card : cardList) {
            String aid = card.getCardAid();
            boolean isDefaultCard = StringUtils.isEqual(cardAid, aid);
            if (StringUtils.isEqual(cardAid, CardAids.DK_AID) || CardAids.isBydInstanceAid(cardAid)) {
               String defaultCardId = DefaultCardManager.getDefaultCardId();
               String cardId = card.getCardId();
               isDefaultCard &= StringUtils.isEqual(defaultCardId, cardId);
            }

            card.setDefaultCard(isDefaultCard);
         }

         this.isForeground();
         if (isAlive) {
            // With smart selection the list contents can change, so it is reloaded; otherwise only
            // the selection markers are rebound through the partial payload.
            if (this.smartCardOnTitle.isEnabled() && smartCardOnTitle.isChecked()) {
               refreshCardList();
            } else {
               cardAdapter.notifyItemRangeChanged(0, cardAdapter.getItemCount(), "only_change_selected");
            }
         }

         CardReportLogger.getInstance().reportDefaultCard(pendingCard.getCardType());
         CardReportLogger.getInstance().reportSetDefaultResult(pendingCard.getCardType(), true);
      } else {
         if (isForeground()) {
            showSetDefaultDialog();
         }

         CardReportLogger.getInstance().reportSetDefaultResult(pendingCard.getCardType(), false);
      }

   }

   /**
    * Returns true only when the switch may turn on now. When smart card is not ready, a permission
    * dialog is shown and tracked and false is returned; accepting it persists the enabled state
    * and, once permission is ensured, resumes through handleSmartCardOpenResult(true).
    */
   public boolean checkSmartCardEnabled() {
      if (!SmartCardManager.isSmartCardReady()) {
         Dialog dialog = PermissionDialogFactory.createSmartCardPermissionDialog(this, new com.meizu.mznfcpay.common.ResultCallback() {
            @Override
            public void onValue(Object result) {
               Logger2.info("DefaultCardSettingsActivity", "show smartcard first in permission dialog, result:" + result);
               Boolean bResult = (Boolean)result;
               if (bResult) {
                  SmartCardManager.persistSmartCardEnabled(bResult);
                  if (SmartCardManager.ensureSmartCardPermission(DefaultCardSettingsActivity.this, null)) {
                     handleSmartCardOpenResult(true);
                  }
               }

            }
         });
         dialog.show();
         DialogManager.getInstance().track(this, dialog);
         return false;
      } else {
         return SmartCardManager.ensureSmartCardPermission(this, null);
      }
   }

   @Override
   public void onDestroy() {
      CardListProvider.getInstance().removeListener(this);
      DefaultCardManager.getInstance().removeListener(this);
      if (smartCardCallback != null) {
         Result result = null;
         handleSmartCardResult(result);
      }

      EventBusHelper.getDefault().unregister(this);
      if (loginManager != null) {
         loginManager.removeListener(loginCallback);
      }

      if (glideRequestManager != null) {
         MeizuPayApp.releaseRequestManager(glideRequestManager);
      }

      super.onDestroy();
   }

   @Override
   public boolean isBackEnabled() {
      return true;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 2006) {
         if (SmartCardManager.isLocationPermissionGranted(this)) {
            handleSmartCardOpenResult(true);
         } else {
            handleSmartCardOpenResult(false);
         }
      }

      if (requestCode == 2100) {
         ToastHelper.show("已开启智能选卡");
      }

      loginManager.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Field initializers run before onCreate, so initHeaderItems already sees these listeners.
    */
   private View.OnClickListener onSmartCardOffClick = view -> onSmartSwitchChanged(Boolean.FALSE);
   private View.OnClickListener onSmartCardOnClick = view -> onSmartSwitchChanged(Boolean.TRUE);


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.handleIntent(this.getIntent());
      this.initViews();
      this.loginManager = FlymeAccountManager.getInstance();
      this.registerListeners();
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // The new intent is applied only while not in the foreground, and it may switch the mode
      // flags. Exactly one flag is set at a time.
      if (intent != null && !isForeground()) {
         this.handleIntent(intent);
         this.refreshCardList();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.pendingNewCardHint) {
         NewFunctionHintDialog.showSettingsHint(this);
         this.pendingNewCardHint = false;
      }

   }

   @Override
   public void onStop() {
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }

      if (alertDialog != null && alertDialog.isShowing()) {
         alertDialog.dismiss();
      }

      super.onStop();
   }

   @Subscribe(
           threadMode = ThreadMode.MAIN
   )
   public void onNewCardEvent(NewCardEvent event) {
      Logger2.info("DefaultCardSettingsActivity", "On new card:" + event);
      // Outside the foreground the hint is deferred to onResume.
      if (!this.isForeground()) {
         this.pendingNewCardHint = true;
      } else {
         NewFunctionHintDialog.showSettingsHint(this);
      }

   }

   @Subscribe(
           threadMode = ThreadMode.MAIN
   )
   public void onSyncCompletedEvent(SyncEvent event) {
      // Reloads only for a visible, non-finishing screen; otherwise the next trigger brings the
      // list up to date.
      if (!this.isFinishing() && event != null && this.isForeground()) {
         this.refreshCardList();
      }

   }

   /**
    * The view is looked up once and kept; tapping it reloads the list.
    */
   public void initEmptyView(boolean show) {
      if (this.emptyView == null) {
         this.emptyView = this.<EmptyView>findViewById(R.id.card_list_empty);
      }

      this.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
      this.emptyView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DefaultCardSettingsActivity.this.refreshCardList();
         }
      });
   }

   /**
    * Does nothing when the pending card is already the default. The two CardListState checks are
    * taken before the change, and the listener is added before setDefaultCard so the result is
    * caught.
    */
   public void performSetDefaultCard() {
      if (!pendingCard.isDefaultCard()) {
         boolean isDefaultOpenCard = CardListState.getInstance().containsCardKey(DefaultCardManager.getDefaultCardAid());
         boolean isDefaultRef = CardListState.getInstance().containsCardKey(pendingCard.getVirtualCardRefId());
         if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
         }

         loadingDialog.show(R.string.default_card_setting_loading);
         DefaultCardManager.getInstance().addListener(this);
         // The pending card id is saved before the request starts.
         DefaultCardManager.savePendingCardId(pendingCard.getCardId());
         DefaultCardManager.getInstance().setDefaultCard(pendingCard, (cardAid, result) -> onSetDefaultCardFinished(isDefaultRef, isDefaultOpenCard, cardAid, result));
         if (pendingCard instanceof EntranceCardItem) {
            CardReportLogger.reportEvent("entr_as_default_card");
         }
      }
   }

   /**
    * An NFC card with NFC turned off only shows a toast and leaves pendingCard unchanged; a card
    * that is already the default is ignored.
    */
   public void setDefaultCard(BaseCardItem card) {
      Logger2.info("DefaultCardSettingsActivity", "setDefaultCard() " + card.getCardName());
      if (card.isNfcCard() && !DeviceUtils.isNfcEnabled(this.getApplicationContext())) {
         ToastUtils.show(R.string.nfc_not_enabled_toast);

      } else if (!card.isDefaultCard()) {
         this.pendingCard = card;
         performSetDefaultCard();
      }
   }

   /**
    * Synchronous, unlike the default-card path. Whether the old and new quick-pay cards are in
    * CardListState is checked before the change, and the new card's entry is refreshed if either
    * was.
    */
   public void setQuickPayCard(BaseCardItem card) {
      Logger2.info("DefaultCardSettingsActivity", "setQuickPayCard() " + card.getCardName());
      if (!card.isQuickPayCard()) {
         boolean isQuickPay = CardListState.getInstance().containsCardItem(CardEventNotifier.getQuickPayCard());
         boolean newQuickPay = CardListState.getInstance().containsCardItem(card);
         CardEventNotifier.setQuickPayCard(card);
         CardReportLogger.getInstance().reportQuickPayCard(card.getCardType(), true);
         cardAdapter.notifyItemRangeChanged(0, cardAdapter.getItemCount(), "only_change_selected");
         if (newQuickPay || isQuickPay) {
            CardListState.getInstance().refreshCard(card);
         }
      }
   }

   public void initHeaderItems() {
      // The dimension falls back to 16 dp, and the TypedArray is recycled once it has been read.
      TypedArray attr = this.obtainStyledAttributes(R.styleable.MZTheme_F11);
      int paddingHeightTitle = (int)attr.getDimension(25, DensityUtils2.dp2px(16.0F));
      attr.recycle();
      ((MzListCategoryView) findViewById(R.id.cards_action_category)).setText(R.string.cards_action_category);

      View smartCardOffItem = findViewById(R.id.smart_card_switch_off);
      // The head item gets 8 dp of extra top padding and the foot item 8 dp of extra bottom
      // padding; both titles share the horizontal padding.
      smartCardOffItem.setPadding(smartCardOffItem.getPaddingLeft(), smartCardOffItem.getPaddingTop() + DensityUtils2.dp2px(8.0F), smartCardOffItem.getPaddingRight(), smartCardOffItem.getPaddingBottom());
      smartCardOffTitle = (CheckedTextView) smartCardOffItem.findViewById(com.bun.miitmdid.R.id.title);
      smartCardOffTitle.setPadding(paddingHeightTitle, smartCardOffTitle.getPaddingTop(), paddingHeightTitle, smartCardOffTitle.getPaddingBottom());
      smartCardOffTitle.setText(R.string.smart_card_off_title);
      this.smartCardOnItem = findViewById(R.id.smart_card_switch_on);
      this.smartCardOnItem.setPadding(smartCardOnItem.getPaddingLeft(), smartCardOnItem.getPaddingTop(), smartCardOnItem.getPaddingRight(), this.smartCardOnItem.getPaddingBottom() + DensityUtils2.dp2px(8.0F));
      this.smartCardOnTitle = (CheckedTextView) smartCardOnItem.findViewById(com.bun.miitmdid.R.id.title);
      this.smartCardOnTitle.setPadding(paddingHeightTitle, this.smartCardOnTitle.getPaddingTop(), paddingHeightTitle, this.smartCardOnTitle.getPaddingBottom());
      this.smartCardOnTitle.setText(R.string.smart_card_on_title);

      smartCardOffItem.setBackground(this.getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_head));
      this.smartCardOnItem.setBackground(this.getDrawable(com.elterix.net.R.drawable.immersive_item_bkg_foot));
      smartCardOffItem.setOnClickListener(this.onSmartCardOffClick);
      this.smartCardOnItem.setOnClickListener(this.onSmartCardOnClick);
   }
}

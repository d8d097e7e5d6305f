/*
 * Shows the kinds of card that can be added for one card class and runs the add flow when one is
 * tapped. newInstance puts the arguments in a Bundle, onCreate reads them, and onViewCreated
 * builds the RecyclerView, after which updateCards fills it from the list of cards already added.
 * A tap checks the network first. prepareAndAddCard may then wait for a SeMemoryManager
 * free-memory check, and startAddFlow clears the lock screen if needed and asks AuthTokenManager
 * for a token. loginCallback.onToken calls launchAddActivity, which picks a screen from the shared
 * cardType field. Results from those screens return through onActivityResult and are passed to the
 * CardListListener as onCardClassChanged.
 */
package com.meizu.mznfcpay.cardlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.CardTipHelper;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddAlibusAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddPayAccountActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.buscard.ui.activity.SupportedBusCardListActivity;
import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.dialog.EnableNfcDialog;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.ui.RootActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.quickpay.QuickPayAddCardListFragment;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.PayEnvironment;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.SeMemoryManager;
import com.meizu.mznfcpay.util.VerifyHelper;
import com.meizu.mznfcpay.widget.CardClassHeader;
import com.meizu.mznfcpay.widget.SpacingItemDecoration;
import com.meizu.mznfcpay.widget.listener.CardItemClickListener;
import com.meizu.mznfcpay.job.ResponseCallback;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * QuickPayAddCardListFragment extends this class and is what newInstance returns for quick pay, so
 * the protected fields and hooks (getLayoutId, createAdapter, updateHeader, initItemListeners) are
 * what a subclass can change.
 */
public class AddCardListFragment extends BaseFragment {

    private static final String ARG_SHOW_TITLE = "arg_show_title";
    /**
     * Despite its name, this key stores the parcelable list of cards already added, not a count.
     */
    private static final String ARG_CARD_COUNT = "arg_card_count";
    static boolean sShowTitleDefault = true;

    /**
     * Built in onCreate; its onAuthSuccess re-enters launchAddActivity, and its checkAuthReady
     * gates startBankCardInput and startAddPayAccount.
     */
    private VerifyHelper cardActionHelper;
    protected MzRecyclerView recyclerView;
    protected AddCardAdapter cardAdapter;
    /**
     * Starts at 0, is replaced from the arguments in onCreate, and is overwritten by every
     * updateCards call.
     */
    protected int cardClass = 0;
    protected boolean showTitle = false;
    protected View rootView;

    private CardListListener callback;
    /**
     * Computed in onActivityCreated and again in startAddFlow, and read by loginCallback.onToken
     * to decide whether a sync request replaces opening the add screen.
     */
    private boolean needSync = false;

    /**
     * Same as the four-argument form with fromQuickPay set to false, so a plain
     * AddCardListFragment is returned.
     */
    public static AddCardListFragment newInstance(boolean showTitle, int cardClass,
            ArrayList<BaseCardItem> cardItems) {
        return newInstance(showTitle, false, cardClass, cardItems);
    }

    /**
     * cardItems may be null; updateCards then treats it as no cards added, and every kind is shown
     * as not yet present.
     */
    public static AddCardListFragment newInstance(boolean showTitle, boolean fromQuickPay, int cardClass,
            ArrayList<BaseCardItem> cardItems) {
        AddCardListFragment fragment;
        if (fromQuickPay) {
            fragment = new QuickPayAddCardListFragment();
        } else {
            fragment = new AddCardListFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putInt("card_class", cardClass);
        args.putParcelableArrayList(ARG_CARD_COUNT, cardItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return null;
    }

    public int getCardClass() {
        return cardClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: showTitle false, cardClass 0 and
        // cardItems null.
        Bundle args = getArguments();
        if (args != null) {
            showTitle = args.getBoolean(ARG_SHOW_TITLE);
            cardItems = args.getParcelableArrayList(ARG_CARD_COUNT);
            // The PayEnvironment.getState() fallback only applies when the key is missing, because
            // newInstance always stores "card_class".
            cardClass = args.getInt("card_class", PayEnvironment.getState());
        }
        CardLog.log("AddCardListFragment", new String[]{"onCreate() mCardClass=" + cardClass});
        // Auth activities are started from the fragment rather than the activity, so their results
        // reach this fragment's onActivityResult, whose final branch hands them back to this
        // helper.
        cardActionHelper = new VerifyHelper(getActivity()) {
            @Override
            public void launchAuthActivity(Intent launchAuth, int requestCode) {
                AddCardListFragment.this.startActivityForResult(launchAuth, requestCode);
            }

            @Override
            public void onAuthSuccess() {

                launchAddActivity();

            }

            @Override
            public void onAuthFailure() {

            }
        };

        // Field initializers run when the object is constructed, so loginCallback is already set
        // when it is passed here.
        accountManager = new AuthTokenManager(loginCallback);
        CardTipHelper.showCardListTip(AddCardListFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A sync is needed only if cards are neither synced nor currently syncing. onRequestSyncCards
        // is called here for its effect on the listener.
        needSync = !SyncStateStore.isCardSynced(getContext()) && !SyncStateStore.isCardSyncing(getContext());
        // callback comes from setCallback, so a listener set after this point misses the initial
        // sync request.
        if (needSync && callback != null) {
            callback.onRequestSyncCards();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // progressDialog exists only once prepareAndAddCard has run for a known card type inside
        // AddCardListActivity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Withdraws a pending free-memory request from SeMemoryManager so that addCardJob is not
        // left registered while the fragment is paused.
        if(addCardJob != null) {
            SeMemoryManager.getInstance().removeCallback(addCardJob);
        }
    }

    /**
     * The free-memory check runs only when the host is AddCardListActivity and CardAddChecker
     * knows the type; otherwise the flow goes straight to startAddFlow. cardType is stored first
     * because launchAddActivity and the stats call read it later.
     */
    private void prepareAndAddCard(AddCardItem cardItem) {
        cardType = cardItem.cardType;
        Activity currentActivity = getActivity();
        if (currentActivity instanceof AddCardListActivity && CardAddChecker.isKnownType(cardType)) {

            if(progressDialog == null) {
                progressDialog = new LoadingDialogHelper(currentActivity);
            }
            progressDialog.show(R.string.add_card_prepare, true);
            addCardJob = new ResponseCallback<Integer>() {
                @Override
                public void onResponse(Integer freeMem) {
                    // A msgId of 0 means the add can go ahead. A null or negative freeMem gives
                    // the prepare-failure message, and a non-negative value that still lacks space
                    // for cardType gives the no-memory message.
                    int msgId = 0;
                    if (freeMem == null || freeMem < 0) {
                        msgId = R.string.add_card_prepare_failure;
                    } else if (!SeMemoryManager.getInstance().hasSpaceForType(cardType)) {
                        msgId = R.string.add_card_no_memory;
                    }
                    // The response is dropped when the fragment has no activity or the activity is
                    // no longer alive, and the UI work is moved to the main thread with
                    // runOnUiThread.
                    final AddCardListActivity activity = (AddCardListActivity) getActivity();
                    if (activity != null && activity.isAlive()) {
                        final int id = msgId;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (id != 0) {
                                    Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
                                } else {
                                    startAddFlow();
                                }
                            }
                        });
                    }
                }
            };
            // Starts the check; the result comes back through addCardJob.onResponse.
            SeMemoryManager.getInstance().updateFreeMemory(cardType, addCardJob);
        } else {
            startAddFlow();
        }
    }

    /**
     * Does nothing when the fragment is detached. newLogin is true when no account exists yet and
     * is later passed to RootActivity. When the screen is locked, DismissKeyguardActivity runs
     * first with request code 19, and onActivityResult requests the token only if that returns
     * RESULT_OK.
     */
    private void startAddFlow() {
        if (getContext() != null) {
            newLogin = !AccountUtils.hasMeizuAccount(getContext());
            needSync = !SyncStateStore.isCardSynced(getContext())
                    && !SyncStateStore.isCardSyncing(getContext());
            if (DeviceUtils.isScreenLocked(getContext().getApplicationContext())) {
                startActivityForResult(new Intent(getContext(), DismissKeyguardActivity.class), 19);
            } else {
                accountManager.requestToken();
            }
            StatsTracker.getInstance().trackAddCardClick(cardType);
        }
    }

    /**
     * Maps cardType to a screen: 0 bank card input, 1 bus card list, 4 RootActivity, 3 pay
     * account, 31 alibus account. Any other value opens nothing.
     */
    private void launchAddActivity() {
        switch (cardType) {
            case 0:
                startBankCardInput();
                break;
            case 1:
                startBusCardList();
                break;
            case 4:
                startRootActivity();
                break;
            case 3:
                startAddPayAccount();
                break;
            case 31:
                startAlibusAccount();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.fragment_add_card_list;
    }

    protected AddCardAdapter createAdapter() {
        return new AddCardAdapter(Glide.with(this));
    }

    /**
     * The adapter is created only once, so its items survive the view being recreated while the
     * fragment instance lives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        recyclerView = (MzRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(1));
        recyclerView.setSelector(R.drawable.transparent);

        if (cardAdapter == null) {
            cardAdapter = createAdapter();
        }
        recyclerView.setAdapter(cardAdapter);

        updateHeader();

        initItemListeners();

    }

    /**
     * Each call builds a new CardClassHeader over the two header views and binds it to the current
     * cardClass. It runs from onViewCreated and again after every updateCards.
     */
    protected void updateHeader() {
        new CardClassHeader(rootView.findViewById(R.id.header_icon),
                rootView.findViewById(R.id.header_text)).bind(this.cardClass);
    }

    /**
     * Ends by calling updateCards with the argument list, which is how the list first gets filled
     * after the view is created.
     */
    protected void initItemListeners() {
        recyclerView.setOnItemClickListener(new CardItemClickListener() {
            @Override
            public void onNfcDisabled(int position) {
                EnableNfcDialog.Companion.show(position, getFragmentManager());
            }

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {

                // Without a network no item is looked up and no dialog or check is started; only
                // the error dialog is shown.
                if (!DeviceUtils.isNetworkAvailable(getContext())) {
                    NetworkErrorDialog.showFragment(getFragmentManager());
                    return;
                }

                AddCardItem item = null;
                if (cardAdapter != null) {
                    item = cardAdapter.getItem(position);
                }
                if (item != null) {
                    prepareAndAddCard(item);
                } else {
                    Logger.of("AddCardListFragment").d("On add card invoke, but card is null.");
                }
            }
        });

        updateCards(cardClass, cardItems);
    }

    /**
     * Requires cardAdapter to exist, meaning the view must already be created. Null entries are
     * skipped. For example, items of types 4, 4 and 3 give cardEntranceCount 2 and hasPay true, so
     * for cardClass 1 the pay-code item gets false as its second argument. Class 0 shows items
     * only when NFC is available, and classes other than 0, 1 and 2 produce an empty list.
     */
    public void updateCards(int cardClass, ArrayList<BaseCardItem> cardItems) {
        CardLog.log("AddCardListFragment", new String[]{"update() cardClass=" + cardClass});
        this.cardClass = cardClass;

        int cardEntranceCount = 0;
        boolean hasPay = false;
        boolean hasAlibus = false;

        if (cardItems != null && !cardItems.isEmpty()) {

            for (BaseCardItem card : cardItems) {
                if (card == null) {
                    continue;
                }
                int cardType = card.getCardType();
                if (4 == cardType) {
                    ++cardEntranceCount;
                } else if (cardType == 3) {
                    hasPay = true;
                } else if (cardType == 31) {
                    hasAlibus = true;
                }
            }
        }
        ArrayList<AddCardItem> items = new ArrayList<>();

        // The non-short-circuit | evaluates both sides. The list counts as full when the count
        // reaches the maximum, or when the feature flag is set.
        boolean entranceCardFull = cardEntranceCount >= EntranceCardUtil.getMaxCardCount()
                | EntranceCardSettings.isAddCardDisabled();
        if (cardClass == 0
                && NfcUtils.isNfcAvailable(getContext())) {
            // The second argument is false for bank and bus cards, entranceCardFull for the
            // entrance card, and the negation of hasPay or hasAlibus for the other two kinds.
            items.add(AddCardItem.createBankCardItem(true, false));
            items.add(AddCardItem.createBusCardItem(true, false));
            if (EntranceCardUtil.isEntranceCardSupported()) {
                items.add(AddCardItem.createEntranceCardItem(true, entranceCardFull));
            } else {
                CardLog.log("AddCardListFragment", new String[]{"not support EntranceCard"});
            }
        }
        if (cardClass == 1) {
            items.add(AddCardItem.createPayCodeItem(true, !hasPay));
        }
        if (cardClass == 2) {
            items.add(AddCardItem.createAlibusItem(true, !hasAlibus));
        }
        // Sorting happens before the list is handed over, and notifyDataSetChanged then redraws
        // the whole list.
        AddCardItem.sort(items);
        cardAdapter.setItems(items);
        cardAdapter.notifyDataSetChanged();

        updateHeader();
    }

    /**
     * Request codes 6, 7, 9 and 8 come from the launch methods for card types 0, 3, 4 and 31. On
     * RESULT_OK with a listener set, each reports that same type. Code 19 resumes the token
     * request after unlocking. Any other code, including 21 from onLoginRequired, goes first to
     * accountManager and reaches cardActionHelper only if accountManager returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onCardClassChanged(3);
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onCardClassChanged(0);
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onCardClassChanged(4);
            }
        } else if(requestCode == 8) {
            if(resultCode == Activity.RESULT_OK && callback != null) {
                callback.onCardClassChanged(31);
            }
        } else if (requestCode == 19) {
            if(resultCode == Activity.RESULT_OK) {
                accountManager.requestToken();
            }
        } else {
            if (!accountManager.onActivityResult(requestCode, resultCode, data)) {
                cardActionHelper.onActivityResult(requestCode, resultCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountManager != null) {
            accountManager.destroy();
        }
    }

    /**
     * When checkAuthReady returns false nothing is started here; a later onAuthSuccess calls
     * launchAddActivity, which leads back to this method.
     */
    private void startAddPayAccount() {
        if (cardActionHelper.checkAuthReady()) {
            Intent addPay = new Intent(getContext(), AddPayAccountActivity.class);
            startActivityForResult(addPay, 7);
        }
    }

    /**
     * Started without a request code, so no onCardClassChanged follows for card type 1.
     */
    private void startBusCardList() {
        Intent intent = new Intent(getContext(), SupportedBusCardListActivity.class);
        startActivity(intent);
    }

    private void startBankCardInput() {
        if (cardActionHelper.checkAuthReady()) {
            Intent bankCardInput = new Intent(getContext(), BankCardInfoInputActivity.class);
            startActivityForResult(bankCardInput, 6);

        }
    }

    /**
     * new_login carries the value that startAddFlow computed from whether an account existed.
     */
    private void startRootActivity() {
        Intent bankCardInput = new Intent(getContext(), RootActivity.class);
        bankCardInput.putExtra("new_login", newLogin);
        startActivityForResult(bankCardInput, 9);
    }

    private void startAlibusAccount() {
        Intent intent = new Intent(getContext(), AddAlibusAccountActivity.class);
        startActivityForResult(intent, 8);
    }

    /*引入账户管理类 获取 AccountToken*/
    private AuthTokenManager accountManager;
    /*登录状态*/
    private boolean newLogin;
    /*加入队列回调接口*/
    private ResponseCallback<Integer> addCardJob;
    /*已添加的卡片*/
    private ArrayList<BaseCardItem> cardItems;
    /*加载框*/
    private LoadingDialogHelper progressDialog;
    /*卡片类型 含交通 付款码 乘车码 门卡*/
    private int cardType;



    /**
     * Receives the outcome of accountManager.requestToken. onToken does nothing once the activity
     * is gone, finishing or destroyed.
     */
    private AuthCallback loginCallback = new AuthCallback() {
        @Override
        public void onToken(String fingerPrintToken) {
            if (getActivity() == null || (getActivity().isFinishing())
                    || (getActivity().isDestroyed())) {
                return;
            }
            // When a sync is pending and the listener has started it (onRequestSyncCards returns
            // true), the add screen is not opened.
            if (!needSync || callback == null || !callback.onRequestSyncCards()) {
                launchAddActivity();
            }
        }

        @Override
        public void onError(int errorCode) {
            Logger.of("AddCardListFragment").d("[onGetTokenError], error code is: " + errorCode);
        }

        @Override
        public boolean onLoginRequired(Intent intent) {
            boolean handled = false;
            if (intent != null) {
                startActivityForResult(intent, 21);
                if (DeviceUtils.isScreenLocked(getContext())) {
                    startActivity(new Intent(getContext(), DismissKeyguardActivity.class));
                }
                handled = true;
            }
            return handled;
        }

        @Override
        public void onCancel() {
            Logger.of("AddCardListFragment").e("[onLoginCancel] login canceled.");
        }
    };

    /**
     * To receive the sync request from onActivityCreated, this must be called before that callback
     * runs.
     */
    public void setCallback(CardListListener callback) {
        this.callback = callback;
    }
}

/*
 * Lists the user's cards so that one can be chosen either as the default NFC card or as the
 * quick-pay card, depending on the action of the launching intent. onCreate reads the intent,
 * builds the list and asks for an auth token. The token callbacks, event-bus events, a content
 * observer and new intents all lead to loadCards, which starts or restarts one loader; its result
 * is filtered and handed to the adapter. In default mode a tap opens a confirm dialog, stores the
 * card in mPendingCard and asks DefaultCardManager to switch. The result comes back through
 * onDefaultCardChanged, which is registered only between onResume and onPause, while quick-pay
 * mode switches at once with no dialog.
 */
package com.meizu.mznfcpay.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meizu.common.widget.EmptyView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.buscard.widget.PageViewSwitcher;
import com.meizu.mznfcpay.cardlist.adapter.SetDefaultCardAdapter;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcSettingsHelper;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.db.cardloader.CardListLoader;
import com.meizu.mznfcpay.dialog.EnableDoubleTapDialog;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.event.EmptyEvent;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.QuickPayManager;
import recycler.OnItemClickListener;
import com.mzpay.log.MzPayLog;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.ListDividerDecoration;
import flyme.support.v7.widget.MzRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the card list from a loader and the outcome of default-card switches from
 * DefaultCardManager, and keeps both reflected in one recycler list.
 */
public class DefaultCardSettingsActivity extends AbsMeizuPayActivity implements
        LoaderManager.LoaderCallbacks<ArrayList<BaseCardItem>>, DefaultCardManager.CardChangeListener {

    private static final String TAG = "DefaultCardSettingsActivity";
    /**
     * Only an intent with exactly this action selects default-card mode; any other action, or
     * none, gives quick-pay mode.
     */
    private static final String ACTION_DEFAULT_SETTINGS = "com.meizu.mznfcpay.action.DEFAULT_CARD_SETTINGS";
    
    private MzRecyclerView mRecyclerView;
    private SetDefaultCardAdapter mDefaultCardAdapter;
    private EmptyView mEmptyToast;
    private TextView mEmptyTV;
    private PageViewSwitcher mViewSwitcher;
    private TextView mGuideTV;

    private AlertDialog mAlertDialog;
    /**
     * The card whose default switch is in progress; it is set when the user confirms, matched in
     * onDefaultCardChanged and reused by the retry button.
     */
    private BaseCardItem mPendingCard;
    LoadingDialogHelper mLoadingDialog;
    /**
     * Set when a new-card event arrives while isReady() is false, so that onResume can show the
     * double-tap dialog later and then clear the flag.
     */
    private boolean mPendingDoubleTapDialog = false;

    /**
     * Compared with each fresh load to skip redundant refreshes, and updated in place when a
     * default switch succeeds.
     */
    private ArrayList<BaseCardItem> mCardList = new ArrayList<BaseCardItem>();//current display cards
    private CardSettingsObserver settingsObserver;
    private boolean isSetDefaultMode;
    /**
     * Chooses which empty-state message onLoadFinished shows when no cards remain.
     */
    private boolean mTokenReady;
    private AuthTokenManager mAuthTokenHelper;
    /**
     * Every token outcome except a login request ends in loadCards, so the list is still loaded
     * without a token, and the empty state then offers recovery. onToken skips loading once the
     * activity is finishing.
     */
    private AuthCallback mLoginHandler = new AuthCallback() {
        @Override
        public void onToken(String s) {
            mTokenReady = true;
            if (!isFinishing()) {
                loadCards();
            }
        }

        @Override
        public void onError(int error) {
            MzPayLog.log(TAG, "[onGetTokenFail], error code is: " + error);
            mTokenReady = false;
            loadCards();
        }

        @Override
        public boolean onLoginRequired(Intent i) {
            // Login starts only when the activity is ready and an intent is given; request code 21
            // brings the result back through onActivityResult to the token manager.
            if (isReady() && i != null) {
                startActivityForResult(i, 21);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onCancel() {
            loadCards();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyIntent must run before initViews, because initViews reads isSetDefaultMode for the
        // guide text and for the adapter mode.
        applyIntent(getIntent());
        initViews();

        // Must be created before registerListeners, which immediately calls requestTokenAsync on
        // it.
        mAuthTokenHelper = new AuthTokenManager(mLoginHandler);

        registerListeners();
    }

    private void applyIntent(Intent intent) {
        if (intent != null) {
            // A null intent leaves the mode as it was, which is false on a first start.
            isSetDefaultMode = ACTION_DEFAULT_SETTINGS.equals(intent.getAction());
            setTitle(isSetDefaultMode ? R.string.pref_default_card_title : R.string.pref_pay_card_title);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_default_card_settings_short);

        setupEmptyView(false);

        mEmptyTV = (TextView) findViewById(R.id.empty_tv);
        mViewSwitcher = (PageViewSwitcher) findViewById(R.id.view_switcher);

        mRecyclerView = (MzRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setPadding(0, 0, 0, 0);
        ListDividerDecoration itemDecoration = new ListDividerDecoration(this);
        itemDecoration.setDividerPadding(new ListDividerDecoration.DividerPadding() {
            @Override
            public int[] getDividerPadding(int position) {
                return new int[]{
                        getResources().getDimensionPixelOffset(R.dimen.mz_list_divider_padding_left) * 4,
                        getResources().getDimensionPixelOffset(R.dimen.mz_list_divider_padding_right),
                };
            }
        });
        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter is built once, and its mode argument (0 or 1) is fixed from isSetDefaultMode
        // at that moment.
        if (mDefaultCardAdapter == null) {
            mGuideTV = (TextView) findViewById(R.id.header_messageV);
            mGuideTV.setText(isSetDefaultMode ? R.string.pref_default_card_desp : R.string.pref_pay_card_desp);

            mDefaultCardAdapter = new SetDefaultCardAdapter(Glide.with(this),
                    isSetDefaultMode ? 0 : 1);
            mRecyclerView.setAdapter(mDefaultCardAdapter);
        }

        mRecyclerView.setPadding(0, 0, 0, 0);
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // A tap is routed by mode; when the adapter returns no card for the position, the
                // tap is only logged.
                BaseCardItem card = null;
                if (mDefaultCardAdapter != null) {
                    card = mDefaultCardAdapter.getCard(position);
                }
                if (card != null) {
                    if (isSetDefaultMode) {
                        setDefaultCard(card);
                    } else {
                        setQuickPayCard(card);
                    }
                } else {
                    MzPayLog.log(TAG, "On add card invoke, but card is null.");
                }
            }

            @Override
            public void onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {

            }

            @Override
            public void onItemSelected(int position) {

            }
        });
    }

    private void setDefaultCard(BaseCardItem card) {
        MzPayLog.log(TAG, "setDefaultCard() " + card.getCardName());
        // An NFC card cannot become default while NFC is off, so only a toast is shown. Tapping
        // the card that is already default does nothing.
        if (card.isNfcCard() && !NfcUtils.isNfcEnabled(getApplicationContext())) {
            Toast.makeText(this, R.string.dialog_title_enable_nfc, Toast.LENGTH_SHORT).show();
        } else if (!card.isDefaultCard()) {
            showSetDefaultDialog(card);
        }
    }

    private void showSetDefaultDialog(final BaseCardItem card) {
        // Keeps at most one confirm dialog open; the reference also lets onStop dismiss it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The message depends on card.needAuth(), so cards that need security verification get a
        // different warning.
        builder.setMessage(card.needAuth()
                ? R.string.set_default_card_msg_with_security_verify
                : R.string.set_default_card_msg_with_other_nfc);
        builder.setPositiveButton(R.string.set_as_default_card_confirm_dialog_yes_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mPendingCard is set only on confirm, so cancelling leaves any earlier
                        // pending card untouched.
                        mPendingCard = card;
                        startSetDefaultCard();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);

        mAlertDialog = builder.show();
    }

    private void setQuickPayCard(BaseCardItem card) {
        MzPayLog.log(TAG, "setQuickPayCard() " + card.getCardName());
        // Quick-pay has no asynchronous result: the manager is updated, the switch is tracked and
        // the list is redrawn at once. Tapping the current quick-pay card does nothing.
        if (!card.isQuickPayCard()) {
            QuickPayManager.setQuickPayCard((QuickPayManager.QuickPayCardProvider) card);
            StatsTracker.getInstance().trackQuickPayCardSwitch(card.getCardType(), true);
            mDefaultCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDefaultCardChanged(String aid, boolean success) {
        // The loading dialog is dismissed on every callback, even one for a different card.
        if (mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
        // For card types where CardAddChecker.isTypeThreeOrThirtyOne is true the expected AID is
        // the empty string; otherwise it is the card's own AID. Callbacks with any other AID are
        // ignored.
        if (mPendingCard != null && TextUtils.equals(aid, CardAddChecker.isTypeThreeOrThirtyOne(
                mPendingCard.getCardType()) ? "" : mPendingCard.getCardAid())) {
            if (success) {
                // Moves the default flag in memory, with no reload: for aid "A1", the card with
                // AID "A1" becomes default and every other listed card is cleared.
                for (BaseCardItem card : mCardList) {
                    card.setDefaultCard(TextUtils.equals(aid, card.getCardAid()));
                }
                mDefaultCardAdapter.notifyDataSetChanged();
                StatsTracker.getInstance().trackSetDefaultCard(mPendingCard.getCardType());
                // Only reached when success is true, so the success string is always the one
                // shown.
                showMessage(getString(success ? R.string.set_as_default_card_success : R.string.set_as_default_card_failed));
                StatsTracker.getInstance().trackDefaultCardSwitch(mPendingCard.getCardType(), true);
            } else {
                // A failure offers a retry dialog that goes through startSetDefaultCard again with
                // the same pending card.
                showSetDefaultFailed();
                StatsTracker.getInstance().trackDefaultCardSwitch(mPendingCard.getCardType(), false);
            }
        }
    }

    private void startSetDefaultCard() {
        // This guard also protects the retry path, so a card that has become default is not
        // switched again. The loading dialog is created lazily and reused.
        if (!mPendingCard.isDefaultCard()){
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialogHelper(this);
            }
            mLoadingDialog.show(R.string.in_setting_as_default_card);
            DefaultCardManager.getInstance().setDefaultCardFromItem(mPendingCard);

            // Entrance cards send one extra statistics event on top of the tracking done when the
            // result arrives.
            if(mPendingCard instanceof EntranceCardItem){
                StatsTracker.trackCustomEvent("entr_as_default_card");
            }
        }
    }

    @Override
    protected void onStop() {
        if (mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        super.onStop();
    }

    private void showSetDefaultFailed() {
        if (mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Retry relies on mPendingCard still holding the card from the failed attempt.
        builder.setMessage(R.string.set_as_default_card_failed);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSetDefaultCard();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so switch results reach this activity only while it
        // is in the foreground.
        DefaultCardManager.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent changes the mode and reloads only while isReady() is false; otherwise it is
        // ignored.
        if (intent != null && !isReady()) {
            applyIntent(intent);
            loadCards();
        }
    }

    private void registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Child 0 stays shown until onLoadFinished switches to child 1. The token request then
        // starts the chain that loads the cards.
        mViewSwitcher.setDisplayedChild(0);
        mAuthTokenHelper.requestTokenAsync(true);

        // The observer is only created here; onDestroy unregisters it if it is non-null.
        settingsObserver = new CardSettingsObserver(new Handler(Looper.getMainLooper()));
    }

    class CardSettingsObserver extends ContentObserver {

        public CardSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Content changes reload the list only after SyncStateStore reports that the cards are
            // synced.
            if (SyncStateStore.isCardSynced(DefaultCardSettingsActivity.this)) {
                loadCards();
            }
        }
    }

    @Subscribe
    public void loadOpenedCards(EmptyEvent e) {
        if (e != null) {
            loadCards();
        }
    }

    public void loadCards() {
        // Without an account, onLoadFinished gets null data: default mode then shows the empty
        // state, and quick-pay mode shows only the scan-code row.
        if (!AccountUtils.hasMeizuAccount(this)) {
            MzPayLog.log(TAG, "loadOpenedCards() not login, skip");
            onLoadFinished(null, null);
        } else {
            MzPayLog.log(TAG, "loadOpenedCards() ");
            // Switches back to child 0 only when nothing is displayed, so an existing list stays
            // visible during a reload.
            if (ListUtils.isNullOrEmpty(mCardList)) {
                mViewSwitcher.setDisplayedChild(0);
            }

            // Loader id 0x0001 is created once and restarted afterwards, so onCreateLoader reads
            // the mode and seAvailable again on each reload.
            if (getSupportLoaderManager().getLoader(0x0001) == null) {
                getSupportLoaderManager().initLoader(0x0001, null, this);
            } else {
                getSupportLoaderManager().restartLoader(0x0001, null, this);
            }
        }
    }

    @Override
    public Loader<ArrayList<BaseCardItem>> onCreateLoader(int i, Bundle bundle) {
        // Default-card mode uses a filtered loader whose first argument depends on
        // DefaultCardManager.seAvailable. Quick-pay mode loads with the loader's default
        // arguments.
        return isSetDefaultMode
                ? new CardListLoader(getApplicationContext(), DefaultCardManager.seAvailable ? 0 : -1, 1, 4)
                : new CardListLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<BaseCardItem>> loader, ArrayList<BaseCardItem> data) {
        MzPayLog.log(TAG, "onLoadFinished() : " + data);
        // Child 1 is shown on every result, including unchanged ones.
        mViewSwitcher.setDisplayedChild(1);
        ArrayList<BaseCardItem> cards = filterCards(data);

        // Whether a result counts as unchanged is decided by CardStore.isSameCardList; an
        // unchanged result leaves the views as they are.
        if (CardStore.isSameCardList(mCardList, cards)) {
            MzPayLog.log(TAG, "onLoadFinished() no change, skip");
        } else {
            mCardList = cards;

            if (ListUtils.isNullOrEmpty(mCardList)) {
                mGuideTV.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                MzPayLog.log(TAG, "onLoadFinished() empty");
                mEmptyTV.setVisibility(View.VISIBLE);
                // With a token, the empty view is a static, unclickable message. Without one, the
                // text and click action depend on the network: with no network the tap opens NFC
                // settings, otherwise it starts login with request code 21.
                if (mTokenReady) {
                    mEmptyTV.setText(R.string.defaultcard_settings_empty);
                    mEmptyTV.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.mipmap.defaultcard_settings_empty, 0, 0);
                    mEmptyTV.setOnClickListener(null);
                    mEmptyTV.setClickable(false);
                } else {
                    if (!DeviceUtils.isNetworkAvailable(this)) {
                        mEmptyTV.setText("未连接网络");
                        mEmptyTV.setClickable(true);
                        mEmptyTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NfcSettingsHelper.openNfcSettings(DefaultCardSettingsActivity.this);
                            }
                        });
                    } else {
                        mEmptyTV.setText("请重新登录Flyme账号");
                        mEmptyTV.setClickable(true);
                        mEmptyTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(AccountUtils.createLoginIntent(), 21);
                            }
                        });
                    }
                }
            } else {
                mGuideTV.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                MzPayLog.log(TAG, "onLoadFinished() count: " + cards.size());
                mEmptyTV.setVisibility(View.GONE);
                showCards(cards);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<BaseCardItem>> loader) {

    }

    /**
     * Keeps non-null, available cards that match the Flyme uid, in order. In default mode the
     * first default card is moved to the top: [A, B(def), C(def)] becomes [B, A, C]. In quick-pay
     * mode [A, B] becomes [A, B, scan-code row].
     */
    private ArrayList<BaseCardItem> filterCards(ArrayList<BaseCardItem> list) {
        ArrayList<BaseCardItem> cards = new ArrayList<BaseCardItem>();
        BaseCardItem defaultCard = null;
        if (list != null) {
            for (BaseCardItem card : list) {
                if (card != null && card.isAvailable() && card.matchFlymeUid()) {
                    // in default-card mode the first default card is moved to the top
                    if (!isSetDefaultMode || defaultCard != null || !card.isDefaultCard()) {
                        cards.add(card);
                    } else {
                        defaultCard = card;
                    }
                }
            }
        }
        if (defaultCard != null) {
            cards.add(0, defaultCard);
        }
        if (!isSetDefaultMode) {
            // Because this row is always appended, the quick-pay list is never empty and the empty
            // state appears only in default mode.
            cards.add(new ScanCodeItem());
        }

        return cards;
    }

    private void showCards(List<BaseCardItem> list) {

        // The adapter receives this very list object.
        mDefaultCardAdapter.setCards(list);
        mDefaultCardAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getPageName() {
        return "page_default_card_setting";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the double-tap dialog that was deferred by onNewCardEvent.
        if (mPendingDoubleTapDialog) {
            EnableDoubleTapDialog.show(this, getSupportFragmentManager());
            mPendingDoubleTapDialog = false;
        }
        DefaultCardManager.getInstance().addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The token manager handles results first; no other request code is acted on.
        if (mAuthTokenHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes registerListeners and the loader, so callbacks stop after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
        getSupportLoaderManager().destroyLoader(0x0001);
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }

        if (mAuthTokenHelper != null) {
            mAuthTokenHelper.destroy();
        }
    }

    /**
     * Called from initViews with false, so the empty view starts hidden; a tap on it reloads the
     * cards.
     */
    private void setupEmptyView(boolean show) {
        if (mEmptyToast == null)//NOSONAR
            mEmptyToast = (EmptyView) findViewById(R.id.emptyToast);//NOSONAR

        mEmptyToast.setVisibility(show ? View.VISIBLE : View.GONE);
        mEmptyToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCards();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCompletedEvent(SyncEvent e) {
        // Reloads after a sync only while the activity is ready and not finishing.
        if (!isFinishing() && e != null && isReady()) {
            loadCards();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCardEvent(NewCardEvent e) {
        MzPayLog.log(TAG, "On new card:" + e);
        // Shows the double-tap dialog now if the activity is ready; otherwise it sets the flag
        // that onResume checks.
        if (isReady()) {
            EnableDoubleTapDialog.show(this, getSupportFragmentManager());
        } else {
            mPendingDoubleTapDialog = true;
        }
    }
}

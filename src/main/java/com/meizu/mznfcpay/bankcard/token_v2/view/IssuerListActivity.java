/*
 * Lists card issuers so the user can pick one when adding a bank card. The issuer list comes from
 * the intent, from saved state, or from a wallet service fetched at startup; a fetched list is
 * merged by bank and sorted before it is shown. Only the first maxCount issuers are shown, and a
 * row flagged isAddOthers reopens this activity with the whole list. A card-number fragment driven
 * by the presenter sits beside the list, and CopyCardUtil can fill that number by reading a card
 * over NFC. Results from child screens, under request codes 6 and 102, are passed up through
 * setResult before the activity finishes.
 */
package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo;
import com.meizu.common.widget.MzEditInputView;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.bankcard.BankCardTypes;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.UserAgreementActivity;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.buscard.widget.StdActivityContainer;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityResultUtils;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.R;

import com.meizu.mznfcpay.util.FastClickUtils;

import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import contract.IssuerListPresenter;
import contract.IssuerListView;

import flyme.support.v7.widget.MzCollapsingToolbarLayout;
import flyme.support.v7.widget.MzRecyclerView;

import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberInputFragment;

import handler.WeakHandler;

import log.Logger2;

import presenter.IssuerListPresenterImpl;

import com.meizu.mznfcpay.bankcard.util.BankCardApi;

import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.util.DefaultCardManager;
import flyme.support.v7.app.AlertDialog;

import sync.SyncLoggerHolder;

import cardhelper.DefaultCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import transition.TransitionUtil;

/**
 * Acts as the presenter's view and as CopyCardUtil's listener, so its callbacks come from both the
 * presenter and the NFC card reader.
 */
public class IssuerListActivity extends AbsMeizuPayActivity implements IssuerListView, CopyCardUtil.Listener {
    public BankListAdapter adapter;
    public IssuerListPresenter presenter;
    public BankCardNumberInputFragment cardNumberFragment;
    public AlertDialog dialog;
    public StdActivityContainer activityContainer;
    public RequestManager requestManager;
    public MzRecyclerView recyclerView;
    /**
     * Holds the full, untruncated issuer list. It is passed to the search screen, to the nested
     * issuer list and to saved state, while the adapter may get only a prefix of it.
     */
    public ArrayList<IssuerInfo> issuerList;
    /**
     * Stays 0 unless the intent carries "bankCardType", and is forwarded unchanged when the nested
     * list is opened.
     */
    public int cardType = 0;
    /**
     * True only when the intent carried a non-empty issuer list, which marks the nested full-list
     * instance. It decides whether the search bar is shown and is passed negated to the adapter.
     */
    public boolean hasIssuers;
    /**
     * Row cap for the list, 5 by default. loadArguments raises it to the size of a passed-in list,
     * so the nested instance never truncates.
     */
    public int maxCount = 5;
    /**
     * While this stays 0, switchCardType starts card input directly with no confirmation.
     */
    public int copyCardType = 0;
    /**
     * True when the shown list was cut to maxCount. It is cleared when the nested list opens and
     * set again when a 6 or 102 result comes back without the add_others early return.
     */
    public boolean canRefresh = true;
    /**
     * Set by startSearch so that the next transition start restores the toolbar and list exactly
     * once.
     */
    public boolean mSearching = false;
    public FrameLayout mFragmentContainer;
    /**
     * Cubic ease curve with control points (0.2, 0) and (0.2, 1), used for the toolbar title
     * animation.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);
    /**
     * Created lazily by getHandler and released in onDestroy.
     */
    public MainHandler handler;

    /**
     * Posts delayed retries of registerCopyCard. Any message it receives triggers one retry, and
     * the retry is skipped once the owner reference is null.
     */
    public static class MainHandler extends WeakHandler<IssuerListActivity> {

        public MainHandler(IssuerListActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IssuerListActivity org = (IssuerListActivity) owner;
            if (org != null) {
                org.registerCopyCard();
            }
        }
    }

    @Override
    public String getLogTag() {
        return "TK2-IssuerListAct";
    }

    public boolean isBottomBarEnabled() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Writes the extras that loadArguments reads back. openIssuerList uses it to open this same
     * activity with the full list.
     */
    public static Intent createIntent(Context context, int cardType, ArrayList<IssuerInfo> issuers) {
        return new Intent(context, (Class<?>) IssuerListActivity.class)
                .putParcelableArrayListExtra("issuerList", issuers)
                .putExtra("bankCardType", cardType);
    }

    /**
     * The presenter must be created before initFragment, because the fragment is given the
     * presenter. The Glide request manager kept here is released in onDestroy.
     */
    private void initViews() {
        setContentView(R.layout.ac_issuer_list_layout);
        setStatusBarDark(isLightTheme());

        activityContainer = (StdActivityContainer) findViewById(R.id.base_container);
        activityContainer.setContentView(R.layout.ti_content_area_add_bank_card);
        // The primary page stays up until showIssuerList switches to the secondary page.
        activityContainer.showPrimaryPage();

        presenter = new IssuerListPresenterImpl(this, this);
        initFragment();

        recyclerView = (MzRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        requestManager = Glide.with(this);
        adapter = new BankListAdapter(requestManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                // Drops taps that come too fast, so one tap cannot start two child activities.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                BankListAdapter.Item item = adapter.getItem(position);
                // The add-others row opens the nested full list under request 102; an issuer row
                // opens its card-type list under request 6.
                if (item.isAddOthers) {
                    openIssuerList();
                } else {
                    openBankCardType(item.issuerInfo);
                }
            }
        });
    }

    /**
     * After recreation the fragment manager may already hold the fragment under its tag. A new
     * presenter is built in every initViews, so a reused fragment must be rebound to it; otherwise
     * a fresh fragment is added under the same tag.
     */
    public final void initFragment() {
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        cardNumberFragment = (BankCardNumberInputFragment) fm
                .findFragmentByTag("BankCardNumberInputFragment");
        if (cardNumberFragment != null) {
            Logger2.debug("found BankCardNumberInputFragment!!!");
            cardNumberFragment.setPresenter(presenter);
        } else {
            cardNumberFragment = BankCardNumberInputFragment.newInstance(
                    presenter);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, cardNumberFragment, "BankCardNumberInputFragment");
            ft.commit();
        }
    }

    /**
     * Records how the card was added, 1 for a non-empty number and 2 for an empty one, then pushes
     * the number into the fragment. The copy-card skip button calls this with "", which records
     * method 2.
     */
    @Override
    public void onCardNumberEntered(String cardNumber) {
        if (!TextUtils.isEmpty(cardNumber)) {
            Bundle extras = new Bundle();
            extras.putString("number", cardNumber);
        }

        if (!TextUtils.isEmpty(cardNumber)) {
            // 记录添加银行卡的方式
            PreferenceUtils.putInt("add_bank_card_method", 1);
        } else {
            PreferenceUtils.putInt("add_bank_card_method", 2);
        }
        if (cardNumberFragment != null) {
            cardNumberFragment.setCardNumber(cardNumber);
        }
    }

    @Override
    public void onAddDebitCard() {
        switchCardType(1);
    }

    @Override
    public void onAddCreditCard() {
        switchCardType(2);
    }

    /**
     * Called with 1 from onAddDebitCard and 2 from onAddCreditCard. If copyCardType is 2 and the
     * user picks 1, a confirmation naming type 1 is shown and input starts only on confirm; cancel
     * does nothing.
     */
    public final void switchCardType(final int cardType) {
        if (this.copyCardType == 0 ||
                cardType == this.copyCardType) {
            startCardInput(cardType);
        } else {
            String cardTypeName = BankCardTypes.getCardTypeName(cardType);
            String tips = String.format("此卡为%s，是否继续？", cardTypeName);
            DialogUtils.showConfirmDialog(IssuerListActivity.this, null,
                    tips, getString(R.string.yes), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() { // 确认
                            startCardInput(cardType);
                        }
                    }, getString(R.string.cancel), new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() { // 取消
                        }
                    });
        }
    }

    @Override
    public void setCardNumberInputEnabled(boolean enabled) {
        // The input view is looked up by id each time and may be absent, so both the view and its
        // EditText are null-checked.
        MzEditInputView et = (MzEditInputView) findViewById(R.id.card_no_input_view);
        EditText editText = et != null ? et.getEditText() : null;
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    @Override
    public void onAgreementClick(String url) {
        startActivity(UserAgreementActivity.newIntent(this, url));
    }

    @Override
    public void showMessage(String message) {
        showLoading(message);
    }

    @Override
    public void hideMessage() {
        hideLoading();
    }

    /**
     * Locks number input while the check screen runs. Request 100 falls outside the 6/102 branch,
     * so unless ActivityResultUtils claims it, its result goes to presenter.onActivityResult.
     */
    @Override
    public void onUnionCheckRequired() {
        setCardNumberInputEnabled(false);
        Intent intent = UnionUserCheckActivity.createIntroIntent(this, "cardNumberBindCard", true);
        startActivityForResult(intent, 100);
    }

    /**
     * Wallet-service binding calls back here, and onServiceReady is deferred through post instead
     * of being called inline.
     */
    public final void onServiceAvailable(ICardWalletService service) {
        post(() -> onServiceReady(service));
    }

    public final void onServiceReady(ICardWalletService service) {
        verifyFace(service);
    }

    /**
     * Despite its name, this fetches the issuer list. A null service shows the error path at once,
     * with no list but the secondary page. On error, the code is mapped through getRealErrCode and
     * buildResultInfo, with a default network message when the detail is empty. On success, the
     * list is merged and sorted in the callback before runOnUiThread assigns issuerList and shows
     * it.
     */
    public final void verifyFace(ICardWalletService service) {
        if (service == null) {
            showIssuerList(null, "银联服务异常，请稍后重试");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        service.getIssuerList(new ICardWalletCallback() {
                    @Override
                    public void onError(int errCode, final String errDetail) {
                        Logger2.warn("TK2-IssuerListAct", "verifyFace() err: " + errDetail);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = BankCardApi.buildResultInfo(Constants.getRealErrCode(errCode),
                                        TextUtils.isEmpty(errDetail) ? "网络异常，请稍后重试" : errDetail).message;
                                showIssuerList(null, msg);
                            }
                        });
                    }

                    @Override
                    public void onResult(Bundle b) {
                        // If the bundle lacks the key the list is null. Merge and sort both return
                        // early on null or empty input, and showIssuerList then only logs.
                        ArrayList<IssuerInfo> list = b.getParcelableArrayList("issuerList");
                        mergeDuplicateIssuers(list);
                        sortIssuerList(list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                issuerList = list;
                                showIssuerList(list, null);
                            }
                        });
                    }
                }, params);
    }

    /**
     * Requests 6 and 102 come from the card-type list, search, card input and the nested list. An
     * OK result with add_others clears the number, passes the result up and returns, so this
     * activity stays open. Any other OK result is passed up and finishes the activity, but control
     * still reaches the checks below. Results that ActivityResultUtils handles refresh the default
     * card on success; on failure they toast and finish unless failures are ignored. Everything
     * else goes to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Logger2.DEBUG) {
            Logger2.debugFormat("TK2-IssuerListAct", "onActivityResult(requestCode: %1d, resultCode: %2d)",
                    requestCode, resultCode);
        }
        if (requestCode == 6
                || requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("add_others", false)) {
                    if (cardNumberFragment != null) {
                        cardNumberFragment.setCardNumber("");
                    }
                    setResult(resultCode, data);
                    return;
                } else {
                    setResult(resultCode, data);
                    finish();
                }
            }
            canRefresh = true;
        }
        if (ActivityResultUtils.isHandled(requestCode, resultCode, data)) {
            if (ActivityResultUtils.isSuccess(resultCode)) {
                DefaultCardManager.getInstance().refreshDefaultCard(false);
            } else {
                if (!ActivityResultUtils.ignoresFailure()) {
                    ToastUtils.show(getString(R.string.net_exception), Toast.LENGTH_SHORT);
                    finish();
                }
            }
            return;
        }
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initViews must run before loadArguments, because loadArguments may call showIssuerList,
     * which uses the adapter, the fragment container and the page container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadArguments(savedInstanceState);
        if (hasIssuers) {
            initSearchBar();
        } else {
            // Only the nested instance, which got its issuers in the intent, offers search.
            View searchLayout = findViewById(R.id.mc_search_layout_container);
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the shared-element transition back from search starts while mSearching is set, the
     * toolbar is re-expanded and the recycler view restored. The search field is made
     * non-focusable so a tap opens the search screen instead of a keyboard.
     */
    public final void initSearchBar() {
        TransitionUtil.addTransitionListener(this, new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(final Transition transition) {
                if (mSearching) {
                    mSearching = false;
                    animateToolbar(true);
                    TransitionUtil.restoreView(recyclerView);
                }
            }

            @Override
            public void onTransitionResume(final Transition transition) {
            }

            @Override
            public void onTransitionPause(final Transition transition) {
            }

            @Override
            public void onTransitionEnd(final Transition transition) {
            }

            @Override
            public void onTransitionCancel(final Transition transition) {
            }
        });
        View searchLayout = findViewById(R.id.mc_search_layout_container);
        EditText editText = (EditText) searchLayout.findViewById(R.id.mc_search_edit);
        editText.setFocusable(false);
        searchLayout.findViewById(R.id.mc_search_edit).setOnClickListener(v -> onSearchClick(v));
    }

    public final void onSearchClick(final View v) {
        startSearch();
    }

    /**
     * Uses request 6, like the card-type list, so a result chosen in search is handled the same
     * way. The shared-element transition is used only when the search layout view is found.
     */
    public void startSearch() {
        mSearching = true;
        Intent intent = SearchBankActivity.createIntent(this, issuerList);
        String transitionName = getString(R.string.mc_search_view_share_element_name);
        View v = findViewById(R.id.mc_search_layout);
        if (v != null) {
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, transitionName);
            startActivityForResult(intent, 6, compat.toBundle());
        } else {
            startActivityForResult(intent, 6);
        }
    }

    public final void animateToolbar(boolean expand) {
        MzCollapsingToolbarLayout collapsingToolbarLayout = getSupportActionBar().getCollapsingToolbarLayout();
        createToolbarAnimator(expand, collapsingToolbarLayout).start();
    }

    /**
     * Drives a 0 to 1 value over 350 ms. Listeners are attached only when the collapsing layout
     * exists. End and cancel both call finishTitleTransform, so an interrupted animation does not
     * leave the title half transformed.
     */
    public final ValueAnimator createToolbarAnimator(final boolean expand,
                                                     final MzCollapsingToolbarLayout collapsingToolbarLayout) {
        ValueAnimator v = ValueAnimator.ofFloat(0f, 1f);
        v.setDuration(350L);
        v.setInterpolator(INTERPOLATOR);
        if (collapsingToolbarLayout != null) {
            v.addUpdateListener(animation -> onToolbarAnimationUpdate(expand, collapsingToolbarLayout, animation));
            v.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    collapsingToolbarLayout.finishTitleTransform();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    collapsingToolbarLayout.finishTitleTransform();
                }
            });
        }
        return v;
    }

    public final void onToolbarAnimationUpdate(boolean expand,
                                               final MzCollapsingToolbarLayout collapsingToolbarLayout,
                                               ValueAnimator animation) {
        applyToolbarAnimation(animation, expand, collapsingToolbarLayout);
    }

    /**
     * When expanding, fraction 0 gives alpha 0, scale 0.73 and offset -224, and fraction 1 gives
     * alpha 1, scale 1.0 and offset 0. Collapsing mirrors this, so fraction 0.5 gives alpha 0.5,
     * scale 0.865 and offset -112.
     */
    public final void applyToolbarAnimation(ValueAnimator animator, boolean expand,
                                            MzCollapsingToolbarLayout collapsingToolbarLayout) {
        float fraction = (float) animator.getAnimatedValue();
        float alpha = expand ? fraction : 1f - fraction;
        float scale = expand ? 0.73f + 0.27f * fraction : 1.0f - 0.27f * fraction;
        float trans = expand ? -224.0f * (1.0f - fraction) : -224.0f * fraction;
        collapsingToolbarLayout.setTitleTransform(scale, trans);
        collapsingToolbarLayout.setAlpha(alpha);
    }

    /**
     * A non-empty list from the intent sets maxCount to its size and is shown in full. Otherwise a
     * list saved by onSaveInstanceState is restored, which happens only on API 33 and above,
     * matching how it is saved. If there is still no list, the wallet service is bound to fetch
     * it.
     */
    public final void loadArguments(Bundle savedInstanceState) {
        Intent args = getIntent();
        // bankCardType
        cardType = args.getIntExtra("bankCardType", cardType);
        // issuerInfos
        issuerList = args.getParcelableArrayListExtra("issuerList");
        hasIssuers = !CollectionUtils.isEmpty(issuerList);
        if (hasIssuers) {
            maxCount = issuerList.size();
            showIssuerList(issuerList, null);
        } else {
            if (savedInstanceState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                issuerList = savedInstanceState.getParcelableArrayList("issuerList", IssuerInfo.class);
            }
            if (CollectionUtils.isEmpty(issuerList)) {
                DefaultCardHelper.bindWalletService(this::onServiceAvailable);
            } else {
                showIssuerList(issuerList, null);
            }
        }
    }

    /**
     * Reopens this activity with the full issuerList rather than the shown prefix; the result
     * comes back under request 102.
     */
    public void openIssuerList() {
        canRefresh = false;
        Intent newIntent = createIntent(this, cardType, issuerList);
        startActivityForResult(newIntent, 102);
    }

    /**
     * Request 6 is shared with search and card input, and onActivityResult handles them alike.
     */
    public void openBankCardType(IssuerInfo item) {
        Intent newIntent = BankCardTypeListActivity.createIntent(this, item);
        startActivityForResult(newIntent, 6);
    }

    /**
     * If the activity is not ready, results are dropped and the page stays on its primary view.
     * With 8 issuers and maxCount 5, five rows are shown, canRefresh becomes true and the fragment
     * stays. With 5 or fewer, the whole list is shown, the fragment container is hidden and the
     * title is set. An empty list is only logged before the page switches.
     */
    public final void showIssuerList(final List<IssuerInfo> list, String errDetail) {
        if (!isReady()) {
            Logger2.warn("TK2-IssuerListAct", "getSpanList() NOT isForeground, skip");
            return;
        }
        if (!CollectionUtils.isEmpty(list)) {
            boolean canRefresh = list.size() > maxCount;
            // subList returns a view backed by list, not a copy.
            List<IssuerInfo> subList = canRefresh ? list.subList(0, maxCount) : list;
            this.canRefresh = canRefresh;
            if (!canRefresh) {
                mFragmentContainer.setVisibility(View.GONE);
                setTitle(getString(R.string.add_bank_card_title));
            }
            adapter.setData(subList, canRefresh, !hasIssuers);

            Logger2.warn("TK2-IssuerListAct", "onGetIssuerList() done");
        } else {
            Logger2.info("TK2-IssuerListAct",
                    "onGetIssuerList err: " + errDetail);
        }
        activityContainer.showSecondaryPage();
    }

    /**
     * Compares priority strings in string order, with null treated as "", and puts "0" in front
     * for issuers whose app is installed. For example, uninstalled "1" against installed "2"
     * compares "1" with "02", so the installed one comes first. As strings, "10" also sorts before
     * "9".
     */
    public final void sortIssuerList(List<IssuerInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            Collections.sort(list, new Comparator<IssuerInfo>() {
                // True if any of the issuer's app packages is installed; a null package array
                // counts as not installed.
                public final boolean isInstalled(IssuerInfo item) {
                    String[] packageArr = item.getAppPackages();
                    if (packageArr != null) {
                        for (String p : packageArr) {
                            if (AppInstalledUtils.isAppInstalled(getApplicationContext(), p)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public int compare(IssuerInfo o1, IssuerInfo o2) {
                    String p1 = o1.priority != null ? o1.priority : "";
                    String p2 = o2.priority != null ? o2.priority : "";
                    if (isInstalled(o1)) {
                        p1 = "0" + p1;
                    }
                    if (isInstalled(o2)) {
                        p2 = "0" + p2;
                    }
                    return p1.compareTo(p2);
                }
            });
        }
    }

    /**
     * 合并同一银行（机构号或银行名相同）的发卡机构
     */
    public final void mergeDuplicateIssuers(List<IssuerInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<IssuerInfo> mergedList = new ArrayList<>();
        for (IssuerInfo info : list) {
            String bankName = info.getBankName();
            boolean merged = false;
            for (IssuerInfo mergedInfo : mergedList) {
                String mergedBankName = mergedInfo.getBankName();
                // Entries match when either the institution id or the bank name is equal.
                // A missing institution id never matches, so such issuers only merge by bank name.
                if ((!TextUtils.isEmpty(info.bankInsId)
                        && TextUtils.equals(info.bankInsId, mergedInfo.bankInsId))
                        || TextUtils.equals(bankName, mergedBankName)) {
                    // Writes the getter's value back into the kept entry's field before merging
                    // the duplicate into it.
                    mergedInfo.bankName = mergedBankName;
                    mergedInfo.merge(info);
                    merged = true;
                    if (Logger2.DEBUG) {
                        Logger2.info("TK2-IssuerListAct", "mergeIssuers " + new Gson().toJson(mergedInfo));
                    }
                    break;
                }
            }
            if (!merged) {
                mergedList.add(info);
            }
        }
        list.clear();
        list.addAll(mergedList);
    }

    /**
     * Each part is added only when its text is non-empty. The left label becomes the positive
     * button and the right label the negative one, and the style is applied only when a left label
     * exists. Both callbacks may be null.
     */
    @Override
    public void showDialog(String title, String message, String labelLeft,
                           ActionCallback callbackLeft, String labelRight, ActionCallback callbackRight) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(IssuerListActivity.this);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (!TextUtils.isEmpty(labelLeft)) {
            DialogUtils.applyStyle(dialog);
            dialog.setPositiveButton(labelLeft, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbackLeft != null) {
                        callbackLeft.onAction();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(labelRight)) {
            dialog.setNegativeButton(labelRight, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbackRight != null) {
                        callbackRight.onAction();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Does nothing here.
     */
    @Override
    public void onBankCardChanged(final BankCardItem bankCardDetail) {
    }

    /**
     * Reads the outcome from the CopyCardUtil singleton and ignores the passed argument, hiding
     * the loading shown by onStartRead. A success with an empty number offers cancel, which goes
     * back, or skip, which enters "" and records method 2. A success with a number forwards it. A
     * failure reports an unsupported card when one was detected but not supported, and a read
     * failure otherwise. Any dialog still showing is dismissed first, so this.dialog tracks only
     * the newest one.
     */
    @Override
    public void onCopyCardChanged(CopyCardUtil.CardInfo cardInfo) {
        presenter.getView().hideMessage();
        CopyCardUtil copyCardUtil = CopyCardUtil.getInstance();
        if (copyCardUtil.isSuccess()) {
            cardInfo = CopyCardUtil.getInstance().getResult();
            if (TextUtils.isEmpty(cardInfo.getCardNumber())) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.copy_bank_no_number_msg)
                        .setNegativeButton(R.string.car_key_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        })
                        .setPositiveButton(R.string.copy_faild_skip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.getView().onCardNumberEntered("");
                            }
                        });
                DialogUtils.applyStyle(dialog);
                this.dialog = dialog.create();
                this.dialog.show();
            } else {
                presenter.getView().onCardNumberEntered(cardInfo.getCardNumber());
            }
        } else {
            int msgResId;
            if (!copyCardUtil.isSupportedCard() && copyCardUtil.isCardDetected()) {
                msgResId = R.string.copy_invalid_msg;
            } else {
                msgResId = R.string.copy_read_failed_msg;
            }

            // Any earlier dialog is closed first, so two dialogs are never stacked.
            Dialog copyCardDialog = this.dialog;
            if (copyCardDialog != null && copyCardDialog.isShowing()) {
                copyCardDialog.dismiss();
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(msgResId)
                    .setPositiveButton(R.string.to_add_manual, null);
            DialogUtils.applyStyle(dialog);
            this.dialog = dialog.create();
            this.dialog.show();
        }
    }

    /**
     * Shows the reading message and closes any earlier copy-card dialog before the read result
     * arrives.
     */
    @Override
    public void onStartRead() {
        presenter.getView().showMessage(getString(R.string.copy_add_bank));
        dismissDialog();

        Logger2.info("TK2-IssuerListAct", "onStartRead()");
    }

    /**
     * Passes up result code -2 with the bound card's reference id instead of RESULT_OK.
     */
    @Override
    public void onCardBound(BankCardItem item) {
        setResult(-2, new Intent().putExtra("virtual_card_ref_id", item.getVirtualCardRefId()));
        finish();
    }

    @Override
    public void finishWithResult(final Intent data) {
        Logger2.warn("TK2-IssuerListAct", "finishSuccess");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * NFC tags reach this activity as new intents, and a tag found under EXTRA_TAG is handed to
     * CopyCardUtil. Nothing happens while NFC is off.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!DeviceUtils.isNfcEnabled(this)) {
            return;
        }
        if (intent == null) {
            return;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            CopyCardUtil.getInstance().onTagDiscovered(tag);
        }
    }

    /**
     * Reading starts only when NFC is enabled, and in that case the sync logger started here is
     * stopped in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtils.isNfcEnabled(this)) {
            return;
        }
        registerCopyCard();
        SyncLoggerHolder.getInstance().start();
    }

    /**
     * Passed to CopyCardUtil.setCardType on every registration.
     */
    public int getCopyCardType() {
        return 2;
    }

    /**
     * Reading is released only when another activity is on top, so pausing without losing the top
     * spot keeps the reader active.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!ActivityUtil.isTopActivity(this, IssuerListActivity.class.getName())) {
            releaseCopyCard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            outState.putParcelableArrayList("issuerList", issuerList);
        }
    }

    /**
     * Releases the image loader, pending retries, the copy-card listener and the sync logger
     * before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (requestManager != null) {
            MeizuPayApp.releaseRequestManager(requestManager);
        }
        if (handler != null) {
            handler.release();
        }
        CopyCardUtil.getInstance().removeListener(this);
        SyncLoggerHolder.getInstance().stop();
        super.onDestroy();
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Reading starts only in the foreground, with type 2 and this activity as listener. Otherwise
     * any pending message 1 is removed before a new one is queued, so retries never stack and
     * repeat every 300 ms until the activity is foreground or releaseCopyCard clears them.
     */
    public final void registerCopyCard() {
        if (isForeground()) {
            CopyCardUtil copyCardUtil = CopyCardUtil.getInstance();
            copyCardUtil.setCardType(getCopyCardType());

            copyCardUtil.setListener(IssuerListActivity.this);
            copyCardUtil.startRead(this, 1);
        } else {
            getHandler().removeMessages(1);
            getHandler().sendEmptyMessageDelayed(1, 300L);
        }
    }

    public final MainHandler getHandler() {
        if (handler == null) {
            handler = new MainHandler(this);
        }
        return handler;
    }

    /**
     * Pending retries are removed before reading stops, so a queued message cannot restart reading
     * afterwards.
     */
    public final void releaseCopyCard() {
        getHandler().removeCallbacksAndMessages(null);
        CopyCardUtil.getInstance().stopRead(this);
    }

    /**
     * Passes the presenter's current card number to card input. A RESULT_OK from request 6 without
     * add_others then finishes this activity.
     */
    public final void startCardInput(final int cardType) {
        Intent intent = BankCardInfoInputActivity.createIntent(this,
                cardType,
                presenter.getCardNumber());
        startActivityForResult(intent, 6);
    }

}

/*
 * Shows the user's payment cards as a stacked list and switches to a single-card detail view,
 * tracking which one is shown in stackState (2 for the list, 3 for the detail). Tapping a card in
 * the list container opens the detail container and plays an open animation. The detail
 * container's back listener and BackToCardListEvent pause the detail card and play the close
 * animation back to the list, and so do onResume and onStop in some cases. New card data arrives
 * through updateCards, which compares it with the held list to decide whether to drop back to the
 * list, update only the open detail, or do neither, then copies the data into the list container.
 * Starting either animation cancels the other if it is still running.
 */
package com.meizu.mznfcpay.cardlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.cardstack.animation.CardStackAnimations;
import com.meizu.mznfcpay.cardlist.cardstack.container.AllCardListContainer;
import com.meizu.mznfcpay.cardlist.cardstack.container.CardDetailContainer;
import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardCallbacks;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackView;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.event.BackToCardListEvent;
import com.meizu.mznfcpay.CardTipHelper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.PayEnvironment;
import com.meizu.mznfcpay.ui.ScreenMetrics;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.widget.AdTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCardListFragment extends BaseFragment {
    private static final String TAG = "AllCardListFragment";

    // 2: 全卡列表，3: 卡片详情
    private int stackState;
    /**
     * Set by animateToAllCardList and cleared to null by its own end listener; a card tap cancels
     * it if it is still running.
     */
    private AnimatorSet closeAnimator;
    /**
     * Set when a card is tapped and cleared when it ends; animateToAllCardList cancels it if it is
     * still running.
     */
    private AnimatorSet openAnimator;
    private AllCardListContainer cardListContainer;
    private CardDetailContainer cardDetailContainer;

    /**
     * Null until the first updateCards call, after which it always holds a fresh ArrayList copy
     * (empty for null or empty input).
     */
    private List<BaseCardItem> cardItems;
    private AdTextView adTextView;

    /**
     * This flag, cardListTag and selectedIndex are stored by updateCards and passed unchanged to
     * the list container on each refresh.
     */
    private boolean cardListFlag = false;
    private String cardListTag;
    private int selectedIndex = -1;

    /**
     * Taken from the arguments, falling back to PayEnvironment.getState(); forwarded to the ad
     * text and to the add-card screen.
     */
    private int cardClass;
    private boolean quickPayMode = false;  // 快捷支付模式
    private boolean pendingCloseAnimation; // 关闭详情后，在 onResume 中播放返回全卡列表的动画

    /**
     * onCreate reads these arguments back under the same keys.
     */
    public static AllCardListFragment newInstance(boolean isQuickPay, int cardClass) {
        AllCardListFragment f = new AllCardListFragment();
        Bundle b = new Bundle();
        b.putBoolean("is_quick_pay", isQuickPay);
        b.putInt("card_class", cardClass);
        f.setArguments(b);
        return f;
    }

    /**
     * May be called before onCreateView; adTextView is null until then, and onCreateView applies
     * the stored class itself.
     */
    public void setCardClass(int cardClass){
        this.cardClass = cardClass;
        if(adTextView != null){
            adTextView.setCardClass(cardClass);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            quickPayMode = args.getBoolean("is_quick_pay", false); // default false
            cardClass = args.getInt("card_class", PayEnvironment.getState());
        }
        // The options menu exists only outside quick pay mode; updateCards switches this again
        // when the mode changes.
        setHasOptionsMenu(!quickPayMode);
        CardLog.log("AllCardListFragment", new String[]{"onCreate() mCardClass=" + cardClass});
        // Needed for showAllCardList to receive BackToCardListEvent; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The supplied inflater is replaced with one built from a wrapped activity context before
        // inflating.
        inflater = LayoutInflater.from(com.meizu.flyme.sdk.ContextHelper.wrap(getActivity(), true, true));
        View v = inflater.inflate(R.layout.fragment_card_list, container, false);

        // make sure all cards under the status bar and the action bar
        v.setPadding(0, ScreenMetrics.actionBarHeight + ScreenMetrics.statusBarHeight, 0, 0);

        cardListContainer = v.findViewById(R.id.all_card_list_container);
        cardDetailContainer = v.findViewById(R.id.card_detail_container);
        // The detail container's own back action runs the same close path as an animated
        // BackToCardListEvent.
        cardDetailContainer.setBackToAllCardListListener(new CardDetailContainer.BackListener() {
            @Override
            public void onBack() {
                animateToAllCardList();
            }
        });

        // Quick pay mode is passed to both containers here; setQuickPayMode later updates only the
        // detail container.
        cardDetailContainer.setScrollable(getChildFragmentManager(), quickPayMode);
        cardListContainer.setQuickPayMode(quickPayMode);

        View adTextLayout = v.findViewById(R.id.ad_text_layout);
        adTextView = new AdTextView(getActivity());
        adTextView.bind(adTextLayout).start();
        adTextView.setCardClass(cardClass);

        return v;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Callbacks are installed before the first fill so taps on the initial cards open the
        // detail; isReset is false here.
        cardListContainer.setCardCallbacks(createStackCallback());
        refreshContainer(false);

        // The tip is shown one second later and skipped if the fragment has lost its activity by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null){
                    CardTipHelper.showCardListTip(AllCardListFragment.this);
                }
            }
        },1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Returns to the list only when at least one card is held; with a null or empty list,
     * visibility and stackState are left unchanged.
     */
    private void showDetailIfCards() {
        if (cardItems != null && cardItems.size() > 0) {
            showAllCardListView();
        }
    }

    /**
     * Re-enables list touches that a card tap disabled, hides the detail and marks the list state.
     */
    private void showAllCardListView() {
        if (cardListContainer != null) {
            cardListContainer.setTouchEventEnable(true);
            cardListContainer.setVisibility(View.VISIBLE);
        }
        if (cardDetailContainer != null) {
            cardDetailContainer.setVisibility(View.GONE);
        }
        stackState = 2;
    }

    /**
     * 点击卡片进入详情的回调
     */
    private CardCallbacks createStackCallback() {
        return new CardCallbacks(new CardCallbacks.OnTaskClickListener(){
            @Override
            public void onTaskClick(CardStackView taskStackView, CardStackItem item, TaskView taskView) {
                // 快付且只有一张卡时隐藏指示标志，其他情况下显示
                boolean shouldShowIndicator = !(quickPayMode && cardItems.size() <= 1);
                cardDetailContainer.setBottomCardStack(shouldShowIndicator);
                // Set before the detail is shown; closeCardDetail, updateCards, onResume and
                // onStop all test for 3.
                stackState = 3;
                // List touches stay off while the detail is open until showAllCardListView turns
                // them back on.
                cardListContainer.setTouchEventEnable(false);
                cardDetailContainer.show();

                // The child fragment is committed only while the activity is neither finishing nor
                // destroyed.
                if (getActivity() != null
                        && !getActivity().isFinishing()
                        && !getActivity().isDestroyed()) {
                    cardDetailContainer.showCardFragment(getChildFragmentManager(), item.card);
                }

                // A close animator that has already finished has nulled itself, so only one still
                // running needs cancelling.
                if (closeAnimator != null) {
                    if (closeAnimator.isRunning()) {
                        closeAnimator.cancel();
                        closeAnimator = null;
                    }
                }

                // The reference is kept so animateToAllCardList can cancel it; Android calls
                // onAnimationEnd after a cancel as well, so it is cleared either way.
                openAnimator = CardStackAnimations.playTaskAnimations(taskStackView, item, new AnimatorListenerAdapter() {

                    private boolean cancelled;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        cancelled = false;
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openAnimator = null;
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });
            }
        });
    }

    /**
     * 返回键处理：关闭卡片详情，不消费该事件。
     */
    @Override
    public boolean isBackHandled() {
        // Only marks the close; the return animation plays later in onResume, and returning false
        // lets the back press continue.
        closeCardDetail();
        return false;
    }

    public void requestCloseDetail() {
        closeCardDetail();
    }

    /**
     * 详情页关闭功能
     */
    private void closeCardDetail() {
        // Acts only in the detail state with an NFC card: it pauses the card, marks stackState as
        // 2 at once and defers the animation to onResume; other cards are left open.
        if ((stackState == 3) && cardDetailContainer.isNfcCard()) {
            if (cardDetailContainer != null) {
                cardDetailContainer.pauseCard(getChildFragmentManager());
            }
            pendingCloseAnimation = true;
            stackState = 2;
        }
    }

    /**
     * Runs on the main thread because it changes views; without animation only the card is paused,
     * while the views and stackState stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAllCardList(BackToCardListEvent event) {
        if(event.shouldExecuteAnimation()){
            animateToAllCardList();
        }else {
            cardDetailContainer.pauseCard(getChildFragmentManager());
        }
    }

    /**
     * 从详情页返回全卡列表
     */
    private void animateToAllCardList() {
        // The card is paused before hiding; stackState returns to 2 only when cards are held.
        cardDetailContainer.pauseCard(getChildFragmentManager());
        cardDetailContainer.hide();
        showDetailIfCards();

        if (openAnimator != null) {
            if (openAnimator.isRunning()) {
                openAnimator.cancel();
                openAnimator = null;
            }
        }

        // The returned set is kept so a later card tap can cancel it; its end listener clears it.
        closeAnimator = CardStackAnimations.playAllAnimations(cardListContainer.getTaskStackView(), new AnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                closeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }
        });
    }

    /**
     * Example: held [A,B] and new [A,C] by virtual card ref id sets needRefresh; new [A,B'] where
     * the detail shows B and B' is not equal to B sets needUpdate with changedItem B'.
     */
    public void updateCards(List<BaseCardItem> items, int selectedIndex,
                            boolean cardListFlag, String cardListTag, boolean quickPay){
        boolean needRefresh = false;
        boolean needUpdate = false;
        boolean quickPayChanged = false;
        BaseCardItem currentItem = null;
        BaseCardItem changedItem = null;

        // 判断是否需要刷新详情
        if(items != null && cardItems != null){
            // A size change forces a refresh without comparing items.
            if(items.size() != cardItems.size()){
                needRefresh = true;
            }else {
                // 获取详情页当前的卡片，进行比较
                if(cardDetailContainer != null){
                    currentItem = cardDetailContainer.getCurrentItem();
                }

                boolean needDetailRefresh = false;

                for(int i=0;i<items.size();i++){
                    BaseCardItem oldItem = cardItems.get(i);
                    BaseCardItem newItem = items.get(i);

                    // Null entries on either side are skipped in the ref id comparison.
                    if(oldItem != null && newItem != null){
                        // 刷新列表
                        if(!TextUtils.equals(oldItem.getVirtualCardRefId(),newItem.getVirtualCardRefId())){
                            needRefresh = true;
                            break;
                        }
                    }

                    // The shown card is matched by ref id, then Objects.equals detects a change in
                    // its content.
                    if(currentItem != null && newItem != null && TextUtils.equals(newItem.getVirtualCardRefId(),currentItem.getVirtualCardRefId())){
                        if(!Objects.equals(newItem,currentItem)){
                            needDetailRefresh = true;
                            changedItem = newItem;
                        }
                    }
                }

                // 列表无变化时只刷新详情内容
                if(!needRefresh && needDetailRefresh && changedItem != null){
                    needUpdate = true;
                }
            }
        }

        // A mode change always forces a refresh and a reset of the list container, and it rebuilds
        // the menu.
        if(this.quickPayMode != quickPay){
            this.quickPayMode = quickPay;
            needRefresh = true;
            quickPayChanged = true;
            setHasOptionsMenu(!quickPay);
            if(cardListContainer != null){
                cardListContainer.setQuickPayMode(quickPay);
            }
        }

        // showDetailIfCards still sees the previous list here, because cardItems is replaced only
        // below.
        if(needRefresh){
            if(cardDetailContainer != null){
                // 关闭详情页并回到全卡列表
                cardDetailContainer.pauseCard(getChildFragmentManager());
                showDetailIfCards();
            }
        }else {
            if(needUpdate && changedItem != null){
                // 更新详情页
                if(cardDetailContainer != null && stackState == 3){
                    Logger.of(TAG).log("update card detail container.");
                    cardDetailContainer.updateCardFragment(getChildFragmentManager(), changedItem);
                }
            }
        }

        // The copy keeps the caller's later changes to its list from reaching the held list.
        if(items != null && items.size() > 0){
            cardItems = new ArrayList<>(items);
        }else {
            cardItems = new ArrayList<>();
        }
        this.cardListFlag = cardListFlag;
        this.selectedIndex = selectedIndex;
        this.cardListTag = cardListTag;

        //更新数据源
        refreshContainer(quickPayChanged);

        // Recomputes the menu so the add-card item follows the current quick pay mode.
        if(isAdded()){
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Same as updateCards.
     */
    public void setCards(List<BaseCardItem> items, int selectedIndex,
                         boolean cardListFlag, String cardListTag, boolean quickPay) {
        updateCards(items, selectedIndex, cardListFlag, cardListTag, quickPay);
    }

    /**
     * isReset is true only when updateCards saw the quick pay mode change.
     */
    private void refreshContainer(boolean isReset) {
        if (cardListContainer != null) {
            cardListContainer.updateCards(cardItems, selectedIndex, cardListFlag, cardListTag,isReset);
        }
    }

    /**
     * Unlike updateCards, this changes only the field and the detail container's scrolling, not
     * the list container or the menu.
     */
    public void setQuickPayMode(boolean isQuickPay) {
        if (this.quickPayMode != isQuickPay) {
            this.quickPayMode = isQuickPay;
            if (cardDetailContainer != null) {
                cardDetailContainer.setScrollable(getChildFragmentManager(), quickPayMode);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_new_card, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        MenuItem addCard = menu.findItem(R.id.menu_item_create_new_card);

        // Add card shows only outside quick pay mode and while the screen is unlocked; exit is
        // always hidden.
        if (!quickPayMode && !DeviceUtils.isScreenLocked(getContext().getApplicationContext())) {
            addCard.setVisible(true);
        } else {
            addCard.setVisible(false);
        }
        MenuItem exit = menu.findItem(R.id.menu_item_exit);
        exit.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.menu_item_create_new_card) {
            handled = true;
            // The cast holds because updateCards always stores an ArrayList.
            startActivity(AddCardListActivity.createIntent(getContext(), (ArrayList<BaseCardItem>) (cardItems), cardClass));
        }else if (id == R.id.menu_item_exit){
            if(getActivity() != null && !getActivity().isFinishing()){
                getActivity().finish();
            }
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 18: // 添加卡片返回
                CardTipHelper.showCardListTip(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        // Plays the close deferred by closeCardDetail; otherwise an open card that supports paying
        // vibrate and is payment ready is refreshed.
        if(pendingCloseAnimation && cardDetailContainer.isNfcCard()){
            pendingCloseAnimation = false;
            animateToAllCardList();
        } else if(cardDetailContainer != null && stackState == 3
                && cardDetailContainer.supportsPayingVibrate()
                && cardDetailContainer.isPaymentReady(getChildFragmentManager())){
            cardDetailContainer.refreshCard(getChildFragmentManager());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
        // Leaving the screen with an open, payment-ready NFC card that is not the default card
        // returns to the list.
        if(stackState == 3
                && cardDetailContainer != null && cardDetailContainer.isNfcCard()
                && !cardDetailContainer.isDefaultCard() && cardDetailContainer.isPaymentReady(getChildFragmentManager())){
            animateToAllCardList();
        }
    }
}

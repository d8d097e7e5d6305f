package com.meizu.mznfcpay.homepage.newindex;

import android.text.TextUtils;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackView;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log.Logger2;

/**
 * Shared state of the card list between the home page card bag and the swipe page: the page
 * status, the cards of the bag (top card first), the card the swipe page goes to, and whether the
 * app is in the background. Views observe the LiveData values and follow the status changes.
 */
public class CardListState {

    // 首页，卡包显示
    public static final int STATUS_HOME_PAGE = 100;
    // 回首页，只刷新数据
    public static final int STATUS_GO_HOME_PAGE = 102;
    // 去划卡页的动画
    public static final int STATUS_GO_SWIPE = 103;
    // 划卡页显示，卡包隐藏
    public static final int STATUS_SWIPE = 104;
    // 划卡页，卡包数据更新但隐藏
    public static final int STATUS_SWIPE_PAGE = 200;
    // 回首页的动画
    public static final int STATUS_BACK_HOME = 202;

    /**
     * Length of both animators, in milliseconds.
     */
    private static final long ANIM_DURATION = 300;

    private static final CardListState INSTANCE = new CardListState();

    /**
     * Starts at home page, so an observer gets a status as soon as it observes.
     */
    private final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>(STATUS_HOME_PAGE);
    /**
     * Has no value until the first setCards.
     */
    private final MutableLiveData<CardStack> topCardLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> cardBagDataChangeLiveData = new MutableLiveData<>();

    /**
     * Never null. It starts empty, so getCurrentCard returns null instead of throwing before any
     * cards are loaded.
     */
    private CardStack cardStack = new CardStack(Collections.<BaseCardItem>emptyList());
    private BaseCardItem targetCard;
    private CardStackView taskStackView;
    private boolean appBackground;

    public static CardListState getInstance() {
        return INSTANCE;
    }

    public LiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }

    public LiveData<CardStack> getTopCardLiveData() {
        return topCardLiveData;
    }

    public LiveData<Integer> getCardBagDataChangeLiveData() {
        return cardBagDataChangeLiveData;
    }

    public int getStatus() {
        Integer status = statusLiveData.getValue();
        return status == null ? STATUS_HOME_PAGE : status;
    }

    public void setStatus(int status) {
        // The old status is read before the set. Off the main thread the new value is only posted,
        // so getStatus still returns the old one until the main thread applies it.
        log("CardListState", "setStatus: " + statusToString(getStatus()) + " -> " + statusToString(status));
        setValue(statusLiveData, status);
    }

    public CardStack getCardStack() {
        return cardStack;
    }

    /** Tells the card bag that its data changed (the type of change), so it redraws its cards. */
    public void refresh(int dataType) {
        setValue(cardBagDataChangeLiveData, dataType);
    }

    /**
     * Takes the cards loaded for the home page (top card first) as the cards of the bag, so the
     * card bag shows the front and back card.
     */
    public void setCards(List<BaseCardItem> cards) {
        // The stack copies the list, so later changes to the caller's list do not reach the bag. A
        // null list means no cards.
        cardStack = new CardStack(cards == null ? Collections.<BaseCardItem>emptyList() : cards);
        // Observers are notified even when the cards did not change.
        setValue(topCardLiveData, cardStack);
    }

    /** Whether a card of the bag has this key (its aid or its virtual card ref id). */
    public boolean containsCardKey(String key) {
        // A null or empty key matches nothing, so cards without an aid or ref id are never matched
        // by an empty key.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        for (BaseCardItem card : cardStack.cards) {
            if (card != null && (key.equals(card.getCardAid()) || key.equals(card.getVirtualCardRefId()))) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCardItem(BaseCardItem card) {
        // Only the aid is compared here, not the virtual card ref id.
        return card != null && containsCardKey(card.getCardAid());
    }

    /** Puts the changed card in place of the bag's card with its aid, so the bag shows it anew. */
    public void refreshCard(BaseCardItem card) {
        if (card == null) {
            return;
        }
        // Works on a copy and then builds a new stack. Every card with the same aid is replaced.
        // Two null aids count as equal. When nothing matches, observers are still notified with
        // the same cards.
        List<BaseCardItem> cards = new ArrayList<>(cardStack.cards);
        for (int i = 0; i < cards.size(); i++) {
            BaseCardItem old = cards.get(i);
            if (old != null && TextUtils.equals(old.getCardAid(), card.getCardAid())) {
                cards.set(i, card);
            }
        }
        setCards(cards);
    }

    /** The card at the bag's current place (its top card); null with no cards. */
    public BaseCardItem getCurrentCard() {
        return cardStack.getTopCard();
    }

    /** The swipe page is up behind the home page's bar (going to it, showing it or its data). */
    public boolean isBackgroundValid() {
        int status = getStatus();
        // Unlike isAllCardListShowing, this also counts the animation going to the swipe page.
        return status == STATUS_GO_SWIPE || status == STATUS_SWIPE || status == STATUS_SWIPE_PAGE;
    }

    /** No page change is animating. */
    public boolean isIdle() {
        int status = getStatus();
        // Only the two animation states, GO_SWIPE and BACK_HOME, count as busy.
        return status != STATUS_GO_SWIPE && status != STATUS_BACK_HOME;
    }

    public BaseCardItem getTargetCard() {
        return targetCard;
    }

    public CardStackView getTaskStackView() {
        return taskStackView;
    }

    public boolean isAppBackground() {
        return appBackground;
    }

    public void setAppBackground(boolean appBackground) {
        this.appBackground = appBackground;
    }

    public static String statusToString(int status) {
        switch (status) {
            case STATUS_HOME_PAGE:
                return "HOME_PAGE";
            case STATUS_GO_HOME_PAGE:
                return "GO_HOME_PAGE";
            case STATUS_GO_SWIPE:
                return "GO_SWIPE";
            case STATUS_SWIPE:
                return "SWIPE";
            case STATUS_SWIPE_PAGE:
                return "SWIPE_PAGE";
            case STATUS_BACK_HOME:
                return "BACK_HOME";
            default:
                // An unknown status is logged as its number.
                return String.valueOf(status);
        }
    }

    public static void log(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    /**
     * show true fades the view out (alpha 1 to 0) as the swipe page takes over; false fades it back
     * in (alpha 0 to 1).
     */
    public static ObjectAnimator alphaAnimator(View view, boolean show) {
        ObjectAnimator animator = show
                ? ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
                : ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(ANIM_DURATION);
        return animator;
    }

    public static ObjectAnimator translationYAnimator(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        animator.setDuration(ANIM_DURATION);
        return animator;
    }

    private static <T> void setValue(MutableLiveData<T> liveData, T value) {
        // setValue may only run on the main thread. postValue from other threads is delivered
        // later on the main thread, and of several posts made before it runs, only the last one
        // arrives.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * The cards of the bag in display order; index 0 is the top (front) card.
     */
    public static class CardStack {

        private final List<BaseCardItem> cards;

        public CardStack(List<BaseCardItem> cards) {
            // The stack copies the list it is given. The list must not be null.
            this.cards = new ArrayList<>(cards);
        }

        public BaseCardItem getCard(int index) {
            // An index out of range gives null instead of throwing.
            return index >= 0 && index < cards.size() ? cards.get(index) : null;
        }

        public BaseCardItem getTopCard() {
            return getCard(0);
        }

        @Override
        public String toString() {
            return "CardStack{size=" + cards.size() + "}";
        }
    }

    /** Whether the cards stand spread out as the list to pick from (the swipe page), over the hidden bag. */
    public boolean isAllCardListShowing() {
        int status = getStatus();
        // Unlike isBackgroundValid, this leaves out the GO_SWIPE animation.
        return status == STATUS_SWIPE || status == STATUS_SWIPE_PAGE;
    }
}

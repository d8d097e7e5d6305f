/*
 * A layout that inflates its own card-list layout and feeds a list of card models into a CardStack
 * shown by the inflated CardParentView. updateCards handles three cases. A null or empty list
 * clears the stack. The first non-empty list builds the stack from scratch. Every later list is
 * compared position by position against the stack, and the view is reloaded or laid out again only
 * as needed. cardParentView is looked up only in onFinishInflate, and all touch dispatch can be
 * switched off through one flag.
 */
package com.meizu.mznfcpay.cardlist.cardstack.container;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardCallbacks;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardParentView;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStack;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackView;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.mzpay.log.MzPayLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AllCardListContainer extends LinearLayout {
    private CardParentView cardParentView;
    private CardStack cardStack;

    /**
     * When false, dispatchTouchEvent reports every event as unhandled, so neither this container
     * nor any child sees it.
     */
    private boolean touchEventEnabled = true;

    public AllCardListContainer(Context context) {
        this(context ,null);
    }

    public AllCardListContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllCardListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AllCardListContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this as the root makes the layout's views children of this container.
        inflate(context, R.layout.container_all_card_list,  this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // The forwarding methods below use this reference; it stays null until inflation finishes.
        cardParentView = (CardParentView) findViewById(R.id.card_parent_view);
    }

    public void setQuickPayMode(boolean enable) {
        cardParentView.setQuickPayMode(enable);
    }

    public void setCardCallbacks(CardCallbacks callbacks) {
        cardParentView.setCallbacks(callbacks);
    }

    /**
     * Assumes the first child of cardParentView is a CardStackView; any other child type makes
     * this cast throw.
     */
    public CardStackView getTaskStackView() {
        return (CardStackView)cardParentView.getChildAt(0);
    }

    public void updateCards(final List<BaseCardItem> cards,
                                   int currentIndex,
                                   boolean addTo,
                                   String targetCardRefId,
                                   boolean animate) {
        // The stack is created if needed before clearing. This leaves cardStack non-null, so the
        // next non-empty list goes through updateExistingCards and not addCards.
        if (cards == null || cards.size() <= 0) {
            // clear all existed data and ui
            if (cardStack == null) {
                cardStack = new CardStack();
            }
            cardStack.clear();
            if (cardParentView != null) {
                cardParentView.setTaskStacks(cardStack);
            }
            return;
        }
        if (cardStack == null) {
            cardStack = new CardStack();
            addCards(cards, currentIndex, addTo, targetCardRefId);
        } else {
            updateExistingCards(cards, currentIndex, addTo, targetCardRefId, animate);
        }
    }

    private void addCards(final List<BaseCardItem> cards,
                          int currentIndex,
                          boolean addTo,
                          String targetCardRefId) {
        final List<BaseCardItem> cardItemList = new ArrayList<>(cards);
        // A non-empty targetCardRefId takes priority: it clears addTo and discards currentIndex.
        // After that, an index accepted by CardAddChecker.isNonNegative clears addTo, and any
        // other index is normalised to -1.
        if (!TextUtils.isEmpty(targetCardRefId)) {
            addTo = false;
            currentIndex = -1;
        }
        if (CardAddChecker.isNonNegative(currentIndex)) {
            addTo = false;
        } else {
            currentIndex = -1;
        }
        int index = 0;
        for (BaseCardItem card : cardItemList) {
            // Indices follow list order from 0, so each card's index matches its position in the
            // stack.
            card.setIndex(index++);
            cardStack.add(new CardStackItem(card));
        }
        final int targetCardIndex =
                computeTargetIndex(currentIndex, targetCardRefId, addTo);
        MzPayLog.print("AllCardListContainer", new String[]{
                "add targetCardIndex=" + targetCardIndex +
                        " targetCardRefId: " + targetCardRefId});
        cardParentView.loadTaskStacks(cardStack, targetCardIndex);
    }

    /**
     * Collapses the three hints into a yes/no. It returns 0 when any of them asks for a target and
     * -1 otherwise, never currentIndex itself. For example, a currentIndex of 3 that isNonNegative
     * accepts still yields 0.
     */
    private int computeTargetIndex(int currentIndex, String targetCardRefId, boolean addTo) {
        if (addTo || CardAddChecker.isNonNegative(currentIndex) ||
                !TextUtils.isEmpty(targetCardRefId)) {
            return 0;
        }
        return -1;
    }

    private void updateExistingCards(final List<BaseCardItem> cards,
                                     int currentIndex,
                                     boolean addTo,
                                     String targetCardRefId,
                                     boolean animate) {
        boolean shouldLayout = false;
        // The comparison loop below works on this snapshot of the caller's list.
        final List<BaseCardItem> cardItemList = new ArrayList<>(cards);
        // check if item-count changed
        final int newCount = cardItemList.size();
        final int oldCount = cardStack.getCount();
        // Growth only appends the new tail; positions that already existed are checked in the loop
        // below. For example, old count 3 and new count 5 appends list items 3 and 4.
        if (newCount > oldCount) {
            // added, at the end
            for (int i = oldCount; i < newCount; i++) {
                BaseCardItem card = cardItemList.get(i);
                card.setIndex(i);
                cardStack.add(new CardStackItem(card));
            }
            shouldLayout = true;
            Logger.getLogger("AllCardListContainer")
                    .log("Card item add, new count: " + cardStack.getCount());
        } else if (newCount < oldCount) {
            // Shrinking drops the tail. For example, old count 5 and new count 3 removes positions
            // 3 and 4. After this branch both sizes match, so cardStack.get(i) in the loop stays
            // in range.
            cardStack.removeRange(newCount, oldCount);
            shouldLayout = true;
            Logger.getLogger("AllCardListContainer")
                    .log("Card item remove, new count: " + cardStack.getCount());
        }
        // check is every item same, if not, change item via diff logic
        int i = 0;
        for (BaseCardItem card : cardItemList) {
            final BaseCardItem oldCard = cardStack.get(i).card;
            // A different ref id at the same position means a different card, so the slot is
            // replaced and a full relayout is requested.
            if (!Objects.equals(card.getVirtualCardRefId(), oldCard.getVirtualCardRefId())) {
                card.setIndex(i);
                cardStack.set(i, new CardStackItem(card));
                shouldLayout = true;
                Logger.getLogger("AllCardListContainer")
                        .log("Card item " + i + " changed");
            } else if (!card.equals(oldCard)) {
                card.setIndex(i);
                cardStack.set(i, new CardStackItem(card));
                if (cardParentView != null) {
                    cardParentView.reloadCard(i, card);
                }
                Logger.getLogger("AllCardListContainer")
                        .log("Card item " + i + " reload");
            }
            ++i;
        }
        // Unlike addCards, addTo and currentIndex are passed here as given, with no normalisation.
        final int targetCardIndex =
                computeTargetIndex(currentIndex, targetCardRefId, addTo);
        // animate forces loadTaskStacks and refreshViews even when no item was added, removed or
        // swapped.
        shouldLayout = animate ? true : shouldLayout;
        if (cardParentView != null) {
            if (shouldLayout) {
                cardParentView.loadTaskStacks(cardStack, targetCardIndex);
                cardParentView.refreshViews();
            }
        }
    }

    public void setTouchEventEnable(boolean enable){
        touchEventEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!touchEventEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}

package com.meizu.mznfcpay.cardlist.cardstack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.widget.CardWithStatusView;

/**
 * One card of the card stack on the swipe page; it shows the card of its stack item.
 */
public class TaskView extends FrameLayout {

    private CardStackItem task;
    private final ViewBounds viewBounds = new ViewBounds();
    private CardWithStatusView cardView;

    public TaskView(Context context) {
        super(context);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when a card's status view asks to open the card's detail.
     */
    public interface OnNavigateToDetailListener {
        void onNavigateToDetail();
    }

    public CardStackItem getTask() {
        return task;
    }

    public void setTask(CardStackItem task) {
        this.task = task;
        // A null task leaves the shown card unchanged, because bindCard returns early on null.
        bindCard(task == null ? null : task.card);
    }

    /**
     * Shows the given card in this view.
     */
    public void bindCard(BaseCardItem card) {
        // The card is written into the task first, so the task and the view show the same card. A
        // null card clears task.card but leaves the old card on screen.
        if (task != null) {
            task.card = card;
        }
        if (card == null) {
            return;
        }
        // Created on the first non-null card, then reused for later cards.
        if (cardView == null) {
            // Inflated, not constructed, so the view finds its children in onFinishInflate.
            cardView = (CardWithStatusView) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_task_card, this, false);
            addView(cardView);
        }
        cardView.setCard(card);
    }

    public ViewBounds getViewBounds() {
        return viewBounds;
    }

    /**
     * Extra translationY of this card on top of its stack offset.
     */
    public static class ViewBounds {
        private int offset;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }
}

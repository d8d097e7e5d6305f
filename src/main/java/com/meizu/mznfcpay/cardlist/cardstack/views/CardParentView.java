package com.meizu.mznfcpay.cardlist.cardstack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * Holds the card stack view (its first child) and fills it with one TaskView per item of a
 * CardStack; a tap on a card goes to the CardCallbacks.
 */
public class CardParentView extends FrameLayout {

    private CardStackView stackView;
    private CardCallbacks callbacks;
    private CardStack cardStack;
    private boolean quickPayMode;

    public CardParentView(Context context) {
        super(context);
    }

    public CardParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStackView();
    }

    private CardStackView ensureStackView() {
        if (stackView == null) {
            // An inflated CardStackView is used only when it is the first child. Otherwise a new
            // one is added at index 0.
            if (getChildCount() > 0 && getChildAt(0) instanceof CardStackView) {
                stackView = (CardStackView) getChildAt(0);
            } else {
                stackView = new CardStackView(getContext());
                addView(stackView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return stackView;
    }

    public void setQuickPayMode(boolean enable) {
        quickPayMode = enable;
    }

    public boolean isQuickPayMode() {
        return quickPayMode;
    }

    public void setCallbacks(CardCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Shows the stack with every card at its stack offset.
     */
    public void setTaskStacks(CardStack stack) {
        loadTaskStacks(stack, -1);
    }

    /**
     * Shows the stack; a target index of a card in the stack opens that card as a tap would.
     */
    public void loadTaskStacks(CardStack stack, final int targetIndex) {
        cardStack = stack;
        final CardStackView stackView = ensureStackView();
        // The stack is rebuilt from scratch: one TaskView per item in stack order, so child index
        // equals stack position.
        stackView.removeAllViews();
        // A null stack leaves the stack view empty.
        int count = stack == null ? 0 : stack.getCount();
        for (int i = 0; i < count; i++) {
            final TaskView taskView = new TaskView(getContext());
            taskView.setTask(stack.get(i));
            taskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTaskViewClick(taskView);
                }
            });
            stackView.addView(taskView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Offsets depend on the child index, so they are set only after all cards are added.
        stackView.layoutStack();
        if (targetIndex >= 0 && targetIndex < count) {
            // The tap is deferred until after this call returns. It looks the child up when it
            // runs, and getChildAt gives null for a missing index.
            post(new Runnable() {
                @Override
                public void run() {
                    View child = stackView.getChildAt(targetIndex);
                    if (child instanceof TaskView) {
                        onTaskViewClick((TaskView) child);
                    }
                }
            });
        }
    }

    private void onTaskViewClick(TaskView taskView) {
        CardStackItem item = taskView.getTask();
        // A view with no item, or no callbacks set, reports nothing.
        if (callbacks != null && item != null) {
            callbacks.onTaskClick(stackView, item, taskView);
        }
    }

    /**
     * Shows a changed card at the given position without rebuilding the stack.
     */
    public void reloadCard(int position, BaseCardItem card) {
        View child = ensureStackView().getChildAt(position);
        if (child instanceof TaskView) {
            TaskView taskView = (TaskView) child;
            // Inside the stack, the stack's item wins over the passed card. The card is bound
            // directly only past the stack's end.
            if (cardStack != null && position < cardStack.getCount()) {
                taskView.setTask(cardStack.get(position));
            } else {
                taskView.bindCard(card);
            }
        }
    }

    /**
     * Puts the cards back at their stack offsets and redraws.
     */
    public void refreshViews() {
        ensureStackView().layoutStack();
        // layoutStack only changes translations, so layout and redraw are requested explicitly.
        requestLayout();
        invalidate();
    }
}

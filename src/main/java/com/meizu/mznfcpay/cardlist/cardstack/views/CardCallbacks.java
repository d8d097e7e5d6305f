package com.meizu.mznfcpay.cardlist.cardstack.views;

import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;

/**
 * What the card stack reports to its host: a tap on one card of the stack.
 */
public class CardCallbacks {

    private final OnTaskClickListener taskClickListener;

    public CardCallbacks(OnTaskClickListener listener) {
        taskClickListener = listener;
    }

    public void onTaskClick(CardStackView taskStackView, CardStackItem item, TaskView taskView) {
        // With no listener, taps are dropped.
        if (taskClickListener != null) {
            taskClickListener.onTaskClick(taskStackView, item, taskView);
        }
    }

    public interface OnTaskClickListener {
        void onTaskClick(CardStackView taskStackView, CardStackItem item, TaskView taskView);
    }
}

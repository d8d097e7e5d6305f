package com.meizu.mznfcpay.cardlist.cardstack.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.cardlist.cardstack.animation.CardStackAnimations;

import java.util.ArrayList;

/**
 * The card stack of the swipe page; its children are TaskViews, the top card first.
 */
public class CardStackView extends FrameLayout {

    public CardStackView(Context context) {
        super(context);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stack offset of the child at the given position.
     */
    public int getStackOffset(int position, TaskView taskView) {
        // The card's own extra offset is added on top of the shared stack offset for its position.
        return CardStackConfig.getInstance().getStackOffset(position) + taskView.getViewBounds().getOffset();
    }

    /**
     * Puts every card at its stack offset at once.
     */
    public void layoutStack() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                // A child that is not a TaskView is skipped but still uses up a position index.
                child.setTranslationY(getStackOffset(i, (TaskView) child));
            }
        }
    }

    /**
     * Animators that move every card that is not at its stack offset back to it.
     */
    public ArrayList<Animator> createAnimators() {
        int count = getChildCount();
        ArrayList<Animator> animators = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                int offset = getStackOffset(i, (TaskView) child);
                // Cards already at their offset get no animator, so the list can be empty.
                if (child.getTranslationY() != offset) {
                    animators.add(CardStackAnimations.createTranslateYAnimator(child, offset));
                }
            }
        }
        return animators;
    }
}

/*
 * Builds and starts the translationY animations that move the card views of a CardStackView. The
 * main case is one selected card moving to its own offset while the others stack in a fixed order.
 * createTaskAnimators computes one target per TaskView child from CardStackConfig values, and
 * playTaskAnimations runs those targets together under the caller's listener. playAllAnimations
 * does the same for whatever animators the stack view itself supplies. Every translate animator
 * gets 528 ms and the same cubic path curve unless the four-argument overload is called directly.
 */
package com.meizu.mznfcpay.cardlist.cardstack.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackConfig;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackView;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;

import java.util.ArrayList;

public class CardStackAnimations {

    public static ObjectAnimator createTranslateYAnimator(View view, int offsetY) {
        return createTranslateYAnimator(view, offsetY, 528, new PathInterpolator(0.4f, 0.26f, 0.2f, 1));
    }

    /**
     * Starts at once and returns the set so the caller can cancel it or chain after it.
     */
    public static AnimatorSet playTaskAnimations(CardStackView taskStackView, CardStackItem selectTask, AnimatorListenerAdapter adapter) {
        ArrayList<Animator> animators = createTaskAnimators(taskStackView, selectTask);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(adapter);
        set.start();
        return set;
    }

    /**
     * Placement goes by child position, not task index. The first five children other than the
     * selected one stack down from stackTopOffset in steps of stackCardGap, the selected child
     * moves to selectedCardOffset, and every later child goes to hiddenCardOffset plus 60. For a
     * selected index of 2, the targets are top, top+gap, selected, top+2·gap, top+3·gap, then
     * hidden+60 for the rest.
     */
    public static ArrayList<Animator> createTaskAnimators(CardStackView taskStackView, CardStackItem selectTask) {
        int index = -1;
        int count = taskStackView.getChildCount();
        ArrayList<Animator> animators = new ArrayList<>(count);
        int offsetY = 0;
        int tempOffsetY = 0;
        // Get the index of the task within our current children task views, this is an easier way if
        // we are passed a CardStackItem that maps to a task view in this stack.
        for (int i = 0; i < count; i++) {
            View tv = taskStackView.getChildAt(i);
            if ((tv instanceof TaskView)
                    && ((TaskView) tv).getTask().equals(selectTask)) {
                index = i;
                break;
            }
        }
        // If we could not find the correct task view, then use the task's index
        if (index == -1) index = selectTask.card.getIndex();
        // Animate each of the task views above and below the target task view
        for (int i = 0; i < count; i++) {
            View tv = taskStackView.getChildAt(i);
            if (tv instanceof TaskView) {
                int j = i;
                TaskView tvw = (TaskView) tv;
                // Reset on every child. It is the final target for children past the fifth, and a
                // placeholder for the selected child until that target is overridden below.
                tempOffsetY = CardStackConfig.getInstance().hiddenCardOffset + 60;
                // offsetY tracks the position of the last stacked card
                switch (j) {
                    case 0:
                        if (index != 0) {
                            tempOffsetY = CardStackConfig.getInstance().stackTopOffset;
                            offsetY = tempOffsetY;
                        }
                        break;
                    case 1:
                        // When the first card is selected, the second child takes the top slot, so
                        // the stack starts at stackTopOffset with no empty gap.
                        if (index == 0) {
                            tempOffsetY = CardStackConfig.getInstance().stackTopOffset;
                            offsetY = tempOffsetY;
                        } else if (index != 1) {
                            tempOffsetY = offsetY + CardStackConfig.getInstance().stackCardGap;
                            offsetY = tempOffsetY;
                        }
                        break;

                    case 2:
                        if (index == 0) {
                            tempOffsetY = offsetY + CardStackConfig.getInstance().stackCardGap;
                            offsetY = tempOffsetY;
                        } else if (index != 2) {
                            tempOffsetY = offsetY + CardStackConfig.getInstance().stackCardGap;
                            offsetY = tempOffsetY;
                        }
                        break;
                    case 3:
                        if (index < 3) {
                            tempOffsetY = offsetY + CardStackConfig.getInstance().stackCardGap;
                            offsetY = tempOffsetY;
                        }
                        break;
                    case 4:
                        // offsetY is not advanced here, because the fifth child is the last one
                        // stacked.
                        if (index < 4) {
                            tempOffsetY = CardStackConfig.getInstance().stackCardGap + offsetY;
                        }
                        break;
                    default:
                        break;
                }
                if (index == j) {
                    tempOffsetY = CardStackConfig.getInstance().selectedCardOffset;
                    tvw.getViewBounds().setOffset(0);
                }
                animators.add(createTranslateYAnimator(tvw, tempOffsetY));
            }
        }

        return animators;
    }

    public static ObjectAnimator createTranslateYAnimator(View view, float toY) {
        return createTranslateYAnimator(view, toY, 528, new PathInterpolator(0.4f, 0.26f, 0.2f, 1));
    }

    public static ObjectAnimator createTranslateYAnimator(View view, float toY, long duration, PathInterpolator interpolator) {
        // With a single value the animator starts from the view's current translationY, so a move
        // that was interrupted continues from where it stopped.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", toY);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /**
     * Returns null and starts nothing when the stack view supplies no animators, so callers must
     * check the result before using it.
     */
    public static AnimatorSet playAllAnimations(CardStackView CardStackView, AnimatorListenerAdapter adapter) {
        ArrayList<Animator> animatorList = CardStackView.createAnimators();
        AnimatorSet animatorSet = null;
        if (animatorList.size() > 0) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.addListener(adapter);
            animatorSet.start();
        }
        return animatorSet;
    }
}

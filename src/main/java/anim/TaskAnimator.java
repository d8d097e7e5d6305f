package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;

/**
 * Animations of the card stack on the swipe page.
 */
public class TaskAnimator {

    private static final long DURATION = 300;

    /**
     * Moves the stack card that shows the given task back to its rest position. When no card shows
     * it, the listener still gets its end callback.
     */
    public static Animator animateTask(ViewGroup stack, CardStackItem task, Animator.AnimatorListener listener) {
        View target = null;
        for (int i = 0; i < stack.getChildCount(); i++) {
            View child = stack.getChildAt(i);
            // Matched by equals on the task, so a null task matches no card.
            if (child instanceof TaskView && task != null && task.equals(((TaskView) child).getTask())) {
                target = child;
                break;
            }
        }
        // With no matching card, an animation from the stack's alpha to the same alpha changes
        // nothing. It still runs for the full duration and fires the listener's callbacks.
        ObjectAnimator animator = target == null
                ? ObjectAnimator.ofFloat(stack, View.ALPHA, stack.getAlpha(), stack.getAlpha())
                : ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), 0);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }
}

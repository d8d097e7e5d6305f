package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades between the pay panel's code view and its tap-to-pay prompt.
 */
public class AnimatorUtils {

    private static final long DURATION = 300;

    /** Shows the code view. */
    public static class ShowAnim {

        /**
         * The code view fades in; with hidePrompt the tap-to-pay prompt fades out under it.
         */
        public static Animator createShowAnimator(View codeView, View prompt, boolean hidePrompt,
                                                  Animator.AnimatorListener listener) {
            AnimatorSet set = new AnimatorSet();
            // Fading from the current alpha rather than 0 lets this take over a running fade
            // without a jump.
            Animator codeIn = ObjectAnimator.ofFloat(codeView, View.ALPHA, codeView.getAlpha(), 1f);
            if (hidePrompt) {
                set.playTogether(codeIn, ObjectAnimator.ofFloat(prompt, View.ALPHA, prompt.getAlpha(), 0f));
            } else {
                set.play(codeIn);
            }
            // The set's duration applies to every child animator.
            set.setDuration(DURATION);
            if (listener != null) {
                set.addListener(listener);
            }
            return set;
        }

        /**
         * Returns the same animator for chaining. createShowAnimator leaves starting to its
         * caller, unlike createHideAnimator.
         */
        public static Animator start(Animator animator) {
            animator.start();
            return animator;
        }
    }

    /** Hides the code view. */
    public static class HideAnim {

        /**
         * Starts at once: the code view fades out while the toggle button and the tap-to-pay prompt
         * fade back in, the prompt returning to its place.
         */
        public static Animator createHideAnimator(View toggle, View codeView, View prompt,
                                                  Animator.AnimatorListener listener) {
            AnimatorSet set = new AnimatorSet();
            // Translation to 0 returns the prompt to its laid-out place, wherever it was moved.
            set.playTogether(
                    ObjectAnimator.ofFloat(codeView, View.ALPHA, codeView.getAlpha(), 0f),
                    ObjectAnimator.ofFloat(toggle, View.ALPHA, toggle.getAlpha(), 1f),
                    ObjectAnimator.ofFloat(prompt, View.ALPHA, prompt.getAlpha(), 1f),
                    ObjectAnimator.ofFloat(prompt, View.TRANSLATION_Y, prompt.getTranslationY(), 0f));
            set.setDuration(DURATION);
            if (listener != null) {
                set.addListener(listener);
            }
            // Already running on return, so callers must not start it again.
            set.start();
            return set;
        }
    }
}

package transition;

import android.app.Activity;
import android.transition.Transition;
import android.view.View;

/**
 * Shared-element transitions of a page that opens another one from one of its views (the search
 * field): the listener hears the transition back, and the view is shown again afterwards.
 */
public final class TransitionUtil {

    private TransitionUtil() {
    }

    /** Listens to the shared-element transition that brings the page back. */
    public static void addTransitionListener(Activity activity, Transition.TransitionListener listener) {
        // The reenter transition runs when the page comes back; the exit one is used when none is
        // set. With neither, the listener is never called.
        Transition transition = activity.getWindow().getSharedElementReenterTransition();
        if (transition == null) {
            transition = activity.getWindow().getSharedElementExitTransition();
        }
        if (transition != null) {
            transition.addListener(listener);
        }
    }

    /** Shows the view as it was before the transition hid or faded it. */
    public static void restoreView(View view) {
        if (view != null) {
            // Both visibility and alpha are reset, since a transition may have changed either one.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
        }
    }
}

package swipe;

import androidx.fragment.app.Fragment;

/**
 * The swipe-card (pay) page; it is showing while resumed. verifyByPasswordShowing is set while
 * its password check is on screen.
 */
public class SwipeCardFragment extends Fragment {
    private static volatile boolean showing;
    public static volatile boolean verifyByPasswordShowing;

    public static boolean isShowing() {
        return showing;
    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    public void onPause() {
        showing = false;
        super.onPause();
    }
}

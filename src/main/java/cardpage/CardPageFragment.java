package cardpage;

import androidx.fragment.app.Fragment;

/**
 * The card page of the card list; it is showing while resumed.
 */
public class CardPageFragment extends Fragment {
    /**
     * Static and volatile: one flag answers for every instance and can be read from any thread.
     */
    private static volatile boolean showing;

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

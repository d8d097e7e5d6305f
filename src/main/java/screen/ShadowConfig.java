package screen;

import android.content.res.Resources;

/**
 * Screen measures shared by the card views: the card bag sizes its cards from the screen width.
 */
public class ShadowConfig {

    /** The shadow style of a page header. */
    public static final int DEFAULT = 0;

    // Screen width in pixels, read once from the display metrics.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // Height the home header keeps above its content.
    public static int headerOffset = 0;

    /**
     * Read anew on each call, unlike screenWidth, which is fixed when the class loads. These are
     * system metrics, not the window's.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

package ui;

import android.os.Build;
import android.view.View;

import screen.ShadowConfig;

/**
 * Shadow styling of a page's header shadow view.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Lifts the view by the style's elevation (ShadowConfig.DEFAULT: the page header's). */
    public static void setShadowStyle(View view, int style) {
        float density = view.getResources().getDisplayMetrics().density;
        // The style is read as dp. DEFAULT gives 4 dp and any other value that many dp; for
        // example, 2 on a density of 3 gives 6 px.
        view.setElevation(style == ShadowConfig.DEFAULT ? 4 * density : style * density);
    }

    /** The colour of the shadow the view casts. */
    public static void setShadowColor(View view, int color) {
        // Shadow colours exist only from API 28 (P); on older systems this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }

    /** Moves the view's content below the status bar that the page draws under. */
    public static void fitStatusBar(View view) {
        int height = com.meizu.mznfcpay.ui.ScreenMetrics.getStatusBarHeight(view.getResources());
        // Adds to the current top padding, so a second call pushes the content down again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Sets the view's top margin (px), keeping its other margins. */
    public static void setTopMargin(View view, int topMargin) {
        // The layout params must be margin params or the cast throws. Setting them again makes the
        // new margin take effect.
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    /** Sets the view's padding (px). */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}

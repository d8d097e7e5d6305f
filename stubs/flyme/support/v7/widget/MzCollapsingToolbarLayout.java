/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.MzCollapsingToolbarLayout
 * (not served by any registry): the action bar's collapsing title area, which a page scales and
 * moves while it animates the toolbar away and back.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MzCollapsingToolbarLayout extends FrameLayout {

    public MzCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public MzCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales the title area and moves it up by the offset (negative) during the animation. */
    public void setTitleTransform(float scale, float translationY) {
        setScaleX(scale);
        setScaleY(scale);
        setTranslationY(translationY);
    }

    /** Lays the title area out again once the animation has ended or was cancelled. */
    public void finishTitleTransform() {
        requestLayout();
    }
}

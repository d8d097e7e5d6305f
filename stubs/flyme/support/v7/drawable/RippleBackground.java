/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.drawable.RippleBackground (not served by
 * any registry): a background ripple for the given view, in the colour the style attribute names in the
 * view's theme, else the theme's highlight colour.
 */
package flyme.support.v7.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;

public class RippleBackground extends RippleDrawable {

    public RippleBackground(View view, int defStyleAttr) {
        super(ColorStateList.valueOf(highlightColor(view, defStyleAttr)), null, null);
    }

    private static int highlightColor(View view, int attr) {
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0x1f000000;
    }
}

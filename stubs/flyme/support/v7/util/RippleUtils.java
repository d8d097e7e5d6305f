/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.util.RippleUtils (not served by any
 * registry): applyDefaultRipple gives the view the theme's default ripple as its background, unless it has a
 * ripple already.
 */
package flyme.support.v7.util;

import android.graphics.drawable.RippleDrawable;
import android.view.View;

import flyme.support.v7.drawable.RippleBackground;

public class RippleUtils {

    public static void applyDefaultRipple(View view) {
        if (!(view.getBackground() instanceof RippleDrawable)) {
            view.setBackground(new RippleBackground(view, android.R.attr.colorControlHighlight));
        }
    }
}

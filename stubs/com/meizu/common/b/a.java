/*
 * Stand-in for the maker's common-widget animation class com.meizu.common.b.a (an obfuscated name, not served by
 * any registry): a cubic Bezier easing curve through (0,0), the two control points and (1,1), the platform
 * PathInterpolator.
 */
package com.meizu.common.b;

import android.view.animation.PathInterpolator;

public class a extends PathInterpolator {

    public a(float controlX1, float controlY1, float controlX2, float controlY2) {
        super(controlX1, controlY1, controlX2, controlY2);
    }
}

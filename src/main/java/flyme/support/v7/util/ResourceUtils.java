/*
 * Looks up layout metrics and adjusts ripple feedback. It reads the action bar height from the
 * theme and the status bar height from the platform's internal dimension resource, falling back to
 * a library dimension, and caches the status bar value for the life of the process. It can also
 * place a square ripple hotspot centred in a view.
 */
package flyme.support.v7.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import flyme.support.v7.appcompat.R;

public class ResourceUtils {
    private static Integer statusBarHeight;
    private static int defaultStatusBarHeight = -1;

    public static int getActionBarSize(Context context) {
        TypedValue tv = new TypedValue();
        // complexToDimensionPixelSize converts the attribute's complex value with the current
        // display metrics, so 56dp at density 3 yields 168 pixels.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.mz_action_bar_default_height_appcompat); // A fallback incase attr does not exist.
        }
    }

    public static int getStatusBarHeight(Context context) {
        try {
            // The first result, reflective or fallback, is cached in a static field, so later
            // calls ignore their context and return that value even if display metrics change.
            if (statusBarHeight == null) {
                final String ANDROID_R_DIMEN_CLS = "com.android.internal.R$dimen";
                final String STATUS_BAR_HEIGHT_RES_FIELD_NAME = "status_bar_height";
                Class<?> clazz = Class.forName(ANDROID_R_DIMEN_CLS);
                Object object = clazz.newInstance();
                final int heightResId = Integer.parseInt(clazz.getField(STATUS_BAR_HEIGHT_RES_FIELD_NAME).get(object).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(heightResId);
            }
        } catch (Exception e) {
            Log.e("ResurceUtils", "get status bar height fail", e);
            statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        return statusBarHeight;
    }

    public static void applyDefaultRipple(View view) {
        // 70dp converted to pixels and truncated; at density 2 that is 140.
        int size = (int) (70 * view.getContext().getResources().getDisplayMetrics().density);
        setRippleHotspot(view, size, false);
    }

    public static void setRippleHotspot(View view, int size, boolean withPadding) {
        Drawable drawable = view.getBackground();
        if (drawable == null || !(drawable instanceof RippleDrawable)) {
            return;
        }

        // Integer division halves first, so size 140 gives 70 / 1.414, truncated to a radius of
        // 49, and a hotspot square 98 pixels wide.
        int radius = (int) (size / 2 / Math.sqrt(2));

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int paddingOffsetX = 0;
        int paddingOffsetY = 0;

        // With padding, the centre moves by half the left-minus-right and top-minus-bottom
        // difference: width 200 with padding 20 left and 0 right centres at 110 instead of 100.
        if (withPadding) {
            paddingOffsetX = view.getPaddingLeft() - view.getPaddingRight();
            paddingOffsetY = view.getPaddingTop() - view.getPaddingBottom();
        }

        width += paddingOffsetX;
        height += paddingOffsetY;

        int left;
        int top;
        int right;
        int bottom;

        left = width / 2 - radius;
        top = height / 2 - radius;
        right = width / 2 + radius;
        bottom = height / 2 + radius;

        DrawableCompat.setHotspotBounds(drawable, left, top, right, bottom);
    }
}

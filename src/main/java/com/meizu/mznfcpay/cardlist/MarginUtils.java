/*
 * Static helpers that set a view's margins or size through its MarginLayoutParams and write the
 * params back so the layout updates. Negative margin arguments and zero size arguments leave that
 * value unchanged. The pay view top margin comes from a dimension resource and is reduced by the
 * quick pay footbar height when the app is in quick pay mode.
 */
package com.meizu.mznfcpay.cardlist;

import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.DimenUtils;

public class MarginUtils {
    /**
     * Does nothing when the root view or the child with that id is missing.
     */
    public static void setTopMarginById(int topMarginId, View v) {
        if (v == null) {
            return;
        }
        View view = v.findViewById(topMarginId);
        if (view == null) {
            return;
        }
        setPayViewTopMargin(view);
    }
    public static void setPayViewTopMargin(View view) {
        setTopMargin(view, getPayViewTopMargin());
    }

    /**
     * Subtracting the footbar height can give a negative result, which setTopMargin then ignores.
     */
    public static int getPayViewTopMargin() {
        int margin = DimenUtils.getDimenPixelSize(R.dimen.pay_view_top_margin);
        if (MeizuPayApp.isQuickPayMode()) {
            margin -= DimenUtils.getDimenPixelSize(R.dimen.quickpay_footbar_height);
        }
        return margin;
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException;
     * a negative top keeps the current margin.
     */
    public static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (top >= 0) {
            p.topMargin = top;
        }
        view.setLayoutParams(p);
    }

    public static void setTopAndBottomMargin(View view, int top, int bottom) {
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (top >= 0) {
            p.topMargin = top;
        }
        if (bottom >= 0) {
            p.bottomMargin = bottom;
        }
        view.setLayoutParams(p);
    }

    public static void setLeftAndRightMargin(View view, int left, int right) {
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (left >= 0) {
            p.leftMargin = left;
        }
        if (right >= 0) {
            p.rightMargin = right;
        }
        view.setLayoutParams(p);
    }

    /**
     * Zero keeps the current value, while negative values such as MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) are applied.
     */
    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (width != 0) {
            p.width = width;
        }
        if (height != 0) {
            p.height = height;
        }
        view.setLayoutParams(p);
    }
}

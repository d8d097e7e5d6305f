/*
 * Carries display attributes shared by homepage entries, such as icon, text, colors, sizes and
 * action, and applies them to views. Each apply method acts only when its field holds a usable
 * value, so unset fields leave the view unchanged.
 */
package com.meizu.mznfcpay.homepage.model;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.common.util.DensityUtils2;

import androidx.annotation.Keep;

@Keep
public class IItem {

    public String icon;
    public String text;

    public String bgColor;
    public int width = -1;
    public int height = -1;
    public String textColor;
    public int textSizePx;
    public String action;
    public int func_id;
    public int iconWidth = -1;
    public int iconHeight = -1;

    public String tag = "";

    /**
     * Parsed textColor cache; 0 means not parsed yet, so a color parsing to 0 is parsed again each
     * call, and a changed textColor is not re-read.
     */
    private int mTextColor;

    public void applyTextSize(TextView textView) {
        if (textSizePx > 0) {
            // Integer division, e.g. 40 px becomes 13, passed in setTextSize's default unit.
            textView.setTextSize(textSizePx / 3);
        }
    }

    public void applyTextColor(TextView textView) {
        // Only colors starting with '#' are used. An empty string is ignored.
        if (textColor != null && textColor.startsWith("#")) {
            if (mTextColor == 0) {
                mTextColor = Color.parseColor(textColor);
            }
            textView.setTextColor(mTextColor);
        }
    }

    public void applyRectBgColor(View view) {
        if (bgColor != null && bgColor.startsWith("#")) {
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            // One 4 dp radius repeated for the x and y of all four corners.
            final int r = DensityUtils2.dp2px(4.0F);
            shapeDrawable.setShape(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r,}, null, null));
            shapeDrawable.getPaint().setColor(Color.parseColor(bgColor));
            view.setBackground(shapeDrawable);
        }
    }

    public boolean isEmpty() {
        // Only action, text and icon count; colors and sizes do not make an item non-empty.
        return action == null && text == null && icon == null;
    }
}

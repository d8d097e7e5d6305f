/*
 * A Button whose text size can follow a gear given by a shared TextSizeGearGetter. The XML
 * constructor reads the emojiAttrDynamicTextSize flag and records the base size;
 * applyScaledTextSize derives a scaled size from that base and the current gear and applies it at
 * construction, on each layout and whenever the size is set from outside.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.font.TextSizeGearGetter;
import com.ali.user.mobile.utils.DensityUtil;

/**
 * A button that can automatically adjust the size of text that it contains.
 * @see TextSizeGearGetter#getGear()
 */
public class APButton extends Button{

    /**
     * False unless the XML attribute turns it on, so buttons built in code never scale.
     */
    private boolean autoSizeEnabled = false;
    /**
     * Text size in pixels as last set by the caller or the style, before gear scaling; each
     * scaling starts from this, not from the current size.
     */
    private float baseTextSize;

    /**
     * Shared by every APButton; while it is null no button scales.
     */
    private static TextSizeGearGetter textSizeGearGetter;

    public APButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.emojiAttrStyleable);
        autoSizeEnabled = array.getBoolean(R.styleable.emojiAttrDynamicTextSize, false);
        baseTextSize = getTextSize();
        array.recycle();
        applyScaledTextSize();
        Log.i("APButton", "APButton"+attrs+theme);
    }

    public APButton(Context context) {
        super(context);
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

    public APButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b1) {
        super.onLayout(b, l, t, r, b1);
        applyScaledTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The new size becomes the base, and the gear is then applied on top of it.
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

    /**
     * Scales the base text size to the current gear when auto sizing is enabled.
     */
    private void applyScaledTextSize() {
        if (!autoSizeEnabled || textSizeGearGetter == null) {
            return;
        }
        int gear = textSizeGearGetter.getGear();
        float textSizeInSp = DensityUtil.px2sp(getContext(), baseTextSize);
        float scaledTextSize = DensityUtil.scaleTextSize(textSizeInSp, gear);
        float lastTextSize = DensityUtil.px2sp(getContext(), getTextSize());
        // Skipping the setter when the size already matches keeps each layout pass from setting it
        // again.
        if (DensityUtil.isFloatEqual(lastTextSize, scaledTextSize)) {
            return;
        }
        // The parent's setter bypasses the override above, so the scaled value never replaces
        // baseTextSize and repeated passes do not compound.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledTextSize);
    }

    /**
     * Get the current font size gear getter
     * @return
     */
    public static TextSizeGearGetter getTextSizeGearGetter() {
        return textSizeGearGetter;
    }

    /**
     * Set the font size gear acquirer
     * @param textSizeGearGetter
     */
    public static void setTextSizeGearGetter(TextSizeGearGetter textSizeGearGetter) {
        APButton.textSizeGearGetter = textSizeGearGetter;
    }
}

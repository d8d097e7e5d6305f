/*
 * A CheckBox with the same gear-based text scaling as APButton but its own static
 * TextSizeGearGetter, so each class must be given a getter separately. Both XML constructors go
 * through readAttributes, which reads the emojiAttrDynamicTextSize flag, records the base size and
 * applies scaling; later layouts and outside setTextSize calls apply it again from the stored
 * base.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.font.TextSizeGearGetter;
import com.ali.user.mobile.utils.DensityUtil;

/**
 * A checkbox that can automatically adjust the size of text that it contains.
 */
public class APCheckBox extends CheckBox {
    private boolean autoSizeEnabled = false;
    private float baseTextSize;
    /**
     * Static, so one getter serves every checkbox; leaving it null turns scaling off for all of
     * them.
     */
    private static TextSizeGearGetter textSizeGearGetter;



    /**
     * Built in code, the flag stays false, so the call below returns without scaling.
     */
    public APCheckBox(Context context) {
        super(context);
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

    public APCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public APCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b1) {
        super.onLayout(b, l, t, r, b1);
        applyScaledTextSize();
    }



    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

    /**
     * Read attribute
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // The flag defaults to false when the attribute is absent; the array is recycled before
        // scaling since nothing more is read from it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.emojiAttrStyleable);
        autoSizeEnabled = array.getBoolean(R.styleable.emojiAttrDynamicTextSize, false);
        baseTextSize = getTextSize();
        array.recycle();
        applyScaledTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
        applyScaledTextSize();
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
        // Scaling works in sp: the pixel base goes through DensityUtil.px2sp, is scaled for the
        // gear, and is compared with the current size converted the same way.
        float scaledTextSize = DensityUtil.scaleTextSize(textSizeInSp, gear);
        float lastTextSize = DensityUtil.px2sp(getContext(), getTextSize());
        if (DensityUtil.isFloatEqual(lastTextSize, scaledTextSize)) {
            return;
        }
        // Using the parent setter keeps the override from storing the scaled size as the new base,
        // which would make each pass scale the last result again.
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
        APCheckBox.textSizeGearGetter = textSizeGearGetter;
    }
}

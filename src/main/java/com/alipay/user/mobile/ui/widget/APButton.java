/*
 * A Button whose click listeners are wrapped through APViewEventHelper and whose text size can
 * follow a font gear shared by the whole process. The XML attribute alipay_dynamicTextSize turns
 * scaling on, baseTextSize keeps the unscaled size in pixels, and applyScaledTextSize derives the
 * shown sp size from that base and the gear reported by the static TextSizeGearGetter. Scaling is
 * applied again after construction, after each explicit setTextSize call and on every layout pass,
 * so a gear change shows up at the next layout.
 */
package com.alipay.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import com.alipay.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.APViewEventHelper;
import com.alipay.user.mobile.ui.widget.font.TextSizeGearGetter;
import com.alipay.user.mobile.utils.DensityUtil;

/**
 * 点击监听经过包装、可按字体档位动态调整字号的Button
 */
public class APButton extends Button implements APViewInterface {


    public APButton(Context context) {
        super(context);
        // Here dynamicTextSize is still false, so the call below leaves the size as it is; only
        // the base size is recorded.
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

    private boolean dynamicTextSize = false;
    private float baseTextSize;

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.alipay_emojiAttr);

        dynamicTextSize = a.getBoolean(R.styleable.alipay_emojiAttr_alipay_dynamicTextSize, false);

        // Read after super has applied the XML textSize, so the base is the declared size before
        // any scaling.
        baseTextSize = getTextSize();

        a.recycle();

        applyScaledTextSize();
    }

    public APButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        readAttributes(context, attrs);
        Log.i("APButton", "APButton" + attrs + theme);
    }

    private void applyScaledTextSize() {
        // Nothing happens until both the attribute is set and a gear getter is installed. The
        // target size is derived from baseTextSize rather than the current size, so repeated
        // layouts never compound the scaling.
        if (dynamicTextSize && textSizeGearGetter != null) {
            int gear = textSizeGearGetter.getCurrentGear();
            float newSizePx = DensityUtil.getTextSize(DensityUtil.px2sp(getContext(), baseTextSize), gear);
            float currentSpSize = DensityUtil.px2sp(getContext(), getTextSize());

            //只有当字体大小改变时才更新字体
            if (!DensityUtil.isValueEqule(currentSpSize, newSizePx)) {
                // Calls super directly, bypassing the override below, so baseTextSize keeps the
                // unscaled value.
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizePx);
            }
        }
    }

    public APButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Static, so one getter serves every APButton; installing it affects each instance at its next
     * layout.
     */
    private static TextSizeGearGetter textSizeGearGetter;

    public static TextSizeGearGetter getTextSizeGearGetter() {
        return textSizeGearGetter;
    }

    public static void setTextSizeGearGetter(TextSizeGearGetter textSizeGearGetter) {
        APButton.textSizeGearGetter = textSizeGearGetter;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScaledTextSize();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A caller-set size becomes the new unscaled base, and the gear is then applied on top of
        // it.
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

}

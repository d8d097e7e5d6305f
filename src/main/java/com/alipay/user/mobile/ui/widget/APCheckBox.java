/*
 * A CheckBox whose click listeners are wrapped through APViewEventHelper and whose text size can
 * follow a shared font gear. When the alipay_dynamicTextSize attribute is true, baseTextSize holds
 * the unscaled pixel size. applyScaledTextSize then recomputes the shown sp size from that base
 * and the gear of the static TextSizeGearGetter. This runs after construction, after explicit
 * setTextSize calls and after every layout.
 */
package com.alipay.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.alipay.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.APViewEventHelper;
import com.alipay.user.mobile.ui.widget.font.TextSizeGearGetter;
import com.alipay.user.mobile.utils.DensityUtil;

/**
 * 点击监听经过包装、可按字体档位动态调整字号的CheckBox
 */
public class APCheckBox extends CheckBox implements APViewInterface {

    private boolean dynamicTextSize = false;
    private float baseTextSize;

    public APCheckBox(Context context) {
        super(context);
        // No attributes are read here, so scaling stays off and this only records the base size.
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.alipay_emojiAttr);

        dynamicTextSize = a.getBoolean(R.styleable.alipay_emojiAttr_alipay_dynamicTextSize, false);

        // Taken after super applied the XML textSize, so it is the declared size before scaling.
        baseTextSize = getTextSize();

        a.recycle();

        applyScaledTextSize();
    }

    public APCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    private void applyScaledTextSize() {
        // Scaling needs both the attribute and an installed getter; because it starts from
        // baseTextSize, running it on each layout gives the same result for the same gear.
        if (dynamicTextSize && textSizeGearGetter != null) {
            int gear = textSizeGearGetter.getCurrentGear();
            float newSizePx = DensityUtil.getTextSize(DensityUtil.px2sp(getContext(), baseTextSize), gear);
            float currentSpSize = DensityUtil.px2sp(getContext(), getTextSize());

            //只有当字体大小改变时才更新字体
            if (!DensityUtil.isValueEqule(currentSpSize, newSizePx)) {
                // Goes to super so the override below does not overwrite baseTextSize with the
                // scaled size.
                super.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizePx);
            }
        }
    }

    public APCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Shared by every APCheckBox and set separately from APButton's getter.
     */
    private static TextSizeGearGetter textSizeGearGetter;

    public static TextSizeGearGetter getTextSizeGearGetter() {
        return textSizeGearGetter;
    }

    public static void setTextSizeGearGetter(TextSizeGearGetter textSizeGearGetter) {
        APCheckBox.textSizeGearGetter = textSizeGearGetter;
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
        baseTextSize = getTextSize();
        applyScaledTextSize();
    }

}

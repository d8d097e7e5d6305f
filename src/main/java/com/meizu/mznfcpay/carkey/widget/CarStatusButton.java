/*
 * Shows one car control button as an icon with a loading spinner stacked over it, and maps an
 * integer status onto the icon's selected, activated, clickable and alpha states. The icon
 * drawable is expected to be a StateListDrawable whose entries are LayerDrawables with fixed layer
 * ids; setIconUnSelectedBg and the alpha step recolor or fade those layers, and only do so on
 * Android Q and later.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meizu.common.widget.LoadingView;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.elterix.net.R;

import flyme.support.v7.util.DensityUtils;

public class CarStatusButton extends FrameLayout {

    public ImageView iconView;
    public LoadingView loadingView;

    public int imageResId;

    public CarStatusButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarStatusButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CarStatusButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        iconView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The icon and the loading view share the same match-parent params and sit on top of each
        // other, with the loading view added last and drawn above.
        addView(iconView, params);
        loadingView = new LoadingView(getContext(), dpToPx(12), dpToPx(1));
        final GradientDrawable loadingBg = getLoadingBg();
        loadingView.setBackground(loadingBg);
        addView(loadingView, params);
    }

    private GradientDrawable getLoadingBg() {
        GradientDrawable loadingBg = new GradientDrawable();
        loadingBg.setCornerRadius(dpToPx(15.5f));
        loadingBg.setColor(getResources().getColor(R.color.car_status_button_loading_bg));
        return loadingBg;
    }

    public final int dpToPx(float dp) {
        // In the layout editor preview this assumes a density of 3, e.g. 12 dp becomes 36 px,
        // instead of calling DensityUtils.
        if (isInEditMode()) {
            return (int) (3 * dp);
        }
        return DensityUtils.dp2px(getContext(), dp);
    }

    public ImageView getImageView() {
        return iconView;
    }

    @Override
    public boolean isSelected() {
        // Selection is read from the icon, which setSelected keeps in step with this view.
        return iconView.isSelected();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        iconView.setActivated(activated);
    }

    public void setIconUnSelectedBg(int color) {
        // The selected look is left untouched; only the default-state entry is recolored.
        if (isSelected()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // findStateDrawableIndex and getStateDrawable are public only from Android Q, hence
            // the version check.
            StateListDrawable iconDrawable = ((StateListDrawable) iconView.getDrawable());
            if (iconDrawable == null) {
                return;
            }


            // normal
            int normalIndex = iconDrawable.findStateDrawableIndex(new int[]{});
            LayerDrawable layerDrawable = (LayerDrawable) iconDrawable.getStateDrawable(normalIndex);
            if (layerDrawable != null) {
                GradientDrawable unSelectedBg = (GradientDrawable) layerDrawable.findDrawableByLayerId(2131296603);
                unSelectedBg.setColor(color);
            }
        }
    }

    public void setImageResource(int resId) {
        this.imageResId = resId;
        iconView.setImageResource(resId);
    }

    /**
     * Builds the same 15.5 dp rounded background as getLoadingBg, using the given color.
     */
    public void setLoadingBg(@ColorInt int color) {
        if (loadingView != null) {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(dpToPx(15.5f));
            gradientDrawable.setColor(color);
            loadingView.setBackground(gradientDrawable);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
    }

    public void setStatus(int status) {
        setCarCtrView(status);
    }

    /**
     * Status 1001 only swaps the icon for the spinner and leaves clickability as it was. Any other
     * status shows the icon: 1004 activates it, 1002 selects it, and others clear both. For
     * example, status 1000 clears both, disables clicks and sets alpha 51 out of 255.
     */
    private void setCarCtrView(int status) {
        if (status != 1001) {
            if (status == 1004) {
                setActivated(true);
                setSelected(false);
            } else {
                setSelected(status == 1002);
                setActivated(false);
            }
            iconView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            // 1000 时按钮不可点击并降低图标透明度
            setClickable(status != 1000);
            // Must come after setSelected above, because setCarCtrIconAlpha picks the selected or
            // default entry from isSelected.
            setCarCtrIconAlpha(status == 1000 ? 51 : 255);
            ActivityUtil.adjustForFontScale(iconView);
        } else {
            // 显示加载中
            iconView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Fades the icon layer of whichever state entry matches the current selection; the other entry
     * keeps its alpha.
     */
    private void setCarCtrIconAlpha(int alpha) {
        StateListDrawable stateListDrawable = (StateListDrawable) iconView.getDrawable();
        if (stateListDrawable == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isSelected()) {
                int index = stateListDrawable.findStateDrawableIndex(new int[]{android.R.attr.state_selected});
                LayerDrawable selected = (LayerDrawable) stateListDrawable.getStateDrawable(index);
                if (selected != null) {
                    Drawable iconDrawable = selected.findDrawableByLayerId(2131296604);
                    if (iconDrawable != null) {
                        iconDrawable.setAlpha(alpha);
                    }
                }
            } else {
                int index = stateListDrawable.findStateDrawableIndex(new int[]{});
                LayerDrawable normal = (LayerDrawable) stateListDrawable.getStateDrawable(index);
                if (normal != null) {
                    Drawable icon = normal.findDrawableByLayerId(2131296605);
                    if (icon != null) {
                        icon.setAlpha(alpha);
                    }
                }
            }
        }
    }
}

/*
 * Presents one control-center menu tile that switches between a spinner view and an icon-and-label
 * view according to an operate bean's status code. bindOperate sends each status to exactly one
 * show method, and bindOperateDimmed then overrides the alpha that method left. onFinishInflate
 * looks up the child views and creates a CarCtrlCenterLoadingView inside the loading container, so
 * the bind and show methods need an inflated tile.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

/**
 * 应用功能菜单项组件
 */
public class CarCtrlCenterItemView extends FrameLayout {
    /**
     * These views are looked up or created in onFinishInflate and stay null before it runs.
     */
    public ImageView icon;
    public TextView nameText;
    public LinearLayout normalContainer;
    public LinearLayout loadingContainer;
    public CarCtrlCenterLoadingView loadingView;

    public CarCtrlCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarCtrlCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CarCtrlCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // ========================
    // 公开数据绑定方法
    public void bindOperate(CarOperateType.OperateBean bean) {
        // A null bean leaves the tile exactly as it was.
        if (bean == null) return;

        // Status 1001 selects the loading state, 1002 the completed state, 1004 the failed state,
        // and every other status, unknown ones included, the normal state.
        if (bean.getStatus() == 1001) {
            showLoading();
        } else if (bean.getStatus() == 1002) {
            showCompleted(bean);
        } else if (bean.getStatus() == 1004) {
            showFailed(bean);
        } else {
            showNormal(bean);
        }
    }

    /**
     * @param dimmed true 时两个 icon 文字都置为 0.2 透明度；
     *               false 时按 status 做常规透明度处理。
     */
    public void bindOperateDimmed(CarOperateType.OperateBean bean, boolean dimmed) {
        bindOperate(bean);
        // Alpha is applied after bindOperate so it overrides whatever the show method set.
        applyAlpha(bean, dimmed);
    }

    /**
     * Undimmed, the label returns to full alpha, but the icon is 1.0 only for statuses 1002 and
     * 1004. Status 1001 or a null bean gives the icon 0.6.
     */
    public final void applyAlpha(CarOperateType.OperateBean bean, boolean dimmed) {
        if (dimmed) {
            icon.setAlpha(0.2f);
            nameText.setAlpha(0.2f);
        } else {
            boolean isCompleted = bean != null &&
                    (bean.getStatus() == 1002 ||
                     bean.getStatus() == 1004);
            icon.setAlpha(isCompleted ? 1.0f : 0.6f);
            nameText.setAlpha(1.0f);
        }
    }

    // ========================
    // 状态切换方法
    public final void showLoading() {
        // The spinner's own setVisibility(VISIBLE) already starts it. showSpinner then finds it
        // running and does not build a second animator.
        normalContainer.setVisibility(GONE);
        loadingContainer.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingView.showSpinner();
        loadingContainer.setBackgroundResource(R.drawable.bg_carkey_menu_item);
        ActivityUtil.applyLoadingEffect(loadingContainer);
    }

    public final void showNormal(CarOperateType.OperateBean bean) {
        // setVisibility(GONE) on the spinner already cancels its animator, so the following
        // stopSpin finds nothing left to cancel.
        loadingContainer.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        loadingView.stopSpin();
        normalContainer.setVisibility(VISIBLE);
        icon.setImageResource(CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
        // SRC_IN keeps only the icon's shape and paints it in the resource color. The completed
        // and failed states clear this tint.
        icon.setColorFilter(getContext().getColor(R.color.ctrl_center_icon_color),
                PorterDuff.Mode.SRC_IN);
        nameText.setText(bean.getName());
        nameText.setTextColor(getContext().getResources().getColor(R.color.fd_sys_color_on_surface_variant_default));
        normalContainer.setBackgroundResource(R.drawable.bg_carkey_menu_item);
        ActivityUtil.applyIconEffect(icon);
    }

    /**
     * A theme-dependent background and a white label are used, and the icon keeps its own colors
     * because the tint is cleared.
     */
    public final void showCompleted(CarOperateType.OperateBean bean) {
        loadingContainer.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        loadingView.stopSpin();
        normalContainer.setVisibility(VISIBLE);
        normalContainer.setBackgroundResource(ThemeUtils.getIconColorRes(getContext()));
        icon.setImageResource(CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
        nameText.setText(bean.getName());
        nameText.setTextColor(getContext().getResources().getColor(R.color.white));
        icon.clearColorFilter();
        ActivityUtil.applyActiveEffect(normalContainer);
    }

    /**
     * Performs the same steps as showCompleted. The two differ only in the status passed when
     * choosing the icon resource.
     */
    public final void showFailed(CarOperateType.OperateBean bean) {
        loadingContainer.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        loadingView.stopSpin();
        normalContainer.setVisibility(VISIBLE);
        normalContainer.setBackgroundResource(ThemeUtils.getIconColorRes(getContext()));
        icon.setImageResource(CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
        nameText.setText(bean.getName());
        nameText.setTextColor(getContext().getResources().getColor(R.color.white));
        icon.clearColorFilter();
        ActivityUtil.applyActiveEffect(normalContainer);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        normalContainer = findViewById(R.id.normal_state);
        loadingContainer = findViewById(R.id.loading_container);
        // The spinner is created in code, not found in the layout, and added as a child of
        // loading_container.
        loadingView = new CarCtrlCenterLoadingView(getContext());
        loadingContainer.addView(loadingView);
        icon = findViewById(R.id.menu_icon);
        nameText = findViewById(R.id.menu_name);
    }
}

/*
 * Drives the car key payment screen by switching among a fingerprint verify view, a tap-to-pay
 * countdown view, a success view, an error view and a car operation panel, with each public show
 * or reset method hiding some of them and showing one. Child views are looked up in
 * onFinishInflate, so every other method needs inflation to have finished first. showCarKeyItem
 * and showPaySuccessDetail share lastSuccessTime and two posted runnables: a success result stays
 * up for 4000 ms before refreshView restores the idle screen, and an error delays that refresh by
 * 3000 ms. A window-insets listener stores the usable height in layoutOffset, which resizeLayout
 * and refreshView use to pick smaller margins on short screens.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType.OperateBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.entrancecard.ui.widget.CloseToSwipeView;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.NfcPayFinishView;
import com.meizu.mznfcpay.widget.PayErrorView;

import screen.ShadowConfig;

import flyme.support.v7.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import log.Logger2;

import com.meizu.mznfcpay.cardlist.MarginUtils;

/**
 * 车钥匙支付View
 */
public class CarKeyPayView extends FrameLayout {

    public FpVerifyView verifyView;
    public NfcPayFinishView finishView;
    public CloseToSwipeView closeToSwipeView;
    public CarOperationPanelView operationPanel;
    public TextView titleText;
    public PayErrorView errorView;

    /**
     * When true, refreshView shows the countdown on the swipe view; when false it hides it.
     */
    public boolean fpVerifyEnabled = true;
    /**
     * Last item passed to showCarKeyItem; refreshView reads it to choose the tip text, and
     * successHideRunnable passes it back in once the success display time ends.
     */
    public CarKeyItem carKeyItem;

    /**
     * Kept as one instance so removeCallbacks can cancel an earlier post of the same refresh.
     */
    public final Runnable refreshRunnable = this::refreshView;
    public final Runnable successHideRunnable = new Runnable() {
        @Override
        public void run() {
            // 检测View是否会回收了，如果回收则不处理
            if (!isAttachedToWindow()) {
                return;
            }
            showCarKeyItem(carKeyItem);
        }
    };

    /**
     * Usable height in px, equal to the screen height minus the top and bottom system bar insets.
     * It stays 0 until the first insets dispatch, and at 0 resizeLayout does nothing and
     * refreshView keeps the default top margin.
     */
    public int layoutOffset = 0;

    public CarKeyPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarKeyPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CarKeyPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Puts the verify view into its locked-out display and closes the countdown and the operation
     * panel; the finish and error views are left as they are.
     */
    public void resetViews() {
        verifyView.showLockedOut();
        closeToSwipeView.hideCountDown();
        operationPanel.hidePanel();
    }

    public void stopVerify() {
        verifyView.stopFingerprint();
    }

    public void setVerifyEnabled(boolean enable) {
        verifyView.setFingerprintMode(enable);
        closeToSwipeView.hideCountDown();
        finishView.hide();
        errorView.hide();

        operationPanel.hidePanel();
    }

    public void showVerifyFinished() {
        verifyView.hide();
        closeToSwipeView.cancelCountDown();
    }

    public void setOnBtnClickListener(CarOperationPanelView.OperateListener listener) {
        operationPanel.setOnOperateListener(listener);
    }

    @Deprecated
    public void setPayViewListener(FpVerifyView.PayViewListener notifier) {
        verifyView.setPayViewListener(notifier);
    }

    public void setPwdVerifyEnabled(boolean enabled) {
        verifyView.setPwdVerifyEnabled(enabled);
    }

    /**
     * The same remaining duration goes in as both arguments; for example lockoutUntil 30000 and
     * currentTime 10000 start a 20000 ms countdown.
     */
    public void showLockout(long lockoutUntil, long currentTime) {
        verifyView.startLockoutCountdown(lockoutUntil - currentTime, lockoutUntil - currentTime);
        closeToSwipeView.hideCountDown();
        finishView.hide();
        errorView.hide();

        operationPanel.hidePanel();
    }

    public void showFingerprintError() {
        verifyView.showTryAgain();
        closeToSwipeView.hideCountDown();
        finishView.hide();
        errorView.hide();

        operationPanel.hidePanel();
    }

    /**
     * Set by showPaySuccessDetail. It is 0 before any success, so the 4000 ms check in
     * showCarKeyItem fails and the screen refreshes at once.
     */
    public long lastSuccessTime;

    /**
     * Chooses when the idle screen returns: after 3000 ms if the error page is up, after the rest
     * of the 4000 ms success window if a recent success is showing, otherwise at once.
     */
    public void showCarKeyItem(CarKeyItem carKeyItem) {
        this.carKeyItem = carKeyItem;
        // Cancels any queued refresh so that repeated calls leave at most one pending.
        removeCallbacks(refreshRunnable);
        if (errorView.getVisibility() == View.VISIBLE) {
            postDelayed(refreshRunnable, 3000L);
        } else if (finishView.getVisibility() == View.VISIBLE && System.currentTimeMillis() - lastSuccessTime < 4000) {
            // Drops the success-hide post made by showPaySuccessDetail, so only the recalculated
            // one below fires.
            removeCallbacks(successHideRunnable);
            // The delay is the time left of the 4000 ms. For example, a success
            // shown 1000 ms ago gives a 3000 ms delay.
            postDelayed(successHideRunnable, 4000L - (System.currentTimeMillis() - lastSuccessTime));
            Logger2.w("CarKeyPayView", "showNfcPayView: skip!!! success view has been shown in 3s");
        } else {
            refreshView();
        }
    }

    /**
     * Restores the idle screen: hides verify, finish and error, shows the operation panel, and
     * sets the title to the normal or passive-unlock tip.
     */
    public void refreshView() {
        verifyView.hide();
        if (fpVerifyEnabled) {
            closeToSwipeView.showCountDown();
        } else {
            closeToSwipeView.hideCountDown();
        }
        finishView.hide();
        errorView.hide();

        operationPanel.show();

        int tipTextId;
        // 支持UWB与无感
        boolean uwbPassiveSupport = carKeyItem != null
                && DeviceUtils.isPassiveUnlockSupported()
                && ((carKeyItem.supportsUwb()
                && CCCCarKeyHelper.isUwbEnabled()) || (!TextUtils.isEmpty(carKeyItem.getBleIdentifier())
                && carKeyItem.isBlePassiveUnlockEnabled()));
        if (uwbPassiveSupport) {
            tipTextId = R.string.car_key_pay_tip_passive;
        } else {
            tipTextId = R.string.car_key_pay_tip;
        }
        String tips = getContext().getString(tipTextId);

        if (operationPanel.getVisibility() == View.VISIBLE) {
            int margin;
            // Uses a 5 dp top margin only when the usable height is known and below 800 dp, e.g.
            // 2240 px at a density of 3 is about 747 dp; otherwise it uses the dimension resource.
            if (layoutOffset > 0 && DensityUtils.px2dp(getContext(), layoutOffset) < 800) {
                margin = DensityUtils2.dp2px(5);
            } else {
                margin = DensityUtils2.getDimenPx(R.dimen.car_key_pay_content_margin_top);
            }
            MarginUtils.setTopMargin(findViewById(R.id.car_key_pay_content),margin);
        }

        titleText.setText(tips);
    }

    public void showPaySuccess(String msg) {
        showPaySuccessDetail(msg, "", "");
    }

    /**
     * Shows the success view with msg, restarts the 4000 ms success-hide timer, and records the
     * time that showCarKeyItem compares against. The operation panel's visibility is not changed
     * here.
     */
    public void showPaySuccessDetail(String msg, String desc, String btnText) {
        Logger2.d("showPaySuccess");
        verifyView.hide();
        closeToSwipeView.hideCountDown();
        errorView.hide();
        finishView.show();
        finishView.setResultView1Text(msg);
        removeCallbacks(successHideRunnable);
        postDelayed(successHideRunnable, 4000L);
        lastSuccessTime = System.currentTimeMillis();
    }

    public void showErrorMessage(String msg, String desc) {
        verifyView.hide();
        closeToSwipeView.hideCountDown();
        finishView.hide();
        // The retry option is enabled only when desc is non-empty; showMessage always supplies the
        // default retry string as desc.
        errorView.showErrorWithRetry(msg, desc, !TextUtils.isEmpty(desc));
        operationPanel.hidePanel();
    }

    public void showDefaultError() {
        showMessage(getResources().getString(R.string.car_key_pay_default_error));
    }

    /**
     * Unlike setVerifyEnabled, this always switches fingerprint mode on.
     */
    public void resetToVerify() {
        verifyView.setFingerprintMode(true);
        closeToSwipeView.hideCountDown();
        finishView.hide();
        errorView.hide();
        operationPanel.hidePanel();
    }

    /**
     * True only while the error page is visible.
     */
    public boolean isErrorViewVisible() {
        return errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * The panel receives the whole list and filters ids 900 and 901 out itself. For example, a
     * list with id 901 at status 1001 calls showSpecialOperate(901); with 900 present but not at
     * 1001 the air conditioner gets a status update; with neither id present it shows its empty
     * state.
     */
    public void setOperateButtons(ArrayList<OperateBean> list, CarKeyItem item) {
        operationPanel.setBtnData(list);
        boolean specialOperateEnable = list.stream().anyMatch(CarKeyPayView::isSpecialOperate);
        if (!specialOperateEnable) {
            operationPanel.showEmptyState();
        } else {
            List<OperateBean> specialOperates = list.stream().filter(CarKeyPayView::isSpecialOperateActive).collect(Collectors.toList());
            if (!specialOperates.isEmpty()) {
                // When several special operations have status 1001, only the first in list order
                // is acted on.
                showSpecialOperate(specialOperates.get(0).getId());
            } else {
                operationPanel.updateAirConditioner(true, item);
            }
        }
    }

    /**
     * Id 900 starts and 901 stops the air conditioner view's operation; any other id is ignored.
     */
    public void showSpecialOperate(int operateId) {
        if (operateId == 900) {
            operationPanel.startAirConditioner();
        } else if (operateId == 901) {
            operationPanel.stopAirConditioner();
        }
    }

    public static boolean isSpecialOperate(OperateBean operate) {
        return operate.getId() == 900
                || operate.getId() == 901;
    }

    /**
     * Same id test as isSpecialOperate, additionally requiring status 1001.
     */
    public static boolean isSpecialOperateActive(OperateBean operate) {
        return (operate.getId() == 900
                || operate.getId() == 901)
                && operate.getStatus() == 1001;
    }

    @Deprecated
    public void showError(PayErrorView.ErrorListener pageController) {
        showDefaultError();
        errorView.setErrorListener(pageController);
    }

    public void showMessage(final String message) {
        showErrorMessage(message, getResources().getString(R.string.default_card_retry));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        verifyView = findViewById(R.id.car_key_verify_view);
        finishView = findViewById(R.id.car_key_finish_view);
        errorView = findViewById(R.id.car_key_error_view);
        closeToSwipeView = findViewById(R.id.car_key_swipe_view);
        operationPanel = findViewById(R.id.car_key_operation_panel);
        titleText = closeToSwipeView.findViewById(R.id.close_to_pay_view);
        closeToSwipeView.hideCountDown();
        // Copies this view's plain tag onto the panel under the panel tag key when this view
        // carries no string under that key.
        if (TextUtils.isEmpty((String) getTag(R.id.car_operation_panel_tag))) {
            operationPanel.setTag(R.id.car_operation_panel_tag, getTag());
        }
        // Recomputes the usable height on each insets dispatch, e.g. screen 2400 px minus top 100
        // and bottom 60 gives 2240 px, and then re-applies the margins.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            layoutOffset = ShadowConfig.getScreenHeight();
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            layoutOffset -= systemBars.top;
            layoutOffset -= systemBars.bottom;
            resizeLayout();
            return insets;
        });
    }

    /**
     * Applies compact margins and sizes to the content area and the panel's air conditioner parts
     * when the usable height is under 785 dp and the panel is visible; otherwise it only resets
     * the content top margin to the dimension resource.
     */
    public final void resizeLayout() {
        if (layoutOffset <= 0) {
            return;
        }
        Logger2.i("CarKeyPayView", "resizeLayout: " + layoutOffset);
        try {
            int marginTop = DensityUtils2.getDimenPx(R.dimen.car_key_pay_content_margin_top);
            if (operationPanel.getVisibility() == VISIBLE) {
                if (DensityUtils.px2dp(getContext(), layoutOffset) < 785) {
                    marginTop = DensityUtils2.dp2px(5);
                    // 给 CarPanel 调低位置
                    MarginUtils.setTopMargin(operationPanel, DensityUtils2.dp2px(8));
                    // 给温度容器调低高度
                    MarginUtils.setTopMargin(findViewById(R.id.car_operation_air_conditioner), DensityUtils2.dp2px(5));
                    // 给温度字调低高度
                    MarginUtils.setTopMargin(findViewById(R.id.car_operation_temperature_text), DensityUtils2.dp2px(14));

                    MarginUtils.setTopAndBottomMargin(findViewById(R.id.car_operation_temperature_text), -1, DensityUtils2.dp2px(17));
                    // 调整温度容器高度
                    MarginUtils.setLayoutSize(findViewById(R.id.car_operation_air_conditioner), ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(75));
                }
            }
            MarginUtils.setTopMargin(findViewById(R.id.car_key_pay_content), marginTop);
        } catch (Exception e) {
            Logger2.e("CarKeyPayView", "showVerifyView reset LayoutParams err : " + e.getMessage());
        }
    }
}

/*
 * Shows the outcome of a completed payment: the paid amount, an optional discount line and the
 * shop name, with an animated check mark and a slide-in. showResult applies the margins, starts
 * the check animation, fills the texts from the PayResultModel and then starts the slide. hide
 * makes the view invisible and stops both animations. When MeizuPayApp.isQuickPay() is true, each
 * margin shrinks by its own fixed amount.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.util.DimenUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.widget.animation.ResultSlideAnimation;

/**
 * <pre>
 *     desc   : 支付成功结果页
 * </pre>
 */
public class PayAccountPayResultView extends LinearLayout {

    private TextView realAmountView, resultMsgView, discountView, shopNameView;
    private PayResultAnimView resultAnimView;
    private Animation slideAnimation;
    /**
     * Measured height kept from the first slide that saw a positive value; while it is 0, each
     * slide measures again.
     */
    private int cachedHeight;

    public PayAccountPayResultView(Context context) {
        this(context, null);
    }

    public PayAccountPayResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayAccountPayResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PayAccountPayResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.pay_account_pay_result_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        realAmountView = (TextView) findViewById(R.id.tv_real_amount);
        discountView = (TextView)findViewById(R.id.tv_disc_amount);
        shopNameView = (TextView)findViewById(R.id.tv_shop_name);
        resultMsgView = (TextView) findViewById(R.id.result_msg_tv);
        resultAnimView = (PayResultAnimView) findViewById(R.id.result_anim);
    }

    /**
     * Each top margin is its base dimension minus the matching _qp_cut dimension when quick pay is
     * on, or minus 0 otherwise; the shop name gets the same treatment on its bottom margin.
     */
    private void applyMargins() {
        final boolean qp = MeizuPayApp.isQuickPay();
        MarginUtils.setTopMargin(resultAnimView, DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_top_margin)
                - (qp? DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_top_margin_qp_cut): 0)
        );

        MarginUtils.setTopMargin(resultMsgView, DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_text_top_margin)
                - (qp? DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_text_top_margin_qp_cut): 0)
        );
        MarginUtils.setTopMargin(realAmountView, DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_amount_top_margin)
                - (qp? DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_amount_top_margin_qp_cut): 0)
        );

        MarginUtils.setTopMargin(discountView, DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_amountdsc_top_margin)
                - (qp? DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_amountdsc_top_margin_qp_cut): 0)
        );
        MarginUtils.setTopAndBottomMargin(shopNameView, -1, DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_bottom_margin)
                - (qp? DimenUtils.getDimenPixelSize(R.dimen.paycode_pay_result_bottom_margin_qp_cut): 0));
    }

    /**
     * Margins are applied on every show, so they follow the isQuickPay state at that moment.
     */
    public void showResult(PayResultModel model) {
        setVisibility(VISIBLE);
        applyMargins();
        resultAnimView.playAnimation();
        realAmountView.setText(getResources().getString(R.string.rmb_number, model.realAmount));
        // A null or empty discount makes the line INVISIBLE, which keeps its space so the lines
        // below do not move.
        if (TextUtils.isEmpty(model.totalDiscAmount)) {
            discountView.setVisibility(INVISIBLE);
        } else {
            String discountText = String.format(getResources().getString(R.string.discount_format), model.totalDiscAmount);
            discountView.setText(discountText);
            discountView.setVisibility(VISIBLE);
        }
        shopNameView.setText(model.getFixShopName());
        startSlideAnimation();
    }

    public void hide() {
        setVisibility(INVISIBLE);
        resultAnimView.stopAnimation();
        cancelSlideAnimation();
    }

    /**
     * The slide starts at the view's height, or at height plus pay_result_view_anim_height when a
     * navigation bar exists, and ends at minus that anim height. For example, height 800 and anim
     * height 100 give 900 to -100 with a navigation bar and 800 to -100 without one, over 400 ms.
     */
    private void startSlideAnimation() {
        int fromYDelta, toYDelta;
        if (cachedHeight <= 0) {
            cachedHeight = getMeasuredHeight();
        }
        fromYDelta = toYDelta = cachedHeight;
        int animHeight = getResources().getDimensionPixelSize(R.dimen.pay_result_view_anim_height);
        if (MapEncoder.hasNavigationBar(getContext())) {
            fromYDelta = toYDelta + animHeight;
        }
        toYDelta = -animHeight;
        slideAnimation = new ResultSlideAnimation(this, fromYDelta, toYDelta);
        slideAnimation.setDuration(400L);
        startAnimation(slideAnimation);
    }

    /**
     * The field is cleared after cancel, so a second hide does nothing here.
     */
    private void cancelSlideAnimation() {
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }
}

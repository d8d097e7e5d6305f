/*
 * Top area of the pay screen, which switches between a pay action button and an error panel. Both
 * children are looked up in onFinishInflate, so the show and listener methods need inflation to be
 * done first. showPayButton and showAuthExpiredError each put the view into one of these two
 * states.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.util.DimenUtils;

/**
 * 支付宝公交码顶部显示内容 View
 */
public class AlibusPayView extends FrameLayout {


    private Button actionButton;//支付顶部button
    private PayErrorView errorView;//支付错误页


    public AlibusPayView(Context context) {
        this(context, null);
    }

    public AlibusPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlibusPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlibusPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        actionButton = (Button) findViewById(R.id.pay_action_btn);
        errorView = (PayErrorView) findViewById(R.id.pay_error_view);
    }

    /**
     * 显示payButton
     */
    public void showPayButton(){
        actionButton.setVisibility(View.VISIBLE);
        // Hiding the error panel here keeps the two states from showing at once.
        errorView.hide();
        // The top margin is read from a dimension resource and reapplied on each call.
        MarginUtils.setTopMargin(actionButton,
                DimenUtils.getDimenPixelSize(R.dimen.pay_view_top_margin));
    }

    /**
     * 显示支付宝鉴权过期
     */
    public void showAuthExpiredError() {

        actionButton.setVisibility(View.GONE);

        String errorMsg = getResources().getString(R.string.error_auth_expire);
        String actionTxt = getResources().getString(R.string.retry_login);

        // Only the button is hidden by this method; the error panel receives the expired-login
        // message and a retry-login action label.
        errorView.showErrorWithRetry(errorMsg, actionTxt, true);
    }

    /**
     * 支付按钮回调
     */
    public void setActionListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * 错误界面按钮回调
     */
    public void setErrorClickListener(PayErrorView.ErrorListener listener){
        errorView.setErrorListener(listener);
    }
}

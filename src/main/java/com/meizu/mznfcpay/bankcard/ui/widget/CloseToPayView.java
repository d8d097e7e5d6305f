/*
 * A vertical, centred container that inflates its layout into itself and drives the
 * CountDownPayView ring inside it. Showing it starts a one-minute ring animation; hiding or
 * cancelling stops that animation.
 */
package com.meizu.mznfcpay.bankcard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;

public class CloseToPayView extends LinearLayout {

    private CountDownPayView countDownPayView;

    public CloseToPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation happens in the constructor, and only the XML-attribute constructor exists, so
        // the view must be created from a layout.
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    protected int getLayoutResId() {
        return R.layout.close_to_pay_view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout lacks this id the field stays null, and the countdown methods then just
        // change visibility.
        countDownPayView = findViewById(R.id.bank_card_nfc_pay_iv);
    }

    public void showCountDown(){
        setVisibility(VISIBLE);
        if (countDownPayView != null){
            // 60 * 1000 = 60000 ms is how long the ring takes to empty; a new call restarts it
            // from full.
            countDownPayView.startAnim(60 * 1000);
            MarginUtils.setPayViewTopMargin(countDownPayView);
        }
    }

    public void hideCountDown(){
        setVisibility(GONE);
        cancelCountDown();
    }

    public void cancelCountDown(){
        if (countDownPayView != null){
            countDownPayView.cancelAnim();
        }
    }

    /** The prompt under the countdown ring. */
    public void setHintText(int resId) {
        ((android.widget.TextView) findViewById(R.id.close_to_pay_view)).setText(resId);
    }
}

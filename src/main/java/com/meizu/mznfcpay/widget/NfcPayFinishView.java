/*
 * Result panel for a payment: show makes it visible, plays the result animation, then plays the
 * payment sound and resets the feedback state, while hide makes it gone and stops the animation.
 * Views are bound in onFinishInflate, and the text setters ignore calls made before that.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;

public class NfcPayFinishView extends FrameLayout  {

    private TextView resultTv1;
    private TextView resultTv2;
    private PayResultAnimView resultAnim;

    public NfcPayFinishView(Context context) {
        this(context, null);
    }

    public NfcPayFinishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NfcPayFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NfcPayFinishView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.nfc_pay_result_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        resultAnim = findViewById(R.id.result_anim);
        resultTv1 = findViewById(R.id.result_tv);
        resultTv2 = findViewById(R.id.result_tv_2);
        // The top margin goes on the animation's parent, so the animation's whole surrounding
        // container moves with it.
        MarginUtils.setPayViewTopMargin((View) resultAnim.getParent());
    }

    public void setResultView1Text(CharSequence text) {
        // The null guard makes a call before binding a silent no-op rather than a crash.
        if (resultTv1 != null) resultTv1.setText(text);
    }

    public void setResultView2Text(CharSequence text) {
        if (resultTv2 != null) resultTv2.setText(text);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        resultAnim.playAnimation();
        // Sound and feedback reset run after the animation starts, on every show.
        FeedbackUtils.playPaymentSound(true);
        FeedbackUtils.resetFeedbackState();
    }

    public void hide() {
        setVisibility(View.GONE);
        resultAnim.stopAnimation();
    }
}

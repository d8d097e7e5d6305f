package com.meizu.mznfcpay.buscard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.ActivityUtil;

import log.Logger2;

/**
 * Footer pay button with a price label and an overlay; the child views are looked up in
 * onFinishInflate, so the setters must not run before inflation finishes.
 */
public class BottomPayButtonView extends FrameLayout {
    private static final String TAG = "BottomPayButtonView";

    public boolean enabled;
    public TextView button;
    public TextView priceText;
    public View overlay;

    public BottomPayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabledAnimated(enabled, false);
    }

    public void setEnabledAnimated(boolean enabled, boolean animate) {
        Logger2.debug(TAG, "enable: " + enabled);
        // The overlay is faded in only on a disabled-to-enabled transition; disabling never resets
        // its alpha here.
        if (!this.enabled && enabled) {
            if (animate) {
                overlay.animate()
                        .alpha(1)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();
            } else {
                overlay.setAlpha(1);
            }
        }
        // Enabled and clickable are both kept in step with the flag so a disabled button ignores
        // taps.
        button.setEnabled(enabled);
        button.setClickable(enabled);
        this.enabled = enabled;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        overlay = findViewById(R.id.pay_button_overlay);
        button = findViewById(R.id.id_recharge_button);
        priceText = findViewById(R.id.id_price_text);
    }

    public void setBtnText(int resId){
        button.setText(resId);
    }

    public void setPrice(int price) {
        priceText.setText(ActivityUtil.formatPrice(price));
    }

    public void setupClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}

/*
 * Drives a step indicator by switching the activated state on child views found in
 * onFinishInflate, where step one's label is activated as soon as inflation finishes. The activate
 * methods only ever set flags to true, so steps cannot be deactivated through this class.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

public class AuthInputProgressLayout extends RelativeLayout {

    private TextView progress1Text;
    private TextView progress2Text;
    private TextView progress3Text;
    private View progress1;
    private View progress2;

    public AuthInputProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progress1 = findViewById(R.id.progress1);
        progress2 = findViewById(R.id.progress2);
        progress1Text = (TextView) findViewById(R.id.progress1Text);
        progress2Text = (TextView) findViewById(R.id.progress2Text);
        progress3Text = (TextView) findViewById(R.id.progress3Text);
        progress1Text.setActivated(true);
    }

    public void activateStep1() {
        progress1Text.setActivated(true);
    }

    /**
     * Step two also re-activates step one's label and the progress1 view, so the indicator reads
     * as complete up to step two even if activateStep1 was never called.
     */
    public void activateStep2() {
        progress1Text.setActivated(true);
        progress1.setActivated(true);
        progress2Text.setActivated(true);
    }
}

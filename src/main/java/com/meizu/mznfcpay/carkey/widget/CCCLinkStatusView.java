/*
 * Shows the phone-to-car link as one of three states: a spinner while linking, and a mark image
 * once linked or failed, above a line of status text. Each public show method goes through show(),
 * which records the state and swaps the spinner and mark visibility. The status text is set
 * separately and no state change touches it. Until the first show call, state is 0 while the
 * spinner already shows and the mark is hidden.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * The phone-to-car link state while a digital key is added: linking (a spinner), linked (a done
 * mark) or failed (an error mark), with a line of status text under it.
 */
public class CCCLinkStatusView extends LinearLayout {
    public static final int STATE_LINKING = 1;
    public static final int STATE_LINKED = 2;
    public static final int STATE_ERROR = 3;

    private final ProgressBar progress;
    private final ImageView mark;
    private final TextView statusText;
    private int state;

    public CCCLinkStatusView(Context context) {
        this(context, null);
    }

    public CCCLinkStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCCLinkStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        progress = new ProgressBar(context);
        mark = new ImageView(context);
        statusText = new TextView(context);
        addView(progress);
        addView(mark);
        addView(statusText);
        // The mark starts hidden so the first look matches linking, even though state is still 0
        // here.
        mark.setVisibility(GONE);
    }

    public void showLinkingAnim() {
        // Linking passes 0 as the image because the mark is hidden in this state; its last
        // drawable stays set.
        show(STATE_LINKING, 0);
    }

    public void showLinkedAnim() {
        show(STATE_LINKED, R.drawable.ccc_link_done);
    }

    public void showErrorAnim() {
        show(STATE_ERROR, R.drawable.ccc_link_error);
    }

    private void show(int newState, int markRes) {
        state = newState;
        progress.setVisibility(newState == STATE_LINKING ? View.VISIBLE : View.GONE);
        mark.setVisibility(newState == STATE_LINKING ? View.GONE : View.VISIBLE);
        // A resource of 0 skips setImageResource, so the previous mark image is kept rather than
        // cleared.
        if (markRes != 0) mark.setImageResource(markRes);
    }

    public void setStatusText(CharSequence text) {
        statusText.setText(text);
    }

    public CharSequence getStatusText() {
        return statusText.getText();
    }

    /**
     * Returns 0 until one of the show methods has run.
     */
    public int getState() {
        return state;
    }
}

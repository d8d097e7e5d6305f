/*
 * Shows an error image, a message and an optional retry button, and forwards retry taps to one
 * ErrorListener. showErrorWithRetry sets the image's top margin from getTopMargin, makes the view
 * visible and fills in the texts; hide removes the view with GONE.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;

/**
 * <pre>
 *     desc   : 错误显示重试页面
 * </pre>
 */
public class PayErrorView extends LinearLayout implements View.OnClickListener {
    private ImageView errorImageView;
    private TextView titleView;
    private Button retryButton;

    private ErrorListener errorListener;

    public PayErrorView(Context context) {
        this(context, null);
    }

    public PayErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PayErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.pay_error_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorImageView = (ImageView) findViewById(R.id.pay_error_img);
        titleView = (TextView) findViewById(R.id.tv_error_title);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
    }

    public void showError(String msg, String actionName) {
        showErrorWithRetry(msg, actionName, true);
    }

    /**
     * The top margin is recomputed on every call, so a subclass that returns another value takes
     * effect on the next show. When retryEnabled is false, the button becomes INVISIBLE and keeps
     * its space, and actionName is ignored.
     */
    public void showErrorWithRetry(String msg, String actionName, boolean retryEnabled) {
        MarginUtils.setTopMargin(errorImageView, getTopMargin());
        setVisibility(VISIBLE);
        titleView.setText(msg);
        if (retryEnabled) {
            retryButton.setVisibility(VISIBLE);
            retryButton.setText(actionName);
        } else {
            retryButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Top margin of the error image: the pay views' top margin; subclasses may give another.
     */
    public int getTopMargin() {
        return MarginUtils.getPayViewTopMargin();
    }

    /**
     * Uses GONE, unlike the INVISIBLE retry button, so the whole view stops taking space.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener; taps are dropped while no
        // ErrorListener is set.
        if (v.getId() == R.id.btn_retry) {
            if (errorListener != null) {
                errorListener.onRetry();
            }
        }
    }

    public interface ErrorListener {
        void onRetry();
    }
}

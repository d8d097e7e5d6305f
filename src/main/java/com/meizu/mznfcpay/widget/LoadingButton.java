/*
 * Wraps a BottomBarView controller built over the child with id bottom_bar, whose view is a
 * LoadingTextView. Loading, enabled and text state go to the controller or that text view. The
 * fields are null until onFinishInflate runs, so every method depends on it having run first.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;

import bottombar.BottomBarView;

public class LoadingButton extends LinearLayout {

    public BottomBarView controller;
    public LoadingTextView textView;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 启动加载
     */
    public void startLoading(String msg) {
        // The main text is cleared and the controller is disabled while loading, and msg is shown
        // as sub-text.
        controller.setText("");
        controller.start();
        controller.setEnabled(false);
        // 使用底部按钮控制，给按钮增加子文本
        controller.setSubText(msg);
    }

    /**
     * 停止加载并显示文本
     */
    public void stopLoading(String showString) {
        // This reverses startLoading: it restores the main text, clears the sub-text and
        // re-enables the controller.
        controller.setText(showString);
        controller.stop();
        controller.setSubText("");
        controller.setEnabled(true);
    }

    public void setText(int text) {
        textView.setText(text);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void onFinishInflate() {
        // The controller must exist before the super call, because it finds the child view that
        // textView is taken from.
        controller = new BottomBarView(findViewById(R.id.bottom_bar));
        textView = (LoadingTextView) controller.getView();
        super.onFinishInflate();
    }

    public View getBtn() {
        return textView;
    }

    @Override
    public boolean isEnabled() {
        // The enabled state comes from the controller, not from this layout's own flag.
        return controller.isEnabled();
    }

    public void setClickListener(OnClickListener listener) {
        textView.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        controller.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}

/*
 * Stand-in for the UnionPay TSM SDK class com.unionpay.tsmservice.widget.UPSaftyKeyboard (vendor SDK, not
 * served by any registry): a secure number keyboard. This stand-in draws nothing; it keeps the digits
 * typed through input/delete, tells its listeners about shows, hides and length changes, and hands the
 * digits back from getInput.
 */
package com.unionpay.tsmservice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class UPSaftyKeyboard {

    public interface OnEditorListener {
        void onEditorChanged(int index);
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnShowListener {
        void onShow();
    }

    private final StringBuilder digits = new StringBuilder();
    private final int maxLength;
    private OnEditorListener editorListener;
    private OnHideListener hideListener;
    private OnShowListener showListener;
    private boolean showing;

    /** Type 2000 is the 6-digit card password keyboard, any other type a 3-digit code keyboard. */
    public UPSaftyKeyboard(Context context, int type, Drawable background) {
        maxLength = type == 2000 ? 6 : 3;
    }

    public void setTitleDrawable(Drawable drawable) {
    }

    public void setTitleDrawableSize(int width, int height) {
    }

    public void setTitleText(String text) {
    }

    public void setTitleSize(int size) {
    }

    public void setTitleColor(int color) {
    }

    public void setTitleDrawablePadding(int padding) {
    }

    public void setTitleHeight(int height) {
    }

    public void setTitleBackground(Drawable drawable) {
    }

    public void setDelKeyDrawable(Drawable drawable, Drawable background) {
    }

    public void setDoneKeyDrawable(Drawable drawable, Drawable background) {
    }

    public void setNumberKeySize(int size) {
    }

    public void setKeyBoardSize(int width, int height) {
    }

    public void setKeyboardStartPosition(int x, int y) {
    }

    public void setNumKeyMargin(int horizontal, int vertical) {
    }

    public void setKeyboardVibrate(boolean vibrate) {
    }

    public void setOnEditorListener(OnEditorListener listener) {
        editorListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        if (showListener != null) {
            showListener.onShow();
        }
    }

    public void hide() {
        showing = false;
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    /** A number key: adds the digit while the keyboard's length is not reached. */
    public void input(char digit) {
        if (digits.length() < maxLength && Character.isDigit(digit)) {
            digits.append(digit);
            notifyEditor();
        }
    }

    /** The delete key. */
    public void delete() {
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
            notifyEditor();
        }
    }

    public String getInput() {
        return digits.toString();
    }

    /** The SDK returns the input bound to the given key; the stand-in returns the digits. */
    public String getInput(String key) {
        return digits.toString();
    }

    private void notifyEditor() {
        if (editorListener != null) {
            editorListener.onEditorChanged(digits.length());
        }
    }
}

/*
 * Stand-in for the maker's text-input library class com.meizu.textinputlayout.TextInputLayout (not served
 * by any registry): a vertical layout around an input field that can show an error line under it.
 */
package com.meizu.textinputlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private final TextView errorView;
    private boolean errorEnabled;
    private boolean labelEnabled = true;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        errorView = new TextView(context);
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(GONE);
        super.addView(errorView, -1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Children go above the error line. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int errorIndex = indexOfChild(errorView);
        if (errorIndex >= 0 && (index < 0 || index > errorIndex)) {
            index = errorIndex;
        }
        super.addView(child, index, params);
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        if (!enabled) {
            errorView.setText(null);
            errorView.setVisibility(GONE);
        }
    }

    public void setError(CharSequence error) {
        if (error != null && error.length() > 0 && !errorEnabled) {
            setErrorEnabled(true);
        }
        errorView.setText(error);
        errorView.setVisibility(error != null && error.length() > 0 ? VISIBLE : GONE);
    }

    public CharSequence getError() {
        return errorView.getVisibility() == VISIBLE ? errorView.getText() : null;
    }

    /** Whether the input's hint floats above it as a label. */
    public void setLabelEnable(boolean enabled) {
        labelEnabled = enabled;
    }

    /** The first EditText inside this layout, or null. */
    public android.widget.EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof android.widget.EditText) {
                return (android.widget.EditText) child;
            }
        }
        return null;
    }

    /** Hint shown in the input. */
    public void setHint(CharSequence hint) {
        android.widget.EditText editText = getEditText();
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /** Colour of the floating label; the stand-in has no floating label and keeps no colour. */
    public void setCollapsedTextColor(int color) {
    }
}

/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.MzEditInputView (not served by any
 * registry): an input field (AppCompat EditText) inside a TextInputLayout that shows its error line.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.meizu.textinputlayout.TextInputLayout;

public class MzEditInputView extends FrameLayout {
    private final TextInputLayout textInputLayout;
    private final EditText editText;

    public MzEditInputView(Context context) {
        this(context, null);
    }

    public MzEditInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzEditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textInputLayout = new TextInputLayout(context);
        editText = new AppCompatEditText(context);
        textInputLayout.addView(editText, new TextInputLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(textInputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }
}

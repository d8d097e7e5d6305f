/*
 * Text input layout whose edit text is forced to plain text, with an adjustable length limit and a
 * listener that receives the whole text after every change. onFinishInflate sets the collapsed
 * hint color and attaches the watcher. The watcher reads the listener field on each change, so
 * setTextChangeListener can be called at any point.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meizu.mznfcpay.R;
import com.meizu.textinputlayout.TextInputLayout;

public class SizeLimitEditor extends TextInputLayout {

    private TextChangeListener listener;

    public SizeLimitEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setCollapsedTextColor(getResources().getColor(R.color.mz_theme_color_blue_pressed));
        EditText editText = getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                if (listener != null)
                    listener.onTextChanged(editable.toString());
            }
        });
    }

    public void setInputType(int type) {
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Replaces any existing input filters with this one length filter. Text already longer than
     * maxInputSize is not trimmed by this call.
     */
    public void setMaxInputSize(int maxInputSize) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxInputSize);
        getEditText().setFilters(FilterArray);
    }

    public void setText(CharSequence text) {
        getEditText().setText(text);
        // The caret moves to the end only for non-empty text, and a null text throws at length().
        if (text.length() > 0) {
            getEditText().setSelection(text.length());
        }
    }

    /**
     * Returns this for chaining.
     */
    public SizeLimitEditor setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }
}
